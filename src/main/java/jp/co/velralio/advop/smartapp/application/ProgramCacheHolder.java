/*
 * Abstract cache of string-keyed maps indexed by an int generation number, with lookup, store,
 * single delete and full clear, plus four public String constants prefixed KEY_INFO.
 */
package jp.co.velralio.advop.smartapp.application;

import java.util.Map;

public abstract class ProgramCacheHolder {

	public static final String KEY_INFO_DATA				= "INFO_DATA";
	public static final String KEY_INFO_ADDRESS				= "INFO_DEST_DATA";
	public static final String KEY_INFO_GENERATION_NUM		= "INFO_GENERATION_NUM";
	public static final String KEY_INFO_NAME				= "INFO_NAME";

	public abstract Map<String, Object> get(int generationNum);

	public abstract void set(int generationNum, Map<String, Object> map);

	public abstract void clear();

	public abstract void delete(int generationNum);
}
