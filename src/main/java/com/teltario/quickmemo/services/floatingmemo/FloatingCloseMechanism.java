/*
 * Shows a drag-to-delete target while a floating view is being dragged. onTouch records the press
 * point. On the first move it adds two overlay windows, a bottom strip and a remove icon centred
 * near the bottom, and fades them in. On each move it tests whether the dragged view overlaps the
 * icon. On release or cancel it removes the overlays, fading them when both exist, and calls
 * deletePin if the overlap held. The overlap result is kept in mNeedDecorateView and mirrored into
 * QuickMemoConfig.IS_NEED_DECORATE; onDrawDecorate uses it to paint a red blurred outline. The
 * overlay window type depends on the "pin_option" preference.
 */
package com.teltario.quickmemo.services.floatingmemo;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.BlurMaskFilter.Blur;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.teltario.quickmemo.QuickMemoConfig;
import com.teltario.quickmemo.R;
import com.teltario.quickmemo.common.GeoVector2D;

import java.lang.ref.WeakReference;

public class FloatingCloseMechanism {

	private Context mContext = null;
	private IFloatingViewManagerCall mManagerCall;
	private WindowManager mWindowManager = null;
	private LayoutParams mLayoutParams = null;
	private IFloatingViewManagerState mFloatingViewManagerState = null;

	/**
	 * Held weakly; once the view is gone, onTouch removes the overlays and ignores further events.
	 */
	private WeakReference<View> mTargetViewRef;
	private Point mStartPoint = null;
	/**
	 * True while the dragged view overlaps the remove icon; read by onDrawDecorate and by the
	 * release branch of onTouch.
	 */
	private boolean mNeedDecorateView = false;
	/**
	 * Set once the finger has moved farther than the touch slop from mStartPoint; cleared on press
	 * and release.
	 */
	private boolean mIsOverRange = false;
	/**
	 * Makes moveToDeleteView act once per gesture; cleared on release or cancel.
	 */
	private boolean mIsDeleteViewShowed = false;
	
	private final int LONG_PRESSED_RANGE;
	/**
	 * Last raw move position, used as the centre of the hit square in icon mode.
	 */
	private int curX = 0;
	private int curY = 0;

	private long mFadeDuration = 200;
	private ValueAnimator mFadeOutAnimator = null;
	/**
	 * The outline bitmap is held weakly, so it may be reclaimed and then rebuilt on the next draw.
	 */
	private WeakReference<Bitmap> mDecorateRef = null;
	private Paint mDrawPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private View mDeleteView = null;
	private View mBackgroundView = null;
	private LayoutParams mBackgroundParams = null;

	public FloatingCloseMechanism(Context context, View targetView,
			IFloatingViewManagerCall managerCall) {
		mContext = context;
		mTargetViewRef = new WeakReference<View>(targetView);
		mManagerCall = managerCall;

		ViewConfiguration vc = ViewConfiguration.get(mContext);
		LONG_PRESSED_RANGE = vc.getScaledTouchSlop();
	}

	public void setFloatingViewVisibility(IFloatingViewManagerState viewState) {
		mFloatingViewManagerState = viewState;
	}

