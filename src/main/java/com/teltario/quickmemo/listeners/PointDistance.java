/*
 * Keeps two points and computes the straight-line distance between them with Math.hypot each time
 * it is asked, using the points' current coordinates.
 */
package com.teltario.quickmemo.listeners;

import android.graphics.Point;

/**
 * Straight-line distance between two points.
 */
public final class PointDistance {
    private final Point from;
    private final Point to;

    public PointDistance(Point from, Point to) {
        this.from = from;
        this.to = to;
    }

    public final double getDistance() {
        return Math.hypot(to.x - from.x, to.y - from.y);
    }
}
