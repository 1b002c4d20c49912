/*
 * Wraps the scanner's remaining reading memory as a scan service attribute. Its category is its
 * own class and its name is its simple class name. getInstance turns an absent value into no
 * attribute at all.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanServiceAttribute;

/**
 * スキャナの読み取り用メモリーの残量(%)を持つサービス属性クラス.
 */
public final class ScannerRemainingMemory implements ScanServiceAttribute {

    private final int remainingMemory;

    /**
     * @param remainingMemory 残量(%)
     * @return サービス属性。remainingMemory が null の場合は null
     */
    public static ScannerRemainingMemory getInstance(Integer remainingMemory) {
        return remainingMemory == null ? null : new ScannerRemainingMemory(remainingMemory);
    }

    /**
     * Package-private, so code outside this package gets instances only from getInstance; the
     * percentage is stored without any range check.
     */
    ScannerRemainingMemory(int remainingMemory) {
        this.remainingMemory = remainingMemory;
    }

    public int getRemainingMemory() {
        return remainingMemory;
    }

    @Override
    public String toString() {
        return String.valueOf(remainingMemory);
    }

    @Override
    public Class<?> getCategory() {
        return ScannerRemainingMemory.class;
    }

    @Override
    public String getName() {
        return ScannerRemainingMemory.class.getSimpleName();
    }
}
