/*
 * Orders BitmapItems by ascending width, breaking ties by ascending id. Two items count as equal
 * only when their ids match, so distinct items of equal width never compare as equal.
 */
package com.teltario.quickmemo.editable.model;

import java.util.Comparator;

final class ItemOrderComparator implements Comparator {
    private final BitmapPool owner;

    ItemOrderComparator(BitmapPool pool) {
        this.owner = pool;
    }


    @Override
    public final int compare(Object a, Object b) {
        BitmapItem i1 = (BitmapItem) a;
        BitmapItem i2 = (BitmapItem) b;
        int id1 = i1.getId();
        int id2 = i2.getId();
        int w1 = i1.getWidth();
        int w2 = i2.getWidth();

        if (id1 == id2) return 0;

        if (w1 > w2) return 1;
        if (w1 < w2) return -1;

        if (id1 > id2) return 1;
        if (id1 < id2) return -1;

        return 0;
    }
}
