package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;

/**
 * 受付通知の値を提供する enum
 */
public enum ReceptionNotice implements ScanRequestAttribute {

  /**
   * ON
   * <p>
   * 受付通知を実施する
   */
  ON(true),
  /**
   * OFF
   * <p>
   * 受付通知を実施しない
   */
  OFF(false);

  private static final String RECEPTION_NOTICE = "receptionNotice";

  private final boolean value;

  ReceptionNotice(boolean value) {
    this.value = value;
  }

  @Override
  public String getName() {
    return RECEPTION_NOTICE;
  }

  @Override
  public Class<?> getCategory() {
    return ReceptionNotice.class;
  }

  @Override
  public Object getValue() {
    return value;
  }

  private static ReceptionNotice fromBoolean(Boolean value) {
    // Matches with Boolean.equals, so null never matches and the method returns null.
    for (ReceptionNotice receptionNotice : values()) {
      if (receptionNotice.getValue().equals(value)) {
        return receptionNotice;
      }
    }
    return null;
  }

  /**
   * サポートしている受付通知の値を取得
   */
  public static List<ReceptionNotice> getSupportedValue(List<Boolean> values) {
	  List<ReceptionNotice> listEnum;
	  // Null gives an immutable empty list; otherwise a new ArrayList with null elements dropped
	  // and duplicates kept.
	  if (values == null) {
		  listEnum = Collections.emptyList();
	  } else {
		  listEnum = new ArrayList<>();
		  for (Boolean value : values ) {
			  ReceptionNotice enumValue = ReceptionNotice.fromBoolean(value);
		      if(enumValue != null) {
		    	  listEnum.add(ReceptionNotice.fromBoolean(value));
		      }
		  }
	  }
	  return listEnum;

  }
}
