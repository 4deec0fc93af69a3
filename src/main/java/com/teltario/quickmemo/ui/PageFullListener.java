/*
 * Notified when the editor page can take no more text.
 */
package com.teltario.quickmemo.ui;

public interface PageFullListener {
    void onPageFull();
}
