/*
 * Holds one panel's layout state, made of its id and the supported, dusted and re-display flags.
 * It is built from explicit values or from a map, and setters can change the three flags
 * afterwards.
 */
package jp.co.velralio.advop.smartapp.common;

import java.util.Map;

public class IconLayoutInfo {

	private final static String KEY_PANEL_ID = "panelId";
	private final static String KEY_SUPPORTED = "supported";
	private final static String KEY_DUSTED = "dusted";

	private int mPanelId;
	private boolean mIsSupported;
	private boolean mIsDusted;
	private boolean mIsReDisplay;

	/**
	 * Defaults for a bare id: supported, not dusted, not re-displayed.
	 */
	public IconLayoutInfo(int panelId) {
		mIsSupported = true;
		mIsDusted = false;
		mIsReDisplay = false;
		mPanelId = panelId;
	}

	public IconLayoutInfo(int panelId, boolean isSupported, boolean isDusted,
			boolean isReDisplay) {
		mIsSupported = true;
		mIsDusted = false;
		mIsReDisplay = false;
		mPanelId = panelId;
		mIsSupported = isSupported;
		mIsDusted = isDusted;
		mIsReDisplay = isReDisplay;
	}

	/**
	 * panelId is read through toString, so an Integer 3 or a String "3" both give 3. supported and
	 * dusted must be Boolean values, and a missing key fails when unboxed. The re-display flag is
	 * not read from the map and stays false.
	 */
	public IconLayoutInfo(Map<String, Object> value) {
		mIsSupported = true;
		mIsDusted = false;
		mIsReDisplay = false;
		mPanelId = Integer.valueOf(value.get(KEY_PANEL_ID).toString());
		mIsSupported = (Boolean) value.get(KEY_SUPPORTED);
		mIsDusted = (Boolean) value.get(KEY_DUSTED);
	}

	public int getPanelId() {
		return mPanelId;
	}

	public boolean isSupported() {
		return mIsSupported;
	}

	public void setIsSupported(boolean isSupported) {
		mIsSupported = isSupported;
	}

	public boolean isDusted() {
		return mIsDusted;
	}

	public void setIsTrush(boolean isDusted) {
		mIsDusted = isDusted;
	}

	public boolean isReDisplay() {
		return mIsReDisplay;
	}

	public void setIsReDisplay(boolean isReDisplay) {
		mIsReDisplay = isReDisplay;
	}
}
