/*
 * Shows the scanned pages of one job as a preview that can be swiped and zoomed, with Start and
 * Cancel actions. onCreateView builds one loading container per page in a ViewFlipper, plus a
 * PageData list in the same order, so a flipper child index, a list index and mCurrentFocusedPage
 * all refer to the same page. A background loop drains mGetImageQueue, decodes the focused page's
 * thumbnail off the main thread, and posts cleanup and display work back through handler. Buttons,
 * flings and the surface view's listener change the page; each flip queues the new page, and its
 * bitmap reaches the surface only after both the decode and the flip animation have finished.
 */
package jp.co.velralio.advop.smartscanner.ui.preview;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.InputStream;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.co.velralio.advop.smartapp.application.SmartAppOwner;
import jp.co.velralio.advop.smartapp.application.SmartAppService;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.preview.PreviewImageInfo;
import jp.co.velralio.advop.smartapp.ui.preview.PreviewSurfaceView;
import jp.co.velralio.advop.smartapp.ui.widget.SingleTouchFrameLayout;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.application.resources.common.ImageResource;
import jp.co.velralio.advop.smartapp.common.KeyAvailability;
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIEventId;
import jp.co.velralio.advop.smartscanner.ui.message.MessageId;
import jp.co.velralio.advop.ssdk.function.scan.ScanThumbnail;

public class PreviewFragment extends SmartAppFragment {

	private static final String	TAG				= "SS:PV:Rrvw";

	private static final int IMAGE_MEMORY_AMOUNT = 0;

	/** 現在ページの前後で先読みするページ数 */
	private static final int PREGET_PAGE = 0;

	/**
	 * Bundle keys that newInstance writes and onCreateView reads back.
	 */
	private static final String			ARGS_JOBID			= "JOBID";
	private static final String			ARGS_SCAN_PAGES		= "SCANPAGES";

	/**
	 * Holds the instance most recently built by newInstance; it is static, so every instance
	 * shares it.
	 */
	private static PreviewFragment	mFragment;

	/** Start ボタン */
	private ImageView				mStartKeyImage;

	private Animation				mStartKeyAnim;
	private ImageView 				mImageStartKeyEffect;

	/** 中止ボタン */
	private FrameLayout 	mCancelKey;

	/** プレビュー サーフェイスビュー */
	private PreviewSurfaceView 		mPreviewSurfaceView;

	/** 拡大ボタン */
	private FrameLayout				mZoomInKey;
	/** 縮小ボタン */
	private FrameLayout				mZoomOutKey;

	/** 前ページボタン */
	private FrameLayout				mPrevKey;
	/** 次ページボタン */
	private FrameLayout				mNextKey;

	/**
	 * Receives zoom and page availability, and fling-as-page-change callbacks, from
	 * mPreviewSurfaceView.
	 */
	MyPreviewImageListener	mPreviewImageListener;

	/** スワイプジェスチャー */
	private GestureDetector			mGestureDetector;
	private SingleGestureListener	mSingleGestureListener;

	/** プレビューの画像をスワイプでめくれるようにするビュー */
	private ViewFlipper							mImageFlipper;

	/** 現在表示中のページ */
	int 								mCurrentFocusedPage;

	/** 現在表示中のページ No. Text */
	private TextView 							mCurPageView;
	/** 最大ページ数 Text */
	private TextView 							mTotalPageView;

	/** 最大ページ数 */
	private int 			mScanPages;

	/** サムネイルの取得、設定を担当するクラス */
	private ScanThumbnail mThumbnail;

	/** スキャンしたページの数と同数保有するプレビュー情報。 */
	List<PageData>												mPageList;

	/**
	 * These flags keep the last availability reported by the surface view. The key update methods
	 * combine them with whether the focused page has a decoded bitmap.
	 */
	boolean 			mIsZoomInFuncOk = false;
	boolean 			mIsZoomOutFuncOk = false;
	boolean 			mIsPrevFuncOk = false;
	boolean 			mIsNextFuncOk = false;

	/** ボタン表示を更新する処理に用いるメインスレッドのハンドラ */
	protected Handler		handler = new Handler();;

	/** 画像指定があったら取得するループをさせるスレッドの参照 */
	private Thread			mGetImageThread;
	/**
	 * Cleared by stopRunning. This ends the getImageProc loop, stops the posted display step, and
	 * silences the error for a missing thumbnail stream.
	 */
	private boolean			mImageGetRunning = true;
	/**
	 * Set by finishPreviewFragment so that error messages already posted to handler do nothing
	 * once the preview is closing.
	 */
	private boolean			mIsFinish = false;

	/** 画像の取得を待つページのキュー */
	ConcurrentLinkedQueue<PageData>				mGetImageQueue = new ConcurrentLinkedQueue<PageData>();

	/**
	 * 制御用のフラグなどをまとめたクラス
	 */
	private class PageData{
	/*--------------------
	 *  変数宣言
	 --------------------*/
		/** ページ画像情報クラスの宣言 */
		PreviewImageInfo		imageInfo ;
		/** ロード中のインジケータの宣言 */
		ProgressBar 			viewProgress ;
		/** ロード中のインジケータを乗っけて、縦横比設定を入れて、拡大と移動をするViewの宣言 */
		RelativeLayout			viewContainer ;
		/** 各ページ番号No. */
		int 					pageNo ;
		/** フリップインのアニメーションが終わったか否か 画像を当てはめるときに確認用 */
		boolean 				isEndAnimation;

