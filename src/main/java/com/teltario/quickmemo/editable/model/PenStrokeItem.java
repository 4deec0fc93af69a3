/*
 * A handwritten stroke item whose drawable is a PathBitmapDrawable. Its points live either as raw
 * arrays in pathInfos, as filled by readFrom and the copy constructor, or as StrokePath objects in
 * strokes. writeTo needs strokes and builds them when missing. fitToHeight rescales and shifts the
 * strokes to sit inside the item with a small margin. readFrom and writeTo exchange one record of
 * id-tagged chunks framed by start and end markers.
 */
package com.teltario.quickmemo.editable.model;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;

import com.teltario.quickmemo.editable.io.DataChunk;
import com.teltario.quickmemo.editable.io.RecordReader;
import com.teltario.quickmemo.editable.io.RecordWriter;

import java.io.IOException;
import java.util.LinkedList;

public final class PenStrokeItem extends NoteHandWriteItem {

    public PenStrokeItem() {
        super(new PathBitmapDrawable(), 1);
    }

    /**
     * Copies the other item's point arrays, heights, width and paint. The paint is a new Paint, so later
     * changes to one item's pen do not reach the other.
     */
    public PenStrokeItem(NoteHandWriteItem item, boolean transparent) {
        super(new PathBitmapDrawable(), 1);
        pathInfos = new LinkedList<SerPathInfo>();
        // Builds the source's strokes first when it has none yet, since the loop below reads them.
        if (item.strokes == null) item.buildStrokes();
        // A StrokePath transform rewrites its point array in place, so shared arrays would carry
        // that change from one item to the other.
        for (StrokePath path : item.strokes) pathInfos.add(new SerPathInfo(path.mPointArray.clone()));
        if (item.mPaint != null) mPaint = new Paint(item.mPaint);
        height = item.height;
        baseHeight = item.baseHeight;
        width = item.width;

        refreshBounds();
        setHeight(0);

    }

    public PenStrokeItem(LinkedList<StrokePath> strokes, Paint paint, int initHeight, int itemHeight) {
        super(new PathBitmapDrawable(), 1);
        // The list is new, but its StrokePath objects are the caller's, so a change to one stroke
        // shows in both places.
        this.strokes = new LinkedList<StrokePath>();
        this.strokes.addAll(strokes);
        if (paint != null) mPaint = new Paint(paint);
        height = itemHeight;
        baseHeight = height;

        refreshBounds();
        setHeight(initHeight);
    }

    @Override
    public final void fitToHeight(int height) {
        if (height > 0) {
            final Matrix m = new Matrix();
            RectF rect = getStrokeBounds();

            float sh = rect.bottom - rect.top;
            float sw = rect.right - rect.left;

            float moveY;

            // Small-stroke branch: taken when the stroke is shorter than the item, or smaller than
            // both minimums. It scales by this.height / minHeight about the origin. percentY is
            // rect.top over the height parameter minus the stroke height, and the stroke's top
            // ends at 2 plus percentY times moveHeight. For example, percentY 0.25 and moveHeight
            // 8 put the top at 4.
            if (sh < this.height || (sh < minHeight && sw < minWidth)) {
                // small stroke: scale by the item height and keep its relative vertical position
                float scale = this.height / minHeight;
                m.setScale(scale, scale);
                transform(m);

                float percentY = rect.top / (height - rect.bottom + rect.top);
                float moveHeight = (minHeight - (rect.bottom - rect.top)) * scale;

                moveY = percentY * moveHeight;

                rect = getStrokeBounds();
                moveY = rect.top - moveY;
                // Width is measured after scaling; the shift that follows leaves it unchanged. It
                // is the stroke width plus 12, with the stroke then starting at x 4.
                width = (int) (rect.right - rect.left + 12.0F);

                float x = rect.left;
                m.reset();
                m.setTranslate(-x + 4.0F, -moveY + 2.0F);
                transform(m);
            } else {
                // Large-stroke branch: scaling about the center makes the stroke this.height - 3
                // tall, then the shift puts its top at 2 and its left at 4. For example, item
                // height 43 and stroke height 80 give scale 0.5 and a stroke from y 2 to 42.
                float scale = (this.height - 3) / sh;
                m.setScale(scale, scale, rect.centerX(), rect.centerY());
                transform(m);

                rect = getStrokeBounds();
                moveY = rect.top;
                width = (int) (rect.right - rect.left + 12.0F);

                float x = rect.left;
                m.reset();
                m.setTranslate(-x + 4.0F, -moveY + 2.0F);
                transform(m);
            }
        }

    }

