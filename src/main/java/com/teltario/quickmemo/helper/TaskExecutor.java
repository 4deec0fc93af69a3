/*
 * Starts an AsyncTask with the given parameters. Any exception that execute throws, such as
 * running a task a second time, is printed rather than passed to the caller.
 */
package com.teltario.quickmemo.helper;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import java.lang.ref.WeakReference;

public final class TaskExecutor {
    @SuppressLint("NewApi")
    public static <T> void executeSafely(boolean forceSerial, AsyncTask<T, ?, ?> task, T... params)
    {
    	WeakReference taskReference = new WeakReference(task);
        // This check is outside the try, so on API levels below DONUT the exception does reach the
        // caller.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.DONUT)
            throw new UnsupportedOperationException("This class can only be used on API 4 and newer.");
        try {
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        		((AsyncTask)taskReference.get()).execute(params);
			} else {
		  		((AsyncTask)taskReference.get()).execute(params);
		  	}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
}
