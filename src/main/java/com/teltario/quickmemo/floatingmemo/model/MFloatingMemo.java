/*
 * Holds one floating memo's file name, position, and original width and height, with plain getters
 * and setters and no validation.
 */
package com.teltario.quickmemo.floatingmemo.model;

public class MFloatingMemo {
    private String mFileName;
    /**
     * Integer.MAX_VALUE is the value a memo has until setX or setY is called, and the JSON reader
     * uses it when x or y is absent.
     */
    private int mX = Integer.MAX_VALUE;
    private int mY = Integer.MAX_VALUE;
    private int mOriginWidth = 0;
    private int mOriginHeight = 0;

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

    public int getOriginWidth() {
        return mOriginWidth;
    }

    public void setOriginWidth(int originWidth) {
        mOriginWidth = originWidth;
    }

    public int getOriginHeight() {
        return mOriginHeight;
    }

    public void setOriginHeight(int originHeight) {
        mOriginHeight = originHeight;
    }
}
