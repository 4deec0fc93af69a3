/*
 * Base for an overlay window built from a screenshot of a source view. The constructor gets the
 * WindowManager and an empty FrameLayout, then runs the three subclass hooks in a fixed order.
 * close() removes that layout and recycles mBitmap if there is one.
 */
package com.teltario.laterhandle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * The screenshot window: an overlay layout that the subclass fills (initView), animates
 * (setAnimationEffects) and adds through the WindowManager (addViewToWindow), all while it is
 * built. close() takes the window away again.
 */
abstract class WindowAnimationBase implements IDoItLater {
	protected Context mContext;
	protected View mSrcView;
	protected DoItLaterHelper.DoItLaterCallback mDoItLaterCallback;
	protected WindowManager mWindowManager;
	protected FrameLayout mScreenshotLayout;
	protected Bitmap mBitmap;
	/**
	 * Set by sendToLater; null when only the animation is played.
	 */
	protected LaterTaskSaver mTaskSaver;

	WindowAnimationBase(Context context, View srcView, DoItLaterHelper.DoItLaterCallback doItLaterCallback) {
		mContext = context;
		mSrcView = srcView;
		mDoItLaterCallback = doItLaterCallback;
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		mScreenshotLayout = new FrameLayout(context);
		// These hooks run inside this constructor, before any subclass field initializers or
		// constructor body, so they may rely only on the fields set above.
		initView();
		setAnimationEffects();
		addViewToWindow();
	}

	protected abstract void initView();

	protected abstract void setAnimationEffects();

	protected abstract void addViewToWindow();

	/**
	 * Draws the source view into a bitmap of its own size.
	 */
	protected Bitmap takeScreenshot() {
		// The view must already have a non-zero width and height; otherwise createBitmap throws
		// IllegalArgumentException.
		Bitmap bitmap = Bitmap.createBitmap(mSrcView.getWidth(), mSrcView.getHeight(), Bitmap.Config.ARGB_8888);
		mSrcView.draw(new Canvas(bitmap));
		return bitmap;
	}

	protected void sendBroadcast() {
		// Needs mTaskSaver to be non-null; the boolean result of the saver's sendBroadcast is
		// dropped here.
		mTaskSaver.sendBroadcast();
	}

	public void close() {
		mWindowManager.removeView(mScreenshotLayout);
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}
}
