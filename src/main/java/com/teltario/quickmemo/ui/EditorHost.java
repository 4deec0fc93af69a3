/*
 * Source of the editor callbacks, the paint and the font scale.
 */
package com.teltario.quickmemo.ui;

import android.graphics.Paint;

public interface EditorHost {
    EditorCallbacks getCallbacks();

    Paint getPaint();

    int getFontScale();
}
