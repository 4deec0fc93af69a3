/*
 * Posts a PressTimerTask to a Handler after a fixed delay, but only while the owning TimedAction
 * reports itself active. The Handler is tied to the looper of the thread that builds this object,
 * so the task runs on that thread.
 */
package com.teltario.quickmemo.inputpanel;

import android.os.Handler;

final class DelayedRefresher {
	TimedAction owner;
	private final int delayMillis;
	private Handler handler;

	public DelayedRefresher(TimedAction action, int delayMillis) {
		this.delayMillis = delayMillis;
		this.owner = action;
		this.handler = new Handler();
	}

	private Runnable refreshTask = new PressTimerTask(this);

	final void scheduleRefresh() {
		handler.postDelayed(refreshTask, delayMillis);
	}

	/**
	 * @return the owner
	 */
	public final TimedAction getOwner() {
		return owner;
	}

	/**
	 * A null or inactive owner schedules nothing.
	 */
	public final void begin() {
		if (owner != null && owner.isActive()) {
			scheduleRefresh();
		}
	}
	
}
