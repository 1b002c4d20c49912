/*
 * Tracks one soft-keyboard session: the EditText being edited, the view whose area counts as
 * inside, and whether the keyboard is open. Opening focuses the text box, moves the cursor to the
 * end, suppresses the selection action menu and asks InputMethodManager to show the keyboard.
 * Closing hides the keyboard, makes the box unfocusable and clears the session fields. Callers use
 * isInsideTargetView to decide whether a touch should end editing, which notifyEditorActionDone
 * does by firing IME_ACTION_DONE on the current box.
 */
package jp.co.velralio.advop.smartapp.ui;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import jp.co.velralio.advop.smartapp.common.Logger;

public class SkbManager {
    private static final String TAG = "SS:UI:SkbManager";
    /**
     * Set by a successful open and cleared by a close; it also decides whether a repeated open for
     * the same EditText is skipped.
     */
    private boolean isSkbOpening = false;
    private InputMethodManager mInputMethodManager;
    private View targetView = null;
    private EditText editText = null;
    /**
     * Raw screen coordinates of the last recorded outside touch, reset to 0,0 by each open
     * request.
     */
    private float mTouchX;
    private float mTouchY;

    /**
     * InputMethodManagerの設定に必要な情報を受け取る
     * @param System Service (InputMethodManager)
     */
    public SkbManager(Object system_service) {
        // The cast throws ClassCastException if the service passed in is not an
        // InputMethodManager.
        mInputMethodManager = (InputMethodManager) system_service;
    }
    /**
     * ソフトウェアキーボードを開く
     *     @param EditText ソフトウェアキーボード表示対象のテキストエディットボックス
     * @param targetView
     *    キーボードを開くトリガー元と同じviewが渡される。
     *    キーボードを開く際に指を離したviewがキーボードを閉じるトリガーに使用される
     */
    synchronized void askOpenSkb(EditText v, View targetView, Integer input_type){
        askOpenSkb(v, input_type, true);
        // The target view and touch location are replaced on every call, including when the inner
        // open skipped a box that was already open.
        this.targetView = targetView;
        this.editText = v;
        mTouchX = 0f;
        mTouchY = 0f;
    }
    synchronized void askOpenSkb(EditText v, View targetView, Integer input_type,boolean isClearInputType){
        askOpenSkb(v, input_type,isClearInputType);
        this.targetView = targetView;
        this.editText = v;
        mTouchX = 0f;
        mTouchY = 0f;
    }
    /**
     * ソフトウェアキーボードを閉じる
     */
    synchronized void askCloseSkb(){
        // Closes the box registered by the last open, and does nothing when no box is registered.
        askCloseSkb(editText);
    }
    synchronized boolean isOpenSkb(){
        return isSkbOpening;
    }
    synchronized void notifyEditorActionDone() {
        // Nothing is sent unless a keyboard is open with a registered box; what "done" does next
        // is up to the box's own editor action handling.
        if(isOpenSkb() && editText != null) {
            editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        }
    }
    /**
     * ボタン領域の判定
     * @return 指定したViewの領域内であることを示すフラグ
     */
    synchronized boolean isInsideTargetView(MotionEvent ev){
        boolean retVal = false;
        // With no target view registered, every touch counts as outside.
        if(targetView != null){
            int[] position = new int[2];
            // getLocationOnScreen gives absolute screen coordinates, which match getRawX/getRawY;
            // getX/getY would be relative to the receiving view instead.
            targetView.getLocationOnScreen(position);
            final int height = targetView.getHeight();
            final int width = targetView.getWidth();
            final float x = ev.getRawX();
            final float y = ev.getRawY();
            retVal = isInside(x, y, position[0], position[1], width, height);
        }
        return retVal;
    }
    private void askOpenSkb(EditText v, Integer input_type, boolean isClearInputType){
        if(v != null ){
            // Reopening is skipped only when the keyboard is already open for an equal box; a
            // different box is focused and takes over the session.
            if (!isSkbOpening || !v.equals(editText)) {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);

                v.setCursorVisible(true);
                v.requestFocus();
                // カーソルを文字列の末尾に置く
                v.setSelection(v.getText().toString().length());

                setEditTextNoEditMenu(v);
                /*
                 * EditTextのCopy&Paste&Selectを無効化
                 */

                if(isClearInputType && input_type != null){
                    v.setInputType(0);
                    mInputMethodManager.showSoftInput(v, InputMethodManager.SHOW_FORCED);
                    v.setInputType(input_type);
                }
                // SHOW_FORCED asks the input method to show the keyboard even without an explicit
                // user request.
                mInputMethodManager.showSoftInput(v, InputMethodManager.SHOW_FORCED);

                isSkbOpening = true;
                editText = v;
                /*
                 * SKBを表示し，SKBのフラグをONに
                 */
            } else {
                /*
                 * 表示中の場合
                 */
                Logger.d(TAG, "Soft keyboard has already opened for the same TextView. Do nothing.");
            }
        }
    }
    /**
     * Reverses the open steps: it hides the keyboard by the box's window token and removes
     * focusability so the box cannot take focus again until the next open.
     */
    private void askCloseSkb(TextView v){
        if(v != null) {
            mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            v.setFocusable(false);
            v.setFocusableInTouchMode(false);

            v.setCursorVisible(false);
            v.clearFocus();
            isSkbOpening = false;
            targetView = null;
            editText = null;
            /*
             * SKBを非表示にし，SKBのフラグをOFFに
             * targetViewにnullを設定
             */
        }
    }
    @TargetApi(11)
    private void setEditTextNoEditMenu(TextView editText) {
        // Custom selection action mode callbacks exist only from API 11, so older devices skip
        // this call.
        if (Build.VERSION.SDK_INT > 10) {
            editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                }

                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    // Returning false from onCreateActionMode cancels the action mode, so no copy,
                    // paste or select menu appears.
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return false;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }
            });
        }
    }
    /**
     * 内部処理　座標が矩形内部かの判定
     */
    private boolean isInside(float tapx, float tapy, int x, int y, int w, int h){
        boolean retVal = false;
        // The comparisons are strict, so a touch exactly on an edge is outside. Example: for x=100
        // and w=50, rawX 100 and 150 are outside, while anything between them is inside.
        if (tapx > x && tapx < (x + w) && tapy > y && tapy < (y + h)){
            retVal = true;
        } else {
            retVal = false;
        }
        return retVal;
    }
    /**
     * Not synchronized; the activity calls this with the raw coordinates of an outside touch.
     */
    public void setTouchLocation(float x, float y) {
        mTouchX = x;
        mTouchY = y;
    }
    public float[] getTouchLocation() {
        return new float[] {mTouchX, mTouchY};
    }
}
