/*
 * Test screen whose button starts FloatingMemoService and shows a short toast on each click.
 * initWindow builds a floating memo view as a system alert window, centred across the screen, with
 * a FloatingViewManager that reports back through this activity. updateLayout then moves that
 * window by the drag offsets it is given. The other IFloatingViewManagerCall methods are left
 * empty.
 */
package com.teltario.quick.memo.test;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.teltario.quickmemo.R;
import com.teltario.quickmemo.services.floatingmemo.FloatingMemoService;
import com.teltario.quickmemo.services.floatingmemo.FloatingViewManager;
import com.teltario.quickmemo.services.floatingmemo.IFloatingViewManagerCall;
import com.teltario.quickmemo.utils.DensityUtils;

/**
 * Test activity that starts the floating memo service from a button; it also receives the floating
 * view callbacks, most of which do nothing.
 */
public class ServiceTestActivity extends Activity implements IFloatingViewManagerCall {

	/**
	 * Set together with mLayoutParams in initWindow; while it is null, updateLayout does nothing.
	 */
	private View mRootView;
	private WindowManager.LayoutParams mLayoutParams;
	private FloatingViewManager mFloatingViewManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_test);

		View button = findViewById(R.id.button);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				start();
				Toast.makeText(ServiceTestActivity.this, "点击", Toast.LENGTH_SHORT).show();
			}
		});

	}
	
	/**
	 * Each click calls startService again.
	 */
	private void start(){
		Intent intent = new Intent(this, FloatingMemoService.class);
		startService(intent);
	}

	private void initWindow() {
		WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		// A root view from an earlier call is removed first; if it is no longer attached,
		// removeView throws and the exception is ignored.
		if (mRootView != null) {
			try {
				windowManager.removeView(mRootView);
			} catch (Exception e) {
			}
		}
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, because its window layout params come from mLayoutParams below.
		mRootView = inflater.inflate(com.teltario.quickmemo.R.layout.floating_main, null);
		mFloatingViewManager = new FloatingViewManager(this, mRootView, null, this);
		Point size = DensityUtils.getScreenSize(this);

		int mFloatingViewWidth = getResources().getDimensionPixelSize(
				com.teltario.quickmemo.R.dimen.quickmemo_edit_width);
		int mFloatingViewHeight = getResources().getDimensionPixelSize(
				com.teltario.quickmemo.R.dimen.quickmemo_edit_height);
		// Not focusable, so key input stays with other windows. Not touch modal, so touches
		// outside it reach the windows behind. No layout limits, so it can be dragged partly off
		// screen. Watch outside touch, so it is still told of those outside touches.
		mLayoutParams = new WindowManager.LayoutParams(
				mFloatingViewWidth,
				mFloatingViewHeight,
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
						| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
						| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);
		mLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		// With LEFT|TOP gravity, x is the left edge. For a 1080 px screen and an 800 px view, x is
		// (1080 - 800) / 2 = 140, which centres the window.
		mLayoutParams.x = (size.x - mFloatingViewWidth) / 2;
		// The starting height comes straight from a dimension resource, not from the screen size.
		mLayoutParams.y = getResources().getDimensionPixelSize(com.teltario.quickmemo.R.dimen.floating_view_init_y);
		windowManager.addView(mRootView,
				mLayoutParams);
	}
	
	@Override
	public void show() {

	}

	@Override
	public void startMove(float moveX, float moveY) {

	}

	/**
	 * Moves the floating window by the given offsets, and only after a root view exists. Adding a
	 * float to an int field truncates the sum. For example, x=100 with moveX=2.7 gives 102, and
	 * moveX=-2.7 gives 97, so sub-pixel parts of each move are lost.
	 */
	@Override
	public void updateLayout(float moveX, float moveY) {
		if (mRootView != null) {
			WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			mLayoutParams.x += moveX;
			mLayoutParams.y += moveY;
			windowManager.updateViewLayout(mRootView, mLayoutParams);
		}
	}

	@Override
	public void endMove(float moveX, float moveY) {

	}

	@Override
	public void closeSelf() {

	}

	@Override
	public void deletePin() {

	}

	/**
	 * Returning true shows the inflated menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(com.teltario.quickmemo.R.menu.main, menu);
		return true;
	}

}
