/*
 * Supplies the mirrorImage scan request attribute, whose value is true for ON and false for OFF.
 * getSupportedValue turns a list of Boolean values into the matching constants, using a linear
 * search over the two constants.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;

/**
 * 左右反転の値を提供する enum
 */
public enum MirrorImage implements ScanRequestAttribute {

  /**
   * ON
   * <p>
   * 左右反転を実施する
   */
  ON(true),
  /**
   * OFF
   * <p>
   * 左右反転を実施しない
   */
  OFF(false);

  private static final String MIRROR_IMAGE = "mirrorImage";

  private final boolean value;

  MirrorImage(boolean value) {
    this.value = value;
  }

  @Override
  public String getName() {
    return MIRROR_IMAGE;
  }

  @Override
  public Class<?> getCategory() {
    return MirrorImage.class;
  }

  @Override
  public Object getValue() {
    return value;
  }

  /**
   * Compares the boxed boolean from getValue with the argument through equals, so a null argument
   * matches no constant and gives null.
   */
  private static MirrorImage fromBoolean(Boolean value) {
    for (MirrorImage mirrorImage : values()) {
      if (mirrorImage.getValue().equals(value)) {
        return mirrorImage;
      }
    }
    return null;
  }

  /**
   * サポートしている左右反転の値を取得
   */
  public static List<MirrorImage> getSupportedValue(List<Boolean> values) {
	  List<MirrorImage> listEnum;
	  if (values == null) {
		  // A null list gives an immutable empty list; otherwise a new modifiable list keeps the
		  // input order and duplicates and drops null entries.
		  listEnum = Collections.emptyList();
	  } else {
		  listEnum = new ArrayList<>();
		  for (Boolean value : values ) {
		      MirrorImage enumValue = MirrorImage.fromBoolean(value);
		      if(enumValue != null) {
		    	  listEnum.add(MirrorImage.fromBoolean(value));
		      }
		  }
	  }
	  return listEnum;

  }
}
