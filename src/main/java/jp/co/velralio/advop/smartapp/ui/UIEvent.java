package jp.co.velralio.advop.smartapp.ui;

import android.app.Activity;

import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.ParamSet;

/**
 * Immutable pair of an action and its parameters; the activity argument is accepted but not
 * stored.
 */
public class UIEvent {

    private final GenericId mAction;
    private final ParamSet mParam;

    /**
     * <p>
     * コンストラクタ
     * </p>
     *
     * @param activity
     *         アプリケーションのメインアクティビティ
     * @param action
     *         アクション
     * @param param
     *         引数
     */

    public UIEvent(Activity activity, GenericId action, ParamSet param) {
        // Neither value is null-checked, so receivers may get a null action or parameter set.
        mAction = action;
        mParam = param;
    }

    /**
     * <p>
     * アクションを取得する
     * </p>
     *
     * @return アクション
     */
    public GenericId getAction() {
        return mAction;
    }

    /**
     * <p>
     * アクションの引数を取得する
     * </p>
     *
     * @return アクションの引数
     */
    public ParamSet getParam() {
        return mParam;
    }
}