	/*--------------------
	 *  constructor（コンストラクタ）
	 --------------------*/
		public PageData(){
			// isEndAnimation starts true, so a page shown without a flip, such as the first page,
			// can display its bitmap as soon as it is decoded.
			imageInfo = new PreviewImageInfo();
			isEndAnimation = true;
		}
	}

	/* ======================================================================
	 * 行動指定(from UIManager)設定を行うマップオブジェクト
	 * ====================================================================== */
	/** 行動指定(from UIManager)設定を行うマップオブジェクト */
	private Map<ScanUIEventId, UIEventReceiver> mScanUIEventMap =
		new EnumMap<ScanUIEventId, UIEventReceiver>(ScanUIEventId.class) {
		{
			/** リセットボタンを押された時.*/
			put(ScanUIEventId.UIEVENT_CLICK_RESETBUTTON, new UIEventReceiver() {
				// The reset, cancel and close-preview events from the UI manager all end the
				// preview the same way. getActionReceiver looks up this map for each action listed
				// in getActions.
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					finishPreviewFragment();
				}
			});

			/** 停止(スキャン)ボタンを押された時.*/
			put(ScanUIEventId.UIEVENT_CLICK_CANCEL, new UIEventReceiver() {
				@Override
			public void onReceiveUIEvent(UIEvent event) {
					finishPreviewFragment();
			}
			});
			/** プレビュー画面を閉じる時 */
			put(ScanUIEventId.UIEVENT_CLOSE_PREVIEW, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					finishPreviewFragment();
				}
			});

		}
	};


	/**
	 * 生成
	 */
	public static Fragment newInstance(final String _scannedJobId, int _pages ) {

				// Keeps the new instance in the static field and passes the job id and page count
				// as arguments, which onCreateView reads back.
				mFragment = new PreviewFragment();

				Bundle args = new Bundle();
				args.putString(ARGS_JOBID,_scannedJobId);
				args.putInt(ARGS_SCAN_PAGES, _pages);
				mFragment.setArguments(args);

				return mFragment;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.d(TAG, "onCreate");

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		SingleTouchFrameLayout.setMultiTouchable(false);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.d(TAG, "onCreateView");

		View view = inflater.inflate(R.layout.fragment_preview, container, false);

/*--------------------
 *  画像総合
 --------------------*/
		// プレビュー用アクションサーフェイス
		mPreviewSurfaceView = (PreviewSurfaceView) view.findViewById(R.id.preview_surface);


/*--------------------
 *  右サイド
 --------------------*/
		/**
		 * Start ボタン
		 */
		mStartKeyImage = (ImageView) view.findViewById(R.id.img_start);
		mStartKeyImage.setImageDrawable(ImageResource.createSelector(mStartKeyImage, getResources(),
			R.raw.bt_start_n, R.raw.bt_start_w));
		mStartKeyImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Start works only when an app service exists, its owner is in the foreground and
				// the UI manager accepts touches.
				SmartAppService appService	= getUIManager() .getAppService();

				if ( appService != null ) {

					SmartAppOwner ownerService	= appService.getAppOwner();
					if ( (ownerService.getOwnerState() == SmartAppOwner.OwnerState.FOREGROUND) &&
						getUIManager() .isTouchable() ){

						// Touch is disabled before the event is sent, so a second press before the
						// scan starts fails the isTouchable check and is ignored.
						getUIManager().setTouchable(false);

						Buzzer.onBuzzer(0);

						getUIManager() .sendUIEvent(
								new UIEvent(getActivity(), ScanUIEventId.UIEVENT_CLICK_STARTBUTTON_PREVIEW, null));

						finishPreviewFragment();
					}
				}
			}
		});
		// The image's own touch listener consumes events without running its normal touch
		// handling. The surrounding area instead forwards its events to the image's onTouchEvent,
		// so presses on the area drive the image's state and click.
		mStartKeyImage.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionevent) {
				return true;
			}
		});

		FrameLayout startKeyArea = (FrameLayout) view.findViewById(R.id.btn_start_area);
		startKeyArea.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionevent) {
				return mStartKeyImage.onTouchEvent(motionevent);
			}
		});

		/**
		 * Start ボタンに追加
		 * STARTボタンの画像に重ねるエフェクト用イメージ画像
		 */
		mImageStartKeyEffect = (ImageView)view.findViewById(R.id.img_startkey_effect);
		mImageStartKeyEffect.setImageDrawable(ImageResource.getImageDrawable(mImageStartKeyEffect, getResources(), R.raw.bt_start_e));
		mImageStartKeyEffect.setVisibility(View.VISIBLE);
		// The effect image sits over the Start image and runs a looping-style animation that is
		// loaded once here.
		mStartKeyAnim = AnimationUtils.loadAnimation(this.getActivity().getApplicationContext(), R.anim.startkey_animation);
		mImageStartKeyEffect.startAnimation(mStartKeyAnim);

		/**
		 * 中止 (スキャン終了) ボタン
		 */
		mCancelKey = (FrameLayout) view.findViewById(R.id.btn_cancel);
		mCancelKey.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Cancel uses the same foreground and touch checks but leaves touchability
				// unchanged. It shows the progress bar before sending the cancel event and closing
				// the preview.
				SmartAppService appService	= getUIManager() .getAppService();

				if ( appService != null ) {
					SmartAppOwner ownerService	= appService.getAppOwner();

					if ( ownerService.getOwnerState() == SmartAppOwner.OwnerState.FOREGROUND &&
						getUIManager() .isTouchable() ){

						Buzzer.onBuzzer(0);

						getUIManager() .sendUIEvent(
								new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_PROGRESSBAR, null));

						getUIManager() .sendUIEvent(
								new UIEvent(getActivity(), ScanUIEventId.UIEVENT_CLICK_CANCELBUTTON_PREVIEW, null));

						finishPreviewFragment();
					}
				}
			}
		});

