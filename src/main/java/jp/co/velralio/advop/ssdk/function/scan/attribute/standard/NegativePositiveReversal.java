/*
 * Supplies the negativePositiveReversal scan request attribute, with ON carrying true and OFF
 * carrying false. getSupportedValue maps a list of Boolean values onto these constants through
 * fromBoolean.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;

/**
 * ネガポジ反転の値を提供する enum
 */
public enum NegativePositiveReversal implements ScanRequestAttribute {

  /**
   * ON
   * <p>
   * ネガポジ反転を実施する
   */
  ON(true),
  /**
   * OFF
   * <p>
   * ネガポジ反転を実施しない
   */
  OFF(false);

  private static final String NEGATIVE_POSITIVE_REVERSAL = "negativePositiveReversal";

  private final boolean value;

  NegativePositiveReversal(boolean value) {
    this.value = value;
  }

  @Override
  public String getName() {
    return NEGATIVE_POSITIVE_REVERSAL;
  }

  @Override
  public Class<?> getCategory() {
    return NegativePositiveReversal.class;
  }

  @Override
  public Object getValue() {
    return value;
  }

  /**
   * Returns the constant whose boxed value equals the argument; null matches neither constant and
   * returns null.
   */
  private static NegativePositiveReversal fromBoolean(Boolean value) {
    for (NegativePositiveReversal negativePositiveReversal : values()) {
      if (negativePositiveReversal.getValue().equals(value)) {
        return negativePositiveReversal;
      }
    }
    return null;
  }

  /**
   * サポートしているネガポジ反転の値を取得
   */
  public static List<NegativePositiveReversal> getSupportedValue(List<Boolean> values) {
	  List<NegativePositiveReversal> listEnum;
	  if (values == null) {
		  // A null list gives an immutable empty list, so callers must not add to the result in
		  // that case.
		  listEnum = Collections.emptyList();
	  } else {
		  listEnum = new ArrayList<>();
		  // Each non-null entry is mapped in order, so [true, true, null] gives [ON, ON].
		  for (Boolean value : values ) {
		      NegativePositiveReversal enumValue = NegativePositiveReversal.fromBoolean(value);
		      if(enumValue != null) {
		    	  listEnum.add(NegativePositiveReversal.fromBoolean(value));
		      }
		  }
	  }
	  return listEnum;

  }
}
