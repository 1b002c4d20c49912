/*
 * Shows one page bitmap on a SurfaceView and lets the user pan, fling, pinch and double-tap zoom
 * it, reporting page-turn and zoom availability to a PreviewImageListener. setImageBitmap stores
 * the bitmap under a write lock, derives the min and max scale and starts a SurfaceRunnable on a
 * shared HandlerThread. Each frame, that loop holds the read lock, applies inertia, clamps the
 * offsets in centeringIfNeed and redraws only when the page, offset, scale or bitmap changed.
 * Touch handlers and the loop share the offset, scale, inertial speed and flip-flag fields. A
 * single-thread executor builds a smoothed bitmap for the current scale, which the loop draws
 * instead of the original when not pinching.
 */
package jp.co.velralio.advop.smartapp.ui.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import jp.co.velralio.advop.smartapp.R;
import jp.co.velralio.advop.smartapp.common.Logger;

/**
 * プレビュー画像表示/拡大縮小用SurfaceView
 *
 */
public class PreviewSurfaceView extends SurfaceView {
	private static final String CNAME = PreviewSurfaceView.class.getSimpleName();

	/**
	 * Static, so the first init creates it and every later instance reuses it together with its
	 * handler.
	 */
	private static HandlerThread mSurfaceUpdateThread = null;
	/**
	 * Runs one message at a time, so a loop posted by startSurfaceUpdate starts only after the
	 * previously running loop sees its cancel flag and returns.
	 */
	private static Handler mSurfaceUpdateHandler = null;
	/** Background Image Executor */
	private static ExecutorService mExecutor = Executors.newSingleThreadExecutor();
	/**
	 * Loaded once and shared; the draw loop calls setBounds on it every frame before drawing it 7
	 * px outside the image as a border.
	 */
	private static NinePatchDrawable sShadowBitmap;
	/** 慣性中のスクロール速度dp倍率 */
	private static final float INERTIAL_SPEED_DEC_RATIO = 0.8f;
	/** ズームイン倍率 */
	private static final float SCALEFACTOR_ZOOMIN = 1.25f;
	/**
	 * Reciprocal of the zoom-in factor, so one zoomIn followed by one zoomOut returns to about the
	 * same scale when neither was clamped.
	 */
	private static final float SCALEFACTOR_ZOOMOUT = 0.80f;
	/** オーバースクロールオフセット(x方向: 左/右 共通) */
	private static final int OVERSCROLL_OFFSET_X = 95;
	/** オーバースクロールオフセット(y方向: 上 のみ) */
	private static final int OVERSCROLL_OFFSET_Y = 66;
	/** オーバースクロールオフセット(y方向: 下 のみ) */
	private static final int OVERSCROLL_OFFSET_Y_UNDER = 25;
	/** スクロール領域のy方向センタ座標 */
	private static final int SHOW_AREA_CENTER_Y = 260;
	/** スクロール領域のx方向センタ座標 */
	private static final int SHOW_AREA_CENTER_X = 397;
	/** スクロール領域の幅 x方向*/
	private static final int SHOW_AREA_WIDTH = 794;
	/** 画像分析領域の開始座標 x方向*/
	private static final int IMAGE_START_X = 94;
	/** 画像分析領域の開始座標 y方向*/
	private static final int IMAGE_START_Y = 106;
	/** 画像分析領域の幅 x方向*/
	private static final int IMAGE_START_W = 606;
	/** 画像分析領域の幅 y方向*/
	private static final int IMAGE_START_H = 430;
	/** プレビュー可能領域の高さy方向 */
	private static final int VIEW_HEIGHT = 520;
	/** スクロール領域の高さy方向 */
	private static final int SHOW_AREA_HEIGHT = 520;
	/** 全ページ指定 */
	public static final int DEFINE_ALL_PAGE = -1;
	// *************************************************************************
	// 表示対象ビットマップデータ
	// *************************************************************************
	/** 表示対象ビットマップデータ本体 */
	private volatile Bitmap mOriginalBitmap;
	/** 表示対象ビットマップデータバックアップ */
	private volatile Bitmap mOriginalBitmapCopy;
	/**
	 * Smoothed bitmaps keyed by the exact float scale. The worker clears the map before inserting,
	 * and other code only clears it, so it holds at most one entry. It is also emptied whenever
	 * the bitmap is replaced.
	 */
	private ConcurrentHashMap<Float, Bitmap> mPixelAveragedBitmapMap = new ConcurrentHashMap<Float, Bitmap>();
	/** ビットマップ変更用ロック */
	private ReadWriteLock mBitmapChangeLock = new ReentrantReadWriteLock();
	/** 表示対象ビットマップのページ */
	private int mOriginalBitmapPageNo = DEFINE_ALL_PAGE;
	/** 現在の表示対象ビットマップ高さ */
	private int mOriginalBitmapHeight;
	/** 表示対象ビットマップ幅 */
	private int mOriginalBitmapWidth;
	// *************************************************************************
	// 制御変数
	// *************************************************************************
	/** ビットマップ拡縮率 */
	private float mScale = 1.0f;
	/** 最小拡大率 */
	private float mMinScale = 1.0f;
	/** 最大拡大率 */
	private float mMaxScale = 1.0f;

