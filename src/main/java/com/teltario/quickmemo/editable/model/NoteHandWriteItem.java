/*
 * Span that draws handwriting as a picture in its text range. readFrom collects each stroke's
 * point array in pathInfos, and buildStrokes turns those arrays into StrokePath objects the first
 * time strokes are needed for bounds, scaling, drawing or writing. refreshBounds then renders the
 * strokes with mPaint into a new PathBitmapDrawable sized width by height, and every change of
 * size or colour calls it. writeTo stores the fields, plus one record per stroke, between ids
 * 0x03020000 and 0x0302FFFF.
 */
package com.teltario.quickmemo.editable.model;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.teltario.quickmemo.editable.io.DataChunk;
import com.teltario.quickmemo.editable.io.RecordReader;
import com.teltario.quickmemo.editable.io.RecordWriteCallback;
import com.teltario.quickmemo.editable.io.RecordWriter;

import java.io.IOException;
import java.util.LinkedList;

/**
 * Handwritten item drawn in place of its text range. Strokes are kept as paths, or as the raw point
 * arrays read from a file until they are needed.
 */
public class NoteHandWriteItem extends DrawableSpan implements TextRange, RecordWriteCallback {

    /**
     * The x,y point pairs of one stroke as stored in a file.
     */
    public static final class SerPathInfo {
        final short[] points;

        public SerPathInfo(short[] points) {
            this.points = points;
        }
    }

    /**
     * readFrom gives it a new list on each call; buildStrokes reads it.
     */
    LinkedList<SerPathInfo> pathInfos;
    /**
     * Null until buildStrokes runs; every method here that needs strokes builds them first.
     */
    LinkedList<StrokePath> strokes;
    Paint mPaint;
    int height;
    /**
     * Height as read from the file; setItemHeight changes height but leaves this value as read.
     */
    int baseHeight;
    int width;
    // Size of the writing area the strokes come from
    float minHeight = 1;
    float minWidth = 1;
    int mStart;
    int mEnd;

    public NoteHandWriteItem() {
        this(new PathBitmapDrawable(), 1);
    }

    public NoteHandWriteItem(Drawable drawable, int align) {
        super(drawable, align);
    }

    /**
     * Sum of the lengths of the path's contours.
     */
    public static float getPathLength(Path path) {
        // forceClosed is false, so an open stroke is measured as drawn, with no closing segment
        // added.
        PathMeasure measure = new PathMeasure(path, false);
        float length = 0;
        // The do-while counts the first contour before nextContour moves on, and an empty path
        // adds 0. For two contours 10 and 15 long, the sum is 25.
        do {
            length += measure.getLength();
        } while (measure.nextContour());
        return length;
    }

    /**
     * Builds the stroke paths from the point arrays read from a file.
     */
    final void buildStrokes() {
        strokes = new LinkedList<StrokePath>();
        if (pathInfos != null) {
            for (SerPathInfo info : pathInfos) {
                strokes.add(new StrokePath(info.points));
            }
        }
    }

    final RectF getStrokeBounds() {
        if (strokes == null) buildStrokes();
        RectF bounds = null;
        RectF r = new RectF();
        for (StrokePath stroke : strokes) {
            stroke.getPath().computeBounds(r, true);
            if (bounds == null) {
                bounds = new RectF(r);
            } else {
                bounds.union(r);
            }
        }
        // With no strokes the result is an empty rectangle at 0,0, never null.
        return bounds == null ? new RectF() : bounds;
    }

    final void transform(Matrix matrix) {
        if (strokes == null) buildStrokes();
        // Only the strokes move; width and height stay as they were, and the drawable is not
        // rebuilt here.
        for (StrokePath stroke : strokes) {
            stroke.transform(matrix);
        }
    }

    /**
     * Renders the strokes anew into the drawable, sized width by height.
     */
    final void refreshBounds() {
        if (strokes == null) buildStrokes();
        // Each call makes a new drawable, so the old one is dropped rather than updated.
        mDrawable = new PathBitmapDrawable(strokes, mPaint);
        mDrawable.setBounds(0, 0, width, height);
    }

