/*
 * Plays a full-screen overlay that shrinks a transparent circular hole over the screen and then
 * reopens it. It then fires the completion callback and, when a task saver has been set, the
 * broadcast. initView builds a RelativeLayout holding a black square with a see-through disk, plus
 * four 1-pixel black bars whose margins depend on sScaleRadius. setAnimationEffects builds
 * matching scale animations from that same value. A posted runnable starts all five animations
 * together. Only the circle's animation reports to this listener, so its end drives the callback,
 * the background broadcast and a close posted back through mHandler.
 */
package com.teltario.laterhandle;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

class ScaleHoleScreenshotAnimation extends WindowAnimationBase
		implements
			Animation.AnimationListener {
	/**
	 * Milliseconds per pass; with one reversed repeat, every animation runs forward and then back,
	 * about 1000 ms in all.
	 */
	private static final int DURATION = 500;
	/**
	 * Shared by all instances; initView overwrites this starting value with the rounded screen
	 * diagonal, and both the bar margins and the scale factors read it.
	 */
	private static int sScaleRadius = 2000;
	/**
	 * Radius in pixels of the hole drawn into the 400 by 400 circle bitmap.
	 */
	private static int REALCIRCLERADIUS = 200;

	private ImageView mCircleView;
	private ImageView mTopview;
	private ImageView mBottomview;
	private ImageView mLeftview;
	private ImageView mRightview;
	private Bitmap mCircle;
	private RelativeLayout mScaleHoleScreenshotLayout;
	private Animation mScaleInAnimation;
	private Animation mTopDownAnimation;
	private Animation mBottomUpAnimation;
	private Animation mLeftRightAnimation;
	private Animation mRightLeftAnimation;
	/**
	 * Bound to the Looper of the thread that constructs this object, so close() posted through it
	 * runs there rather than on the broadcast thread.
	 */
	private Handler mHandler = new Handler();

	ScaleHoleScreenshotAnimation(Context context, View srcView, DoItLaterHelper.DoItLaterCallback doItLaterCallback) {
		super(context, srcView, doItLaterCallback);
	}

	@Override
	protected void addViewToWindow() {
		// A translucent overlay covering the whole screen, so the transparent disk lets the
		// content beneath show through the black frame.
		WindowManager.LayoutParams mWindowLayoutParams = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 0, WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
						| WindowManager.LayoutParams.FLAG_FULLSCREEN
						| WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				PixelFormat.TRANSLUCENT);
		mWindowLayoutParams.setTitle("ScreenshotAnimation");
		mWindowManager.addView(mScreenshotLayout, mWindowLayoutParams);
	}

	private void animationStart() {
		// Posting runs the work on the layout's UI thread once it is queued there; buildLayer
		// throws if the view is not attached to a window.
		mScreenshotLayout.post(new Runnable() {
			@Override
			public void run() {
				mCircleView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
				mCircleView.buildLayer();
				mCircleView.startAnimation(mScaleInAnimation);
				mTopview.buildLayer();
				mTopview.startAnimation(mTopDownAnimation);
				mBottomview.buildLayer();
				mBottomview.startAnimation(mBottomUpAnimation);
				mLeftview.buildLayer();
				mLeftview.startAnimation(mLeftRightAnimation);
				mRightview.buildLayer();
				mRightview.startAnimation(mRightLeftAnimation);
			}
		});
	}

	private void setCircleImageView(final int width, final int height) {
		mCircleView = new ImageView(mContext);
		RelativeLayout.LayoutParams labelLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		labelLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		// The left margin centres the square horizontally, (1080 - 400) / 2 = 340 on a 1080-wide
		// screen, while CENTER_VERTICAL handles the other axis.
		labelLayoutParams.setMargins((width - 2 * REALCIRCLERADIUS) / 2, 0, 0, 0);
		mCircle = Bitmap.createBitmap(REALCIRCLERADIUS * 2, REALCIRCLERADIUS * 2, Bitmap.Config.ARGB_8888);
		Paint paintHole = new Paint();
		paintHole.setAntiAlias(true);
		paintHole.setColor(android.graphics.Color.RED);
		paintHole.setStyle(Paint.Style.FILL);
		paintHole.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));

		Paint paintBlack = new Paint();
		paintBlack.setColor(android.graphics.Color.BLACK);
		paintBlack.setStyle(Paint.Style.FILL);
		paintBlack.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));

		// XOR over the empty bitmap paints the square opaque black, then the XOR circle clears
		// every pixel where both are opaque, leaving a transparent disk inside black corners.
		Canvas canvas = new Canvas(mCircle);
		canvas.drawRect(0, 0, REALCIRCLERADIUS * 2, REALCIRCLERADIUS * 2, paintBlack);
		canvas.drawCircle(REALCIRCLERADIUS, REALCIRCLERADIUS, REALCIRCLERADIUS, paintHole);
		mCircleView.setImageBitmap(mCircle);
		mScaleHoleScreenshotLayout.addView(mCircleView, labelLayoutParams);
	}

	private void setTopView(final int width, final int height) {
		mTopview = new ImageView(mContext);
		RelativeLayout.LayoutParams labelLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				1);
		// The negative margin puts the 1-pixel bar above the screen: with height 1920 and
		// sScaleRadius 2400 it starts at 960 - 2400 = -1440, so scaled 2400.5 times downward its
		// lower edge reaches the vertical centre.
		labelLayoutParams.setMargins(0, height / 2 - sScaleRadius, 0, 0);
		labelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mTopview.setBackgroundColor(Color.BLACK);
		mScaleHoleScreenshotLayout.addView(mTopview, labelLayoutParams);
	}

	private void setBottomView(final int width, final int height) {
		mBottomview = new ImageView(mContext);
		RelativeLayout.LayoutParams labelLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				1);
		// Mirror of the top bar, offset below the screen by the same amount so that its upward
		// growth ends at the centre.
		labelLayoutParams.setMargins(0, 0, 0, height / 2 - sScaleRadius);
		labelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mBottomview.setBackgroundColor(Color.BLACK);
		mScaleHoleScreenshotLayout.addView(mBottomview, labelLayoutParams);
	}

	private void setLeftView(final int width, final int height) {
		mLeftview = new ImageView(mContext);
		RelativeLayout.LayoutParams labelLayoutParams = new RelativeLayout.LayoutParams(1,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// On a 1080-wide screen the bar starts at 540 - 2400 = -1860, so scaled 2400 times to the
		// right it ends at the horizontal centre.
		labelLayoutParams.setMargins(width / 2 - sScaleRadius, 0, 0, 0);
		labelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		mLeftview.setBackgroundColor(Color.BLACK);
		mScaleHoleScreenshotLayout.addView(mLeftview, labelLayoutParams);
	}

	private void setRightView(final int width, final int height) {
		mRightview = new ImageView(mContext);
		RelativeLayout.LayoutParams labelLayoutParams = new RelativeLayout.LayoutParams(1,
				ViewGroup.LayoutParams.MATCH_PARENT);
		labelLayoutParams.setMargins(0, 0, width / 2 - sScaleRadius, 0);
		labelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mRightview.setBackgroundColor(Color.BLACK);
		mScaleHoleScreenshotLayout.addView(mRightview, labelLayoutParams);
	}

	@Override
	protected void initView() {
		mScaleHoleScreenshotLayout = new RelativeLayout(mContext);
		mScreenshotLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mScreenshotLayout.addView(mScaleHoleScreenshotLayout);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(displaymetrics);
		int width = displaymetrics.widthPixels;
		int height = displaymetrics.heightPixels;
		// Diagonal plus 10 pixels; the hole's radius at full scale equals this value, well beyond
		// half the diagonal, so the opening frame shows the whole screen.
		sScaleRadius = (int) Math.sqrt(height * height + width * width) + 10;
		// round the radius up to a multiple of the circle radius
		if ((sScaleRadius % REALCIRCLERADIUS) != 0) {
			// A multiple keeps sScaleRadius / REALCIRCLERADIUS an exact integer, so the scaled
			// square's edges meet the bar edges: 1080 by 1920 gives 2212, which rounds up to 2400,
			// a factor of 12.
			sScaleRadius = ((sScaleRadius / REALCIRCLERADIUS) + 1) * REALCIRCLERADIUS;
		}

		setCircleImageView(width, height);
		setTopView(width, height);
		setBottomView(width, height);
		setLeftView(width, height);
		setRightView(width, height);
		
		// Both layers consume every touch delivered to them while the overlay is shown.
		mScreenshotLayout.setFocusable(true);
		mScreenshotLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		mScaleHoleScreenshotLayout.setFocusable(true);
		mScaleHoleScreenshotLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		mScaleHoleScreenshotLayout.requestFocus();
	}

	@Override
	protected void setAnimationEffects() {
		Display display = mWindowManager.getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		// Reads sScaleRadius, so it matches the bars only after initView has set it; in the
		// example the 400-pixel square starts at 12 times, 4800 pixels wide, and shrinks to
		// nothing about its centre.
		mScaleInAnimation = new ScaleAnimation(sScaleRadius / REALCIRCLERADIUS, 0f,
				sScaleRadius / REALCIRCLERADIUS, 0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mScaleInAnimation.setDuration(DURATION);
		mScaleInAnimation.setAnimationListener(this);
		// One reversed repeat plays the shrink and then the reopening; onAnimationEnd fires only
		// after both, and fill-after holds the final full-size frame.
		mScaleInAnimation.setRepeatCount(1);
		mScaleInAnimation.setRepeatMode(Animation.REVERSE);
		mScaleInAnimation.setFillAfter(true);

		// The pivot is at the bar's top, so it grows downward; its lower edge tracks the shrinking
		// square's top edge, -1440 + 2400t in the example, so no gap opens outside the square.
		mTopDownAnimation = new ScaleAnimation(1.0f, 1.0f, 1.0f, (float) (sScaleRadius + .5),
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, .0f);
		mTopDownAnimation.setDuration(DURATION);
		mTopDownAnimation.setRepeatCount(1);
		mTopDownAnimation.setRepeatMode(Animation.REVERSE);

		mBottomUpAnimation = new ScaleAnimation(1.0f, 1.0f, 1.0f, (float) (sScaleRadius + .5),
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1.0f);
		mBottomUpAnimation.setDuration(DURATION);
		mBottomUpAnimation.setRepeatCount(1);
		mBottomUpAnimation.setRepeatMode(Animation.REVERSE);

		mLeftRightAnimation = new ScaleAnimation(1.0f, sScaleRadius, 1.0f, 1.0f,
				Animation.RELATIVE_TO_SELF, .0f, Animation.RELATIVE_TO_SELF, .0f);
		mLeftRightAnimation.setDuration(DURATION);
		mLeftRightAnimation.setRepeatCount(1);
		mLeftRightAnimation.setRepeatMode(Animation.REVERSE);

		// The pivot is at the right edge, so this bar grows leftward from its offscreen start
		// toward the centre.
		mRightLeftAnimation = new ScaleAnimation(1.0f, sScaleRadius, 1.0f, 1.0f,
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, .0f);
		mRightLeftAnimation.setDuration(DURATION);
		mRightLeftAnimation.setRepeatCount(1);
		mRightLeftAnimation.setRepeatMode(Animation.REVERSE);
	}

	@Override
	public boolean sendToLater(Bundle conditionBundle, Intent callbackIntent) {
		// Stored for onAnimationEnd, which broadcasts only when it is set; the true return does
		// not depend on the animation or on the save.
		mTaskSaver = new LaterTaskSaver(mContext, conditionBundle, mDoItLaterCallback, callbackIntent);
		playAnimation();
		return true;
	}

	@Override
	public boolean playAnimation() {
		// The base-class result is kept in mBitmap before the posted animations start.
		mBitmap = takeScreenshot();
		animationStart();
		return true;
	}
	
	@Override
	public void close() {
		super.close();
		// The circle bitmap is released after the base close, and the view drops its reference to
		// it.
		if (mCircle != null) {
			mCircle.recycle();
			mCircle = null;
		}
		mCircleView.setImageBitmap(null);
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		// The callback runs on the animation's thread before the broadcast; sendBroadcast then
		// runs on a new thread, and close() is posted back through mHandler so view teardown
		// leaves that worker thread.
		if (mDoItLaterCallback != null) {
			mDoItLaterCallback.onServiceCompleted();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (mTaskSaver != null) {
					sendBroadcast();
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						close();
					}

				});
			}
		}).start();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

}