	/** 慣性速度(1ループ毎) */
	private PointF mInertialSpeed = new PointF();
	/** 現在のビットマップx方向位置 */
	private float mCurrentOffsetX;
	/** 現在のビットマップy方向位置 */
	private float mCurrentOffsetY;
	/** 2本指タッチ中フラグ */
	private boolean mIsScalling;
	/** 次ページ捲り可能フラグ */
	private boolean mCanFlingNextPage = false;
	/** 前ページ捲り可能フラグ */
	private boolean mCanFlingPrevPage = false;
	/** 画面タッチ時の次ページ捲り可能フラグ */
	private volatile boolean mCanStartFlingNextPage = false;
	/** 画面タッチ時の前ページ捲り可能フラグ */
	private volatile boolean mCanStartFlingPrevPage = false;
	/** フリックリスナ */
	private PreviewImageListener mPreviewImageListener = null;
	/** Surface描画スレッド */
	private SurfaceRunnable mSurfaceRunnable = null;
	/** ジェスチャ検知用 */
	private GestureDetector mGestureDetector;

	/**
	 * Set when a pointer lifts; onScroll does not apply a delta while it is set, and both
	 * ACTION_MOVE handling and onScroll reset it.
	 */
	boolean mIsIgnoreNextMoveEvent = false;
	/**
	 * Finger distance in pixels at the previous two-finger event, so each pinch step scales
	 * relative to the last event rather than to the start of the pinch.
	 */
	float mDistanceBetween2Points = 0;

	// *************************************************************************
	// コンストラクタ
	// *************************************************************************
	/**
	 * @param context 親画面
	 */
	public PreviewSurfaceView(Context context) {
		super(context);
		// surfaceCreated builds the gesture detector and surfaceChanged starts the draw loop.
		// Until then, touches only reach the pinch handling in onTouchEvent.
		getHolder().addCallback(mCallback);
		init(context);
	}

