package com.teltario.quickmemo.utils;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import java.lang.ref.WeakReference;

public class ApolloUtils {
    /**
     * Executes an {@link AsyncTask} on a thread pool. This will handle running a single task or a
     * series of tasks properly based on the Honeycomb version.
     *
     * @param forceSerial If true, honeycomb and newer devices will execute the task in serial. All
     *            other will execute serially.
     * @param task The task to execute.
     * @param params The parameters to pass in to {@link AsyncTask#execute(Object...)}.
     */
    @SuppressLint("NewApi")
    public static <T> void execute(boolean forceSerial, AsyncTask<T, ?, ?> task, T... params) {
    	
    	// The task parameter still holds a strong reference for the whole call, so get() returns
    	// the task here.
    	WeakReference<AsyncTask<T, ?, ?>> taskReference =
                new WeakReference<AsyncTask<T, ?, ?>>(task);
    	
        // Thrown outside the try below, so callers see this exception instead of a printed stack
        // trace.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.DONUT) {
            throw new UnsupportedOperationException(
                    "This class can only be used on API 4 and newer.");
        }

        try{
        	// From Honeycomb on, execute() runs tasks one at a time; the thread pool runs them in
        	// parallel unless forceSerial is set.
        	if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) && !forceSerial) {
	            taskReference.get().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	        } else {
	        	taskReference.get().execute(params);
	        }
        }catch(Exception e){
        	// Failures such as executing a task a second time are printed and swallowed.
        	e.printStackTrace();
        }
    }
}
