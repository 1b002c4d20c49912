/*
 * Popup window that shows a scan setting choice panel sliding in and out. The constructor wraps
 * the content view in a FrameLayout before handing it to BackkeyPopupWindow, and keeps the content
 * view so that every animation runs on it. showAtLocation starts the slide-down animation and then
 * shows the window; dismiss either animates out and closes after a delay or closes at once,
 * depending on a flag. Static helpers map a type number from 1 to 4 to a layout and to an array of
 * button ids, and setSpreadCardIcon fills icons in the inflated layout using the same numbering.
 * When either animation ends, touch is re-enabled on the context if it is a UIManager.
 */
package jp.co.velralio.advop.smartscanner.application.resources.common;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import jp.co.velralio.advop.smartapp.ui.UIManager;
import jp.co.velralio.advop.smartapp.ui.widget.BackkeyPopupWindow;
import jp.co.velralio.advop.smartscanner.R;

/**
 * スキャン設定表示領域のPopUp画面を表す共通クラス
 * 
 *
 */
public class SpreadCard extends BackkeyPopupWindow implements Animation.AnimationListener {
	public static int SPREAD_FIRST_TO_CORRECT_Y = 128;
	public static int SPREAD_SECOND_TO_CORRECT_Y = 144;
	public static int SPREAD_FIRST_BOTTOM_CORRECT_Y = 251;
	public static int SPREAD_SECOND_BOTTOM_CORRECT_Y = 33;
	public static int SPREAD_SLIDE_BOTTOM = 1;
	public static int SPREAD_SLIDE_TOP = 2;
	
	/**
	 * Each array lists the buttons of one panel in the order of its layout and ends with
	 * R.id.btn_other, which all four panels share.
	 */
	public final static int[] COLOR_BUTTON_ID = new int[] { R.id.btn_monochro_text_photo, R.id.btn_grayscale,
			R.id.btn_color_text_photo, R.id.btn_auto_color, R.id.btn_other };
	public final static int[] FILE_TYPE_BUTTON_ID = new int[] { R.id.btn_file_stiff_jpg, R.id.btn_file_spdf,
			R.id.btn_file_mpdf, R.id.btn_other };
	public final static int[] RESOLUTION_BUTTON_ID = new int[] { R.id.btn_resolution_200, R.id.btn_resolution_300,
			R.id.btn_resolution_400, R.id.btn_other };
	public final static int[] SIDE_BUTTON_ID = new int[] { R.id.btn_one_side, R.id.btn_top_to_top,
			R.id.btn_top_to_bottom, R.id.btn_other };

	// Context
	private Context mContext;
	// Popupに表示するView。このViewでAnimationを開始する。
	private View mParentView;

	/**
	 * Whether the next dismiss plays the slide-out animation before closing.
	 */
	private boolean mIsDismissAnimation = true;

	public SpreadCard(
			final Context context
			, final View contentView
			, final int width
			, final int height
			, final boolean focusable) {
		// getPopupViewContainer has to be static because it runs as an argument to super, before
		// the instance exists.
		super(
				context
				, getPopupViewContainer(context, contentView)
				, width
				, height
				, focusable);
		mContext = context;
		mParentView = contentView;
	}

