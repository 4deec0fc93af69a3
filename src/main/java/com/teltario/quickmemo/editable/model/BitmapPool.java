/*
 * Process-wide pool, reached through getInstance, that creates ARGB_8888 bitmaps for BitmapSource
 * owners and records each loan in lent. clear() asks every recorded source to give its bitmap
 * back, recycles that bitmap and then forgets all sources.
 */
package com.teltario.quickmemo.editable.model;

import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * Hands out the bitmaps that drawables cache their rendering in, and takes them all back on
 * clear().
 */
public final class BitmapPool {
    static int nextId = 0;
    private static BitmapPool sInstance;

    /**
     * One entry per source; a second obtainBitmap for the same source replaces that source's
     * entry.
     */
    private final HashMap<BitmapSource, BitmapItem> lent = new HashMap<BitmapSource, BitmapItem>();

    public static synchronized BitmapPool getInstance() {
        // Created lazily under the class lock, so two threads never build two pools.
        if (sInstance == null) {
            sInstance = new BitmapPool();
        }
        return sInstance;
    }

    public synchronized Bitmap obtainBitmap(BitmapSource source, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        lent.put(source, new BitmapItem(this, bitmap));
        return bitmap;
    }

    /**
     * Takes each bitmap back from its source before recycling it, so no drawable keeps a recycled
     * bitmap; each draws into a new one next time.
     */
    public synchronized void clear() {
        for (BitmapSource source : lent.keySet()) {
            Bitmap bitmap = source.takeBitmap();
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        lent.clear();
    }
}
