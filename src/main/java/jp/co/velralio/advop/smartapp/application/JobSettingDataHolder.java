/*
 * Abstract holder for job settings: subclasses reset them, initialize them from factory or current
 * values, and convert them to and from string-keyed maps, reporting success as booleans.
 */
package jp.co.velralio.advop.smartapp.application;

import java.util.Map;

public abstract class JobSettingDataHolder {

	private static final String		TAG				= "SA:AP:JobDtHldr";
	
	public abstract void reset();
	public abstract boolean setInitSettingByFactory();
	public abstract boolean setInitSettingByCurrent();

	public abstract boolean updateSettingData(Map<String, Object> map);
	public abstract Map<String, Object> createSettingData(boolean useUniqueData);
}
