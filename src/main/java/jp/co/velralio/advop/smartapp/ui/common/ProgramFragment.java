/*
 * Hosts the program list screens (register, edit, call) inside one fragment: it reads the
 * operation and call mode from its arguments, builds a ProgramManager once the app service is
 * connected, and pushes the matching Screen onto a stack. Screens call back through the
 * ScreenManager and ParentActivity methods to show dialogs, pick gallery icons, and add, refresh
 * or remove launcher shortcuts. Results from the program info manager are posted to the UI thread
 * and passed to every stacked screen through update. At most one dialog is tracked at a time, and
 * the back button is disabled while it shows. When the last screen closes, the activity finishes
 * in home-icon mode; otherwise a close-screen UI event is sent.
 */
package jp.co.velralio.advop.smartapp.ui.common;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.EmptyStackException;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import jp.co.velralio.advop.smartapp.R;
import jp.co.velralio.advop.smartapp.application.AccessRoles;
import jp.co.velralio.advop.smartapp.application.AuthSettingDataHolder;
import jp.co.velralio.advop.smartapp.application.ConfigurationDataHolder;
import jp.co.velralio.advop.smartapp.application.DestinationSettingDataHolder;
import jp.co.velralio.advop.smartapp.application.JobSettingDataHolder;
import jp.co.velralio.advop.smartapp.application.SmartAppApplication;
import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.application.SmartAppReset;
import jp.co.velralio.advop.smartapp.application.SmartAppService;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.UIManager;
import jp.co.velralio.advop.smartapp.ui.program.ProgramListCall;
import jp.co.velralio.advop.smartapp.ui.program.ProgramListEdit;
import jp.co.velralio.advop.smartapp.ui.program.ProgramListRegist;
import jp.co.velralio.advop.smartapp.ui.program.ProgramManager;
import jp.co.velralio.advop.smartapp.ui.program.Screen;
import jp.co.velralio.advop.smartapp.ui.program.ScreenManager;
import jp.co.velralio.advop.ssdk.function.common.impl.ProgramInfoException;
import jp.co.velralio.advop.ssdk.function.common.impl.ProgramInfoManager;
import jp.co.velralio.ssdk.sample.wrapper.json.EncodedException;
import jp.co.velralio.ssdk.sample.wrapper.json.JsonUtils;

