package com.teltario.quickmemo.floatingmemo.model;

public class MFloatingMemo {
    private String mFileName;
    /**
     * Integer.MAX_VALUE is the default position; the JSON loader uses it for a missing x or y, so
     * both read alike.
     */
    private int mX = Integer.MAX_VALUE;
    private int mY = Integer.MAX_VALUE;
    /**
     * Origin size defaults to 0, but loading from JSON requires both sizes.
     */
    private int mOrginWidth = 0;
    private int mOrginHeight = 0;

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public int getX() {
        return mX;
    }

    public void setX(int x) {
        mX = x;
    }

    public int getY() {
        return mY;
    }

    public void setY(int y) {
        mY = y;
    }

    public int getOrginWidth() {
        return mOrginWidth;
    }

    public void setOrginWidth(int orginWidth) {
        mOrginWidth = orginWidth;
    }

    public int getOrginHeight() {
        return mOrginHeight;
    }

    public void setOrginHeight(int orginHeight) {
        mOrginHeight = orginHeight;
    }
}
