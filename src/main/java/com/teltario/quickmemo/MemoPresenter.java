/*
 * Lifecycle and parameter hooks that an activity drives on its presenter.
 */
package com.teltario.quickmemo;

public interface MemoPresenter<T> {
    void onPause();
    
    void onResume();
    
    void onDestroy();
    
    void setParams(T params);
    
    void setActive(boolean active);
}