	/**
	 * @param context 親画面
	 * @param attrs 属性
	 */
	public PreviewSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(mCallback);
		init(context);
	}

	/**
	 * @param context 親画面
	 * @param attrs 属性
	 * @param defStyle 変化
	 */
	public PreviewSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		getHolder().addCallback(mCallback);
		init(context);
	}


	/**
	 * 描画スレッドおよび影画像の初期化処理
	 *
	 * @param context 親画面(未使用)
	 */
	private synchronized void init(Context context) {
		// Only the first instance creates the thread; later instances reuse the existing handler.
		if (mSurfaceUpdateThread == null) {
			//Viewの再描画処理を行うスレッド
			mSurfaceUpdateThread = new HandlerThread("surfaceLoop");
			mSurfaceUpdateThread.start();
			//HandlerのLooperにmSurfaceUpdateThreadを指定してmSurfaceUpdateHandlerを初期化する。
			mSurfaceUpdateHandler = new Handler(mSurfaceUpdateThread.getLooper());
		}
		if (sShadowBitmap == null) {
			// The cast requires this resource to be a nine-patch; any other drawable type throws
			// ClassCastException here.
			sShadowBitmap = (NinePatchDrawable) getResources().getDrawable(R.drawable.sim_back_previewshadow);
		}
	}

	/**
	 * 画像更新スレッドを開始する
	 */
	public synchronized void startSurfaceUpdate() {
		// Cancelling first keeps a single loop per view drawing; the new one runs once the old one
		// leaves its while condition.
		if (mSurfaceRunnable != null) {
			mSurfaceRunnable.cancel();
		}
		mSurfaceRunnable = new SurfaceRunnable();
		mSurfaceUpdateHandler.post(mSurfaceRunnable);
	}

	/**
	 * 画像更新スレッドを停止する
	 */
	public synchronized void stopSurfaceUpdate() {
		if (mSurfaceRunnable != null) {
			mSurfaceRunnable.cancel();
			mSurfaceRunnable = null;
		}
	}

	/**
	 * Draw loop. It ends when cancelled, when its thread is interrupted, or when no bitmap is set.
	 * Each iteration sleeps 30 ms.
	 */
	private class SurfaceRunnable implements Runnable {
		private boolean hasCanceled = false;

		@Override
		public void run() {
			//前回情報を保持する変数を用意する
			int lastPageNo = DEFINE_ALL_PAGE;
			Canvas canvas = null;
			float lastOffsetX = 0;
			float lastOffsetY = 0;
			// lastBitmap starts null while tmp is never null past the null check, so the first
			// frame of every loop always draws.
			float lastScale = 1.0f;
			Bitmap lastBitmap = null;

			Logger.i(CNAME, "mSurfaceRunnable START");
			// The read lock is held for the whole iteration, including the sleep, so
			// setImageBitmap waits for at most one frame.
			while (!Thread.interrupted() && !hasCanceled) {
				try {
					canvas = null;
					mBitmapChangeLock.readLock().lock();
					// With no bitmap, it paints grey once and leaves the loop; break still runs
					// the finally that releases the lock. A later setImageBitmap with a bitmap
					// starts a new loop.
					if (mOriginalBitmap == null) {
						canvas = getHolder().lockCanvas();
						if (canvas != null) {
							canvas.drawColor(Color.LTGRAY);
							getHolder().unlockCanvasAndPost(canvas);
						}
						Logger.i(CNAME, "SurfaceRunnable bitmap NULL");
						break;
					}
					//簡易チェック
					int c00 = mOriginalBitmap.getPixel(0, 0);
					// Three-pixel probe: if the top-left, centre and bottom-right pixels are all
					// 0, the bitmap is taken as broken. It is rebuilt as an immutable copy of the
					// backup made in setImageBitmap, and cached smoothed versions are dropped.
					int cCenter = mOriginalBitmap.getPixel(mOriginalBitmapWidth/2, mOriginalBitmapHeight/2);
					int cXY = mOriginalBitmap.getPixel(mOriginalBitmapWidth-1, mOriginalBitmapHeight-1);
					if (c00 == cXY && c00 == cCenter && c00 == 0) {
						Logger.i(CNAME, "SurfaceRunnable bitmap BROKEN");
						//復旧
						mOriginalBitmap = mOriginalBitmapCopy.copy(mOriginalBitmapCopy.getConfig(), false);
						mPixelAveragedBitmapMap.clear();
					}

					//慣性処理
					synchronized (mInertialSpeed) {
						// Each frame adds the speed to the offset and then multiplies it by 0.8.
						// For example, a speed of 50 moves 50, 40, 32, 25.6 and so on. It is
						// zeroed after about 18 frames, once below 1, which at 30 ms per frame is
						// roughly half a second.
						if (mInertialSpeed.x != 0 || mInertialSpeed.y != 0) {
							mCurrentOffsetX += mInertialSpeed.x;
							mCurrentOffsetY += mInertialSpeed.y;
							mInertialSpeed.set(mInertialSpeed.x*INERTIAL_SPEED_DEC_RATIO, mInertialSpeed.y*INERTIAL_SPEED_DEC_RATIO);
							if (Math.abs(mInertialSpeed.x) < 1.0f) {
								mInertialSpeed.x = 0;
							}
							if (Math.abs(mInertialSpeed.y) < 1.0f) {
								mInertialSpeed.y = 0;
							}
						}
					}

					//センタリング処理およびページ操作可能判定
					centeringIfNeed();

					// Offsets and scale are read once, so the drawing and the last-value record
					// use one consistent snapshot while touch handlers keep changing the fields.
					float offsetX = mCurrentOffsetX;
					float offsetY = mCurrentOffsetY;
					float scale = mScale;

					// 拡大縮小中は即時性を優先する
					Bitmap tmp = null;
					// While pinching, the original is drawn scaled through the filter for speed.
					// Otherwise, the cached smoothed bitmap for this exact scale is used. If none
					// is cached, a build is requested and this frame uses the original; once the
					// build lands, lastBitmap differs and the next frame redraws.
					if (!mIsScalling) {
						tmp = mPixelAveragedBitmapMap.get(Float.valueOf(scale));
						if (tmp == null) {
							actCreatePixelAveragedBitmap(scale);
						}
					}
					if (tmp == null) {
						tmp = mOriginalBitmap;
					}

					//前回情報と内容が異なればViewに反映する
					if (lastPageNo != mOriginalBitmapPageNo || lastOffsetX != offsetX || lastOffsetY != offsetY || lastScale != scale || lastBitmap != tmp){
						try {
							canvas = getHolder().lockCanvas();
							if (canvas != null) {
								canvas.drawColor(Color.LTGRAY);
								// The shadow is drawn 7 px larger on every side, and the image is
								// drawn over it, so only a 7 px shadow border shows. For example,
								// a 1000 px wide bitmap at scale 0.5 with offsetX 147 spans x 147
								// to 647, and the shadow spans 140 to 654.
								sShadowBitmap.setBounds(
										((int)(offsetX)) - 7,
										((int)(offsetY) ) - 7,
										((int)(mOriginalBitmapWidth*scale+offsetX + 7)) ,
										((int)(mOriginalBitmapHeight*scale + offsetY + 7)) );
								sShadowBitmap.draw(canvas);
								Paint paint = new Paint();
								paint.setFilterBitmap(true);
								// A null source rect scales the whole bitmap into the destination.
								// A smoothed bitmap already near the target size is therefore
								// drawn almost 1:1, while the original relies on the filter.
								canvas.drawBitmap(tmp, null, new Rect(
										(int) offsetX,
										(int) offsetY,
										(int)(mOriginalBitmapWidth*scale+offsetX),
										(int)(mOriginalBitmapHeight*scale+offsetY)),
										paint);
							}
						} finally {
							if (canvas != null) {
								getHolder().unlockCanvasAndPost(canvas);
							}
						}
					}
					// The last values are recorded even when nothing was drawn. The sleep paces
					// the loop at 30 ms plus drawing time.
					try {
						//前回情報を更新
						lastPageNo = mOriginalBitmapPageNo;
						lastOffsetX = offsetX;
						lastOffsetY = offsetY;
						lastScale = scale;
						lastBitmap = tmp;
						Thread.sleep(30);
					} catch (InterruptedException e) {
			      }
				} finally {
					mBitmapChangeLock.readLock().unlock();
				}
			}
			Logger.i(CNAME, "mSurfaceRunnable END");
		}

		public void cancel() {
			// The flag is only tested at the top of the loop, so the current frame, including its
			// sleep, finishes first.
			hasCanceled = true;
		}
	}

	/**
	 * タッチ処理.
	 *
	 * @param event android.view.MotionEventのイベントリスナ
	 * @return イベントを処理した場合true
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Pinch is handled here directly, and two-finger moves return before the GestureDetector
		// sees them. All other events go to the detector.
		boolean retb = true;
		boolean isScaleGestureDetected = false;
		int act = event.getActionMasked();
		// ピンチズーム処理
		switch (act) {
			// スケーリング開始時処理
			case MotionEvent.ACTION_POINTER_DOWN: {
				// A second finger disarms page flips for the rest of this touch sequence; the next
				// onDown arms them again.
				mCanStartFlingNextPage = false;
				mCanStartFlingPrevPage = false;
				// On POINTER_DOWN the count includes the new pointer, so 2 means exactly the
				// second finger went down; a third finger does not restart the pinch.
				if (event.getPointerCount() == 2) {
					mIsScalling = true;
					mDistanceBetween2Points = getDistance(event);
				}
				break;
			}
			case MotionEvent.ACTION_POINTER_UP:
				mIsIgnoreNextMoveEvent = true;
				// スケーリング終了時処理
				if (event.getPointerCount() == 2) {
					mIsScalling = false;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				mIsIgnoreNextMoveEvent = false;
				// スケーリング時処理
				if (event.getPointerCount() == 2) {
					float newDistance = getDistance(event); //dp
					// The step ratio is clamped to 0.9 to 1.1 per event, and steps within 1 % of 1
					// are snapped to 1 to suppress jitter. For example, 200 to 230 px gives 1.15,
					// clamped to 1.1; 200 to 201 gives 1.005, snapped to 1.0. A previous distance
					// of 0 yields Infinity, which clamps to 1.1, or NaN, which passes through and
					// is caught below.
					float changedScale = newDistance / mDistanceBetween2Points;
					//極端なスケーリングを防ぐ
					if (changedScale > 1.1f) {
						changedScale = 1.1f;
					} else if (changedScale < 0.9f) {
						changedScale = 0.9f;
					} else if (changedScale < 1.0f && changedScale > 0.99f) {
						changedScale = 1.0f;
					} else if (changedScale > 1.0f && changedScale < 1.01f) {
						changedScale = 1.0f;
					}

					float nextScale = changedScale * mScale;
					if (Float.isNaN(nextScale) || Float.isInfinite(nextScale)) {
						nextScale = mScale;
					}

					mDistanceBetween2Points = newDistance;
					// Clamped to the bound, then snapped onto it when within 1 %, so the scale
					// lands exactly on mMaxScale or mMinScale. For example, with a max of 1.0, a
					// result of 0.995 becomes 1.0. The exact match matters for the Float.compare
					// checks in actScaleChange and the equality test in onDoubleTap.
					if (nextScale > mScale) {
						nextScale = Math.min(nextScale, mMaxScale);
						if ((mMaxScale / nextScale) < 1.01 && mMaxScale / nextScale > 1.0f ) {
							nextScale = mMaxScale;
						}
					} else {
						nextScale = Math.max(nextScale, mMinScale);
						if ((nextScale / mMinScale) < 1.01 && nextScale / mMinScale > 1.0f ) {
							nextScale = mMinScale;
						}

					}
					// 極端なズームに対するゼロ除算防止
					if (Float.isNaN(nextScale) || Float.isInfinite(nextScale)) {
						nextScale = mScale;
					}
					// The zoom pivot is the midpoint of the two fingers.
					Point center = new Point();
					getCenter(event, center);
					actScaleChange(center.x, center.y, nextScale);
					return retb;
				}
				// 下を通す
			default:
				break;
		}

		// 他処理
		if (mGestureDetector != null) {
			// isScaleGestureDetected is never set, so the result is the detector's. Because onDown
			// returns whether the touch hit the image, a false on ACTION_DOWN means Android
			// delivers no further events of that gesture to this view.
			retb = mGestureDetector.onTouchEvent(event) || isScaleGestureDetected;
		} else {
			retb = isScaleGestureDetected;
		}
		return retb;
	}

	/**
	 * 2点間の距離を取得します.
	 *
	 */
	private float getDistance(MotionEvent event) {
		// Returns 0 unless exactly two pointers are down; the ACTION_MOVE caller guards that case
		// with its NaN and Infinity checks.
		if ( event.getPointerCount() != 2 ) {
			return 0;
		}
		float diff_y = Math.abs(event.getY(0) - event.getY(1));
		float diff_x = Math.abs(event.getX(0) - event.getX(1));
		float distance = (float)Math.sqrt (diff_x * diff_x + diff_y * diff_y );
		return distance;
	}

	/**
	 * 2点の中点を取得します.
	 */
	private void getCenter(MotionEvent event, Point point){
		// Reads pointers 0 and 1, so the event must carry at least two pointers; the only caller
		// checks for exactly two.
		float x1 = event.getX(0);
		float y1 = event.getY(0);
		float x2 = event.getX(1);
		float y2 = event.getY(1);
		point.x = (int)((x1 + x2) / 2.0f);
		point.y = (int)((y1 + y2) / 2.0f);
	}

	/**
	 * SurfaceView(Canvas)向けCallbackイベント.
	 *
	 */
	private SurfaceHolder.Callback mCallback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			Logger.i(CNAME, "surfaceCreated");
			setFocusable(true);

			// Recreated on every surfaceCreated, which resets the listener's per-gesture fields.
			mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
				private float mLastMoveX;
				private float mLastMoveY;
				private boolean mIsLastScrollRapid = false;

				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
					boolean ret = true;
					// A step over 10 px on either axis counts as rapid. A step whose rapid state
					// differs from the previous one is dropped but flips the state. For example,
					// deltas of 3, 3, 15 and 15 apply the 3s, drop the first 15 and apply the
					// second.
					boolean isNextScrollRapid = (Math.abs(distanceX) > 10 || Math.abs(distanceY) > 10);
					if (mIsScalling || mIsLastScrollRapid != isNextScrollRapid) {
						ret = false;
					} else {
						// Kept for onFling's sign comparison; onDown resets them to 0.
						mLastMoveX = distanceX;
						mLastMoveY = distanceY;
						if (!mIsIgnoreNextMoveEvent) {
							// Scroll distances are the previous position minus the current one, so
							// subtracting moves the image with the finger.
							mCurrentOffsetX -= distanceX;
							mCurrentOffsetY -= distanceY;
						}
						mIsIgnoreNextMoveEvent = false;
					}
					mIsLastScrollRapid = isNextScrollRapid;
					return ret;
				}

				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
					//直前の移動量と同符号の場合は速度の向きを反転
					if (Math.signum(mLastMoveX) == Math.signum(velocityX)) {
						velocityX *= -1;
					}
					if (Math.signum(mLastMoveY) == Math.signum(velocityY)) {
						velocityY *= -1;
					}

					// A leftward fling (negative velocity) requests the next page; in
					// right-to-left layout the meaning is swapped.
					boolean isDirectionToNext = velocityX < 0;
					if (1 == getResources().getConfiguration().getLayoutDirection()) {
						isDirectionToNext = !isDirectionToNext;
					}
					//ページ捲り不可の場合のFlingは無効
					if (
										isDirectionToNext
										? (mCanStartFlingNextPage == false || mCanFlingNextPage == false)
										: (mCanStartFlingPrevPage == false || mCanFlingPrevPage == false)
										) {
						// 処理無し
					} else {
						// 横方向への動きが大きければページ捲りイベントとする
						if (Math.abs(velocityX) > Math.abs(velocityY)) {
							if (mPreviewImageListener != null) {
								mPreviewImageListener.notifyFlingOccurredAsPageChange(isDirectionToNext);
							}
						}
					}
					synchronized (mInertialSpeed) {
						// The fling velocity in px/s becomes a per-frame speed of 1/20. For
						// example, 1000 px/s starts at 50 px per frame. Inertia is set even when a
						// page flip was reported.
						mInertialSpeed.set(velocityX / 20, velocityY / 20);
					}
					return true;
				}

				@Override
				public boolean onDoubleTap(MotionEvent e) {
					// Toggles between min and max scale around the tapped point; the exact
					// equality works because every zoom path snaps onto mMinScale.
					if (mScale == mMinScale) {
						actScaleChange(e.getRawX(), e.getRawY(), mMaxScale);
					} else {
						actScaleChange(e.getRawX(), e.getRawY(), mMinScale);
					}
					return true;
				}

				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					return true;
				}

				@Override
				public boolean onSingleTapConfirmed(MotionEvent e) {
					return true;
				}

				@Override
				public boolean onDown(MotionEvent e) {
					// Resets the per-gesture state, captures the current flip availability for
					// onFling and stops any inertia before the new touch moves the image.
					mLastMoveX = 0;
					mLastMoveY = 0;
					mIsLastScrollRapid = false;
					mCanStartFlingNextPage = mCanFlingNextPage;
					mCanStartFlingPrevPage = mCanFlingPrevPage;
					synchronized (mInertialSpeed) {
						mInertialSpeed.set(0, 0);
					}
					return actIsPointerOnImage(e.getRawX(), e.getRawY());
				}
			});
			// With long-press disabled, a finger held still and then moved keeps producing
			// onScroll calls instead of being taken as a long press.
			mGestureDetector.setIsLongpressEnabled(false);
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			Logger.i(CNAME, "surfaceDestroyed");
			// Stops the loop so it no longer locks canvases on the destroyed surface;
			// surfaceChanged starts a new one.
			stopSurfaceUpdate();
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			Logger.i(CNAME, "surfaceChanged holder:" + holder + " fmt:" + format + " w:" + width + " h:" + height);
			setFocusable(true);
			// The restarted loop has fresh last values, so its first frame redraws at the new
			// surface size.
			startSurfaceUpdate();
		}
	};

	/**
	 * ビットマップ画像セット時初期化処理.
	 * 画像を新しくセット後、サイズに応じて見える位置に修正します。
	 *
	 * @param bm セットするBitmap
	 * @param pageNo 設定ページNo
	 */
	public void setImageBitmap(Bitmap bm, int pageNo) {
		try {
			// Waits until no draw frame or smoothing job holds the read lock, so neither sees a
			// half-replaced bitmap.
			mBitmapChangeLock.writeLock().lock();
			if (bm != null) {
				Logger.i(CNAME, "setImageBitmap Locked! curPage:" + mOriginalBitmapPageNo + " newPage:" + pageNo);
				// A new page or a new size recomputes the scale limits and recentres the image.
				// The same page at the same size keeps the current zoom and position and only
				// swaps the pixels.
				if (mOriginalBitmapPageNo != pageNo
						|| mOriginalBitmapHeight != bm.getHeight()
						|| mOriginalBitmapWidth != bm.getWidth()) {
					mOriginalBitmapPageNo = pageNo;
					mOriginalBitmapHeight = bm.getHeight();
					mOriginalBitmapWidth = bm.getWidth();
					setFocusable(true);

					// The min scale fits the image into the 606 x 430 box. For example, 500 x 400
					// gives 1.0; portrait 800 x 1100 gives 430/1100 = 0.391; landscape 1200 x 900
					// gives min(0.505, 0.478) = 0.478. Max is never below 1, so an image that
					// already fits has min equal to max and zoom is reported unavailable.
					if ((mOriginalBitmapWidth < IMAGE_START_W)
									&&
								(mOriginalBitmapHeight < IMAGE_START_H)) {
						mMinScale = 1.0f;
					} else if (mOriginalBitmapHeight > mOriginalBitmapWidth) {
						// 縦長画像の場合には高さに合わせた縮小率とする
						mMinScale = IMAGE_START_H / (float)mOriginalBitmapHeight;
					} else {
						mMinScale = Math.min((IMAGE_START_W / (float)mOriginalBitmapWidth),(IMAGE_START_H / (float)mOriginalBitmapHeight));
					}
					mMaxScale = Math.max(mMinScale, 1.0f);

					synchronized (mInertialSpeed) {
						mInertialSpeed.set(0, 0);
					}
					mOriginalBitmap = bm;
					// The backup is what the draw loop restores from and what the smoothing worker
					// reads.
					mOriginalBitmapCopy = mOriginalBitmap.copy(mOriginalBitmap.getConfig(), false);
					// mScale is set to the same value passed to actScaleChange, so the ratio is 1
					// and the offsets stay put. The call only sends the zoom availability;
					// centeringIfNeed then centres the image on the next frame because the scale
					// equals the min.
					mScale = mMinScale;
					mPixelAveragedBitmapMap.clear();

					// Provisional values; the draw loop's centeringIfNeed recomputes both on its
					// next frame.
					mCanFlingPrevPage = true;
					mCanFlingNextPage = true;
					if (mPreviewImageListener != null) {
						mPreviewImageListener.notifyZoomInOutAvailability(Float.compare(mMinScale, mMaxScale) != 0, false);
						mPreviewImageListener.notifyPrevNextAvailability(mCanFlingPrevPage, mCanFlingNextPage);
					}
					actScaleChange(SHOW_AREA_CENTER_X, SHOW_AREA_CENTER_Y, mMinScale);
					startSurfaceUpdate();
				} else {
					//ページも大きさも同じの場合は前回の情報を使用する
					mOriginalBitmap = bm;
					mOriginalBitmapCopy = mOriginalBitmap.copy(mOriginalBitmap.getConfig(), false);
					mPixelAveragedBitmapMap.clear();
					startSurfaceUpdate();
				}
			} else {
				// Clears only the displayed page, or any page when DEFINE_ALL_PAGE is passed. The
				// page becomes -1, so the next bitmap for any page is handled as new, and the
				// running loop paints grey and exits.
				if ((mOriginalBitmapPageNo == pageNo) || (DEFINE_ALL_PAGE == pageNo)) {
					Logger.i(CNAME, "setImageBitmap locked! deleteImage! curPage:" + mOriginalBitmapPageNo + " tgtPage:" + pageNo);
					mOriginalBitmap = null;
					mOriginalBitmapCopy = null;
					mOriginalBitmapPageNo = -1;
					mPixelAveragedBitmapMap.clear();
				}
			}
		} finally {
			mBitmapChangeLock.writeLock().unlock();
		}
	}

	/**
	 * センタリング処理およびページ操作可能判定処理.
	 */
	private void centeringIfNeed() {
		// Fixed 794 x 520 area: horizontal limits come from the area width, while vertical
		// centring uses the 430 px image box under the 66 px top margin.
		final float showAreaWidth = SHOW_AREA_WIDTH;
		final float showAreaHeight = SHOW_AREA_HEIGHT;
		final float scaledWidth = mOriginalBitmapWidth * mScale;
		final float scaledHeight = mOriginalBitmapHeight * mScale;

		boolean canFlingNextPage = false;
		boolean canFlingPrevPage = false;
		boolean isModifiedX = false;
		boolean isModifiedY = false;

		// At min scale, or when the image is no wider than 606 px, it is centred in the 794 px
		// area and both flips are allowed. For example, a scaled width of 573.6 gives offset 397 -
		// 286.8 = 110.2. In right-to-left layout every horizontal position is shifted by 230.
		if (mScale == mMinScale || scaledWidth <= IMAGE_START_W) {
			isModifiedX = true;
			if (1 == getContext().getResources().getConfiguration().getLayoutDirection()) {
				mCurrentOffsetX = showAreaWidth / 2f - scaledWidth / 2 + 230.0f;
			} else {
				mCurrentOffsetX = showAreaWidth / 2f - scaledWidth / 2;
			}
			canFlingNextPage = true;
			canFlingPrevPage = true;
		} else {
			if (1 == getContext().getResources().getConfiguration().getLayoutDirection()) {
				if (mCurrentOffsetX >= 230.0f + OVERSCROLL_OFFSET_X) {
					isModifiedX = true;
					mCurrentOffsetX = 230.0f + OVERSCROLL_OFFSET_X;
					canFlingPrevPage = true;
				}
				if (mCurrentOffsetX + scaledWidth <= showAreaWidth - OVERSCROLL_OFFSET_X + 230.0f) {
					isModifiedX = true;
					mCurrentOffsetX = showAreaWidth - OVERSCROLL_OFFSET_X - scaledWidth + 230.0f;
					canFlingNextPage = true;
				}
			} else {
				// Otherwise the left edge may not pass x = 95 and the right edge may not fall
				// short of 699. Touching an edge enables the flip toward that side. For example, a
				// scaled width of 1200 allows offsets from -501 to 95.
				if (mCurrentOffsetX >= OVERSCROLL_OFFSET_X) {
					isModifiedX = true;
					mCurrentOffsetX = OVERSCROLL_OFFSET_X;
					canFlingPrevPage = true;
				}
				if (mCurrentOffsetX + scaledWidth <= showAreaWidth - OVERSCROLL_OFFSET_X) {
					isModifiedX = true;
					mCurrentOffsetX = showAreaWidth - OVERSCROLL_OFFSET_X - scaledWidth;
					canFlingNextPage = true;
				}
			}
		}

		// Images shorter than 520 px are centred in the 430 px box below y = 66. For example, a
		// scaled height of 430.2 gives 66 + 215 - 215.1 = 65.9. Taller images are held between a
		// top of 66 and a bottom of 495.
		if (scaledHeight < showAreaHeight) {
			isModifiedY = true;
			mCurrentOffsetY = OVERSCROLL_OFFSET_Y + (IMAGE_START_H / 2f - scaledHeight / 2);
		} else {
			if (mCurrentOffsetY > OVERSCROLL_OFFSET_Y) {
				isModifiedY = true;
				mCurrentOffsetY = OVERSCROLL_OFFSET_Y;
			}
			if (mCurrentOffsetY + scaledHeight < showAreaHeight - OVERSCROLL_OFFSET_Y_UNDER) {
				isModifiedY = true;
				mCurrentOffsetY = showAreaHeight - OVERSCROLL_OFFSET_Y_UNDER - scaledHeight;
			}
		}

		// Inertia stops on a clamped axis so a fling ends at the edge instead of pushing against
		// it every frame.
		synchronized (mInertialSpeed) {
			// 動きを修正する場合直ちに停止させる
			if (isModifiedX) {
				mInertialSpeed.x = 0;
			}
			if (isModifiedY) {
				mInertialSpeed.y = 0;
			}
		}

		// 右から左へのレイアウトでは前/次を入れ替える
		if (1 == getResources().getConfiguration().getLayoutDirection()) {
			if (mPreviewImageListener != null) {
				mPreviewImageListener.notifyPrevNextAvailability(canFlingNextPage, canFlingPrevPage);
			}
			mCanFlingPrevPage = canFlingNextPage;
			mCanFlingNextPage = canFlingPrevPage;

			// Losing an edge also clears the flag captured at touch-down. A gesture that started
			// at an edge and scrolled away therefore cannot flip on release.
			if (canFlingNextPage == false) {
				mCanStartFlingPrevPage = false;
			}
			if (canFlingPrevPage == false) {
				mCanStartFlingNextPage = false;
			}
		} else {
			if (mPreviewImageListener != null) {
				mPreviewImageListener.notifyPrevNextAvailability(canFlingPrevPage, canFlingNextPage);
			}
			mCanFlingPrevPage = canFlingPrevPage;
			mCanFlingNextPage = canFlingNextPage;

			if (canFlingPrevPage == false) {
				mCanStartFlingPrevPage = false;
			}
			if (canFlingNextPage == false) {
				mCanStartFlingNextPage = false;
			}
		}
	}

	/**
	 * ズームインの拡大率を算出してセットする.<br>
	 * 拡大率は最大を超えない範囲の値.
	 */
	public void zoomIn(){
		// Zooms around the area centre (397, 260). For example, with a min of 0.478 and a max of
		// 1.0, the steps are 0.598, 0.747 and 0.934, then 1.167, which is clamped to 1.0. A result
		// within 1 % below the max is snapped onto it.
		float nextScale = mScale * SCALEFACTOR_ZOOMIN;
		float newScale = Math.min(nextScale, mMaxScale);

		if ((mMaxScale / nextScale) < 1.01 && mMaxScale / nextScale > 1.0f ) {
			newScale = mMaxScale;
		}
		// 極端なズームに対するゼロ除算防止
		if (Float.isNaN(newScale) || Float.isInfinite(newScale)) {
			newScale = mScale;
		}
		actScaleChange(SHOW_AREA_CENTER_X, SHOW_AREA_CENTER_Y, newScale);
	}

	/**
	 * ズームアウトの拡大率を算出してセットする.<br>
	 * 拡大率は最小を下回らない範囲の値.
	 */
	public void zoomOut(){
		// Mirrors zoomIn: the result is clamped to the min scale and snapped onto it when within 1
		// % above it.
		float nextScale = mScale * SCALEFACTOR_ZOOMOUT;
		float newScale = Math.max(nextScale, mMinScale);

		if ((nextScale / mMinScale) < 1.01 && nextScale / mMinScale > 1.0f ) {
			newScale = mMinScale;
		}

		// 極端なズームに対するゼロ除算防止
		if (Float.isNaN(newScale) || Float.isInfinite(newScale)) {
			newScale = mScale;
		}
		actScaleChange(SHOW_AREA_CENTER_X, SHOW_AREA_CENTER_Y, newScale);
	}

	/**
	 * 拡大率の変更を行う.<br>
	 *
	 * @param pointScaleCenterX ピンチの場合中心点になる、ダブルタップの場合に選択した座標
	 * @param pointScaleCenterY 同y
	 * @param newScale 新しい拡大率
	 */
	private void actScaleChange(float pointScaleCenterX, float pointScaleCenterY, float newScale) {
		// The pivot's image point stays under the pivot: new offset = pivot - (pivot - offset) *
		// new / old. For example, pivot 397, offset 97 and scale 0.5 to 1.0 give 397 - 600 = -203.
		// Availability is reported from newScale before mScale is stored.
		if (1 == getContext().getResources().getConfiguration().getLayoutDirection()) {
			pointScaleCenterX += 230.0f;
		}
		// 中心点から画像位置までの距離
		float distanceX = (pointScaleCenterX - mCurrentOffsetX);
		float distanceY = (pointScaleCenterY - mCurrentOffsetY);
		//Zoomによる画像位置補正
		mCurrentOffsetX = pointScaleCenterX - distanceX * newScale / mScale;
		mCurrentOffsetY = pointScaleCenterY - distanceY * newScale / mScale;

		if (mPreviewImageListener != null) {
			//Min/Maxからズームイン・アウト可能判定
			mPreviewImageListener.notifyZoomInOutAvailability((Float.compare(newScale, mMaxScale) < 0), (Float.compare(newScale, mMinScale) > 0));
		}
		mScale = newScale;
	}

	/**
	 * 画像がある領域かどうか確認する.
	 *
	 */
	private boolean actIsPointerOnImage(float pointerX, float pointerY) {

		// Hit test against the image rectangle as currently drawn, at the current offset and
		// scale.
		float width = mOriginalBitmapWidth * mScale;
		float height = mOriginalBitmapHeight * mScale;

		return pointerX >= mCurrentOffsetX && pointerX <= mCurrentOffsetX + width
						&& pointerY >= mCurrentOffsetY
						&& pointerY <= mCurrentOffsetY + height;
	}

	/**
	 * バックグラウンドスレッドにおけるビットマップ平均化処理.
	 */
	private void actCreatePixelAveragedBitmap(final float scale) {
		// Called every frame while no entry exists, so several jobs can queue for one scale. The
		// check at the start skips jobs whose scale is outdated or already built. If
		// OutOfMemoryError leaves no entry, the next frame requests the build again.
		mExecutor.submit(new Runnable() {

			@Override
			public void run() {
				if ((PreviewSurfaceView.this.mScale != scale) || (mPixelAveragedBitmapMap.containsKey(scale))) {
					// 拡大率が途中で変わっていた場合は処理を行わない
					return;
				}
				mPixelAveragedBitmapMap.clear();
				mBitmapChangeLock.readLock().lock();
				if (mOriginalBitmapCopy != null) {
					try {
						mPixelAveragedBitmapMap.put(Float.valueOf(scale), PreviewImageUtils.createScaledBitmap2(mOriginalBitmapCopy, scale));
					} catch (OutOfMemoryError oome) {
					}
				}
				mBitmapChangeLock.readLock().unlock();
			}
		});
	}

	/**
	 * ページ遷移用リスナ設定.
	 *
	 * プレビュー画像のフリックを検出し、ページの遷移を検知するためのリスナを設定する。
	 * また、以下の状態の変化を検出して通知する。
	 * ・前/次ページへ切り替わり可否
	 * ・ズームイン/ズームアウト 可否
	 *
	 */
	public interface PreviewImageListener {
		/**
		 * ページの前/次へのフリックを検出。
		 *
		 * @param isNextRequested trueの場合、次ページへのフリックを通知する。
		 */
		public void notifyFlingOccurredAsPageChange(boolean isNextRequested);
		/**
		 * ページ遷移可否通知.
		 *
		 * @param previousAvailable trueの場合、前ページへの遷移が可能
		 * @param nextAvailable trueの場合、次ページへの遷移が可能
		 */
		public void notifyPrevNextAvailability(boolean previousAvailable, boolean nextAvailable);
		/**
		 * ズームイン/ズームアウト可否通知.
		 *
		 * @param zoomInAvailable trueの場合、ズームインが可能
		 * @param zoomOutAvailable trueの場合、ズームアウトが可能
		 */
		public void notifyZoomInOutAvailability(boolean zoomInAvailable, boolean zoomOutAvailable);
	}

	/**
	 * ページ遷移リスナ設定.
	 *
	 * @param listener ページ遷移時に発生するイベントを受けるリスナオブジェクト
	 */
	public void setPreviewImageListener(PreviewImageListener listener) {
		// Page availability arrives from the draw-loop thread every frame. Other notifications
		// arrive on the thread handling touches or calling setImageBitmap and the zoom methods.
		// Passing null stops all notifications.
		this.mPreviewImageListener = listener;
	}
}
