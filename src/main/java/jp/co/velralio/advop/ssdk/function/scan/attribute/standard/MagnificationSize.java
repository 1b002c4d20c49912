/*
 * Builds the map of original size and custom edge lengths that is sent as the magnificationSize
 * scan request attribute. Both constructors store the original size, but only the three-argument
 * one creates the short and long edge holders, so a size-only instance yields a map with at most
 * the size key. getValue and getValueXYRange read the same fields and differ only in the keys they
 * put the two edges under, so the caller picks one form. Edge lengths stay doubles until a map is
 * built, when they are turned into strings.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.co.velralio.advop.smartscanner.application.resources.common.ScanSettingData;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;

/**
 * 倍率・用紙サイズ情報クラス
 */
public final class MagnificationSize implements ScanRequestAttribute {

	// KEY
	private static final String KEY_MAGNIFICATION_SIZE = "size";
	/**
	 * Keys that getValue uses for the edge lengths.
	 */
	private static final String KEY_MAGNIFICATION_SHORT_EDGE = "customShortEdge";
	private static final String KEY_MAGNIFICATION_LONG_EDGE = "customLongEdge";

	/**
	 * Keys that getValueXYRange uses; they carry the same short and long edge values under x and y
	 * names.
	 */
	private static final String KEY_MAGNIFICATION_XRANGE = "customX";
	private static final String KEY_MAGNIFICATION_YRANGE = "customY";

	private static final String MAGNIFICATION_SIZE = "magnificationSize";

	// 原稿サイズ
	private ScanSettingData originalSize = null;

	// 短辺
	private CustomShortEdge customShortEdge = null;
	// 長辺
	private CustomLongEdge customLongEdge = null;

	/**
	 * Starts as true and changes only through setIsUseShortLongEdge.
	 */
	private boolean isUseShortLongEdge = true;

	/**
	 * コンストラクタ。
	 *
	 * @param iCustomShortEdge
	 *            短辺
	 * @param iCustomLongEdge
	 *            長辺
	 * @param iOriginalSize
	 *            原稿サイズ
	 */
	public MagnificationSize(double iCustomShortEdge, double iCustomLongEdge,
			ScanSettingData iOriginalSize) {
		originalSize = iOriginalSize;
		// The edge holders are non-null only after this constructor, so only such instances put
		// edge keys into the value maps.
		customShortEdge = new CustomShortEdge(iCustomShortEdge);
		customLongEdge = new CustomLongEdge(iCustomLongEdge);
	}

	/**
	 * コンストラクタ。
	 *
	 * @param iOriginalSize
	 *            原稿サイズ
	 */
	public MagnificationSize(ScanSettingData iOriginalSize) {
		// The edge holders stay null here, so both value maps hold only the size key, or nothing
		// when iOriginalSize is null.
		originalSize = iOriginalSize;
	}

	@Override
	public Class<?> getCategory() {
		return MagnificationSize.class;
	}

	@Override
	public String getName() {
		return MAGNIFICATION_SIZE;
	}

	@Override
	public Object getValue() {
		Map<String, Object> returnObject = new HashMap<String, Object>();

		if (originalSize != null) {
			// Lowercases with Locale.ENGLISH so the text does not depend on the default locale; a
			// resource "A4" would become "a4".
			returnObject.put(KEY_MAGNIFICATION_SIZE, originalSize.getResource().toLowerCase(Locale.ENGLISH));
		}

		if (customShortEdge != null) {
			// The edge goes in as text from String.valueOf(double), so a short edge of 210 is put
			// as "210.0".
			returnObject.put(KEY_MAGNIFICATION_SHORT_EDGE,
					customShortEdge.getShortEdge());
		}

		if (customLongEdge != null) {
			returnObject.put(KEY_MAGNIFICATION_LONG_EDGE,
					customLongEdge.getLongEdge());
		}

		return returnObject;
	}

