package com.teltario.quickmemo.editable.model;

import android.graphics.Bitmap;

/**
 * Implemented by drawables that cache a bitmap, which the caller can take over.
 */
public interface BitmapSource {
    /**
     * take the bitmap from the source
     */
    public Bitmap takeBitmap();
}
