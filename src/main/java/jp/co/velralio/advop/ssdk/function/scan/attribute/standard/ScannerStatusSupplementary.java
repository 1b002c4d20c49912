/*
 * Enumerates the supplementary scanner status codes and converts between each constant and its
 * lowercase string form. A static map filled once at class load backs fromString, while toString
 * returns the string given to the constructor, so the two are inverses for each of the eight
 * constants listed in the map.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanServiceAttribute;

public enum ScannerStatusSupplementary implements ScanServiceAttribute {

    NONE("none"),
	SEND_ERROR("send_error"),
	PRINT_ERROR("print_error"),
	MEDIA_WRITE_ERROR("media_write_error"),
	MEDIA_CHECK_ERROR("media_check_error"),
	SCAN_ERROR("scan_error"),
	FILE_DIVIDE_ERROR("file_divide_error"),
	OTHER_ERROR("other_error");

    /**
     * Keys must equal the constructor strings exactly; a constant added without a map entry would
     * still print through toString, but fromString would return null for it.
     */
    private static volatile Map<String, ScannerStatusSupplementary> supplementaries = null;
    static {
    	supplementaries = new HashMap<>();
    	supplementaries.put("none", NONE);
    	supplementaries.put("send_error", SEND_ERROR);
    	supplementaries.put("print_error", PRINT_ERROR);
    	supplementaries.put("media_write_error", MEDIA_WRITE_ERROR);
    	supplementaries.put("media_check_error", MEDIA_CHECK_ERROR);
    	supplementaries.put("scan_error", SCAN_ERROR);
    	supplementaries.put("file_divide_error", FILE_DIVIDE_ERROR);
    	supplementaries.put("other_error", OTHER_ERROR);
    }
    
    private String statusSupplementary;

	private ScannerStatusSupplementary(String status) {
		this.statusSupplementary = status;
    }
    
    @Override
    public String toString() {
        return statusSupplementary;
    }

    @Override
    public Class<?> getCategory() {
        return this.getClass();
    }

    /**
     * The name is the simple class name, ScannerStatusSupplementary, and is the same for every
     * constant.
     */
    @Override
    public String getName() {
        return this.getClass().getSimpleName();
    }
    
    /**
     * Lookup is exact and case sensitive: "scan_error" gives SCAN_ERROR, while "SCAN_ERROR", an
     * unknown string or null gives null.
     */
    public static ScannerStatusSupplementary fromString(String value) {
    	ScannerStatusSupplementary status =  null;
    	if (value != null) {
    		status = supplementaries.get(value);
    	}
    	return status;
    }
}
