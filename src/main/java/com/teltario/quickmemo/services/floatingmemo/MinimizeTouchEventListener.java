/*
 * Handles touches on the minimized memo view and tells a tap from a drag. It saves the down
 * position, and a gesture counts as a tap while each axis stays under
 * QuickMemoConfig.TOUCH_TOLERANCE from that position. On up, the expand animation always plays,
 * and a tap calls the service's onMemoClick. Every event is consumed and also passed to the target
 * view, after the saved down event is replayed to it first.
 */
package com.teltario.quickmemo.services.floatingmemo;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.teltario.quickmemo.QuickMemoConfig;
import com.teltario.quickmemo.R;

public class MinimizeTouchEventListener implements View.OnTouchListener {

	private boolean mClick = true;
	private View mTargetView;
	private Animation mAnimation = null;
	private double mDownX;
	private double mDownY;
	private MotionEvent mDownEvent;
	private FloatingMemoService mService;

	public static final String TAG = "Minimize";

	public MinimizeTouchEventListener(View targetView, FloatingMemoService service) {
		mTargetView = targetView;
		mService = service;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if (mTargetView != null) {
			Log.i(TAG, "Minimize_mLayoutParams.x:" + event.getRawX());
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = event.getRawX();
				mDownY = event.getRawY();
				mDownEvent = MotionEvent.obtain(event);
				mClick = true;
				break;
			case MotionEvent.ACTION_MOVE:
				// Recomputed on every move, so drifting back inside the tolerance makes the
				// gesture a tap again.
				mClick = Math.abs(event.getRawX() - mDownX) < QuickMemoConfig.TOUCH_TOLERANCE && Math.abs(event.getRawY() - mDownY) < QuickMemoConfig.TOUCH_TOLERANCE;
				break;
			case MotionEvent.ACTION_CANCEL:
				mClick = true;
				break;
			case MotionEvent.ACTION_UP:
				mAnimation = AnimationUtils.loadAnimation(mService, R.anim.memo_expand_animation);
				mTargetView.startAnimation(mAnimation);
				if (mClick) {
					mService.onMemoClick();
				}
				mClick = false;
				break;
			}
			if (mTargetView.getParent() != null) {
				if (mDownEvent != null) {
					mTargetView.onTouchEvent(mDownEvent);
					mDownEvent = null;
				}
				mTargetView.onTouchEvent(event);
			}
		}
		return true;
	}
}
