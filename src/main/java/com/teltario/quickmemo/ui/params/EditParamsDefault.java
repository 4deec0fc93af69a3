/*
 * Holds an editor's layout and color settings in plain fields, and each setter stores its value as
 * given. Three getters treat zero as "not set yet" and fill in a default when asked. The design
 * width becomes three quarters of the screen width, the line count limit goes back to 10, and the
 * text size is read from a dimension resource. Setting one of these to 0 brings the default back
 * on the next get.
 */
package com.teltario.quickmemo.ui.params;

import android.content.Context;

import com.teltario.quickmemo.R;

/**
 * The default implementation of the IEditParams
 */
class EditParamsDefault implements IEditParams {
    private Context mContext = null;
    private int mPaddingTop = 0;
    private float mLineSpace = 1.2f;
    private int mDesignWidth = 0;
    private int mLineCountLimit = 10;
    private float mTextSize = 0;
    /**
     * ARGB value with full alpha: opaque black text.
     */
    private int mForegroundColor = 0xFF000000;
    /**
     * ARGB value with full alpha: opaque mid gray.
     */
    private int mBackgroundColor = 0xFF888888;
    private BackgroundType mBackgroundType = BackgroundType.LINE;
    private int mTextStyle = 0;

    public EditParamsDefault(Context context) {
        mContext = context;
    }

    @Override
    public int getEditPaddingTop() {
        return mPaddingTop;
    }

    @Override
    public void setEditPaddingTop(int topPadding) {
        mPaddingTop = topPadding;
    }

    @Override
    public float getLineSpace() {
        return mLineSpace;
    }

    @Override
    public void setLineSpace(float space) {
        mLineSpace = space;
    }

    @Override
    public int getDesignWidth() {
        if (mDesignWidth == 0) {
            // Despite its name, scale is the screen width in pixels. For example, a 1080 px screen
            // gives 1080 * 3 / 4 = 810.
            final float scale = mContext.getResources().getDisplayMetrics().widthPixels;
            mDesignWidth = (int) ((scale * 3 / 4));
        }
        return mDesignWidth;
    }

    @Override
    public void setDesignWidth(int width) {
        mDesignWidth = width;
    }

    @Override
    public int getLineCountLimit() {
        // A limit of 0 is never returned; setLineCountLimit(0) just restores 10.
        if (mLineCountLimit == 0) {
            mLineCountLimit = 10;
        }
        return mLineCountLimit;
    }

    @Override
    public void setLineCountLimit(int limit) {
        mLineCountLimit = limit;
    }

    @Override
    public float getTextSize() {
        // setTextSize(0) makes the next call reload the resource size and cache it again.
        if (mTextSize == 0) {
            mTextSize = mContext.getResources().getDimension(R.dimen.quickmemo_text_size);
        }
        return  mTextSize;
    }

    @Override
    public void setTextSize(float size) {
        mTextSize = size;
    }

    @Override
    public int getForegroundColor() {
        return mForegroundColor;
    }

    @Override
    public void setForegroundColor(int color) {
        mForegroundColor = color;
    }

    @Override
    public int getBackroundColor() {
        return mBackgroundColor;
    }

    @Override
    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
    }

    @Override
    public BackgroundType getBackgroundType() {
        return mBackgroundType;
    }

    @Override
    public void setBackgroundType(BackgroundType type) {
        mBackgroundType = type;
    }

    @Override
    public int getTextStyle() {
        return mTextStyle;
    }

    @Override
    public void setTextStyle(int style) {
        mTextStyle = style;
    }
}
