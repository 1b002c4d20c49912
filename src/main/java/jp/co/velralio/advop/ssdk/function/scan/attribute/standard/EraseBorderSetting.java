/*
 * Holds four border-erase widths (left, right, top, bottom) as strings and exposes them as one
 * scan request attribute named "eraseBorderSetting". Each width lives in its own mutable inner
 * holder, and all four holders are created by the constructor. A caller can change a width through
 * the holder that a getter returns. getValue reads the holders when it is called and builds a map
 * keyed by the same names that the per-side name getters return.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;

public final class EraseBorderSetting implements ScanRequestAttribute {

    private EraseWidthLeft eraseWidthLeft = null;
    private EraseWidthRight eraseWidthRight = null;
    private EraseWidthTop eraseWidthTop = null;
    private EraseWidthBottom eraseWidthBottom = null;

    private static final String ERASE_BORDER_SETTING = "eraseBorderSetting";
    private static final String ERASE_WIDTH_LEFT = "eraseWidthLeft";
    private static final String ERASE_WIDTH_RIGHT = "eraseWidthRight";
    private static final String ERASE_WIDTH_TOP = "eraseWidthTop";
    private static final String ERASE_WIDTH_BOTTOM = "eraseWidthBottom";

    /**
     * Each argument is stored as given, null included. A null width still gets a holder, so
     * getValue maps that key to null instead of omitting it.
     */
    public EraseBorderSetting(String Left, String Right, String Top, String Bottom) {

        eraseWidthLeft = new EraseWidthLeft(Left);
        eraseWidthRight = new EraseWidthRight(Right);
        eraseWidthTop = new EraseWidthTop(Top);
        eraseWidthBottom = new EraseWidthBottom(Bottom);

    }

    @Override
    public Class<?> getCategory() {
        return EraseBorderSetting.class;
    }

    @Override
    public String getName() {
        return ERASE_BORDER_SETTING;
    }

    public String getNameLeft() {
        return ERASE_WIDTH_LEFT;
    }

    public String getNameRight() {
        return ERASE_WIDTH_RIGHT;
    }

    public String getNameTop() {
        return ERASE_WIDTH_TOP;
    }

    public String getNameBottom() {
        return ERASE_WIDTH_BOTTOM;
    }

    @Override
    public Object getValue() {
        // A new map is built on each call. A later setValue on a holder shows up in the next
        // getValue but not in maps already returned. Example: widths "10", "10", "5", "5" give
        // {eraseWidthLeft=10, eraseWidthRight=10, eraseWidthTop=5, eraseWidthBottom=5}.
        Map<String, Object> values = new HashMap<String, Object>();

        // A side whose holder field is null is left out of the map rather than mapped to null.
        if (eraseWidthLeft != null) {
            values.put(ERASE_WIDTH_LEFT, eraseWidthLeft.getValue());
        }
        if (eraseWidthRight != null) {
            values.put(ERASE_WIDTH_RIGHT, eraseWidthRight.getValue());
        }
        if (eraseWidthTop != null) {
            values.put(ERASE_WIDTH_TOP, eraseWidthTop.getValue());
        }
        if (eraseWidthBottom != null) {
            values.put(ERASE_WIDTH_BOTTOM, eraseWidthBottom.getValue());
        }
        return values;
    }

    public EraseWidthLeft getEraseWidthLeft() {
        return eraseWidthLeft;
    }

    public EraseWidthRight getEraseWidthRight() {
        return eraseWidthRight;
    }

    public EraseWidthTop getEraseWidthTop() {
        return eraseWidthTop;
    }

    public EraseWidthBottom getEraseWidthBottom() {
        return eraseWidthBottom;
    }

    /**
     * A non-static inner class, so each instance belongs to one enclosing EraseBorderSetting. Its
     * private constructor means only the outer class can create one. The right, top and bottom
     * holders follow the same shape.
     */
    public class EraseWidthLeft {
        private String value;

        private EraseWidthLeft(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Changes the width in place. The outer getter returns this same object, so this changes
         * what the enclosing setting reports from getValue.
         */
        public void setValue(String value) {
            this.value = value;
        }
    }

    public class EraseWidthRight {
        private String value;

        private EraseWidthRight(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    public class EraseWidthTop {
        private String value;

        private EraseWidthTop(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    public class EraseWidthBottom {
        private String value;

        private EraseWidthBottom(String value) {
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
