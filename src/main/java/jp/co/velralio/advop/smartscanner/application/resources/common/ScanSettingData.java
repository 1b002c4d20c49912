/*
 * Holds one scan setting choice: a resource string, resource ids for its feedback text, icon and
 * box, an optional scan request attribute, and slide and enabled flags. Every constructor first
 * sets all ids to NO_RES_ID, slide to false and enabled to true, then overwrites only the values
 * it takes, so any id not passed stays at the sentinel. After construction only the slide flag,
 * the enabled flag and the feedback text id can change.
 */
package jp.co.velralio.advop.smartscanner.application.resources.common;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;

/**
 * ScanSettingDataクラス
 *
 */
public class ScanSettingData {
	/**
	 * Sentinel for an id with no resource; mSelectResId is never given any other value in this
	 * class, so getSelectResId always returns it.
	 */
	public final static int NO_RES_ID = -1;

	private String mResource;
	private int mSelectResId;
	private int mFeedbackTextResId;
	private int mFeedbackIconResId;
	private int mFeedbackBoxResId;
	private boolean mIsSlide;
	private boolean mIsEnabled;
	/**
	 * Stays null when built through either of the first two constructors.
	 */
	private ScanRequestAttribute mScanRequestAttribute;

	public ScanSettingData(String resource, int feedbackTextResId, int feedbackIconResId) {
		mSelectResId = NO_RES_ID;
		mFeedbackTextResId = NO_RES_ID;
		mFeedbackIconResId = NO_RES_ID;
		mFeedbackBoxResId = NO_RES_ID;
		mIsSlide = false;
		mIsEnabled = true;
		mResource = resource;
		mFeedbackTextResId = feedbackTextResId;
		mFeedbackIconResId = feedbackIconResId;
	}

	/**
	 * Only this constructor takes the feedback box id; the scan request attribute stays null.
	 */
	public ScanSettingData(
			String resource
			, int feedbackTextResId
			, int feedbackIconResId
			, int feedbackBoxResId) {
		mSelectResId = NO_RES_ID;
		mFeedbackTextResId = NO_RES_ID;
		mFeedbackIconResId = NO_RES_ID;
		mIsSlide = false;
		mIsEnabled = true;
		mResource = resource;
		mFeedbackTextResId = feedbackTextResId;
		mFeedbackIconResId = feedbackIconResId;
		mFeedbackBoxResId = feedbackBoxResId;
	}

	public ScanSettingData(
			String resource
			, int feedbackTextResId
			, int feedbackIconResId
			, ScanRequestAttribute attribute) {
		mSelectResId = NO_RES_ID;
		mFeedbackTextResId = NO_RES_ID;
		mFeedbackIconResId = NO_RES_ID;
		mFeedbackBoxResId = NO_RES_ID;
		mIsSlide = false;
		mIsEnabled = true;
		mResource = resource;
		mFeedbackTextResId = feedbackTextResId;
		mFeedbackIconResId = feedbackIconResId;
		mScanRequestAttribute = attribute;
	}

	/**
	 * The feedback icon and box ids both stay NO_RES_ID with this constructor.
	 */
	public ScanSettingData(
			String resource
			, int feedbackTextResId
			, ScanRequestAttribute attribute) {
		mSelectResId = NO_RES_ID;
		mFeedbackTextResId = NO_RES_ID;
		mFeedbackIconResId = NO_RES_ID;
		mFeedbackBoxResId = NO_RES_ID;
		mIsSlide = false;
		mIsEnabled = true;
		mResource = resource;
		mFeedbackTextResId = feedbackTextResId;
		mScanRequestAttribute = attribute;
	}

	public String getResource() {
		return mResource;
	}

	public int getSelectResId() {
		return mSelectResId;
	}

	public int getFeedbackTextResId() {
		return mFeedbackTextResId;
	}

	public int getFeedbackIconResId() {
		return mFeedbackIconResId;
	}

	public int getFeedbackBoxResId() {
		return mFeedbackBoxResId;
	}

	public ScanRequestAttribute getScanRequestAttribute() {
		return mScanRequestAttribute;
	}

	public boolean getIsSlide() {
		return mIsSlide;
	}

	public void setIsSlide(boolean slide) {
		mIsSlide = slide;
	}

	public boolean getIsEnable() {
		return mIsEnabled;
	}

	public void setIsEnable(boolean enable) {
		mIsEnabled = enable;
	}

	/**
	 * Replaces only the feedback text id; the icon and box ids are left as they were.
	 */
	public void setFeedbackResId(int resId) {
		mFeedbackTextResId = resId;
	}
}
