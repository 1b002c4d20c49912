/*
 * Throwable with a private constructor, so no other code can create one.
 */
package jp.co.velralio.advop.smartapp.common;

public class NoException extends Throwable {
    /**
     * 外部から絶対にインスタンスを作られないようにする
     */
    private NoException() {

    }
}
