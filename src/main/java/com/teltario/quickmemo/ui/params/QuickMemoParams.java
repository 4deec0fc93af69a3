package com.teltario.quickmemo.ui.params;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.teltario.quickmemo.memosmanager.IMemosManager;

/**
 * This class is used for data exchange with the UI.
 */
public class QuickMemoParams {
    // Memos Manager
    public IMemosManager mMemosManager = null;
    // Note Edit text and other ui control instances
    public View mMemoView = null;
    // QuickMemo application context
    public Context mContext = null;
    // From later intent
    public Intent mFromLaterIntent = null;
    // The mIfAppExist flag is used to record if the current app is exist.
    public boolean mIfAppExist = false;

    // The callback to the host
    public interface ICallback {
        public boolean isLimitMode();
    }

    /**
     * Null until the host sets it.
     */
    public ICallback mCallback = null;

    // The file name of the memo
    public String mFileName = null;

    // The current Activity
    public Activity mCurrentActivity = null;

    //exit memo Interface
    public interface IExit {
        public void exit();
    }
    /**
     * The edit text and the more menu get this so they can close the memo.
     */
    public IExit mExit = null;
}
