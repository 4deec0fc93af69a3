/*
 * Turns the system screen-on and screen-off broadcasts into calls on one ScreenChangedListener.
 * startWatch registers an inner receiver with the given context and stopWatch unregisters it.
 * Between the two calls, each matching broadcast goes to whatever listener is set at that moment,
 * and broadcasts that arrive while no listener is set are dropped.
 */
package com.teltario.quickmemo.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class LockScreenWatcher {
	
	public interface ScreenChangedListener {
		void onScreenOn();
		void onScreenOff();
	}
	
	private Context mContext;
	/**
	 * Created once in the constructor, so startWatch and stopWatch register and unregister the
	 * same instance.
	 */
	private ScreenBroadcastReceiver mScreenReceiver;
	private ScreenChangedListener mScreenChangedListener;
	
	public LockScreenWatcher(Context context) {
		mContext = context;
		
		
		mScreenReceiver = new ScreenBroadcastReceiver();
	}
	
	public void startWatch() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		mContext.registerReceiver(mScreenReceiver, filter);
	}
	
	public void stopWatch() {
		try {
			// Unregistering a receiver that is not registered throws IllegalArgumentException;
			// catching it lets stopWatch run before startWatch or twice.
			mContext.unregisterReceiver(mScreenReceiver);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Passing null stops forwarding without unregistering the receiver.
	 */
	public void setScreenStateListener(ScreenChangedListener listener) {
		mScreenChangedListener = listener;
	}
	
	/**
	 * Reads the listener at delivery time, so one set after startWatch still gets events.
	 */
	private class ScreenBroadcastReceiver extends BroadcastReceiver {

		/**
		 * Holds the action of the latest delivered broadcast; it is only read within onReceive.
		 */
		private String action = null;
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mScreenChangedListener != null) {
				action = intent.getAction();
				if ( Intent.ACTION_SCREEN_ON.equals(action) ) {
					mScreenChangedListener.onScreenOn();
				}
				else if ( Intent.ACTION_SCREEN_OFF.equals(action) ) {
					mScreenChangedListener.onScreenOff();
				}
			}
		}
	}
}
