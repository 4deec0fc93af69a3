/*
 * Keeps one pen stroke as both a drawable Path and a flat array of short x,y pairs. transform
 * applies a Matrix to both together so they stay matched.
 */
package com.teltario.quickmemo.editable.model;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;

import java.util.LinkedList;

public final class StrokePath {
    Path mPath;
    public short[] mPointArray;

    public StrokePath() {

    }


    /**
     * pointArray must hold at least one x,y pair and an even count of values, since buildPath
     * reads indexes 0, 1 and i + 1.
     */
    public StrokePath(short[] pointArray) {
        mPath = buildPath(pointArray);
        mPointArray = pointArray;
    }

    public StrokePath(Path path, LinkedList<PointF> points) {
        mPath = new Path(path);
        if (points != null) {
            mPointArray = new short[points.size() * 2];
            int i = 0;
            for (PointF point : points) {
                // The cast truncates toward zero, so 3.7 becomes 3.
                mPointArray[i++] = (short) point.x;
                mPointArray[i++] = (short) point.y;
            }
        }

    }

    private static Path buildPath(short[] pointArray) {
        Path path = new Path();
        int length = pointArray.length;
        path.moveTo(pointArray[0], pointArray[1]);

        float endX, endY;
        float prePointX = endX = pointArray[0];
        float prePointY = endY = pointArray[1];
        // Each point serves as a control point, and each curve ends halfway to the next point. For
        // example, (0,0),(10,0),(10,10) gives quads to (5,0) and (10,5), then a line to (10,10).
        for (int i = 2; i < length; i += 2) {
            endX = pointArray[i];
            endY = pointArray[i + 1];
            float middleX = (prePointX + endX) / 2;
            float middleY = (prePointY + endY) / 2;
            path.quadTo(prePointX, prePointY, middleX, middleY);
            prePointX = endX;
            prePointY = endY;
        }
        path.lineTo(endX, endY);

        return path;
    }


    public final Path getPath() {
        return mPath;
    }

    public final void transform(Matrix matrix) {
        mPath.transform(matrix);
        float[] pointArray = new float[mPointArray.length];
        int i = 0;
        for (short point : mPointArray) {
            pointArray[i++] = point;
        }
        // Points are mapped in float, then truncated back to short, so fractional results lose
        // their fraction.
        matrix.mapPoints(pointArray);
        i = 0;
        for (float point : pointArray) {
            mPointArray[i++] = (short) point;
        }
    }

}
