/*
 * Merges a list of strokes into one Path and renders it into a bitmap borrowed from BitmapPool,
 * reusing that bitmap on later draws. The first draw, and the first draw after takeBitmap, obtains
 * a bitmap sized to the bounds and paints the path into it. takeBitmap hands that bitmap to its
 * caller and clears the cache. The intrinsic size simply mirrors whatever bounds were set.
 */
package com.teltario.quickmemo.editable.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

import java.util.List;

public final class PathBitmapDrawable extends BitmapDrawable implements BitmapSource {

    /**
     * An empty array used only as a monitor; because it is static, every instance shares this one
     * lock.
     */
    private static int []lock = new int[0];

    private Paint mPaint = new Paint();
    private Path mPath = new Path();

    private Bitmap cachedBitmap = null;


    public PathBitmapDrawable() {
    }

    public PathBitmapDrawable(List<StrokePath> strokes, Paint pen) {
        for (StrokePath stroke : strokes) {
            mPath.addPath(stroke.getPath());
        }
        mPaint = pen;
    }


    @Override
    public final Bitmap takeBitmap() {
        synchronized (lock) {
            Bitmap result = cachedBitmap;
            cachedBitmap = null;
            return result;
        }
    }

    @Override
    public final void draw(Canvas canvas) {
        if (cachedBitmap == null) {
            Rect bounds = getBounds();
            BitmapPool pool = BitmapPool.getInstance();
            if (!bounds.isEmpty()) {
                cachedBitmap = pool.obtainBitmap(this, bounds.width(), bounds.height());
                if (cachedBitmap != null) {
                    Canvas c = new Canvas(cachedBitmap);
                    c.drawPath(mPath, mPaint);
                }
            } else {
                // For empty bounds a 10x10 bitmap is obtained, but nothing is painted into it.
                cachedBitmap = pool.obtainBitmap(this, 10, 10);
            }
        }
        synchronized (lock) {
            if (cachedBitmap != null) {
                canvas.drawBitmap(cachedBitmap, 0, 0, getPaint());
            } else {
                canvas.drawPath(mPath, mPaint);
            }
        }
    }

    @Override
    public final int getIntrinsicHeight() {
        return getBounds().height();
    }

    @Override
    public final int getIntrinsicWidth() {
        return getBounds().width();
    }
}
