/*
 * Repeats an action on a Handler at a fixed interval for as long as the action reports that it
 * should continue. begin checks isContinue once and then schedules a run, so the first doAction
 * happens one interval later, not at once. Each run checks isContinue again, acts, then posts
 * itself again.
 */
package com.teltario.quickmemo.inputpanel;

import android.os.Handler;

class DoActionUntil{

	private Handler mActionHandler;
	private IAction mAction;
	private final int mInterval ;
	
	public DoActionUntil(IAction actionIn,int interval)
	{
		// A negative interval falls back to 300 ms. Zero is kept, which reposts with no delay.
		if(interval < 0)
			interval = 300;
		mInterval = interval;
		
		mAction = actionIn;
		// A no-argument Handler binds to the looper of the constructing thread, so construct this
		// on a thread that has a looper.
		mActionHandler = new Handler();
	}

	public void begin()
	{
		if(mAction != null)
		{
			if(mAction.isContinue())
			{
				continueAction();
			}
		}
	}
	public IAction getAction()
	{
		return mAction;
	}
	private void continueAction()
	{
		mActionHandler.postDelayed(mActionWrapper,  mInterval);  
	}
	private Runnable mActionWrapper = new Runnable()
	{
		@Override
		public void run() {
			
			if(mAction != null)
			{
				if(mAction.isContinue())
				{
					mAction.doAction(System.currentTimeMillis(),mInterval); 
					continueAction();
				}
			}

		}
	};
	public interface IAction
	{
		public void doAction(long time,int interval);
		public boolean isContinue();
	}
}
