/*
 * Models the outcome of a connection test as SUCCESS or ERROR, converting to and from the strings
 * "success" and "error". The static map filled at class load backs fromString, and toString
 * returns the same strings.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanServiceAttribute;

public enum TestConnectionResult implements ScanServiceAttribute {
    
    SUCCESS("success"),
	ERROR("error");

    /**
     * Keys must match the constructor strings for fromString to invert toString.
     */
    private static volatile Map<String, TestConnectionResult> testResult = null;
    static {
    	testResult = new HashMap<>();
    	testResult.put("success", SUCCESS);
    	testResult.put("error", ERROR);
    }
    
    private String testConnectionResult;

	private TestConnectionResult(String result) {
		this.testConnectionResult = result;
    }
    
    @Override
    public String toString() {
        return testConnectionResult;
    }

    @Override
    public Class<?> getCategory() {
        return this.getClass();
    }

    @Override
    public String getName() {
        return this.getClass().getSimpleName();
    }
    
    /**
     * Matching is exact: "success" gives SUCCESS, while "Success", other text or null gives null.
     */
    public static TestConnectionResult fromString(String value) {
    	TestConnectionResult result =  null;
    	if (value != null) {
    		result = testResult.get(value);
    	}
    	return result;
    }
}
