/*
 * Builds and hosts the blue-styled password entry dialog used from the address screens. The
 * Builder gathers options into a Bundle, and build() attaches that Bundle as the fragment's
 * arguments. onCreateDialog reads the dialog type from those arguments to create a
 * ProtectBlueDialog. onCreateView then sets the message and buttons and announces the dialog
 * through a UI event. Closing runs the other way: a UIEVENT_CLOSE_PROTECT_DIALOG event makes the
 * fragment ask the UI manager to close its screen with the popup-close animation, and the dialog
 * kept in a field is reached again in onPause.
 */
package jp.co.velralio.advop.smartscanner.ui.address;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.common.BlueDialogFragment;
import jp.co.velralio.advop.smartapp.ui.common.FragmentSlider;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIEventId;

/**
 * BlueDialogFragmentをAddressのフォルダパスワード入力用に継承したクラス
 *
 */
public class ProtectBlueDialogFragment extends BlueDialogFragment {
    /**
     * Bundle key for the dialog type, written by Builder.setDialogType and read in onCreateDialog;
     * when the entry is missing, onCreateDialog falls back to ARGS_TYPE_PROTECTION.
     */
    private static final String ARGS_DIALOG_TYPE = "DIALOG_TYPE";
    /**
     * Dialog type values handed to the ProtectBlueDialog constructor; for example
     * setDialogType(ARGS_TYPE_FOLDER_PASSWORD) stores 2, and onCreateDialog then constructs the
     * dialog with 2.
     */
    public static final int ARGS_TYPE_PROTECTION = 1;
    public static final int ARGS_TYPE_FOLDER_PASSWORD = 2;
    public static final int ARGS_TYPE_LDAP_SEARCH_LOGIN = 3;

    /**
     * Assigned only in onCreateDialog, and only when arguments exist, then used by onPause; it is
     * the same dialog that getDialog() returns in onCreateView.
     */
    private ProtectBlueDialog mProtectBlueDialog;

