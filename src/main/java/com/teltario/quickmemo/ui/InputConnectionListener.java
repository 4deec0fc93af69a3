/*
 * Told when an InputConnection is ready for use.
 */
package com.teltario.quickmemo.ui;

import android.view.inputmethod.InputConnection;

public interface InputConnectionListener {
     void onInputConnectionReady(InputConnection ic);
}
