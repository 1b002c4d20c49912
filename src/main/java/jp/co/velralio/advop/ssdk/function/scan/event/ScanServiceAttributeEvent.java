package jp.co.velralio.advop.ssdk.function.scan.event;

import java.util.EventObject;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanServiceAttributeSet;

/**
 * A scanner status change, carrying the scan service attributes built from the new status.
 */
public class ScanServiceAttributeEvent extends EventObject {

    /**
     * EventObject's source is transient, so getSource returns null after deserialization.
     */
    private static final long serialVersionUID = 1L;

    private final ScanServiceAttributeSet mAttributes;

    /**
     * @param source the scan service
     * @param attributes the scan service attributes
     */
    public ScanServiceAttributeEvent(Object source, ScanServiceAttributeSet attributes) {
        super(source);
        // Kept as given, not copied; may be null.
        mAttributes = attributes;
    }

    /**
     * @return the scan service attributes
     */
    public ScanServiceAttributeSet getAttributes() {
        return mAttributes;
    }
}
