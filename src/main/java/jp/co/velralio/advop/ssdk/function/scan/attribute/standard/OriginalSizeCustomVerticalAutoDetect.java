/*
 * Supplies the originalSizeCustomVerticalAutoDetect scan request attribute, where ON carries true
 * and OFF carries false. getSupportedValue converts a list of Boolean values into these constants
 * by looking each one up through fromBoolean.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;

/**
 * 原稿サイズの縦をカスタムにする場合に自動判定する値を提供する enum
 */
public enum OriginalSizeCustomVerticalAutoDetect implements
		ScanRequestAttribute {

	/**
	 * ON
	 * <p>
	 * 原稿サイズの縦をカスタムにする場合に自動判定する
	 */
	ON(true),
	/**
	 * OFF
	 * <p>
	 * 原稿サイズの縦をカスタムにする場合に自動判定しない
	 */
	OFF(false);

	private static final String ORIGINAL_SIZE_CUSTOM_VERTICAL_AUTO_DETECT = "originalSizeCustomVerticalAutoDetect";

	private final boolean value;

	OriginalSizeCustomVerticalAutoDetect(boolean value) {
		this.value = value;
	}

	@Override
	public String getName() {
		return ORIGINAL_SIZE_CUSTOM_VERTICAL_AUTO_DETECT;
	}

	@Override
	public Class<?> getCategory() {
		return OriginalSizeCustomVerticalAutoDetect.class;
	}

	@Override
	public Object getValue() {
		return value;
	}

	private static OriginalSizeCustomVerticalAutoDetect fromBoolean(
			Boolean value) {
		// Searches both constants for one whose boxed value equals the argument; a null argument
		// matches none and the method returns null.
		for (OriginalSizeCustomVerticalAutoDetect originalSizeCustomVerticalAutoDetect : values()) {
			if (originalSizeCustomVerticalAutoDetect.getValue()
					.equals(value)) {
				return originalSizeCustomVerticalAutoDetect;
			}
		}
		return null;
	}

	/**
	 * サポートしている原稿サイズの縦をカスタムにする場合に自動判定する値を取得
	 */
	public static List<OriginalSizeCustomVerticalAutoDetect> getSupportedValue(
			List<Boolean> values) {
		List<OriginalSizeCustomVerticalAutoDetect> listEnum;
		if (values == null) {
			// A null input list gives an immutable empty list, while a non-null one gives a new
			// modifiable list.
			listEnum = Collections.emptyList();
		} else {
			listEnum = new ArrayList<>();
			// Entries are converted in input order, duplicates kept and nulls dropped, so [false,
			// null, true] gives [OFF, ON].
			for (Boolean value : values) {
				OriginalSizeCustomVerticalAutoDetect enumValue = OriginalSizeCustomVerticalAutoDetect
						.fromBoolean(value);
				if (enumValue != null) {
					listEnum.add(OriginalSizeCustomVerticalAutoDetect
							.fromBoolean(value));
				}
			}
		}
		return listEnum;

	}
}
