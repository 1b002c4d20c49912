package jp.co.velralio.advop.ssdk.function.scan.event;

import java.util.EventObject;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanJobAttributeSet;

/**
 * A job state change, carrying the job's attributes read with that state.
 */
public class ScanJobEvent extends EventObject {

    /**
     * EventObject's source is transient, so after deserialization getSource returns null.
     */
    private static final long serialVersionUID = 1L;

    private final ScanJobAttributeSet mAttributeSet;

    /**
     * @param source the job
     * @param attributeSet the job's attributes
     */
    public ScanJobEvent(Object source, ScanJobAttributeSet attributeSet) {
        super(source);
        // Stored as given, not copied; may be null.
        mAttributeSet = attributeSet;
    }

    /**
     * @return the job's attributes
     */
    public ScanJobAttributeSet getAttributeSet() {
        return mAttributeSet;
    }
}
