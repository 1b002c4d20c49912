/*
 * Wraps one center-erase width string in a mutable inner holder and exposes it as the scan request
 * attribute "eraseCenterSetting". Its value is a one-entry map under the key "eraseWidth". The
 * holder is created once in the constructor, and a change made through getEraseWidth().setValue
 * appears in the next getValue call.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;

public final class EraseCenterSetting implements ScanRequestAttribute {

    private EraseWidth eraseWidth = null;

    private static final String ERASE_CENTER_SETTING = "eraseCenterSetting";
    private static final String ERASE_WIDTH = "eraseWidth";

    /**
     * The holder is created even when the width is null, in which case getValue maps "eraseWidth"
     * to null.
     */
    public EraseCenterSetting(String eraseWidth) {
        this.eraseWidth = new EraseWidth(eraseWidth);
    }

    @Override
    public Class<?> getCategory() {
        return EraseCenterSetting.class;
    }

    @Override
    public String getName() {
        return ERASE_CENTER_SETTING;
    }

    public String getNameWidth() {
        return ERASE_WIDTH;
    }

    @Override
    public Object getValue() {
        // Built fresh on each call. Example: a width of "20" gives {eraseWidth=20}.
        Map<String, Object> values = new HashMap<String, Object>();

        if (eraseWidth != null) {
            values.put(ERASE_WIDTH, eraseWidth.getValue());
        }

        return values;
    }

    public EraseWidth getEraseWidth() {
        return eraseWidth;
    }

    /**
     * Has a private constructor, so only the enclosing setting creates it, and each holder stays
     * tied to that one setting.
     */
    public class EraseWidth {
        private String value;

        private EraseWidth(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