	/**
	 * The content gets a fixed width of 251 pixels and its own height inside the container; the
	 * width and height passed to the constructor size the outer window.
	 */
	private static FrameLayout getPopupViewContainer(final Context aContext, final View aContentView) {
		FrameLayout popupViewContainer = new FrameLayout(aContext);
		FrameLayout.LayoutParams listParams =
				new FrameLayout.LayoutParams(
						251
						, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupViewContainer.addView(aContentView, listParams);
		return popupViewContainer;
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		// The animation starts on the content view before the window is shown, and this card is
		// its listener, so onAnimationEnd runs when the slide-in finishes.
		Animation objAnime =
				AnimationUtils.loadAnimation(
						mContext,
						R.anim.animation_slide_downin);
		objAnime.setAnimationListener(this);
		mParentView.startAnimation(objAnime);
		super.showAtLocation(parent, gravity, x, y);
	}

	@Override
	public void dismiss() {
		if (mIsDismissAnimation) {
			Animation objAnime =
					AnimationUtils.loadAnimation(
							mContext,
							R.anim.animation_slide_upout);
			objAnime.setAnimationListener(this);
			mParentView.startAnimation(objAnime);
			// The no-argument Handler binds to the calling thread's Looper, so dismiss must be
			// called on a thread that has one, such as the UI thread; the window closes 200 ms
			// after the slide-out starts.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					callDismiss();
				}
			}, 200);
		} else {
			callDismiss();
		}
		// Reset after either branch, so setIsDismissAnimation(false) skips the animation for one
		// dismiss only.
		mIsDismissAnimation = true;
	}
	
	/**
	 * Closes the window without going through the overridden dismiss; the delayed Runnable calls
	 * this, because calling dismiss() there would start another animation and another delay.
	 */
	private void callDismiss() {
		super.dismiss();
	}
	/**
	 * PopUp画面の表示レイアウトを取得します。
	 * 
	 * @param type
	 * @return layout id
	 */
	public static int getSpreadCardLayout(int type) {
		// Type 1 is color, 2 file type, 3 resolution and 4 side; any other number returns 0, which
		// is never a valid resource id.
		int layoutIds = 0;

		switch (type) {
		case 1:
			layoutIds = R.layout.view_select_color;
			break;
		case 2:
			layoutIds = R.layout.view_select_filetype;
			break;
		case 3:
			layoutIds = R.layout.view_select_resolution;
			break;
		case 4:
			layoutIds = R.layout.view_select_side;
			break;
		}
		return layoutIds;
	}
	
	/**
	 * PopUp画面のボタンIDを取得します。
	 * 
	 * @param type
	 * @return button ids
	 */
	public static int[] getSpreadCardButton(int type) {
		// Any other type gets a one-element array holding 0 rather than null. The shared static
		// arrays themselves are returned, not copies, so writing into a result changes it for
		// every later call.
		int[] buttonId = new int[]{0};

		switch (type) {
		case 1:
			buttonId = COLOR_BUTTON_ID;
			break;
		case 2:
			buttonId = FILE_TYPE_BUTTON_ID;
			break;
		case 3:
			buttonId = RESOLUTION_BUTTON_ID;
			break;
		case 4:
			buttonId = SIDE_BUTTON_ID;
			break;
		}
		return buttonId;
	}

	/**
	 * アイコンの表示をセットします。
	 * 
	 * @param type
	 */
	public void setSpreadCardIcon(int type) {
		// Type 1 sets four icons and types 2 and 4 set three each; type 3 and any other number set
		// none. The content view must already hold the layout for the same type, since each lookup
		// result is used directly.
		switch (type) {
		case 1:
			// 白黒文章・写真アイコン
			ImageView imgBWTextImage01 = (ImageView) mParentView.findViewById(R.id.img_monochro_text_photo);
			imgBWTextImage01.setImageDrawable(ImageResource.getImageDrawable(
					imgBWTextImage01,
					mContext.getResources(),
					R.raw.icon_value_color_03));

			// グレースケールアイコン
			ImageView imgGrayscaleImage = (ImageView) mParentView.findViewById(R.id.img_grayscale);
			imgGrayscaleImage.setImageDrawable(ImageResource.getImageDrawable(
					imgGrayscaleImage,
					mContext.getResources(),
					R.raw.icon_value_color_05));

			// フルカラー文章・写真アイコン
			ImageView imgClrTextImage = (ImageView) mParentView.findViewById(R.id.img_color_text_photo);
			imgClrTextImage.setImageDrawable(ImageResource.getImageDrawable(
					imgClrTextImage,
					mContext.getResources(),
					R.raw.icon_value_color_02));

			// 自動アイコン
			ImageView imgAutoImage = (ImageView) mParentView.findViewById(R.id.img_auto_color);
			imgAutoImage.setImageDrawable(ImageResource.getImageDrawable(
					imgAutoImage,
					mContext.getResources(),
					R.raw.icon_value_color_01));
			break;
		case 2:
			// JPEGアイコン
			ImageView imgFileStiffImage = (ImageView) mParentView.findViewById(R.id.img_file_stiff_jpg);
			imgFileStiffImage.setImageDrawable(ImageResource.getImageDrawable(
					imgFileStiffImage,
					mContext.getResources(),
					R.raw.icon_value_filetype_01));
			// 分割Multi-アイコン
			ImageView imgFileMpdf = (ImageView) mParentView.findViewById(R.id.img_file_mpdf);
			imgFileMpdf.setImageDrawable(ImageResource.getImageDrawable(
					imgFileMpdf,
					mContext.getResources(),
					R.raw.icon_value_filetype_04));
			// 分割Single-アイコン
			ImageView imgFileSpdf = (ImageView) mParentView.findViewById(R.id.img_file_spdf);
			imgFileSpdf.setImageDrawable(ImageResource.getImageDrawable(
					imgFileSpdf,
					mContext.getResources(),
					R.raw.icon_value_filetype_03));
			break;
		case 4:
			// 片面アイコン
			ImageView imgOneSide = (ImageView) mParentView.findViewById(R.id.img_one_side);
			imgOneSide.setImageDrawable(ImageResource.getImageDrawable(
					imgOneSide,
					mContext.getResources(),
					R.raw.icon_value_paper_duplex01));
			// 両面 - 左右とじアイコン
			ImageView imgTopTotop = (ImageView) mParentView.findViewById(R.id.img_top_to_top);
			imgTopTotop.setImageDrawable(ImageResource.getImageDrawable(
					imgTopTotop,
					mContext.getResources(),
					R.raw.icon_value_paper_duplex02));
			// 両面 - 上下とじアイコン
			ImageView imgTopTobottom = (ImageView) mParentView.findViewById(R.id.img_top_to_bottom);
			imgTopTobottom.setImageDrawable(ImageResource.getImageDrawable(
					imgTopTobottom,
					mContext.getResources(),
					R.raw.icon_value_paper_duplex03));
			break;
		}
	}
	
	/**
	 * popupのViewを閉じるときにアニメーションを実行するかを設定します。
	 * 
	 * @param isDismissAnimation
	 */
	public void setIsDismissAnimation(boolean isDismissAnimation) {
		mIsDismissAnimation = isDismissAnimation;
	}
	
	/**
	 * Both the slide-in and the slide-out animation register this listener, so touch is restored
	 * after either one ends.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		// AnimationがEndした段階で、Touchable状態を戻す。
		if (mContext instanceof UIManager) {
			((UIManager)mContext).setTouchable(true);
		}
	}

	/**
	 * Required by the listener interface; neither callback does anything.
	 */
	@Override
	public void onAnimationRepeat(Animation arg0) {}

	@Override
	public void onAnimationStart(Animation arg0) {}
}