public class ProgramFragment extends SmartAppFragment
		implements ScreenManager, ProgramManager.ParentActivity {

	private static final String TAG = "SS:CMN:ProgFrag";

	private static final String KEY_OPERATION = "operation";
	private static final String KEY_CALLMODE = "callMode";

	public static final String OPERATION_REGIST = "regist";
	public static final String OPERATION_REGIST_NOT_DEST = "regist_not_dest";
	public static final String OPERATION_EDIT = "edit";
	public static final String OPERATION_CALL = "call";
	public static final String CALLMODE_PROGRAM = "program";
	public static final String CALLMODE_HOMEICON = "homeIcon";

	/**
	 * Both register variants open the same screen. The only difference, whether destination data
	 * is collected, is handled in setupCallProgram. An operation missing from this map makes
	 * createScreen return null, and the activity then finishes.
	 */
	private static final Map<String, ScreenId> OPERATION_MAP = new HashMap<String, ScreenId>() {{
		put(OPERATION_REGIST, ScreenId.PROGRAMLIST_REGIST);
		put(OPERATION_REGIST_NOT_DEST, ScreenId.PROGRAMLIST_REGIST);
		put(OPERATION_EDIT, ScreenId.PROGRAMLIST_EDIT);
		put(OPERATION_CALL, ScreenId.PROGRAMLIST_CALL);
	}};

	public static Fragment newInstance(String operation, String callMode) {
		ProgramFragment fragment = new ProgramFragment();
		Bundle args = new Bundle();
		args.putString(KEY_OPERATION, operation);
		args.putString(KEY_CALLMODE, callMode);
		fragment.setArguments(args);
		return fragment;
	}

	private Handler mHandler;
	private Activity mActivity;
	private View mRootView;
	private SmartAppApplication mApplication;
	private ProgramManager mProgramManager;
	private CallMode mCallMode;
	private Bundle mProgramParams;
	/**
	 * Starts as true but is always overwritten by setupCallHomeIcon or setupCallProgram before any
	 * screen is created.
	 */
	private boolean mIsRegistHomeIcon = true;
	/**
	 * Screens opened on top of each other, with the visible one on top. startScreen pushes and
	 * closeTargetScreen pops, calling entry and exit on each screen.
	 */
	private Stack<Screen> mScreenStack = new Stack<Screen>();

	/**
	 * Holds at most one entry, because both startDialog variants dismiss and clear every tracked
	 * dialog before adding the new one.
	 */
	private Map<ScreenId, Dialog> mDialogMap = new EnumMap<>(ScreenId.class);

	/**
	 * Resource ids of the default program icons. They are loaded lazily on the first
	 * getDefaultIcon call and cached for the life of the fragment.
	 */
	private int[] mDefaultIcons = null;

	private static final int REQUEST_GALLERY = 1;

	/**
	 * Work deferred until the service connects. The UIEVENT_CONNECT_SERVICE receiver runs it once
	 * and then clears it, so a later reconnect does not rerun it.
	 */
	private Runnable mConnectedServiceAction = null;

	private DialogInterface.OnDismissListener mOnDismissListener = 
			new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			// 画面遷移での消去の場合は設定変更しない。
			if (isRemoving() || isShowDialog()) {
				return;
			}

			// ダイアログが閉じたらバックボタンの有効状態を戻す。
			ParamSet param = new ParamSet();
			param.putInt("ENABLE_BACK_BUTTON", checkBackkeyEnable());
			getUIManager().getAppService().executeCommand(
					new SmartAppCommand(
							SmartAppCmdId.REQUEST_CHANGE_ENABLE_BACK_BUTTON,
							param));
		}
	};

	/**
	 * Full refresh with an empty Bundle, scheduled 500 ms after each program info result. It is
	 * skipped if the activity is already finishing.
	 */
	private final Runnable mUpdateScreen = new Runnable() {
		@Override
		public void run() {
			if(!mActivity.isFinishing()){
				update(new Bundle());
			}
		}
	};

	private Map<UIEventId, UIEventReceiver> mUIEventMap = new EnumMap<UIEventId, UIEventReceiver>(UIEventId.class){{
		put(UIEventId.UIEVENT_CHANGE_STATE, new UIEventReceiver() {
			@Override
			public void onReceiveUIEvent(UIEvent event) {
				// Only a state change that carries a reset reason tears down every open screen.
				// Other state changes are ignored here.
				if (event.getParam().containsKey("RESET_REASON")) {
					closeScreen(ScreenId.ALL);
				}
			}
			});
		put(UIEventId.UIEVENT_CONNECT_SERVICE, new UIEventReceiver() {
			@Override
			public void onReceiveUIEvent(UIEvent event) {
				if (mConnectedServiceAction != null) {
					mConnectedServiceAction.run();
					mConnectedServiceAction = null;
				}
			}
		});
	}};

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		mActivity = getActivity();
		mApplication = (SmartAppApplication) mActivity.getApplication();

		mHandler = new Handler();

		mRootView = inflater.inflate(R.layout.program_base, container, false);

		// The service is fetched again inside the action because, when deferred, it runs later
		// from the connect event.
		Runnable action = new Runnable() {
			@Override
			public void run() {
				SmartAppService service = getUIManager().getAppService();
				if (service == null) {
					Logger.e(TAG, "Can't get service");
					return;
				}

				if (getUIManager() != null) {
					getUIManager().hideOptionMenu();
				}

				startDialog(service);
			}
		};

		// If the service is already connected the screen is built now. Otherwise the build waits
		// for UIEVENT_CONNECT_SERVICE.
		SmartAppService service = getUIManager().getAppService();
		if (service != null) {
			action.run();
		} else {
			mConnectedServiceAction  = action;
		}

		// This button is never added to the layout. It only gives registBackkey a click handler,
		// and each back press closes the screen on top of the stack.
		Button dummyBackkey = new Button(mActivity);
		dummyBackkey.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isTouchable()) {
					Log.d(TAG, "Ignore click button");
					return;
				}

				// Touch stays disabled from here until a new screen or dialog handling path calls
				// setTouchable(true). This blocks repeated back presses while a screen is closing.
				setTouchable(false);

				// 主キーの効果音を鳴らす。
				Buzzer.play();

				closeScreen(mScreenStack.peek().getId());
			}
		});
		registBackkey(dummyBackkey);

		return mRootView;
	}

	@Override
	public void onResume() {
		Log.i(TAG, "onResume");
		super.onResume();
		setTouchable(true);
	}

	@Override
	public void onPause() {
		Log.i(TAG, "onPause");
		super.onPause();
		setTouchable(false);
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy()");
		if (getUIManager() != null) {
			getUIManager().showOptionMenu();
		}
		super.onDestroy();

		if (mProgramManager != null) {
			mProgramManager.close();
			mProgramManager = null;
		}

		// Dismisses every still-tracked dialog so none outlives the fragment.
		for (ScreenId id : mDialogMap.keySet()) {
			Dialog d = mDialogMap.get(id);
			mDialogMap.remove(id);
			d.dismiss();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG,
				String.format("onActivityResult(%d,%d,%s",
						requestCode, resultCode, data!=null? data.toString() : "null"));

		// The reset timer stopped by startGallery is restarted whenever the gallery returns, even
		// if the user cancelled. Only a successful pick with data goes on to decode an icon.
		if (requestCode == REQUEST_GALLERY) {
			SmartAppService service = getUIManager().getAppService();
			SmartAppReset reset = service.getAppReset();
			reset.startTimer(SmartAppReset.ResetStopReason.START_GALLERY);
		}

		if ((requestCode == REQUEST_GALLERY) &&
				(resultCode == Activity.RESULT_OK) &&
				data != null) {
			notifySelectedIcon(data.getData());
		}
	}

	@Override
	public ProgramManager getProgramManager() {
		return mProgramManager;
	}

	@Override
	public void startScreen(Screen screen) {
		// peek throws EmptyStackException on an empty stack, so the catch is the path that pushes
		// the first screen. Asking for the screen already on top pushes nothing and just
		// re-enables touch.
		try {
			Screen current = mScreenStack.peek();
			if (current.getId() != screen.getId()) {
				screen.entry();
				mScreenStack.push(screen);
			} else {
				setTouchable(true);
			}
		} catch (EmptyStackException e) {
			screen.entry();
			mScreenStack.push(screen);
		}
	}

	@Override
	public void closeScreen(ScreenId screenId) {
		try {
			// Records whether the stack was empty on entry. Closing while nothing is open then
			// neither finishes the activity nor sends a close event.
			boolean isStart = (mScreenStack.size() == 0)? true : false;
			if (screenId == ScreenId.ALL) {
				closeTargetScreen(null);

			} else {
				// The search starts from the bottom of the stack. For a stack [A, B, C], closing B
				// pops C, then B, and leaves [A]. The break is required because closeTargetScreen
				// changes the stack while this loop's iterator is live. An id not on the stack
				// closes nothing.
				for (Screen screen : mScreenStack) {
					if (screen.getId() == screenId) {
						closeTargetScreen(screen);
						break;
					}
				}
			}

			// Only reached when this call emptied the stack. In home-icon mode the whole activity
			// ends; in program mode a close-screen event asks the owner to remove this fragment
			// with the popup-close animation.
			if (mScreenStack.size() == 0 && !isStart) {
				if (mCallMode == CallMode.HOME_ICON) {
					mActivity.finish();
				} else {
					ParamSet param = new ParamSet();
					param.put(
							"FRAGMENT",
							this);
					param.put(
							"FRAGMENT_ANIMATION",
							UIEventId.FragmentAnimation.ANIMATION_POPUP_CLOSE);
					getUIManager().sendUIEvent(new UIEvent(
							mActivity, UIEventId.UIEVENT_CLOSE_SCREEN, param));
				}
			}
		} catch (EmptyStackException e) {
		}
	}

	/**
	 * Pops screens until target has been popped, dismissing each popped screen's dialog and
	 * calling its exit. A null target never matches, so the whole stack is emptied.
	 */
	private void closeTargetScreen( Screen target ) {

		while( mScreenStack.size() > 0 ) {
			Screen screen = mScreenStack.pop();

			Dialog dialog = mDialogMap.get(screen.getId());
			if (dialog != null ) {
				dialog.dismiss();
				dialog = mDialogMap.get(screen.getId());
			}

			screen.exit();

			if( screen == target )
				break;
		}

	}

	@Override
	public void startDialog(ScreenId screenId, Dialog dialog) {
		// A dialog is shown only for the screen currently on top. A request from any other screen,
		// or with no screen open, is dropped and touch is re-enabled.
		try {
			Screen screen = mScreenStack.peek();
			if (screen.getId() != screenId) {
				setTouchable(true);
				return;
			}
		} catch (EmptyStackException e) {
			setTouchable(true);
			return;
		}

		for (ScreenId id : mDialogMap.keySet()) {
			Dialog d = mDialogMap.get(id);
			mDialogMap.remove(id);
			d.dismiss();
		}

		// The dismiss listener is attached after show. Disabling the back button here is undone by
		// that listener once no tracked dialog remains visible.
		mDialogMap.put(screenId, dialog);
		dialog.show();
		dialog.setOnDismissListener(mOnDismissListener);

		ParamSet param = new ParamSet();
		param.putInt("ENABLE_BACK_BUTTON", 0);
		getUIManager().getAppService().executeCommand(
				new SmartAppCommand(
						SmartAppCmdId.REQUEST_CHANGE_ENABLE_BACK_BUTTON,
						param));

	}

	@Override
	public void startDialog(ScreenId screenId, Dialog dialog, boolean isCheck) {
		// With isCheck false the top-of-stack check is skipped, so a screen that is not on top can
		// still show a dialog. Otherwise the steps are the same as in the two-argument variant.
		if (isCheck) {
			startDialog(screenId, dialog);
		} else {
			for (ScreenId id : mDialogMap.keySet()) {
				Dialog d = mDialogMap.get(id);
				mDialogMap.remove(id);
				d.dismiss();
			}

			mDialogMap.put(screenId, dialog);
			dialog.show();
			dialog.setOnDismissListener(mOnDismissListener);

			ParamSet param = new ParamSet();
			param.putInt("ENABLE_BACK_BUTTON", 0);
			getUIManager().getAppService().executeCommand(
					new SmartAppCommand(
							SmartAppCmdId.REQUEST_CHANGE_ENABLE_BACK_BUTTON,
							param));
		}
	}

	@Override
	public void endDialog(ScreenId screenId) {
		Dialog d = mDialogMap.get(screenId);
		if (d != null) {
			// The dialog is removed from the map before dismissing it, so the dismiss listener's
			// isShowDialog check no longer counts it.
			mDialogMap.remove(screenId);
			d.dismiss();
		}
	}

	public boolean isShowDialog() {
		for (ScreenId id : mDialogMap.keySet()) {
			Dialog dialog = mDialogMap.get(id);
			if (dialog != null && dialog.isShowing()) {
				return true;
			}
		}

		return false;
	}

	@Override
	public void startGallery() {
		try {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			// The reset timer is stopped only after the picker was launched. If no activity
			// handles the intent, the exception skips stopTimer and the timer keeps running.
			startActivityForResult(intent, REQUEST_GALLERY);
			stopTimer(SmartAppReset.ResetStopReason.START_GALLERY);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setSelectedIconId(final int resId) {
		// Callers may be on another thread. The icon update is run on the UI thread, where screens
		// change their views.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Bundle params = new Bundle();
				params.putInt("selectedIconId", resId);
				update(params);
			}
		});
	}

	@Override
	public void setSelectedIcon(final Bitmap bitmap) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Bundle params = new Bundle();
				params.putParcelable("selectedIcon", bitmap);
				update(params);
			}
		});
	}

	@Override
	public Object getProgramParams() {
		return mProgramParams;
	}

	@Override
	public boolean isRegistHomeIcon() {
		return mIsRegistHomeIcon;
	}

	@Override
	public Handler getHandler() {
		return mHandler;
	}

	@Override
	public int getDefaultIcon(int progNo) {
		int iconId = 0;

		// A null ProgramInfoManager returns 0 without caching anything, so a later call tries to
		// load the icons again.
		if (mDefaultIcons == null) {
			ProgramInfoManager manager = mApplication.getProgramInfoManager();
			if (manager == null) {
				return iconId;
			}

			int id = manager.getDefaultIconsId();
			TypedArray ids = getResources().obtainTypedArray(id);
			mDefaultIcons = new int[ids.length()];
			for (int i = 0; i < mDefaultIcons.length; i++) {
				mDefaultIcons[i] = ids.getResourceId(i, 0);
			}
			ids.recycle();
		}

		// Program numbers are 1-based. For example, progNo 1 reads index 0, and progNo 0 or any
		// number past the array's end yields 0.
		int index = progNo - 1;
		if (index >= 0 && index < mDefaultIcons.length) {
			iconId = mDefaultIcons[index];
		}

		return iconId;
	}

	private Screen createScreen(String operationType) {
		Log.d(TAG, "createScreen: " + operationType);
		Screen screen = null;
		ScreenId screenId = OPERATION_MAP.get(operationType);
		if (screenId != null) {
			RelativeLayout base = (RelativeLayout) mRootView.findViewById(R.id.program_base_layout);
			// Only a PROGRAMLIST_CALL screen receives the call mode. Register and edit screens
			// need only this fragment and the base layout.
			switch (screenId) {
			case PROGRAMLIST_REGIST:
				screen = new ProgramListRegist(this, base);
				break;
			case PROGRAMLIST_EDIT:
				screen = new ProgramListEdit(this, base);
				break;
			case PROGRAMLIST_CALL:
				ProgramListCall call = new ProgramListCall(this, base);
				call.setCallMode(mCallMode);
				screen = call;
				break;
			default:
				break;
			}
		}
		return screen;
	}

	private void update(Bundle params) {
		// A screen may close itself in update (ProgramRegist on "updateResult"), which pops the
		// stack: the loop runs over a copy, or the stack's iterator would fail.
		for (Screen screen : mScreenStack.toArray(new Screen[mScreenStack.size()])) {
			screen.update(params);
		}
	}

	private void notifySelectedIcon(Uri uri) {
		try {
			InputStream in = mActivity.getContentResolver().openInputStream(uri);
			BitmapFactory.Options info = new BitmapFactory.Options();
			// The first pass reads only the image size without allocating pixels. The stream is
			// consumed by this pass, so it is opened again for the real decode.
			info.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(in, null, info);
			in.close();
			in = mActivity.getContentResolver().openInputStream(uri);
			BitmapFactory.Options options = new BitmapFactory.Options();
			int mx = getMSB(info.outWidth / 72);
			int my = getMSB(info.outHeight / 72);
			options.inSampleSize = Math.min(mx, my);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();

			// Shrinks the decoded bitmap to fit within 72x72 while keeping its aspect ratio. For
			// example, a 144x96 bitmap gives scale min(0.5, 0.75) = 0.5 and becomes 72x48. Smaller
			// bitmaps are used as decoded.
			if (bitmap.getWidth() > 72 || bitmap.getHeight() > 72) {
				Matrix matrix = new Matrix();
				float scale = Math.min(72f/bitmap.getWidth(), 72f/bitmap.getHeight());
				matrix.postScale(scale, scale);
				bitmap = Bitmap.createBitmap(
						bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight(),
						matrix, true);
			}

			Bundle params = new Bundle();
			params.putParcelable("selectedIcon", bitmap);
			update(params);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	private int getMSB(int value) {
		// 上位から連続して立っているビットを飛ばし、最初に立っていないビットを落とした値を返す
		int index = 1 << 28;
		while ((index & value) != 0) {
			index >>= 1;
		}
		return (~index & value);
	}

	@Override
	public void onProgramInfoManagerResult(final int method, final int code) {
		Log.d(TAG, "onProgramInfoManagerResult:" + method + "," + code);

		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(!mActivity.isFinishing()){
					Bundle params = new Bundle();
					// Each method code maps to its own result key, which each screen reads in
					// update. Unknown method codes send nothing.
					switch (method) {
					case ProgramManager.ParentActivity.REGIST:
						params.putInt("registResult", code);
						update(params);
						break;
					case ProgramManager.ParentActivity.UPDATE:
						params.putInt("updateResult", code);
						update(params);
						break;
					case ProgramManager.ParentActivity.DELETE:
						params.putInt("deleteResult", code);
						update(params);
						break;
					case ProgramManager.ParentActivity.REGIST_HOMEICON:
						params.putInt("registHomeIcon", code);
						update(params);
						break;
					default:
						break;
					}
				}
			}
		});

		// Removing the pending refresh first means a burst of results within 500 ms produces only
		// one delayed full refresh, after the last of them.
		mHandler.removeCallbacks(mUpdateScreen);
		mHandler.postDelayed(mUpdateScreen, 500);
	}

	@Override
	public void registHomeIcon(
			final int progNo, final String name, final Bitmap icon,
			final long createTime, final long updateTime) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent shortcutIntent = getShortcutIntent(progNo);
				// With no ProgramInfoManager or no shortcut intent for this program, nothing is
				// registered.
				if (shortcutIntent == null) {
					return;
				}

				shortcutIntent.putExtra("create_time", createTime);
				shortcutIntent.putExtra("update_time", updateTime);

				Log.i(TAG, "registHomeIcon:" + shortcutIntent);

				// In home-icon mode the shortcut is returned as this activity's result, and the
				// activity finishes so the caller receives it. Otherwise the shortcut is requested
				// from the launcher by broadcast.
				if (mCallMode == CallMode.HOME_ICON) {
					Intent intent = new Intent();

					intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
					intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
					if (icon != null)
						intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
					intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
							getShortcutIconResource(progNo));
					intent.putExtra("duplicate", true);

					mActivity.setResult(Activity.RESULT_OK, intent);
					mActivity.finish();
				} else {
					Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

					intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
					intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
					if (icon != null)
						intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
					intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
							getShortcutIconResource(progNo));
					intent.putExtra("duplicate", true);
					intent.putExtra("disp_message", false);
					mActivity.sendBroadcast(intent);
				}
			}
		});
	}

	@Override
	public void updateHomeIcon(
			final int progNo, final String oldname, final String newname, final Bitmap icon,
			final long createTime, final long updateTime) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent shortcutIntent = getShortcutIntent(progNo);
				if (shortcutIntent == null) {
					return;
				}
				shortcutIntent.putExtra("create_time", createTime);
				shortcutIntent.putExtra("update_time", updateTime);

				Log.i(TAG, "updateHomeIcon:" + shortcutIntent);

				// The launcher gets both the new name and, under old_name, the previous one. The
				// icon resource still comes from the program's default icon.
				Intent intent =
						new Intent("com.android.launcher.action.REFRESH_SHORTCUT");

				intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
				intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, newname);
				if (icon != null)
					intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
				intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
						getShortcutIconResource(progNo));

				intent.putExtra("duplicate", true);
				intent.putExtra("old_name", oldname);
				mActivity.sendBroadcast(intent);
			}
		});
	}

	@Override
	public void deleteHomeIcon(final int progNo, final String name) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent shortcutIntent = getShortcutIntent(progNo);
				if (shortcutIntent == null) {
					return;
				}

				Log.i(TAG, "deleteHomeIcon:" + shortcutIntent);

				Intent intent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");

				intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
				intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
				intent.putExtra("disp_message", false);
				mActivity.sendBroadcast(intent);
			}
		});
	}

	@Override
	public void callProgram(final int progNo) {
		// このFragmentのリソースを解放してからプログラム呼出しを通知する
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mProgramManager != null) {
					mProgramManager.close();
					mProgramManager = null;
				}

				UIManager uiManager = getUIManager();
				if( uiManager != null ) {
					ParamSet params = new ParamSet();
					params.putInt(
							"PROGRAM_NO",
							progNo);

					uiManager.sendUIEvent(
							new UIEvent(
									mActivity,
									UIEventId.UIEVENT_CALL_PROGRAM,
									params));
				}
			}
		});
	}

	@Override
	public byte[] getPresetIconData(Uri uri) {
		try {
			AssetFileDescriptor afd = mActivity.getContentResolver()
					.openAssetFileDescriptor(uri, "r");
			// Copies the whole asset into memory in 512-byte chunks. Returns null if the URI
			// cannot be opened or a read fails.
			InputStream stream = afd.createInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buff = new byte[512];
			int length = 0;
			while ((length = stream.read(buff)) != -1) {
				bos.write(buff, 0, length);
			}
			stream.close();
			bos.close();
			return bos.toByteArray();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	private Intent getShortcutIntent(int progNo) {
		Intent ret = null;
		ProgramInfoManager manager = mApplication.getProgramInfoManager();
		if (manager != null) {
			ret = manager.getShortcutIntent(progNo);
		}
		return ret;
	}

	private Intent.ShortcutIconResource getShortcutIconResource(int progNo) {
		int resId = getDefaultIcon(progNo);
		// A program number with no default icon gives resource id 0 from getDefaultIcon.
		return Intent.ShortcutIconResource.fromContext(mActivity, resId);
	}

	@Override
	public void setTouchable(boolean isEnable) {
		UIManager uiManager = getUIManager();
		if (uiManager != null) {
			uiManager.setTouchable(isEnable);
		}
	}

	@Override
	public boolean isTouchable() {
		UIManager uiManager = getUIManager();
		if (uiManager == null) {
			return false;
		}

		return uiManager.isTouchable();
	}

	@Override
	public void openSkb(EditText edit, View targetView) {
		// Delegates with a null input type.
		openSkb(edit, targetView, null);
	}

	@Override
	public void openSkb(EditText edit, View targetView, Integer inputType) {
		UIManager uiManager = getUIManager();
		if (uiManager != null) {
			uiManager.openSkb(edit, targetView, inputType);
		}
	}

	@Override
	public void closeSkb() {
		UIManager uiManager = getUIManager();
		if (uiManager != null) {
			uiManager.closeSkb();
		}
	}

	@Override
	public void startTimer(SmartAppReset.ResetStopReason reason) {
		// Assumes the app service is connected. Unlike setTouchable, there is no null check here.
		SmartAppService service = getUIManager().getAppService();
		SmartAppReset reset = service.getAppReset();
		reset.startTimer(reason);
	}

	@Override
	public void stopTimer(SmartAppReset.ResetStopReason reason) {
		SmartAppService service = getUIManager().getAppService();
		SmartAppReset reset = service.getAppReset();
		reset.stopTimer(reason);
	}

	private void setupCallHomeIcon() {
		mCallMode = CallMode.HOME_ICON;
		// Home-icon mode carries no program parameters and never offers home-icon registration.
		mProgramParams = null;
		mIsRegistHomeIcon = false;
	}

	private void setupCallProgram(String operation) {
		mCallMode = CallMode.PROGRAM;
		if (operation.equals(OPERATION_REGIST) ||
			operation.equals(OPERATION_REGIST_NOT_DEST)) {

			// Copies the activity's extras into a new Bundle, so keys added below do not go into
			// the launching intent's own extras.
			Bundle extra = mActivity.getIntent().getExtras();
			if (extra == null) {
				mProgramParams = new Bundle();
			} else {
				mProgramParams = new Bundle(extra);
			}

			Map<String, Object> settingData = createJobSettingData();
			Map<String, Object> destinationData = null;

			// 宛先なし登録の場合は宛先情報を取得しない
			if (!operation.equals(OPERATION_REGIST_NOT_DEST)) {
				destinationData = createDestinationSettingData();

				// When destination data is empty, get returns null and the protection flag is
				// simply not set.
				Boolean isProtection = (Boolean) destinationData
						.get("IS_FOLDER_PROTECTION");
				if (isProtection != null && isProtection) {
					mProgramParams.putBoolean("IS_FOLDER_PROTECTION", true);
			}
			}

			mProgramParams.putString("INFO_DATA", getJsonData(settingData));
			mProgramParams.putString("INFO_ADDRESS",
					getJsonData(destinationData));

			AuthSettingDataHolder auth = mApplication.getAuthSettingDataHolder();
			ConfigurationDataHolder conf = mApplication.getConfigurationDataHolder();
			// Home-icon registration is offered only for register operations, and only when the
			// auth and configuration holders allow it. Edit and call set it to false below.
			mIsRegistHomeIcon = AccessRoles.canProgramRegistHome(auth, conf);

		} else {
			mProgramParams = null;
			mIsRegistHomeIcon = false;
		}
	}

	private Map<String, Object> createJobSettingData() {
		JobSettingDataHolder jobSetting = mApplication.getJobSettingHolder();
		if (jobSetting == null) {
			// A missing holder yields an empty map, which getJsonData then encodes as usual.
			return Collections.EMPTY_MAP;
		}
		return jobSetting.createSettingData(true);
	}

	private Map<String, Object> createDestinationSettingData() {
		DestinationSettingDataHolder destSetting
				= mApplication.getDestinationSettingDataHolder();
		if (destSetting == null) {
			return Collections.EMPTY_MAP;
		}
		return destSetting.createSettingData(true);
	}

	private void startDialog(SmartAppService service) {

		ProgramInfoManager manager = mApplication.getProgramInfoManager();
		if (manager != null) {
			mProgramManager = new ProgramManager(service, this, manager);

			// Without an operation argument the default string matches no OPERATION_MAP key.
			// createScreen then returns null and the activity finishes below.
			String operation = getArguments().getString(
					KEY_OPERATION, KEY_OPERATION);
			String callMode = getArguments().getString(
					KEY_CALLMODE, CALLMODE_PROGRAM);
			Logger.d(TAG, "Start dialog ope:" + operation + " mode:" + callMode);

			// The call mode must be set before createScreen, because a call screen reads mCallMode
			// when it is built.
			if (callMode.equals(CALLMODE_HOMEICON)) {
				setupCallHomeIcon();
			} else {
				setupCallProgram(operation);
			}

			try {
				mProgramManager.open();
			} catch (ProgramInfoException e) {
				e.printStackTrace();
				mActivity.finish();
			}

			Screen screen = createScreen(operation);
			if (screen != null) {
				startScreen(screen);
			} else {
				Logger.e(TAG, "invalid operation:" + operation);
				mActivity.finish();
			}
		}
	}

	private String getJsonData(Object data) {
		String s = null;
		try {
			s = JsonUtils.getEncoder().encode(data);
		} catch (EncodedException e) {
			Log.e(TAG, "Json encode error");
			// An encoding failure falls back to an empty JSON object instead of null.
			s = "{}";
		}
		return s;
	}

    @Override
    protected GenericId[] getActions(){
        // These two ids are the keys of mUIEventMap, so getActionReceiver finds a receiver for
        // each of them and returns null for any other id.
        return new GenericId[]{
                UIEventId.UIEVENT_CHANGE_STATE,
                UIEventId.UIEVENT_CONNECT_SERVICE,
        };
    }

    @Override
    protected UIEventReceiver getActionReceiver(GenericId action){
        return mUIEventMap.get(action);
    }
}
