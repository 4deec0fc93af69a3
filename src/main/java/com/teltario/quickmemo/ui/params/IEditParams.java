/*
 * Contract for the note editor's visual settings: colors, text size and style, line spacing, line
 * limits, top padding and background kind, each read or changed through plain getters and setters.
 */
package com.teltario.quickmemo.ui.params;

public interface IEditParams {

	/**
	 * Available types of background for QuickMemo NoteEditText.
	 */
	enum BackgroundType {
		BLANK, LINE, GRID
	};

	void setTopPadding(int mPaddingTop);

	void setBackgroundType(IEditParams.BackgroundType backType);

	float getLineSpacing();

	int getMaxLines();

	int getBackgroundColor();

	IEditParams.BackgroundType getBackgroundType();

	int getDisplayLinesOnScreen();

	int getForegroundColor();

	float getTextSize();

	int getTextStyle();

	void setBackgroundColor(int color);

	void setForegroundColor(int color);

	void setTextSize(float size);
}
