/*
 * Wraps a list of keys whose values were left unchanged as a scan job attribute named after its
 * own simple class name. getInstance maps a null list to null, so an instance made through it
 * always holds a non-null list, stored as given without a copy.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.util.List;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanJobAttribute;

/**
 * 値が変更されなかったキーを保持しているジョブ属性クラス
 */
public final class NotBeChangedKey implements ScanJobAttribute {

  private final List<String> value;

  /**
   * 値が変更されなかったキーを保持しているジョブ属性クラスを返す
   *
   * @param value キーのリスト
   * @return ジョブ属性。value が null の場合は null
   */
  static public NotBeChangedKey getInstance(List<String> value) {
    return value == null ? null : new NotBeChangedKey(value);
  }

  NotBeChangedKey(List<String> value) {
    this.value = value;
  }

  @Override
  public Class<?> getCategory() {
    return NotBeChangedKey.class;
  }

  @Override
  public String getName() {
    // Gives "NotBeChangedKey".
    return NotBeChangedKey.class.getSimpleName();
  }

  /**
   * 値が変更されなかったキーを保持しているジョブ属性をリストで返す
   *
   * @return value キーのリスト
   */
  public List<String> getValue() {
    return value;
  }
}
