/*
 * Passes every IEditParams call on to a wrapped params object, which holds all the values. Only
 * three setters do more: text size, foreground color and background color. Each of them reads the
 * old value, stores the new one through the wrapped object and then calls every registered
 * listener with (value read back, old value). The other setters notify no one, so listeners never
 * hear of line space, width, line limit, background type, style or padding changes.
 */
package com.teltario.quickmemo.ui.params;

import android.content.Context;

import com.teltario.quickmemo.common.WeakSubject;
import com.teltario.quickmemo.ui.IEditParamsChangedListener;

import java.util.List;

/**
 * The implement for IEditParams, most of functions will send data to the concrete IEditParams
 * instance.
 */
final public class EditTextParamsProvider extends WeakSubject<IEditParamsChangedListener> implements IEditParams {
    // IEditParams instance
    private IEditParams mParams;

    /**
     * Create EditTextParamsProvider using IEditParams
     *
     * @param context
     *            application context
     * @param params
     *            the concrete IEditParams
     */
    public EditTextParamsProvider(Context context, IEditParams params) {
        // Every method below uses this wrapped object, so a null params fails on first use.
        mParams = params;
    }

    @Override
    public float getLineSpace() {
        return mParams.getLineSpace();
    }

    @Override
    public int getDesignWidth() {
        return mParams.getDesignWidth();
    }

    @Override
    public int getLineCountLimit() {
        return mParams.getLineCountLimit();
    }

    @Override
    public float getTextSize() {
        return mParams.getTextSize();
    }

    @Override
    public void setLineSpace(float space) {
        mParams.setLineSpace(space);
    }

    @Override
    public void setDesignWidth(int width) {
        mParams.setDesignWidth(width);
    }

    @Override
    public void setLineCountLimit(int limit) {
        mParams.setLineCountLimit(limit);
    }

    @Override
    public void setTextSize(float size) {
        // The old size is read before the change. The new size is read back from the wrapped
        // params and not taken from the argument, so setTextSize(0) on EditParamsDefault reports
        // the loaded resource size instead of 0.
        float oldTextSize = mParams.getTextSize();
        mParams.setTextSize(size);
        List<IEditParamsChangedListener> items = getItemsList();
        // No comparison is made: passing the current size still notifies, with equal new and old
        // values.
        for (IEditParamsChangedListener i : items) {
            i.onTextSizeChanged(mParams.getTextSize(), oldTextSize);
        }
    }

    @Override
    public int getForegroundColor() {
        return mParams.getForegroundColor();
    }

    @Override
    public void setForegroundColor(int color) {
        // Same order as setTextSize: read old, store, then notify with the stored color. It
        // notifies even when the color is unchanged.
        int oldColor = mParams.getForegroundColor();
        mParams.setForegroundColor(color);
        List<IEditParamsChangedListener> items = getItemsList();
        for (IEditParamsChangedListener i : items) {
            i.onForegroundColor(mParams.getForegroundColor(), oldColor);
        }
    }

    @Override
    public int getBackroundColor() {
        return mParams.getBackroundColor();
    }

    @Override
    public void setBackgroundColor(int color) {
        // Reads through getBackroundColor, spelled as in IEditParams, so the old and new values
        // come from the same getter.
        int oldColor = mParams.getBackroundColor();
        mParams.setBackgroundColor(color);
        List<IEditParamsChangedListener> items = getItemsList();
        for (IEditParamsChangedListener i : items) {
            i.onBackgroundColor(mParams.getBackroundColor(), oldColor);
        }
    }

    @Override
    public BackgroundType getBackgroundType() {
        return mParams.getBackgroundType();
    }

    @Override
    public void setBackgroundType(BackgroundType type) {
        // Stored without notifying any listener.
        mParams.setBackgroundType(type);
    }

    @Override
    public int getTextStyle() {
        return mParams.getTextStyle();
    }

    @Override
    public void setTextStyle(int style) {
        mParams.setTextStyle(style);
    }

    @Override
    public int getEditPaddingTop() {
        return mParams.getEditPaddingTop();
    }

    @Override
    public void setEditPaddingTop(int topPadding) {
        mParams.setEditPaddingTop(topPadding);
    }
}