    /**
     * Fits strokes written in an area of the given height to the item height; 0 keeps them as
     * they are.
     */
    final void setHeight(int areaHeight) {
        if (areaHeight > 0) {
            minHeight = areaHeight;
            minWidth = areaHeight;
            fitToHeight(areaHeight);
        }
        refreshBounds();
    }

    /**
     * Empty in this class; it is public and not final, so a subclass can override it.
     */
    public void fitToHeight(int height) {
        // Only pen strokes are fitted to the line.
    }

    /**
     * Scales the item to a new line height.
     */
    public final void setItemHeight(int itemHeight) {
        // Needs a known current height; an item whose height is still 0 is only redrawn, not
        // scaled.
        if (itemHeight > 0 && height > 0 && itemHeight != height) {
            // Example: height 40 and itemHeight 60 give a scale of 1.5, so a width of 31 becomes
            // (int) 46.5 = 46.
            float scale = (float) itemHeight / height;
            Matrix m = new Matrix();
            m.setScale(scale, scale);
            transform(m);
            width = (int) (width * scale);
            height = itemHeight;
        }
        refreshBounds();
    }

    public final void setColor(int color) {
        // mPaint must already exist; in this class readFrom creates it, and the constructors do
        // not.
        mPaint.setColor(color);
        refreshBounds();
    }

    @Override
    public void setStart(int start) {
        mStart = start;
    }

    @Override
    public void setEnd(int end) {
        mEnd = end;
    }

    @Override
    public int getEnd() {
        return mEnd;
    }

    @Override
    public int getStart() {
        return mStart;
    }

    @Override
    public String getText() {
        return null;
    }

    /**
     * Reads up to and including the item's end record.
     */
    public void readFrom(RecordReader input) throws IOException {
        pathInfos = new LinkedList<SerPathInfo>();
        if (mPaint == null) {
            mPaint = new Paint();
            // Default pen for files that have no colour or width record; when those records are
            // present, they overwrite it.
            PaintHelper.setupPaint(mPaint, Color.BLACK, 1.5f);
        }
        for (DataChunk chunk = input.read(); chunk != null; chunk = input.read()) {
            switch (chunk.getId()) {
                case 0x03020001:
                    mStart = chunk.getIntValue();
                    break;
                case 0x03020002:
                    mEnd = chunk.getIntValue();
                    break;
                case 0x03020003:
                    mPaint.setColor(chunk.getIntValue());
                    break;
                case 0x03020004:
                    mPaint.setStrokeWidth(chunk.getFloatValue());
                    break;
                case 0x03020005:
                    // Sets both fields, so baseHeight keeps the height as loaded.
                    height = baseHeight = chunk.getIntValue();
                    break;
                case 0x03020006:
                    pathInfos.add(new SerPathInfo(chunk.getShortArray()));
                    break;
                case 0x03020007:
                    width = chunk.getIntValue();
                    break;
                case 0x0302FFFF:
                    // The drawable is rebuilt only on the end record; if the reader returns null
                    // first, the item keeps its old drawable.
                    refreshBounds();
                    return;
                default:
                    break;
            }
        }
    }

    @Override
    public void writeTo(RecordWriter output) throws IOException {
        output.writeByteArray(0x03020000, null, 0, 0);
        output.writeIntField(0x03020001, mStart);
        output.writeIntField(0x03020002, mEnd);
        output.writeIntField(0x03020003, mPaint.getColor());
        output.writeFloatField(0x03020004, mPaint.getStrokeWidth());
        output.writeIntField(0x03020005, height);
        output.writeIntField(0x03020007, width);
        // Built first, so an item that was just read writes back the points it loaded.
        if (strokes == null) buildStrokes();
        for (StrokePath path : strokes) {
            output.writeShortArray(0x03020006, path.mPointArray, 0, path.mPointArray.length);
        }
        output.writeByteArray(0x0302FFFF, null, 0, 0);
    }
}
