/*
 * Holds one floating memo window's file name, screen position and original size, in the form
 * FloatingMemoJson reads and writes.
 */
package com.teltario.quickmemo.data.floating;

public final class FloatingMemo {
  private String fileName;
  /**
   * Integer.MAX_VALUE marks a position that was never set; FloatingMemoJson also uses it when x or
   * y is missing.
   */
  private int x = Integer.MAX_VALUE;
  private int y = Integer.MAX_VALUE;
  /**
   * Original size stays 0 until set.
   */
  private int originWidth = 0;
  private int originHeight = 0;

  public FloatingMemo() {
  }

  public final void setOriginWidth(int originW) {
    originWidth = originW;
  }

  public final void setOriginHeight(int originH) {
    originHeight = originH;
  }

  public final int getOriginWidth() {
    return originWidth;
  }

  public final int getOriginHeight() {
    return originHeight;
  }

  public final String getFileName() {
    return this.fileName;
  }

  public final int getX() {
    return this.x;
  }

  public final int getY() {
    return this.y;
  }

  public final void setFileName(String filename) {
    this.fileName = filename;
  }

  public final void setX(int x) {
    this.x = x;
  }

  public final void setY(int y) {
    this.y = y;
  }
}
