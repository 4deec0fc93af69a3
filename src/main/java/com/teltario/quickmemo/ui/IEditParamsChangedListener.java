package com.teltario.quickmemo.ui;

/**
 * The listener of the parameters change
 */
public interface IEditParamsChangedListener {
    /**
     * Each callback gets the new value first and the value before the change second.
     */
    public void onForegroundColor(int toColor, int beforeColor);

    public void onTextSizeChanged(float toSize, float beforeSize);

    public void onBackgroundColor(int toColor, int beforeColor);
}