/*--------------------
 *  ページ表示有効化及びリスナー適応関連
 --------------------*/
		// 【ページ表示テキストビュー】
		mCurPageView = (TextView) view.findViewById(R.id.text_cur_page);
		mTotalPageView = (TextView) view.findViewById(R.id.text_total_page);
		//表示方向判定
		int layout = getResources().getConfiguration().getLayoutDirection();
		// In right-to-left layouts the page number block gets a fixed start margin instead of its
		// layout default.
		if(layout == View.LAYOUT_DIRECTION_RTL){
			//右から左へ表示する言語のときはページ番号の表示位置が変わるため、レイアウトの設定を変更する。
			RelativeLayout.LayoutParams relativelp = (RelativeLayout.LayoutParams)view.findViewById(R.id.layout_page).getLayoutParams();
			relativelp.setMarginStart(852);
			view.findViewById(R.id.layout_page).setLayoutParams(relativelp);
		}

		//【拡大キー】リスナー適応
		mZoomInKey = (FrameLayout) view.findViewById(R.id.btn_zoom_in);
		// The zoom keys start disabled. actUpdateZoomInOutKey enables them once a bitmap exists
		// and the surface reports that zoom is possible.
		KeyAvailability.setKeyAvailability(mZoomInKey, false);
		mZoomInKey.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if ( getUIManager() .isTouchable() ){
					Buzzer.onBuzzer(0);
					mPreviewSurfaceView.zoomIn();
				}
			}
		});
		//【縮小キー】リスナー適応
		mZoomOutKey = (FrameLayout) view.findViewById(R.id.btn_zoom_out);
		KeyAvailability.setKeyAvailability(mZoomOutKey, false);
		mZoomOutKey.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if ( getUIManager() .isTouchable() ){
					Buzzer.onBuzzer(0);
					mPreviewSurfaceView.zoomOut();
				}
			}
		});


		//【ページ戻し】リスナー適応
		mPrevKey = (FrameLayout) view.findViewById(R.id.btn_page_prev);
		// The page keys start hidden until a flip, an error or the surface listener decides their
		// visibility.
		mPrevKey.setVisibility(View.INVISIBLE);
		mPrevKey.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if ( getUIManager() .isTouchable() ){
					// The guard that follows only flips back when the focused index is above zero,
					// so the first page ignores the press.
					Buzzer.onBuzzer(0);

					//最初のページに行こうとしてないかチェック
					if (0 < mCurrentFocusedPage){
						//実際にフリップインさせる
						actChangeFocusPage(false);
					}
				}
			}
		});

		//【ページ送り】リスナー適応
		mNextKey = (FrameLayout) view.findViewById(R.id.btn_page_next);
		mNextKey.setVisibility(View.INVISIBLE);
		mNextKey.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if ( getUIManager() .isTouchable() ){
					// The guard that follows only flips forward when another page exists after the
					// focused one.
					Buzzer.onBuzzer(0);

					//最後のページに行こうとしてないかチェック
					if (mPageList.size() > mCurrentFocusedPage + 1) {
						//実際にフリップインさせる
						actChangeFocusPage(true);
					}
				}
			}
		});

		//【プレビューボタンの各種処理への返答】リスナー適応
		mPreviewImageListener = new MyPreviewImageListener();
		mPreviewSurfaceView.setPreviewImageListener(mPreviewImageListener);



/*--------------------
 *  フリック・ページ表示用背景に関する部分
 *  設定した各ページをフリックにより表示方法を切り替えるクラスと、
 *  同時に使用する各種有効化用のクラスの設定。
 --------------------*/
		// プレビュー付フリッパー
		mImageFlipper = (ViewFlipper) view.findViewById(R.id.flipper_preview);
		// フリック処理・単タップ処理用クラスのインスタンス化
		mSingleGestureListener = new SingleGestureListener();
		// This detector receives touches from each page's loading indicator (set up in
		// actCreatePage), so it must exist before initPreviewInfo runs.
		mGestureDetector = new GestureDetector(this.getActivity().getApplicationContext(), mSingleGestureListener);




