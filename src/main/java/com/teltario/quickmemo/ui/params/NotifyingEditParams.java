/*
 * Wraps another IEditParams, forwards every call to it and adds change notices for registered
 * EditorStyleListener objects. Only the background color, foreground color and text size setters
 * notify listeners. Top padding and background type changes pass through without any notice.
 * Listeners receive the value read back from the wrapped object after the set, not the raw
 * argument, so any adjustment the wrapped object makes is what they see.
 */
package com.teltario.quickmemo.ui.params;

import com.teltario.quickmemo.listeners.WeakListenerRegistry;
import com.teltario.quickmemo.ui.EditorStyleListener;

public final class NotifyingEditParams extends
		WeakListenerRegistry<EditorStyleListener> implements IEditParams {

	private IEditParams delegate;

	public NotifyingEditParams(IEditParams delegate) {
		this.delegate = delegate;
	}

	@Override
	public void setTopPadding(int mPaddingTop) {
		delegate.setTopPadding(mPaddingTop);
	}

	@Override
	public void setBackgroundType(BackgroundType backType) {
		delegate.setBackgroundType(backType);
	}

	@Override
	public float getLineSpacing() {
		return delegate.getLineSpacing();
	}

	@Override
	public int getMaxLines() {
		return delegate.getMaxLines();
	}

	@Override
	public int getBackgroundColor() {
		return delegate.getBackgroundColor();
	}

	@Override
	public BackgroundType getBackgroundType() {
		return delegate.getBackgroundType();
	}

	@Override
	public int getDisplayLinesOnScreen() {
		return delegate.getDisplayLinesOnScreen();
	}

	@Override
	public int getForegroundColor() {
		return delegate.getForegroundColor();
	}

	@Override
	public float getTextSize() {
		return delegate.getTextSize();
	}

	@Override
	public int getTextStyle() {
		return delegate.getTextStyle();
	}

	@Override
	public void setBackgroundColor(int color) {
		// The old color is read before the set so listeners get both, e.g. gray to white reports
		// new white and old gray.
		int old = delegate.getBackgroundColor();
		delegate.setBackgroundColor(color);
		int newBkgColor = delegate.getBackgroundColor();
		// Listeners run one after another on the caller's thread, after the wrapped object already
		// holds the new value.
		for (EditorStyleListener l : getListeners()) {
			l.onBackgroundChanged(newBkgColor, old);
		}
	}

	@Override
	public void setForegroundColor(int color) {
		delegate.setForegroundColor(color);
		int newTxtColor = delegate.getForegroundColor();
		for (EditorStyleListener l : getListeners()) {
			l.onTextColorChanged(newTxtColor);
		}
	}

	@Override
	public void setTextSize(float size) {
		delegate.getTextSize();
		delegate.setTextSize(size);
		float newTxtSize = delegate.getTextSize();
		for (EditorStyleListener l : getListeners()) {
			l.onTextSizeChanged(newTxtSize);
		}
	}
}
