/*
 * Gets the pixel size of the default display by having the context's window manager service fill a
 * new Point, which it then returns.
 */
package com.teltario.quickmemo.helper;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

public final class ScreenUtils {
    /**
     * Size in pixels of the default display, as WindowManager reports it.
     */
    public static Point getDisplaySize(Context context) {
        final Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
        return size;
    }
}
