package com.teltario.quickmemo.ui.params;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.teltario.quickmemo.R;

/**
 * Plain holder for editor style. Text size and on-screen line count start at 0 and are read from
 * resources on first get, so mContext must be non-null for those getters.
 */
final class DefaultEditParams implements IEditParams {

	private Context mContext = null; // Store the context
	private int mPaddingTop = 0; // Default of setting top padding
	private float lineSpacingMultiplier = 1.2f;
	private int topPadding = 0; // The setting top padding of top content
	private int maxLines = 10;
	/**
	 * The setting text size. 0 means it is loaded from resources on first
	 * use.
	 */
	private float mTextSize = 0;
	/**
	 * The setting text color. By default of text color is black.
	 */
	private int foregroundColor = Color.BLACK;
	/**
	 * The default of background color
	 */
	private int backgroundColor = Color.GRAY;
	private BackgroundType backgroundType = BackgroundType.LINE;
	private int mTextStyle = Typeface.NORMAL;
	private int displayLinesOnScreen = 0;

	public DefaultEditParams(Context context) {
		this.mContext = context;
	}

	@Override
	public void setTopPadding(int paddingTop) {
		topPadding = paddingTop;
	}

	@Override
	public void setBackgroundType(BackgroundType type) {
		backgroundType = type;
	}

	@Override
	public float getLineSpacing() {
		return lineSpacingMultiplier;
	}

	@Override
	public int getMaxLines() {
		// Zero counts as unset, so this never returns 0.
		if (maxLines == 0) {
			// fall back to the default line count
			maxLines = 10;
		}
		return maxLines;
	}

	@Override
	public int getBackgroundColor() {
		return backgroundColor;
	}

	@Override
	public BackgroundType getBackgroundType() {
		return backgroundType;
	}

	@Override
	public int getDisplayLinesOnScreen() {
		// Zero means not yet loaded. If the resource value itself is 0, the lookup repeats on
		// every call.
		if (displayLinesOnScreen == 0) {
			displayLinesOnScreen = mContext.getResources().getInteger(
					R.integer.display_lines_onscreen);
		}
		return displayLinesOnScreen;
	}

	@Override
	public int getForegroundColor() {
		return foregroundColor;
	}

	@Override
	public float getTextSize() {
		// Cached after the first read. setTextSize(0) makes the next call reload the resource
		// dimension.
		if (mTextSize == 0) {
			mTextSize = mContext.getResources().getDimension(
					R.dimen.quickmemo_text_size);
		}
		return mTextSize;
	}

	@Override
	public int getTextStyle() {
		return mTextStyle;
	}

	@Override
	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	@Override
	public void setForegroundColor(int color) {
		foregroundColor = color;
	}

	@Override
	public void setTextSize(float size) {
		mTextSize = size;
	}
}