	public void onTouch(MotionEvent event) {
		View targetView = mTargetViewRef.get();
		if (targetView == null) {
			releaseResource();
			mNeedDecorateView = false;
			return;
		}
		
		// While IS_CLICK is set every event is ignored, so no overlays appear and nothing is
		// deleted.
		if(QuickMemoConfig.IS_CLICK) {
			return;
		}

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mStartPoint = new Point((int) event.getRawX(), (int) event.getRawY());
			mIsOverRange = false;
			break;

		case MotionEvent.ACTION_MOVE:
			curX = (int) event.getRawX();
			curY = (int) event.getRawY();
			// Runs before the slop check, so on the first move mIsOverRange is still false from
			// ACTION_DOWN and the overlays get built.
			moveToDeleteView();
			if (!mIsOverRange) {
				Point tempPoint = new Point((int) event.getRawX(),
						(int) event.getRawY());
				GeoVector2D vector2d = new GeoVector2D(tempPoint, mStartPoint);
				if (vector2d.getVectorLength() > LONG_PRESSED_RANGE) {
					// Once set it stays true for the rest of the gesture.
					mIsOverRange = true;
				}
			}
			isHitInDeleteRect(); // show delete icon highlight
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mStartPoint = null;
			// Hit-tested before releaseResource, because the immediate release path nulls
			// mDeleteView and the test would then always return false.
			boolean isDelete = isHitInDeleteRect();
			mIsOverRange = false;
			mNeedDecorateView = false;
			releaseResource();
			if (isDelete) {
				mManagerCall.deletePin();
			}
			mIsDeleteViewShowed = false;
			break;

		}
	}

	private void moveToDeleteView() {
		if (!mIsDeleteViewShowed
				&& (mFloatingViewManagerState == null || mFloatingViewManagerState
						.isFloatingViewVisibleState())) {
			// With no recorded press, or after the slop was passed, no overlays are added, yet the
			// flag below is still set, so this gesture never retries.
			if (mStartPoint != null && !mIsOverRange) {
				makeBackground();
				makeDeleteView();
				fadeInAnimation(0f, 1f, mFadeDuration,
						new AccelerateInterpolator());
				if (isHitInDeleteRect()) {
					mDeleteView.setSelected(true);
				}
			}
			mIsDeleteViewShowed = true;
		}
	}
	
	/**
	 * Clears the overlap flag, then recomputes it from the dragged view's rectangle and the icon
	 * window's rectangle. It also sets the icon's selected state to match.
	 */
	private boolean isHitInDeleteRect() {
		View targetView = mTargetViewRef.get();
		mNeedDecorateView = false;

		// Without the icon window or its params, the result stays false.
		if (targetView != null && mLayoutParams != null
				&& mDeleteView != null) {
			int location[] = new int[2];
			targetView.getLocationOnScreen(location);
			
			// In icon mode the hit area is a square of side MINIMIZE_BUTTON_WIDTH centred on the
			// finger. Example: width 100 and touch at (500, 900) give (450, 850)-(550, 950).
			location[0] = QuickMemoConfig.IS_CURRENT_ICON ? curX : location[0];
			location[1] = QuickMemoConfig.IS_CURRENT_ICON ? curY : location[1];

			Rect targetRect = new Rect(
					QuickMemoConfig.IS_CURRENT_ICON ? location[0] - QuickMemoConfig.MINIMIZE_BUTTON_WIDTH / 2 : location[0],
					QuickMemoConfig.IS_CURRENT_ICON ? location[1] - QuickMemoConfig.MINIMIZE_BUTTON_WIDTH / 2 : location[1],
					QuickMemoConfig.IS_CURRENT_ICON ? location[0] + QuickMemoConfig.MINIMIZE_BUTTON_WIDTH / 2 : location[0] + targetView.getMeasuredWidth(),
							QuickMemoConfig.IS_CURRENT_ICON ? location[1] + QuickMemoConfig.MINIMIZE_BUTTON_WIDTH / 2 : location[1] + targetView.getMeasuredHeight());

			// The icon rectangle comes from its window offsets plus its measured size.
			Rect deleteRect = new Rect(mLayoutParams.x, mLayoutParams.y,
					mLayoutParams.x + mDeleteView.getMeasuredWidth(),
					mLayoutParams.y + mDeleteView.getMeasuredHeight());

			// Rect.intersects needs a non-empty overlap, so rectangles that only touch at an edge
			// do not count.
			if (Rect.intersects(targetRect, deleteRect)) {
				mNeedDecorateView = true;
				QuickMemoConfig.IS_NEED_DECORATE = true;
			} else {
				mNeedDecorateView = false;
				QuickMemoConfig.IS_NEED_DECORATE = false;
			}
		}
		targetView.invalidate();

		if (mDeleteView != null) {
			mDeleteView.setSelected(mNeedDecorateView);
		}
		
		return mNeedDecorateView;
	}

	public void onDrawDecorate(Canvas canvas) {
		// The outline is drawn at the canvas origin only while the overlap holds.
		if (mNeedDecorateView) {
			// draw Decorate Bitmap
			Bitmap bitmap = null;
			if (mDecorateRef != null) {
				bitmap = mDecorateRef.get();
			}

			// Rebuilt when never made, when reclaimed, or after releasePartResource recycled it
			// and cleared the reference.
			if (bitmap == null) {
				bitmap = makeDecorateBitmap();
				mDecorateRef = new WeakReference<Bitmap>(bitmap);
			}

			if (bitmap != null) {
				canvas.drawBitmap(bitmap, 0, 0, mDrawPaint);
			}
		}
	}

	/**
	 * Builds the outline from a black rectangle the size of the view minus its padding on each
	 * side. The blur radius is the left padding. The blurred outer alpha is drawn at the origin.
	 * The plain inner alpha is drawn shifted by the same padding, both in red at alpha 200.
	 * Example: a 200x120 view with padding 10 gives a 180x100 source, and the inner shape starts
	 * at (10, 10).
	 */
	private Bitmap makeDecorateBitmap() {
		Bitmap result = null;

		View view = mTargetViewRef.get();
		if (view != null) {
			// Begin the work of shadow stuff
			Paint p = new Paint();
			
			// blur, view padding is the blur size
			{
				int pLeft = view.getPaddingLeft();
				p.setMaskFilter(new BlurMaskFilter(pLeft, Blur.OUTER));

				// Both sizes must stay above zero, so twice the padding must be less than the
				// view's width and height, or createBitmap throws.
				Bitmap src = Bitmap.createBitmap(view.getMeasuredWidth()
						- pLeft * 2, view.getMeasuredHeight() - pLeft * 2,
						Config.ARGB_8888);
				new Canvas(src).drawColor(Color.BLACK);

				// draw src bitmap with translate and blur
				Bitmap outer = src.extractAlpha(p, null);
				Bitmap inner = src.extractAlpha();

				result = Bitmap.createBitmap(outer.getWidth(),
						outer.getHeight(), Config.ARGB_8888);
				Paint paint = new Paint();
				paint.setColor(Color.RED);
				paint.setAlpha(200);

				Canvas canvas = new Canvas(result);
				canvas.drawColor(Color.TRANSPARENT);
				canvas.save();
				canvas.translate(pLeft, pLeft);
				canvas.drawBitmap(inner, 0, 0, paint);
				canvas.restore();

				canvas.drawBitmap(outer, 0, 0, paint);
			}
		}

		return result;
	}

	private class LongPressedCountDown extends CountDownTimer {

		public LongPressedCountDown(long millisInFuture,
				long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		public void onTick(long millisUntilFinished) {
		}

		public void onFinish() {
			// After the countdown ends, tries to show the overlays as a long press would.
			onLongPressedHanppened();
		}

		public static final int TIME_RANGE = 700;
	}

	private void onLongPressedHanppened() {
		// Uses the same conditions as moveToDeleteView, but adds no fade and does not set
		// mIsDeleteViewShowed.
		if ((mFloatingViewManagerState == null || mFloatingViewManagerState
				.isFloatingViewVisibleState()) && mStartPoint != null
				&& !mIsOverRange) {
			makeBackground();
			makeDeleteView();
			if (isHitInDeleteRect()) {
				mDeleteView.setSelected(true);
			}
		}
	}
	
	private void makeDeleteView() {
		if (mWindowManager == null) {
			mWindowManager = (WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE);
		}

		if (mDeleteView != null) {
			// Removes any current overlays and recycles the outline bitmap, so the icon is never
			// added twice.
			releasePartResource();
		}

		View deleteView = ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.remove_icon, null);
		mDeleteView = deleteView;
		// measure(0, 0) asks for the natural size, which the centring below and the hit test need.
		deleteView.measure(0, 0);

		// Params are built once; x and y are recomputed on every call.
		if (mLayoutParams == null) {
			mLayoutParams = new LayoutParams(getWinType());
			mLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
			mLayoutParams.format = PixelFormat.TRANSLUCENT;
			mLayoutParams.flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
					| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
					| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			mLayoutParams.width = LayoutParams.WRAP_CONTENT;
			mLayoutParams.height = LayoutParams.WRAP_CONTENT;
		}

		DisplayMetrics display = mContext.getResources().getDisplayMetrics();
		// Example: a 1080-pixel-wide screen and a 120-pixel icon give x = 480; y is the screen
		// height minus the remove_icon_bottom_gap dimension.
		mLayoutParams.x = (display.widthPixels - deleteView.getMeasuredWidth()) / 2;
		mLayoutParams.y = (int) display.heightPixels
				- (int) mContext.getResources().getDimension(
						R.dimen.remove_icon_bottom_gap);

		mWindowManager.addView(mDeleteView, mLayoutParams);
	}

	private int getWinType() {
		int winType = WindowManager.LayoutParams.TYPE_TOAST;
		// Option 0 uses a system overlay window; any other value uses a toast window.
		if(getPinOption() == 0) {
			winType = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
		}

		return winType;
	}
	
	public void makeBackground() {
		if (mWindowManager == null) {
			mWindowManager = (WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE);
		}

		// A fade left from the last release removes its own overlays now, before the new ones exist.
		if (mFadeOutAnimator != null) {
			// Cancelling makes the old animator's cancel listener remove its windows.
			mFadeOutAnimator.cancel();
		}
		if (mBackgroundView != null) {
			releasePartResource();
		}

		if (mBackgroundParams == null) {
			mBackgroundParams = new LayoutParams(getWinType());
			mBackgroundParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
			mBackgroundParams.format = PixelFormat.TRANSLUCENT;
			mBackgroundParams.flags =  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
								        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
			mBackgroundParams.width = LayoutParams.MATCH_PARENT;
			// The decoded bitmap is used only for its height, and only when the params are first
			// built.
			Bitmap background = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.black);
			mBackgroundParams.height = background.getHeight();
			mBackgroundParams.x = 0;
			mBackgroundParams.y = 0;
		}

		mBackgroundView = new View(mContext);
		mBackgroundView.setBackgroundResource(R.drawable.black);

		mWindowManager.addView(mBackgroundView, mBackgroundParams);
	}

	/**
	 * Serves both fades. Each frame sets the animated value as both view alpha and window alpha,
	 * and only on overlays still attached to a window.
	 */
	public ValueAnimator fadeInAnimation(float start, float end, long duration,
			TimeInterpolator value) {
		ValueAnimator animator = ValueAnimator.ofFloat(start, end);
		animator.setInterpolator(value);
		animator.setDuration(duration);
		animator.addUpdateListener(new AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				if (mBackgroundView != null
						&& mBackgroundView.getParent() != null) {
					float value = ((Float) animation.getAnimatedValue())
							.floatValue();
					mBackgroundView.setAlpha(value);
					mBackgroundParams.alpha = value;
					mWindowManager.updateViewLayout(mBackgroundView,
							mBackgroundParams);
					mBackgroundView.invalidate();
				}

				if (mDeleteView != null && mDeleteView.getParent() != null) {
					float value = ((Float) animation.getAnimatedValue())
							.floatValue();
					mDeleteView.setAlpha(value);
					mLayoutParams.alpha = value;
					mWindowManager.updateViewLayout(mDeleteView, mLayoutParams);
					mDeleteView.invalidate();
				}
			}
		});
		animator.start();

		return animator;
	}

	public void fadeOutAnimation() {
		ValueAnimator closeAnimator = fadeInAnimation(1f, 0f, mFadeDuration,
				new DecelerateInterpolator());
		closeAnimator.setStartDelay(100);
		// Kept so makeBackground can cancel a fade still running when a new gesture starts.
		mFadeOutAnimator = closeAnimator;
		closeAnimator.addListener(new AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (mBackgroundView != null) {
					mWindowManager.removeView(mBackgroundView);
				}
				if (mDeleteView != null) {
					mWindowManager.removeView(mDeleteView);
				}
				mBackgroundView = null;
				mDeleteView = null;
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				if (mBackgroundView != null) {
					mWindowManager.removeView(mBackgroundView);
				}
				if (mDeleteView != null) {
					mWindowManager.removeView(mDeleteView);
				}
				mBackgroundView = null;
				mDeleteView = null;
			}
		});
	}

	/**
	 * Removes both overlays at once with no fade. It recycles the outline bitmap and drops its
	 * reference so that onDrawDecorate cannot draw a recycled bitmap.
	 */
	public void releasePartResource() {
		// 删除deleteView和背影
		if (mDeleteView != null) {
			mWindowManager.removeView(mDeleteView);
		}
		mDeleteView = null;
		if (mBackgroundView != null) {
			mWindowManager.removeView(mBackgroundView);
		}
		mBackgroundView = null;

		// 释放Bitmap
		if (mDecorateRef != null) {
			Bitmap bitmap = mDecorateRef.get();
			if (bitmap != null) {
				bitmap.recycle();
			}
			mDecorateRef = null;
		}
	}

	public void releaseResource() {
		// The fade runs only when both overlays exist, and removes them when it ends; otherwise
		// they are removed at once.
		if (mDeleteView != null && mBackgroundView != null) {
			fadeOutAnimation();
		} else {
			// 删除deleteView和背影
			releasePartResource();
		}
		
		// The shared flags are reset at once, even while the fade is still running.
		QuickMemoConfig.IS_CURRENT_ICON = false;
		QuickMemoConfig.IS_NEED_DECORATE = false;
	}
	
	private int getPinOption() {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		// When no value is stored, the default is 1 on Lollipop and later, and 2 before it.
		return sharedPreferences.getInt("pin_option", VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 1 : 2);
	}
}