/*--------------------
 *  引数から取得、Preview画像設定用、各種変数・フラグなどをセット・初期化クラスへ
 --------------------*/
		Bundle args = getArguments();
		// initPreviewInfo adds page views to mImageFlipper and uses mGestureDetector, so it has to
		// run after both are assigned. Without arguments, no pages are created.
		if ( args != null ){
			//引数として受け取ったページ数を保持する
			mScanPages	= args.getInt( ARGS_SCAN_PAGES ); //max pages
			initPreviewInfo(args.getString(ARGS_JOBID));
		}


		// Multi-touch stays enabled while the preview is up. It is turned off again in
		// finishPreviewFragment and onDestroy.
		SingleTouchFrameLayout.setMultiTouchable(true);


		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		Logger.d(TAG, "onStart");

		//【表示中の画像】のプレビューが、現ページが切り替わったあとも処理が実行される場合、
		//キューに入れることで優先的に処理・表示をさせる。
		PageData pageData = mPageList.get(mCurrentFocusedPage);
		// Queues the focused page so the worker decodes it. After a stop and restart, this reloads
		// the bitmap that onStop dropped.
		mGetImageQueue.offer(pageData);


	}

	@Override
    public void onResume() {
        super.onResume();

        // The worker loop is started here rather than in onStart, so the first queued page waits
        // until the fragment is resumed.
        Logger.d(TAG, "onResume");
        //画像取得用スレッドの起動と永続化（ループ使用）
        startGetImageThread();

    }

	@Override
	public void onPause() {
		Logger.i(TAG, "onPause()");

		super.onPause();

		// Pending decode requests are dropped on pause; onStart queues the focused page again.
		mGetImageQueue.clear();
	}

	@Override
	public void onStop() {
		Logger.i(TAG, "onStop");

		super.onStop();

		//プレビューを表示している画像Viewにある画像を破棄
		mPreviewSurfaceView.setImageBitmap(null, -1);
		// The surface was emptied just above with page number -1; its updates now stop until the
		// next bitmap is set.
		mPreviewSurfaceView.stopSurfaceUpdate();

		//全ページをロード中表示に戻し、画像の参照を外す
		Iterator<PageData> its = mPageList.listIterator();
		// Every page goes back to its loading indicator. Bitmap references are dropped without
		// recycle, so the next start must decode them again.
		while(its.hasNext()){
			PageData pageData = (PageData)its.next();
			pageData.viewProgress.setVisibility(View.VISIBLE);
			pageData.imageInfo.bitmapPreview = null;
		}
	}


	/*====================================
	 * 画像情報の初期化
	 ====================================*/
	private void	initPreviewInfo(final String scannedJobId) {
		Logger.d(TAG, "initPreviewInfo");

    	// Thumbnails are read for the given job. The page list is copy-on-write because the worker
    	// thread calls indexOf on it while the main thread iterates and reads it.
    	mThumbnail = new ScanThumbnail(scannedJobId);
    	mPageList = new CopyOnWriteArrayList<PageData>();
/*--------------------
 *  ページ設定
 --------------------*/
    	//ページを生成する
    	actCreatePage();

    	//今回初めてなので強制設定
    	mCurrentFocusedPage = 0;   //画像を読み始めるページ指定

/*--------------------
 *  初期表示処理
 --------------------*/

		mCurPageView.setText("1");
        // The current page is forced to "1" because mCurrentFocusedPage was just reset to zero.
        mTotalPageView.setText(String.valueOf(mScanPages));
	}






	/**
	 * 【FLIP】に各ページデータを追加搭載
	 */
	private void actCreatePage(){
		/*--------------------
		 *  FIELD
		 --------------------*/
		for(int pageIndex = 0; pageIndex < mScanPages; pageIndex++){
			//（データ）クラスのインスタンス化
			final PageData pageData = new PageData();

			//プログレスバー準備　Viewにするのでxmlから生成した後、RelativeLayoutにAddして関連付け
			pageData.viewContainer = (RelativeLayout) LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.preview_image, null, false);
			// Touches on the loading indicator go to the gesture detector and are always consumed,
			// so a fling over a page that is still loading still turns the page.
			pageData.viewProgress = (ProgressBar)pageData.viewContainer.findViewById(R.id.progress);
			//プログレスバーへのタッチはジェスチャー検出に渡す
			pageData.viewProgress.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View view, MotionEvent motionevent) {
					mGestureDetector.onTouchEvent(motionevent) ;
					return true;
				}
			});

			//この画像のページの順番としての整理整頓のためのNo.付与
			pageData.pageNo = pageIndex + 1;

			// ImageFlipperにAdd
			mImageFlipper.addView(pageData.viewContainer);

			// mPageListにAdd
			mPageList.add(pageData);
		}
	}




