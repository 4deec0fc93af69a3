/*
 * Connects a NoteEditText to the editor host and callback interfaces. It registers itself with the
 * edit text to receive an InputConnection. It then turns space, enter and backspace requests into
 * down and up key events sent through that connection. Text passed to onTextUpdate goes straight
 * into the edit text's buffer. Key requests are silently dropped until a connection has arrived.
 */
package com.teltario.quickmemo.ui.params;

import android.graphics.Paint;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;

import com.teltario.quickmemo.ui.EditorCallbacks;
import com.teltario.quickmemo.ui.EditorHost;
import com.teltario.quickmemo.ui.InputConnectionListener;
import com.teltario.quickmemo.ui.NoteEditText;

public final class EditorInputBridge
		implements EditorHost, EditorCallbacks, InputConnectionListener {

	private NoteEditText editText;
	/**
	 * Null until onInputConnectionReady runs; each insert method checks it first and does nothing
	 * while it is null.
	 */
	private InputConnection mInputConnection = null;

	public EditorInputBridge(NoteEditText editText) {
		this.editText = editText;
		editText.setInputConnectionCallback(this);
	}

	// InputConnectionListener:

	@Override
	public void onInputConnectionReady(InputConnection ic) {
		mInputConnection = ic;
	}

	// EditorHost:

	@Override
	public int getFontScale() {
		return editText.getFontScale();
	}

	@Override
	public EditorCallbacks getCallbacks() {
		// The bridge is its own callbacks object, so key requests reach the same connection field.
		return this;
	}

	@Override
	public Paint getPaint() {
		// A new Paint is built on every call, so a foreground color changed in the edit params
		// shows up on the next call.
		Paint paint = new Paint();
		paint.setColor(editText.getEditParams().getForegroundColor());
		paint.setStrokeWidth(1.5f);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		return paint;
	}

	// EditorCallbacks:

	@Override
	public void insertSpace() {
		if (mInputConnection != null) {
			// A space press and release. Both carry the soft-keyboard
			// and keep-touch-mode flags.
			KeyEvent keyDown = new KeyEvent(KeyEvent.ACTION_DOWN,
					KeyEvent.KEYCODE_SPACE);
			KeyEvent keyUp = new KeyEvent(KeyEvent.ACTION_UP,
					KeyEvent.KEYCODE_SPACE);

			// Down goes before up so the receiver sees one complete press; changeFlags returns a
			// flagged copy rather than changing the event.
			mInputConnection.sendKeyEvent(KeyEvent.changeFlags(keyDown,
					KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
			mInputConnection
					.sendKeyEvent(KeyEvent.changeFlags(keyUp,
							KeyEvent.FLAG_SOFT_KEYBOARD
									| KeyEvent.FLAG_KEEP_TOUCH_MODE));
		}
	}

	@Override
	public void insertEnter() {
		if (mInputConnection != null) {
			// Enter as a down and up pair with the same flags.
			KeyEvent keyDown = new KeyEvent(KeyEvent.ACTION_DOWN,
					KeyEvent.KEYCODE_ENTER);
			KeyEvent keyUp = new KeyEvent(KeyEvent.ACTION_UP,
					KeyEvent.KEYCODE_ENTER);

			mInputConnection.sendKeyEvent(KeyEvent.changeFlags(keyDown,
					KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
			mInputConnection
					.sendKeyEvent(KeyEvent.changeFlags(keyUp,
							KeyEvent.FLAG_SOFT_KEYBOARD
									| KeyEvent.FLAG_KEEP_TOUCH_MODE));
		}
	}

	@Override
	public void insertBackSpace() {
		if (mInputConnection != null) {
			// A DEL down and up pair with the same flags.
			KeyEvent keyDown = new KeyEvent(KeyEvent.ACTION_DOWN,
					KeyEvent.KEYCODE_DEL);
			KeyEvent keyUp = new KeyEvent(KeyEvent.ACTION_UP,
					KeyEvent.KEYCODE_DEL);
			mInputConnection.sendKeyEvent(KeyEvent.changeFlags(keyDown,
					KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
			mInputConnection
					.sendKeyEvent(KeyEvent.changeFlags(keyUp,
							KeyEvent.FLAG_SOFT_KEYBOARD
									| KeyEvent.FLAG_KEEP_TOUCH_MODE));
		}
	}

	@Override
	public void onTextUpdate(CharSequence text) {
		// After the edit text is gone or destroyed, late updates return without touching its text.
		if (this.editText == null || this.editText.isDestroyed()) {
			return;
		}
		final Editable editor = this.editText.getText();
		// The selection ends may come in either order; the smaller one is the insertion point,
		// e.g. start 7 and end 3 give 3.
		int start = Math.min(this.editText.getSelectionStart(),
				this.editText.getSelectionEnd());
		int end = Math.max(this.editText.getSelectionStart(),
				this.editText.getSelectionEnd());
		// A negative offset, as when there is no selection, falls back to inserting at the
		// beginning.
		start = start < 0 ? 0 : start;
		// Nothing selected is replaced: with 2..5 selected, the text goes in at 2 and the old
		// characters follow it.
		editor.insert(start, text);
	}
}