    /**
     * 画面が生成された時にメッセージ、ボタンの設定やシステムイベントの発行をする
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.auth_dialog_blue, container, false);
        // mSlider is inherited from BlueDialogFragment; here it is bound to the ViewFlipper in the
        // inflated layout, using the child fragment manager.
        mSlider = new FragmentSlider(getUIManager(), getChildFragmentManager(),
                (ViewFlipper) v.findViewById(R.id.smartapp_bluedialog_container));

        // The cast relies on onCreateDialog having returned a ProtectBlueDialog; DialogFragment
        // creates its dialog before it calls onCreateView.
        ProtectBlueDialog dialog = (ProtectBlueDialog) getDialog();

        Bundle args = getArguments();
        // Without arguments nothing is configured and no create event is sent, so the bare
        // inflated view is returned.
        if (args != null) {
            // メッセージの設定
            setupMessage(dialog, args);
            // ボタンの設定
            setupButton(dialog, args);
            // システムイベント通知
            Enum<?> eventId = (Enum<?>) args.getSerializable("CREATE_DIALOG_EVENTID");
            // The create event is sent only when the stored id is a GenericId; a missing entry
            // yields null, which fails instanceof and is skipped.
            if (eventId instanceof GenericId) {
                ParamSet param = new ParamSet();
                param.put("FRAGMENT", this);
                param.put("DIALOG", (ProtectBlueDialog) dialog);
                // EVENT_PARAMS holds the Bundle given to Builder.setEventParams; if none was set,
                // getBundle returns null and receivers see a null PARAM_BUNDLE.
                param.put("PARAM_BUNDLE", args.getBundle("EVENT_PARAMS"));
                getUIManager().sendUIEvent(new UIEvent(getActivity(), (GenericId) eventId, param));
            }
        }
        return v;
    }

    /**
     * ダイアログが作成された時に呼ばれる<br>
     * 保存された状態が存在する場合は、パラメータとして渡されたが利用していない
     *
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Logger.d("UI:BDlg", "onCreateDialog()");
        Dialog dialog = null;
        Bundle args = getArguments();
        // Returns null when the fragment has no arguments; fragments made by Builder.build() get
        // mParams as their arguments.
        if (args != null) {
            mProtectBlueDialog = new ProtectBlueDialog(getActivity(), getUIManager(),
                    args.getInt(ARGS_DIALOG_TYPE, ARGS_TYPE_PROTECTION));
            dialog = mProtectBlueDialog;
        }
        return dialog;
    }

    /**
     * システムイベント受信ハンドラ
     *
     * @param event
     *            システムイベント
     */
    @Override
    public void onReceiveUIEvent(UIEvent event) {
        // The parent's handling runs first for every event; the close request below is added only
        // for the protect-dialog close event.
        super.onReceiveUIEvent(event);
        if (event.getAction() == ScanUIEventId.UIEVENT_CLOSE_PROTECT_DIALOG) {
            // ダイアログ終了通知受信
            ParamSet param = new ParamSet();
            // The close request names this fragment and asks for the popup-close animation;
            // ProtectFragment receives the same UIEVENT_CLOSE_PROTECT_DIALOG and moves its state
            // back to IDLE.
            param.put("FRAGMENT", this);
            param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_POPUP_CLOSE);
            getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));
        }
    }

    /// ************************************************
    /// public method
    
    /**
     * 画面が破棄の時にログを出力を行う<br>
     * 後続処理は既定動作に委譲する
     */
    @Override
    public void onDestroyView() {
        Logger.d("UI:BDlg", " onDestoryView");
        super.onDestroyView();
    }

    /**
     * On each pause, the dialog created in onCreateDialog is told through notifyEditorActionDone
     * that the editor action is done.
     */
    @Override
    public void onPause() {
        super.onPause();
        mProtectBlueDialog.notifyEditorActionDone();
    }
    /// end of public method
	
    /// ************************************************
    /// inner/anonymous class
	
    /**
     * AD入力用ダイアログ作成をするビルダークラス
     *
     */
    public static class Builder extends BlueDialogFragment.Builder {
        /**
         * 復帰ダイアログか否かを判断するフラグを設定する<br>
         * 既定動作行い、返す
         *
         * @param isRestoreDialog
         *            復帰ダイアログか否かを判断するフラグ
         * @return ビルダーオブジェクト
         */
        @Override
        public ProtectBlueDialogFragment.Builder setRestoreDialog(boolean isRestoreDialog) {
            // This override and the ones that follow only call the parent and cast its result to
            // this Builder, so a call chain keeps this subclass type.
            return (ProtectBlueDialogFragment.Builder) super.setRestoreDialog(isRestoreDialog);
        }

        /**
         * オープンブザーの状態を設定する<br>
         * 既定動作行い、返す
         *
         * @param state
         *            オープンブザーの状態
         * @return ビルダーオブジェクト
         */
        @Override
        public ProtectBlueDialogFragment.Builder setOpenBuzzer(int state) {
            return (ProtectBlueDialogFragment.Builder) super.setOpenBuzzer(state);
        }

        /**
         * 表示してから閉じるまでのタイムアウト時間を設定する<br>
         * 既定動作行い、返す
         *
         * @param time
         *            表示してから閉じるまでのタイムアウト時間
         * @return ビルダーオブジェクト
         */
        @Override
        public ProtectBlueDialogFragment.Builder setTimeout(long time) {
            return (ProtectBlueDialogFragment.Builder) super.setTimeout(time);
        }

        /**
         * イベントを渡すためのパラメータを設定する<br>
         * 既定動作行い、返す
         *
         * @param bundle
         *            イベントを渡すためのパラメータ
         * @return ビルダーオブジェクト
         */
        @Override
        public ProtectBlueDialogFragment.Builder setEventParams(Bundle bundle) {
            return (ProtectBlueDialogFragment.Builder) super.setEventParams(bundle);
        }

        /**
         * ダイアログのメッセージを設定する<br>
         * 既定動作行い、返す
         *
         * @param type
         *            メッセージのリソースID
         * @param strings
         *            エラーメッセージ置換文字列
         * @return ビルダーオブジェクト
         */
        @Override
        public ProtectBlueDialogFragment.Builder setMessage(int type, String... strings) {
            return (ProtectBlueDialogFragment.Builder) super.setMessage(type, strings);
        }

        /**
         * ダイアログのメッセージを設定する<br>
         * 既定動作行い、返す
         *
         * @param types
         *            メッセージのリソースID配列
         * @param strings
         *            エラーメッセージ置換文字列
         * @return ビルダーオブジェクト
         */
        @Override
        public ProtectBlueDialogFragment.Builder setMessage(int[] types, String... strings) {
            return (ProtectBlueDialogFragment.Builder) super.setMessage(types, strings);
        }

        /**
         * ダイアログのPositiveボタンを設定する<br>
         * 既定動作行い、返す
         *
         * @param buttonTitleId
         *            ボタンタイトルのIDを指定
         * @param eventId
         *            ボタンタップ時に発行するイベントID
         * @param isClose
         *            ボタンタップ時にダイアログを閉じるか否か
         * @return ビルダーオブジェクト
         */
        @Override
        public ProtectBlueDialogFragment.Builder setPositiveButton(int buttonTitleId, Enum<?> eventId,
                boolean isClose) {
            return (ProtectBlueDialogFragment.Builder) super.setPositiveButton(buttonTitleId, eventId, isClose);
        }

        /**
         * ダイアログのNeutralボタンを設定する<br>
         * 既定動作行い、返す
         *
         * @param buttonTitleId
         *            ボタンタイトルのIDを指定
         * @param eventId
         *            ボタンタップ時に発行するイベントID
         * @param isClose
         *            ボタンタップ時にダイアログを閉じるか否か
         * @return ビルダーオブジェクト
         */
        @Override
        public ProtectBlueDialogFragment.Builder setNeutralButton(int buttonTitleId, Enum<?> eventId,
                boolean isClose) {
            return (ProtectBlueDialogFragment.Builder) super.setNeutralButton(buttonTitleId, eventId, isClose);
        }

        /**
         * ダイアログのNegativeボタンを設定する<br>
         * 既定動作行い、返す
         *
         * @param buttonTitleId
         *            ボタンタイトルのIDを指定
         * @param eventId
         *            ボタンタップ時に発行するイベントID
         * @param isClose
         *            ボタンタップ時にダイアログを閉じるか否か
         * @return ビルダーオブジェクト
         */
        @Override
        public ProtectBlueDialogFragment.Builder setNegativeButton(int buttonTitleId, Enum<?> eventId,
                boolean isClose) {
            return (ProtectBlueDialogFragment.Builder) super.setNegativeButton(buttonTitleId, eventId, isClose);
        }

        /**
         * ダイアログ生成時に発行するシステムイベント<br>
         * パラメータでFRAGMENT、DIALOG、PARAM_BUNDLEをキー名で設定している
         *
         * @param eventId
         *            発行するイベントID
         * @return ビルダーオブジェクト
         */
        @Override
        public ProtectBlueDialogFragment.Builder setCreateEvent(Enum<?> eventId) {
            return (ProtectBlueDialogFragment.Builder) super.setCreateEvent(eventId);
        }

        /**
         * アプリの状態ごとにメッセージとボタン設定を行う<br>
         * 既定動作行い、返す
         *
         * @param appState
         *            アプリの状態
         * @param buttonTitleId
         *            ボタンタイトルのIDを指定
         * @return ビルダーオブジェクト
         */
        @Override
        public ProtectBlueDialogFragment.Builder setAppState(int appState, int buttonTitleId) {
            return (ProtectBlueDialogFragment.Builder) super.setAppState(appState, buttonTitleId);
        }

        /**
         * ダイアログの種類を指定する<br>
         *
         * @param dialogType
         *            ダイアログの種類
         */
        public void setDialogType(int dialogType) {
            // Stored in mParams under ARGS_DIALOG_TYPE. It returns nothing, so it is called as its
            // own statement, and it must run before build(), which hands mParams to the fragment.
            mParams.putInt(ARGS_DIALOG_TYPE, dialogType);
        }

        /**
         * ビルダーからパラメータを元にフラグメントを生成し、パラメータを渡して返す
         *
         * @return 生成したダイアログフラグメントを返す
         */
        @Override
        public DialogFragment build() {
            // The parent build() still runs, but what it returns is not kept. This subclass is
            // instantiated instead, so that onCreateDialog and onCreateView above receive mParams
            // as their arguments.
            super.build();
            DialogFragment fragment = new ProtectBlueDialogFragment();
            fragment.setArguments(mParams);
            return fragment;
        }
    }
    /// end of inner/anonymous class
}
