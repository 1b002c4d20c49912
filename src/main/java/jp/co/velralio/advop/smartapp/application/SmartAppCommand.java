/*
 * Carries one request to the service: an id, its input ParamSet, and a fresh result ParamSet for
 * handlers to fill in. A request ends in one of two ways. abort stores an exception, which makes
 * isAborted true and lets onAborted print that exception's trace. cancel sets an atomic flag that
 * isCanceled reads. onExecuted, onCanceled and onAborted are hooks for subclasses to override.
 * CommandContinueException carries a delay and a status code, and a separate counter tracks calls
 * to retryCountUp.
 */
package jp.co.velralio.advop.smartapp.application;

import java.util.concurrent.atomic.AtomicBoolean;

import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.ParamSet;

/**
 * SmartAppServiceに対する処理指令の情報を保有する型。
 */
public class SmartAppCommand {

    private static final String TAG = "SS:AP:AppCmd";

    /**
     * コマンド制御用の例外クラス。
     */
    public static class CommandControlException extends Exception {
        public CommandControlException() {
            super();
        }
    }

    /**
     * コマンドの継続を指示する例外クラス。
     * <ul>
     * <li>遅延時間{@link #mDelayMillis}とステータスコードを保持する。
     */
    public static class CommandContinueException extends CommandControlException {

        /**
         * Set once by either constructor and returned unchanged by getDelayMillis.
         */
        private final long mDelayMillis;
        /**
         * Stays 0 when the one-argument constructor is used.
         */
        private int mStatusCode = 0;

        public CommandContinueException(long delayMillis) {
            super();
            this.mDelayMillis = delayMillis;

        }

        /**
         * 
         * @param delayMillis {@link #mDelayMillis}
         * @param statusCode ステータスコード
         */
        public CommandContinueException(long delayMillis, int statusCode) {
            super();
            this.mDelayMillis = delayMillis;
            this.mStatusCode = statusCode;
        }

        public long getDelayMillis() {
            return mDelayMillis;
        }

        public int getStatusCode() {
            return mStatusCode;
        }
    }

    /**
     * サービスに対する依頼ID
     */
    private final GenericId mCommand;

    /**
     * サービスに対する依頼パラメータ
     */
    private final ParamSet mParams;

    /**
     * サービスからの実行結果
     */
    private final ParamSet mResults;

    /**
     * サービス処理を中断して、エラーを返却時に利用する例外
     */
    private volatile Exception mException;

    /**
     * サービス処理を破棄して、コマンドをキャンセルした際に利用するフラグ
     */
    private volatile AtomicBoolean mCanceled;

    /**
     * Starts at 0 and only grows through retryCountUp; nothing in this class resets it.
     */
    private int mRetryCount = 0;

    /**
     * 指定したコマンドIDと、パラメータを指定して、クラスを構築する。
     * 
     * @param command サービスへのコマンドID
     * @param params サービスへのコマンドパラメータ
     */
    public SmartAppCommand(GenericId command, ParamSet params) {
        this.mCommand = command;
        this.mParams = params;
        // Results always start empty and non-null, even when the params passed in are null.
        this.mResults = new ParamSet();
        // Starts false; no method in this class sets it back to false once cancel has run.
        this.mCanceled = new AtomicBoolean(false);

    }

    /**
     * 指定したコマンドIDを指定して、クラスを構築する。
     * 
     * @param command サービスへのコマンドID
     */
    public SmartAppCommand(GenericId command) {
        // An empty ParamSet is supplied, so this constructor never leaves params null.
        this(command, new ParamSet());
    }

    @Override
    public String toString() {
        // Only the two-argument constructor can leave mParams null; in that case just the id is
        // printed, e.g. "{REQUEST_APPEXIT}".
        return mParams != null ? "{" + mCommand + "," + mParams + "}" : "{" + mCommand + "}";
    }

    /**
     * コマンドIDを取得する。
     * 
     * @return {@link #mCommand}
     */
    public GenericId getCommand() {
        return mCommand;
    }

    /**
     * コマンドのパラメータを取得する。
     * 
     * @return {@link #mParams}
     */
    public ParamSet getParams() {
        return mParams;
    }

    /**
     * コマンドの実行結果を取得する。
     * 
     * @return {@link #mResults}
     */
    public ParamSet getResults() {
        return mResults;
    }

    /**
     * コマンド実行の中止(結果を使い、エラーを返す)
     * 
     * @param e エラー応答時の例外情報
     */
    public void abort(Exception e) {
        // Passing null leaves isAborted false, and a second call replaces the earlier exception.
        this.mException = e;
    }

    /**
     * {@link #abort(Exception)}の呼び出し済み判別。
     * 
     * @return true:コマンド実行は中止済み.
     */
    public boolean isAborted() {
        return mException != null ? true : false;
    }

    /**
     * コマンドのキャンセル (結果を返さず、破棄)
     */
    public void cancel() {
        mCanceled.set(true);
    }

    /**
     * {@link #cancel()}の呼び出し済み判別。
     * 
     * @return true:コマンド実行はキャンセル済み
     */
    public boolean isCanceled() {
        return mCanceled.get();
    }

    /**
     * コマンドの実行時に呼び出される。
     */
    protected void onExecuted() {
    }

    /**
     * コマンドのキャンセル完了時に呼び出される。
     */
    protected void onCanceled() {
    }

    /**
     * コマンドの中止完了時(エラー応答時)に呼び出される。
     */
    protected void onAborted() {
        // Does nothing when abort was never called or was called with null.
        if (mException != null) {
            mException.printStackTrace();

        }
    }

    public void retryCountUp() {
        mRetryCount++;
    }

    public int getRetryCount() {
        return mRetryCount;
    }
}
