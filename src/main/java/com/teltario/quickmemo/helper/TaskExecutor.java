package com.teltario.quickmemo.helper;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import java.lang.ref.WeakReference;

public final class TaskExecutor {
    @SuppressLint("NewApi")
    public static <T> void executeSafely(boolean z, AsyncTask<T, ?, ?> asynctask, T... at)
    {
    	WeakReference weakreference = new WeakReference(asynctask);
        // Below API 4 this throws UnsupportedOperationException before any task is started.
        if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.DONUT)
            throw new UnsupportedOperationException("This class can only be used on API 4 and newer.");
        try {
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        		((AsyncTask)weakreference.get()).execute(at);
			} else {
		  		((AsyncTask)weakreference.get()).execute(at);
		  	}
		} catch (Exception e) {
			// Any exception from execute is printed and swallowed, so the caller is never told the
			// task did not start.
			e.printStackTrace();
		}
    }
}
