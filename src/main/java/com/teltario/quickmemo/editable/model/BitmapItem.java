/*
 * Wraps one bitmap with an id taken from BitmapPool's shared counter, plus the bitmap's width and
 * height, which are read once at construction; with a null bitmap both sizes stay 0.
 */
package com.teltario.quickmemo.editable.model;

import android.graphics.Bitmap;

final class BitmapItem {
    private final BitmapPool owner;
    final private int mId;
    private int mWidth = 0;
    private int mHeight = 0;

    private Bitmap mBitmap;

    public BitmapItem(BitmapPool pool, Bitmap bitmap) {
        this.owner = pool;
        // Post-increment hands out the counter's current value, so ids rise in creation order.
        mId = BitmapPool.nextId++;
        mBitmap = bitmap;
        if (mBitmap != null) {
            mWidth = mBitmap.getWidth();
            mHeight = mBitmap.getHeight();
        }
    }

    public final Bitmap getBitmap() {
        return mBitmap;
    }

    public final int getHeight() {
        return mHeight;
    }

    public final int getId() {
        return mId;
    }

    public final int getWidth() {
        return mWidth;
    }
}