/*====================================
 * 画像状態更新関連 毎回呼ばれる
 ====================================*/

	/**
	 * 現在のページＮｏ．を更新する
	 */
	private void actUpdateCurrentPageInfo(){
		// The focused index is read from the flipper's current child. When no child is current,
		// indexOf gives -1 and the page state is left unchanged.
		int cur_page = mImageFlipper.indexOfChild(mImageFlipper.getCurrentView());

		if(0 <= cur_page){
			if(mCurrentFocusedPage != cur_page){
				Logger.i(TAG, "actUCP page_no: " + mCurrentFocusedPage + " >> " + cur_page);
			}
			mCurrentFocusedPage = cur_page;
			//画面表示上は、(ページNo+1)
			mCurPageView.setText( Integer.toString(mCurrentFocusedPage+1));
		}
	}

	/**
	 * 別スレッドのプレビュー処理が終わり次第、反映を行う
	 */
	private void actUpdateCurrentPageData(){

		// Called when a flip animation ends. It shows the focused page if its bitmap is already
		// decoded.
		actUpdatePage(mCurrentFocusedPage);

	}


	/**
	 * 実際に表示上更新
	 */
	private void actUpdatePage(final int _pageNo){
		// The bitmap is set only for the focused page, once decoded and once its flip animation
		// has ended. If the decode finishes mid-flip, the worker's posted call skips and
		// onAnimationEnd shows it later; if the flip ends first, this call finds no bitmap and the
		// worker's post shows it.
		Logger.d(TAG, "actUpdatePage");


			//該当する画像が無い・プレビューが処理されてない場合はこのタイミングで画像を更新しない。
			if(_pageNo >= mPageList.size() || 0 > _pageNo){
				return;
			}else if (!isResumed())
				return;

			final PageData trgtPageData = mPageList.get(_pageNo);

			//プレビュー中画像と処理対象画像が一致し、bmpデータが存在する時
			if(_pageNo == mCurrentFocusedPage &&
				null != trgtPageData.imageInfo.bitmapPreview
				&& trgtPageData.isEndAnimation){

					//ロード中のProgressBarを透明化
					trgtPageData.viewProgress.setVisibility(View.INVISIBLE);

					//画像をサーフェイスに設定
					try {
						// If handing the bitmap to the surface runs out of memory, the page shows
						// the error message instead.
						Logger.i(TAG, "FreeMemory Before:" + Runtime.getRuntime().freeMemory());
						mPreviewSurfaceView.setImageBitmap(trgtPageData.imageInfo.bitmapPreview, trgtPageData.pageNo);
						Logger.i(TAG, "FreeMemory After:" + Runtime.getRuntime().freeMemory());
					} catch (OutOfMemoryError error) {
						showPreviewErrorMessage(trgtPageData);
					}

					Logger.d(TAG, "### Preview End");

			}

	}


	/*====================================
	 * 【ボタン等の操作】
	 ====================================*/
	/**
	 * 【拡大・縮小】
	 */
	private void actUpdateZoomInOutKey(){

		//現在表示のbmpデータがあればtrue、なければfalseに。
		final boolean isPreviewExist = (null != mPageList.get(mCurrentFocusedPage).imageInfo.bitmapPreview) ? true : false;

		//ボタンの有効無効の制御
		KeyAvailability.setKeyAvailability(mZoomInKey,	isPreviewExist && mIsZoomInFuncOk);
		// Each zoom key is enabled only when the focused page has a decoded bitmap and the surface
		// last reported that direction as possible. This method is called directly from the
		// surface listener, without posting.
		KeyAvailability.setKeyAvailability(mZoomOutKey, isPreviewExist && mIsZoomOutFuncOk);

	}


	/**
	 * 【ページ送り・戻し】
	 */
	private void actUpdatePrevNextKey(){

		// The visibility is worked out on the main thread. The flipper position decides whether a
		// previous or next page exists.
		handler.post(new Runnable(){
			@Override
			public void run(){
				//現在表示のbmpデータがあればtrue、なければfalseに。
				final boolean isPreviewExist = (null != mPageList.get(mCurrentFocusedPage).imageInfo.bitmapPreview) ? true : false;
				//今のページが最初のページでないか精査
				boolean isPrevAvailable = (0 != mImageFlipper.indexOfChild(mImageFlipper.getCurrentView())) ? true : false;
				//最後のページでないかの精査
				boolean isNextAvailable = (mImageFlipper.getChildCount() > mImageFlipper.indexOfChild(mImageFlipper.getCurrentView()) + 1) ? true : false;

				//ボタン表示
				int allowForPrev;
				int allowForNext;

				//画像があるときのみ、サーフェイス側の可否も反映する
				if(isPreviewExist) {
					// The surface's own prev/next flags apply only once a bitmap is shown. Without
					// one, only the flipper bounds count, so a page that is loading or failed can
					// still be left.
					isPrevAvailable = isPrevAvailable && mIsPrevFuncOk;
					isNextAvailable = isNextAvailable && mIsNextFuncOk;
				}

				//falseなのでInvisible(View.INVISIBLE)
				allowForPrev = isPrevAvailable? View.VISIBLE: View.INVISIBLE;
				allowForNext = isNextAvailable? View.VISIBLE: View.INVISIBLE;

				//ボタンの表示可否のみコントロール
				mPrevKey.setVisibility(allowForPrev);
				mNextKey.setVisibility(allowForNext);
			}
		});

	}



	/*====================================
	 * 【画像スレート】関係
	 ====================================*/
	/**
	 * LoadImage前の空き確保
	 */
	private void actReleaseUnusedImage(){
		// Runs on the main thread, posted by the worker just before it decodes, so at most the
		// focused page keeps a bitmap.
		Logger.d(TAG, "actReleaseUnusedImage");
		//全ページを順に確認
		for(PageData pageData : mPageList){
			// Positions come from indexOf, which relies on the list holding each PageData once and
			// in flipper order.
			int page_no = mPageList.indexOf(pageData);

			//現在ページでない!!
			if(page_no != mCurrentFocusedPage){
				//ロード画像を表示に
				pageData.viewProgress.setVisibility(View.VISIBLE);
				//preview Imageがある時
				if(null != pageData.imageInfo.bitmapPreview){

					Logger.i(TAG, String.format("actRUI bmp_prev DELETED!"));

					// The bitmap is recycled as well as dereferenced, and System.gc below asks for
					// the memory to be reclaimed before the next decode.
					pageData.imageInfo.bitmapPreview.recycle();
					pageData.imageInfo.bitmapPreview = null;
				}
			}

			// With the look-ahead count at zero, this condition matches every page other than the
			// focused one and keeps their loading indicators visible.
			if(page_no >  mCurrentFocusedPage + PREGET_PAGE ||
				page_no <  mCurrentFocusedPage + PREGET_PAGE){
				//対象でない！！
				pageData.viewProgress.setVisibility(View.VISIBLE);
			}

		}
		//解放したビットマップの回収を促す
		System.gc() ;
	}


	/*====================================
	 * 【FLIP】関係
	 ====================================*/

	/**
	 * 【flipping】 指定方向へページを切り替え、
	 * page番号移動も合わせて行う。
	 * @param _isDirectionForNextpage
	 */
	private void actChangeFocusPage( final boolean _isDirectionForNextpage ){

		//フリッピングできないページ・操作のif
		if (_isDirectionForNextpage) { //次ページへの遷移
			// Flips forward only when a child exists after the current one, and loads fresh slide
			// animations for each flip. Otherwise the flipper does not move.
			if (mPageList.size() > mImageFlipper.indexOfChild(mImageFlipper.getCurrentView()) + 1) {
				//イン・アウトのアニメーションを設定
				mImageFlipper.setInAnimation(AnimationUtils.loadAnimation(this.getActivity().getApplicationContext(), R.anim.slide_open_enter_1000));
				mImageFlipper.setOutAnimation(AnimationUtils.loadAnimation(this.getActivity().getApplicationContext(), R.anim.slide_open_exit_1000));
				mImageFlipper.showNext();
			}
		} else { //前ページへ遷移
			// Flips back only when the current child is not the first one.
			if (mImageFlipper.indexOfChild(mImageFlipper.getCurrentView()) > 0) {
				//イン・アウトのアニメーションを設定
				mImageFlipper.setInAnimation(AnimationUtils.loadAnimation(this.getActivity().getApplicationContext(), R.anim.slide_close_enter_1000));
				mImageFlipper.setOutAnimation(AnimationUtils.loadAnimation(this.getActivity().getApplicationContext(), R.anim.slide_close_exit_1000));
				mImageFlipper.showPrevious();
			}
		}


		//アニメーションの終了を確認し、表示ページNo.の更新を行う
		if(null != mImageFlipper.getInAnimation()){
			// The listener goes on the in-animation. Its start callback switches the focused page
			// and queues it; its end callback lets the decoded bitmap be shown.
			mImageFlipper.getInAnimation().setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

					//今ページ設定を変更
					actUpdateCurrentPageInfo();

					//キューにこのページの画像情報を追加
					PageData pageData = mPageList.get(mCurrentFocusedPage);
					//まだアニメーションが終わってない事を記す。
					pageData.isEndAnimation = false;
					// The contains check keeps repeated flips through the same page from queueing
					// it twice.
					if(!mGetImageQueue.contains(pageData))
						mGetImageQueue.offer(pageData);

					//プレビューを表示している画像Viewにある画像を破棄
					mPreviewSurfaceView.setImageBitmap(null, -1);

					//ボタンの有効無効の制御
					KeyAvailability.setKeyAvailability(mZoomInKey, false);
					KeyAvailability.setKeyAvailability(mZoomOutKey, false);

					//ページ位置からPage送りボタンの表示可否をチェック
					boolean isPrevAvailable = (0 != mImageFlipper.indexOfChild(mImageFlipper.getCurrentView())) ? true : false;
					boolean isNextAvailable = (mImageFlipper.getChildCount() > mImageFlipper.indexOfChild(mImageFlipper.getCurrentView()) + 1) ? true : false;

					//この時点ではmIsXxFuncOkとisPreviewExistの検証は行わない。

					//falseなのでInvisible(View.INVISIBLE)
					int allowForPrev = isPrevAvailable? View.VISIBLE: View.INVISIBLE;
					int allowForNext = isNextAvailable? View.VISIBLE: View.INVISIBLE;
					//ボタンの表示可否のみコントロール
					mPrevKey.setVisibility(allowForPrev);
					mNextKey.setVisibility(allowForNext);

				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					// mCurrentFocusedPage was already updated in onAnimationStart, so this marks
					// the page that was just flipped in.
					PageData pageData = mPageList.get(mCurrentFocusedPage);
					//アニメーションが終わりました。
					pageData.isEndAnimation = true;

					//取得済みの画像があれば表示を更新する
					actUpdateCurrentPageData();
				}
			});
		}
	}



