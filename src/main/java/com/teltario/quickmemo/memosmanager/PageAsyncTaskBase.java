/*
 * Base background task for page operations. Subclasses do their work in doInBackground and may
 * clear mIsSuccessful. Once the result is back, every registered listener receives the method
 * type, that flag and the result. The flag starts true, so a task that never clears it reports
 * success.
 */
package com.teltario.quickmemo.memosmanager;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

public class PageAsyncTaskBase extends AsyncTask<Object, Integer, Object> {
	/**
	 * Starts true. Subclasses fold their results into it, as the delete task does with &=, so one
	 * failure makes the whole task report false.
	 */
	protected boolean mIsSuccessful;
	
	protected IMemosManager mMemosManager;
	protected IMemosManager.AsyncMethodType mAsyncMethodType;
	/**
	 * Listeners must be added before the task runs; one added after onPostExecute has run is never
	 * called.
	 */
	protected List<PostExecuteListener> mPostExecuteListeners;
	
	public PageAsyncTaskBase(IMemosManager memosManager, IMemosManager.AsyncMethodType asyncMethodType)
	{
		super();
		mIsSuccessful = true;
		mMemosManager = memosManager;
		mAsyncMethodType = asyncMethodType;
		mPostExecuteListeners = new ArrayList<PostExecuteListener>();
	}
	
	public void addPostExecuteListener(PostExecuteListener listener)
	{
		if(listener == null || mPostExecuteListeners.contains(listener))
			return;	
		mPostExecuteListeners.add(listener);
	}
	
	public void removePostExecuteListener(PostExecuteListener listener)
	{
		if(listener == null || !mPostExecuteListeners.contains(listener))
			return;	
		mPostExecuteListeners.remove(listener);
	}
	
	protected void  firePostExecute(Object result)
	{
		for(PostExecuteListener listener : mPostExecuteListeners)
			listener.onPostExecute(mAsyncMethodType, mIsSuccessful, result);
	}
	
	@Override
    protected Object doInBackground(Object... params) {
		// The default does nothing and returns null, so listeners receive null with success true.
		return null;
    }
	
	@Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // AsyncTask runs onPostExecute on the main thread, so listeners are notified there after
        // doInBackground returns.
        firePostExecute(result);
        return;
    }
	
	public interface PostExecuteListener {
		public void onPostExecute(IMemosManager.AsyncMethodType asyncMethodType, boolean isSuccessful, Object result);
	}
}
