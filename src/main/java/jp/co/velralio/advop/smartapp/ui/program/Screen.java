package jp.co.velralio.advop.smartapp.ui.program;

import android.os.Bundle;

/**
 * 画面クラス用のインターフェース.<br />
 * 画面には必ず画面IDを割り振ること.<br />
 * {@link ScreenManager.ScreenId}
 *
 */
public interface Screen {
    /**
     * 画面IDを返す.
     *
     * @return  画面ID
     */
    ScreenManager.ScreenId getId();

    /**
     * 画面の入場.<br />
     * 画面の表示はこのタイミングで行う(Managerが呼び出す).
     */
    void entry();

    /**
     * 画面の退場.<br />
     * 画面の非表示はこのタイミングで行う(Managerが呼び出す).
     */
    void exit();

    /**
     * 画面の更新タイミング.<br />
     * 画面の更新はこのタイミングで行う.
     *
     * @param params    更新に必要な付加情報
     */
    void update(Bundle params);
}