/*====================================
 * 画像状態更新関連
 ====================================*/
	/**
	 * サムネイルを取得してページデータに設定する
	 */
	private void setThumbnailToView(final PageData _pageData){

		// Runs on the worker thread and stores a decoded, possibly rotated bitmap in the page's
		// imageInfo.
		Logger.d(TAG, "setThumbnailToView");

		int scale = 1;
		Logger.i(TAG, "FreeMemory Before:" + Runtime.getRuntime().freeMemory());
		// The stream is opened first. If the fragment is no longer resumed, the method returns
		// without decoding, and the page stays loading.
		InputStream inputSt = mThumbnail.getThumbnailInputStream(_pageData.pageNo);

		if ( !isResumed() ){
			return;
		}

		if(null != inputSt){
			//まずサイズのみを取得する
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inPurgeable = true;
			o2.inPreferredConfig = Bitmap.Config.RGB_565;
			o2.inJustDecodeBounds=true;

			BitmapFactory.decodeStream(inputSt, null, o2);

			int wBmp = o2.outWidth;
			int hBmp = o2.outHeight;

			int rotate = mThumbnail.getRotate();

			// The sample size grows until the pixel count fits a fixed budget times scale squared;
			// rotated pages get half that budget. For example, a page with three times the budget
			// ends at scale 2 when unrotated (3 ≤ 4) and at 3 when rotated (3 > 2, then 3 ≤ 4.5).
			int totalSize = wBmp*hBmp;
			//画素数が上限に収まるまで縮小率を上げる。回転する場合は上限を半分にする。
			while(totalSize > 4475250 * scale * scale / ( rotate == 0 ? 1 : 2 )) {
				scale++;
			}

			//型
			o2.inSampleSize=scale;
			// The chosen sample size is kept with the page's image info, next to the bitmap it
			// produced.
			_pageData.imageInfo.scale = scale;
			o2.inJustDecodeBounds=false;


			//プレビュー画像
			//デコード用に読み直したInputStreamを取得
			InputStream inputSt2 = mThumbnail.getRetryInputStream();
			// The first stream was read by the bounds-only pass, so the full decode uses the
			// re-opened stream from getRetryInputStream.
			try {
				Bitmap bmp = BitmapFactory.decodeStream(inputSt2, null, o2);

				// 向きの計算をして回転
				Matrix matrix = new Matrix();

				// A null decode result is stored as is. actUpdatePage then never shows the page,
				// and its indicator stays visible.
				if ( rotate == 0 || bmp == null ){
					_pageData.imageInfo.bitmapPreview = bmp;
				}else{
					matrix.postRotate(rotate);
				    // Rotation makes a filtered copy, and the unrotated original is recycled at
				    // once to limit peak memory.
				    Bitmap rotateBmp = Bitmap.createBitmap( bmp , 0 , 0 , bmp.getWidth() , bmp.getHeight() , matrix , true );
				    bmp.recycle();
				    _pageData.imageInfo.bitmapPreview = rotateBmp;
				}
			} catch (OutOfMemoryError error) {
				showPreviewErrorMessage(_pageData);
			}
			Logger.i(TAG, "FreeMemory After:" + Runtime.getRuntime().freeMemory());
		} else if(mImageGetRunning) {
			// A missing stream shows the error while the loop runs. After stopRunning, it is
			// ignored silently.
			showPreviewErrorMessage(_pageData);
		} else {
			return;
		}
	}

	public void stopRunning(){
		// Only clears the loop flag. The worker leaves getImageProc after its current pass or
		// sleep.
		mImageGetRunning = false;
	}


	private void startGetImageThread(){
		// A thread is created only while the reference is still null, so repeated onResume calls
		// do not start a second loop.
		Logger.d(TAG, "startGetImageThread");
		//スレッドをスタート
		if(null == mGetImageThread){
			mGetImageThread = new Thread(new Runnable(){
				@Override
				public void run(){
					getImageProc();
				}
			});
			mGetImageThread.start();
		}
	}






	/**
	 * 画像のアクション処理
	 * キューから表示中ページを取り出し、画像の読み込み〜反映を行う
	 */
	private void getImageProc(){

		// poll removes an entry whether or not it is used, so requests for pages that are no
		// longer focused are discarded. When nothing usable is found, the loop sleeps 200 ms
		// before checking again.
		Logger.d(TAG, "getImageProc");
		while(mImageGetRunning){
			final PageData pageData = mGetImageQueue.poll();

			//キューにあって＆表示中ページ
			if(null != pageData&& mPageList.indexOf(pageData) == mCurrentFocusedPage){

/*--------------------
 * Getしに行く状態
 --------------------*/
				handler.post(new Runnable(){
					// Releasing other pages' bitmaps is posted to the main thread, because it
					// touches views and runs before this decode's result is shown.
					@Override
					public void run() {
							//画像 消去
							actReleaseUnusedImage();
					}
				});

				//サムネイル画像を取得
				setThumbnailToView(pageData);


				//取得後、メインスレッドで描画セット
				handler.post(new Runnable(){
					// The display step is posted to the main thread and skipped once stopRunning
					// has been called.
					@Override
					public void run() {
						//実行中のみ処理をする
						if(null != pageData && mImageGetRunning){
							//反映
							actUpdatePage(mPageList.indexOf(pageData));
						}
					}
				});
			}else{
				try {
					// An interrupt only logs a warning; the loop continues while mImageGetRunning
					// stays true.
					Thread.sleep(200);
				} catch (InterruptedException ie) {
					Logger.w(TAG, "InterruptedException poll");
				}
			}
		}
		Logger.d(TAG, "getImageProc: end");
	}








	@Override
	protected GenericId[] getActions() {
		// These are the actions this fragment handles; each one maps to a receiver in
		// mScanUIEventMap.
		return new GenericId[] {
				ScanUIEventId.UIEVENT_CLICK_RESETBUTTON,
				ScanUIEventId.UIEVENT_CLICK_CANCEL,
				ScanUIEventId.UIEVENT_CLOSE_PREVIEW,
			};
	}

	@Override
	protected UIEventReceiver getActionReceiver(GenericId action) {
		// Returns null for any action that has no entry in the map.
		return mScanUIEventMap.get(action);
	}

	/**
	 * Fragmentを終わる
	 */
	private void finishPreviewFragment() {
		// The finish flag is set first so that error messages already posted are dropped. Then the
		// popup-close event carries this fragment and its close animation to the UI manager.
		mIsFinish = true;
		ParamSet param = new ParamSet();
		param.put( "FRAGMENT", this );
		param.put( "FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_POPUP_CLOSE );
		getUIManager() .sendUIEvent(
				new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_POPUPWINDOW, param));

		// Stopping the loop and clearing the queue prevents further decodes after the close
		// request.
		stopRunning();

		mGetImageQueue.clear();
		SingleTouchFrameLayout.setMultiTouchable(false);
	}

	/**
	 * Previewのエラーを表示
	 */
	private void showPreviewErrorMessage( final PageData pageData ) {

		// Posted to the main thread and acted on only while not finishing and only if the page is
		// still focused. An error from a page the user has since left is therefore ignored.
		handler.post(new Runnable() {
			@Override
			public void run() {
				//実行中のみ処理をする
				if (!mIsFinish && mPageList.indexOf(pageData) == mCurrentFocusedPage) {
					//"プレビューを表示できません。"のエラーメッセージを表示
					ParamSet param = new ParamSet();
					// The message id is sent as a string under ORIGINAL_MSG for the UI manager to
					// display.
					param.put("ORIGINAL_MSG", MessageId.MSG_SCN_CANNOT_DISP_PREVIEW.toString());
					getUIManager().sendUIEvent(
							new UIEvent(getActivity(), ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, param));
					//エラーを出すページではインジケータを消す
					pageData.viewProgress.setVisibility(View.GONE);
					//ページ位置からPage送りボタンの表示可否をチェック
					boolean isPrevAvailable = 0 != mImageFlipper.indexOfChild(mImageFlipper.getCurrentView());
					// After an error, the page keys depend only on the flipper bounds, so the user
					// can still move off the failed page.
					boolean isNextAvailable = mImageFlipper.getChildCount() > mImageFlipper.indexOfChild(mImageFlipper.getCurrentView()) + 1;
					//この時点ではmIsXxFuncOkの検証は行わない。

					//falseなのでInvisible(View.INVISIBLE)
					int allowForPrev = isPrevAvailable ? View.VISIBLE : View.INVISIBLE;
					int allowForNext = isNextAvailable ? View.VISIBLE : View.INVISIBLE;
					//ボタンの表示可否のみコントロール
					mPrevKey.setVisibility(allowForPrev);
					mNextKey.setVisibility(allowForNext);
				}
			}
		});
	}

	private class SingleGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true from onDown is what lets the detector go on to report the fling.
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

			// 左方向へのフリックは次ページ
			final boolean is_direction_for_nextpage = (velocityX < 0 ? true : false);

			// A negative horizontal velocity, meaning a leftward fling, turns to the next page.
			// The flip is posted to handler.
			handler.post(new Runnable() {
				@Override
				public void run() {
					actChangeFocusPage(is_direction_for_nextpage);
				}
			});

			return true;
		}

	}

	/** 画像系操作のボタン押した時のアクションを受け取るためのリスナークラス */
	private class MyPreviewImageListener implements PreviewSurfaceView.PreviewImageListener {

		@Override
		public void notifyZoomInOutAvailability(
			boolean isZoomInAvailable, boolean isZoomOutAvailable) {

			// The zoom flags are stored before the key update, because actUpdateZoomInOutKey reads
			// them.
			mIsZoomInFuncOk = isZoomInAvailable;
			mIsZoomOutFuncOk = isZoomOutAvailable;
			actUpdateZoomInOutKey();
		}

		@Override
		public void notifyPrevNextAvailability(
			boolean isPrevAvailable, boolean isNextAvailable) {

			// The page flags are stored first; actUpdatePrevNextKey reads them later on the main
			// thread.
			mIsPrevFuncOk = isPrevAvailable;
			mIsNextFuncOk = isNextAvailable;
			actUpdatePrevNextKey();
		}

		/**
		 * そのフリッピング指定に従い画像を切り替える。
		 */
		@Override
		public void notifyFlingOccurredAsPageChange(
				boolean isDirectionForNextpage) {
			// A fling reported by the surface goes through the same bounds-checked flip as the
			// buttons.
			actChangeFocusPage(isDirectionForNextpage);
		}

	}


}