	/**
	 * 長辺・短辺の代わりに x-range, y-range の情報を伝送する場合に使用する。
	 *
	 * @return x-range, y-range の情報を含むオブジェクト。
	 */
	public Object getValueXYRange() {
		Map<String, Object> returnObject = new HashMap<String, Object>();

		if (originalSize != null) {
			returnObject.put(KEY_MAGNIFICATION_SIZE, originalSize.getResource().toLowerCase(Locale.ENGLISH));
		}

		if (customShortEdge != null) {
			// The short edge goes under customX and the long edge under customY, with the same
			// text getValue would emit.
			returnObject.put(KEY_MAGNIFICATION_XRANGE,
					customShortEdge.getShortEdge());
		}

		if (customLongEdge != null) {
			returnObject.put(KEY_MAGNIFICATION_YRANGE, customLongEdge.getLongEdge());
		}

		return returnObject;
	}

	/* getter */
	/**
	 * 原稿サイズを取得する。
	 *
	 * @return 原稿サイズ
	 */
	public ScanSettingData getOriginalSize() {
		return originalSize;
	}

	/**
	 * 原稿短辺サイズを取得する。
	 *
	 * @return 原稿短辺サイズ
	 */
	public CustomShortEdge getCustomShortEdge() {
		return customShortEdge;
	}

	/**
	 * 原稿長辺サイズを取得する。
	 *
	 * @return 原稿長辺サイズ
	 */
	public CustomLongEdge getCustomLongEdge() {
		return customLongEdge;
	}

	/**
	 * 使用フラグを設定する。
	 *
	 * @param isUse
	 *            使用フラグ
	 */
	public void setIsUseShortLongEdge(boolean isUse) {
		this.isUseShortLongEdge = isUse;
	}

	/**
	 * 使用フラグを取得する。
	 *
	 * @return 使用フラグ
	 */
	public boolean getIsUseShortLongEdge() {
		return isUseShortLongEdge;
	}

	/**
	 * 原稿長辺サイズクラス
	 */
	public class CustomLongEdge {
		/**
		 * Kept as a double and turned into text only when read, so a later setLongEdge on the
		 * object returned by getCustomLongEdge changes what the next value map holds.
		 */
		private double longEdge;

		/**
		 * コンストラクタ。
		 *
		 * @param iLongEdge
		 *            長辺サイズ
		 */
		public CustomLongEdge(double iLongEdge) {
			this.longEdge = iLongEdge;
		}

		/**
		 * 原稿長辺サイズをString型で取得する。
		 *
		 * @return 原稿長辺サイズ
		 */
		public String getLongEdge() {
			// Uses Java's double text form: 297 gives "297.0" and 0.0001 gives "1.0E-4".
			return String.valueOf(this.longEdge);
		}

		/**
		 * 原稿長辺サイズを設定する。
		 *
		 * @param iLongEdge
		 *            原稿長辺サイズ
		 */
		public void setLongEdge(double iLongEdge) {
			this.longEdge = iLongEdge;
		}
	}

	/**
	 * 原稿短辺サイズクラス
	 */
	public class CustomShortEdge {
		/**
		 * Kept as a double and turned into text only when read, so setShortEdge changes what later
		 * value maps hold.
		 */
		private double shortEdge;

		/**
		 * コンストラクタ。
		 *
		 * @param iShortEdge
		 *            原稿短辺サイズ
		 */
		public CustomShortEdge(double iShortEdge) {
			this.shortEdge = iShortEdge;
		}

		/**
		 * 原稿短辺サイズをString型で取得する。
		 *
		 * @return 原稿短辺サイズ
		 */
		public String getShortEdge() {
			return String.valueOf(this.shortEdge);
		}

		/**
		 * 短辺サイズを設定する。
		 *
		 * @param iShortEdge
		 *            短辺サイズ
		 */
		public void setShortEdge(double iShortEdge) {
			this.shortEdge = iShortEdge;
		}
	}
}
