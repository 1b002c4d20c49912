package jp.co.velralio.advop.smartapp.ui.program;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import jp.co.velralio.advop.smartapp.application.SmartAppReset;

/**
 * 画面の管理インターフェース.<br />
 */
public interface ScreenManager {
    /**
     * 新規画面を開ける.<br />
     * 入場時の画面を設定すること.
     *
     * @param   screen  新しい画面のインスタンス
     */
    void startScreen(Screen screen);

    /**
     * 特定画面を閉じる.<br />
     * 自画面、子画面関わらず閉じることができる.
     *
     * @param id    閉じる画面ID
     */
    void closeScreen(ScreenId id);

    /**
     * 画面IDのダイアログ開始
     */
    void startDialog(ScreenId id, Dialog dialog);

    /**
     * 画面IDのダイアログ開始
     */
    void startDialog(ScreenId id, Dialog dialog, boolean isTouchable);

    /**
     * ダイアログ終了
     */
    void endDialog(ScreenId id);

    /**
     * タッチパネルの有効設定
     */
    void setTouchable(boolean isActive);

    /**
     * タッチパネルの有効判定
     */
    boolean isTouchable();

    /**
     * タイマ開始
     */
    void startTimer(SmartAppReset.ResetStopReason reason);

    /**
     * タイマ停止
     */
    void stopTimer(SmartAppReset.ResetStopReason reason);

    /**
     * プログラム情報マネージャの取得
     *
     * @return  プログラム情報マネージャ
     */
    ProgramManager getProgramManager();

    /**
     * ハンドラの取得
     *
     * @return  ハンドラ
     */
    Handler getHandler();

    /**
     * ソフトキーボード.<br />
     * 呼び出し元のEditTextと表示XMLを渡す.
     *
     * @param editText 呼び出し元のEditText
     * @param asisView 入力しない場合に表示するXML
     */
    void openSkb(EditText editText, View asisView);

    /**
     * ソフトキーボード.<br />
     * 呼び出し元のEditText, 表示XML, 初期キーボード種別を渡す.
     *
     * @param editText 呼び出し元のEditText
     * @param asisView 入力しない場合に表示するXML
     * @param asisKey  初期キーボード種別
     */
    void openSkb(EditText editText, View asisView, Integer asisKey);

    /**
     * ソフトキーボードを閉じる.
     */
    void closeSkb();

    /**
     * ALL and PARENT are listed next to the concrete screen ids. Every Screen must return one of
     * these values from getId.
     */
    enum ScreenId {
        ALL,
        PARENT,
        PROGRAMLIST_REGIST,
        PROGRAM_REGIST,
        PROGRAM_ICONSELECT,
        PROGRAMLIST_EDIT,
        PROGRAM_EDIT,
        PROGRAMLIST_CALL
    }

    /**
     * Two ways a stored program can be reached: from a home-screen icon, or from the program list.
     */
    enum CallMode {
        HOME_ICON,
        PROGRAM
    }

    void setSelectedIcon(Bitmap selectedIcon);

    void setSelectedIconId(int selectedIconId);

    int getDefaultIcon(int no);

    Object getProgramParams();

    void startGallery();

	boolean isRegistHomeIcon();
}
