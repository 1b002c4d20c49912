package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;

/**
 * 宛先設定。宛先({@link DestinationSettingItem})を指定順に保持する.
 * <p>
 * ジョブ設定のキーは "destinationSetting"、値は各宛先の値のリスト(値が null の宛先は送らない).
 *
 * @see ScanRequestAttribute 該当クラスをジョブ実行引数に設定する
 */
public final class DestinationSetting implements ScanRequestAttribute {

    private static final String DESTINATION_SETTING = "destinationSetting";

    /**
     * The order here is the order the destinations are sent in. The list is not synchronized.
     */
    private final List<DestinationSettingItem> items = new ArrayList<DestinationSettingItem>();

    @Override
    public Class<?> getCategory() {
        // Only one DestinationSetting is held per attribute set; adding another replaces the whole
        // list.
        return DestinationSetting.class;
    }

    @Override
    public String getName() {
        return DESTINATION_SETTING;
    }

    /**
     * A new list on each call, one entry per item in order; items whose value is null (such as
     * placeholders of the UI) are left out.
     */
    @Override
    public Object getValue() {
        List<Object> values = new ArrayList<Object>();
        for (DestinationSettingItem item : items) {
            Object value = item.getValue();
            if (value != null) {
                values.add(value);
            }
        }
        return values;
    }

    /**
     * 宛先を末尾に追加する.
     */
    public void add(DestinationSettingItem item) {
        // The same item may be added more than once and is then sent more than once.
        items.add(item);
    }

    /**
     * 宛先を指定位置に挿入する.
     */
    public void insert(int index, DestinationSettingItem item) {
        // The index must lie between 0 and size() inclusive, or IndexOutOfBoundsException is
        // thrown.
        items.add(index, item);
    }

    /**
     * 宛先を削除する.
     *
     * @return 削除した場合 true
     */
    public boolean remove(DestinationSettingItem item) {
        // Matches by equals and removes only the first occurrence.
        return items.remove(item);
    }

    /**
     * 指定位置の宛先を削除する.
     *
     * @return 削除した宛先
     */
    public DestinationSettingItem remove(int index) {
        // An int argument selects this overload, not remove(item).
        return items.remove(index);
    }

    public DestinationSettingItem get(int index) {
        return items.get(index);
    }

    public int size() {
        return items.size();
    }

    public void clear() {
        items.clear();
    }

    /**
     * The held list itself (not a copy), so callers that share this setting must guard it with
     * their own lock.
     */
    public List<DestinationSettingItem> getItems() {
        return items;
    }
}