    @Override
    public final void readFrom(RecordReader input) throws IOException {
        pathInfos = new LinkedList<SerPathInfo>();
        // The default black pen of width 1.5 is set only when no paint exists yet; color and width
        // chunks read later override it.
        if (mPaint == null) {
            mPaint = new Paint();
            PaintHelper.setupPaint(mPaint, Color.BLACK, 1.5f);
        }

        // Chunks may arrive in any order. Reading stops at the end marker, or when read returns
        // null; in that case bounds are not refreshed and the drawable's bounds are not set.
        for (DataChunk chunk = input.read(); chunk != null; chunk = input.read()) {
            switch (chunk.getId()) {
                case 50528256: // record start
                    break;
                case 50528257: // start position
                    mStart = chunk.getIntValue();
                    break;
                case 50528258: // end position
                    mEnd = chunk.getIntValue();
                    break;
                case 50528259: // pen color
                    mPaint.setColor(chunk.getIntValue());
                    break;
                case 50528260: // pen width
                    mPaint.setStrokeWidth(chunk.getFloatValue());
                    break;
                case 50528261: // item height
                    height = baseHeight = chunk.getIntValue();
                    break;
                case 50528262: // stroke points
                    short[] array = chunk.getShortArray();
                    // A byte-array chunk is accepted too: each byte is widened to a short with its
                    // sign, so those coordinates lie in -128 to 127.
                    if (array == null && chunk.getType() == DataChunk.TYPE_BYTE_ARRAY) {
                        byte[] bytes = chunk.getByteArray();

                        array = new short[bytes.length];
                        for (int i = 0; i < bytes.length; i++) {
                            array[i] = bytes[i];
                        }
                    }
                    pathInfos.add(new SerPathInfo(array));
                    break;
                case 50528263: // item width
                    width = chunk.getIntValue();
                    break;
                case 50593791: // record end
                    refreshBounds();
                    // When the stored width is -1, strokes are built from the arrays and the raw
                    // arrays are dropped. The width then becomes the stroke width plus 12, the
                    // same rule fitToHeight uses.
                    if (width == -1) {
                        buildStrokes();
                        pathInfos = null;
                        RectF bounds = getStrokeBounds();
                        width = (int) (bounds.right - bounds.left + 12.0F);
                    }
                    mDrawable.setBounds(0, 0, width, height);
                    return;
                default:
                    Log.w("NoteHandWriteItem", "Unknow id = 0x" + Integer.toHexString(chunk.getId()));
            }
        }
    }

    @Override
    public final void writeTo(RecordWriter output) throws IOException {
        output.writeByteArray(50528256, null, 0, 0);

        output.writeIntField(50528257, mStart);
        output.writeIntField(50528258, mEnd);

        output.writeIntField(50528259, mPaint.getColor());
        output.writeFloatField(50528260, mPaint.getStrokeWidth());

        output.writeIntField(50528261, height);
        output.writeIntField(50528263, width);
        // Points are written from strokes, not pathInfos, so strokes are built first when missing;
        // the end marker must come last because readFrom returns on it.
        if (strokes == null) buildStrokes();
        for (StrokePath path : strokes) {
            output.writeShortArray(50528262, path.mPointArray, 0, path.mPointArray.length);
        }

        output.writeByteArray(50593791, null, 0, 0);
    }
}
