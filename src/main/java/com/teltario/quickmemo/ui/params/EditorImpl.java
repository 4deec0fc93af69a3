/*
 * Connects an input panel to a NoteEditText. The constructor registers this object with the edit
 * text, which later hands over its InputConnection through onInputConnectionReady. The space,
 * enter and backspace methods each send a down and up key pair through that connection, and do
 * nothing until it has arrived. insertNoteItem works differently: it edits the text directly, so
 * it does not depend on the connection. getPaint builds a stroke paint in the editor's current
 * foreground color.
 */
package com.teltario.quickmemo.ui.params;

import android.graphics.Paint;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;

import com.teltario.quickmemo.ui.IEditor;
import com.teltario.quickmemo.ui.IEditorConnection;
import com.teltario.quickmemo.ui.InputConnectionListener;
import com.teltario.quickmemo.ui.NoteEditText;

/**
 * The implement of the IEditor, it's the bridge of the IME and the editor
 */
public class EditorImpl implements IEditor, IEditorConnection, InputConnectionListener {
    private InputConnection mInputConnection = null;
    private NoteEditText mNoteEditText = null;

    public EditorImpl(NoteEditText noteEditText) {
        mNoteEditText = noteEditText;
        // Registers this object as the callback that receives the edit text's input connection.
        noteEditText.setInputConnectionCallback(this);
    }

    @Override
    public void insertSpace() {
        if (mInputConnection != null) {
            // The key is sent as a down event followed by an up event, as a real key press would
            // be. FLAG_SOFT_KEYBOARD marks the key as coming from a soft keyboard, and
            // FLAG_KEEP_TOUCH_MODE keeps the view from leaving touch mode.
            KeyEvent keyDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE);
            KeyEvent keyUp = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SPACE);
            mInputConnection.sendKeyEvent(KeyEvent.changeFlags(keyDown,
                KeyEvent.FLAG_KEEP_TOUCH_MODE | KeyEvent.FLAG_SOFT_KEYBOARD));
            mInputConnection.sendKeyEvent(KeyEvent.changeFlags(keyUp,
                KeyEvent.FLAG_KEEP_TOUCH_MODE | KeyEvent.FLAG_SOFT_KEYBOARD));
        }
    }

    @Override
    public void insertEnter() {
        if (mInputConnection != null) {
            // Same down and up pattern as insertSpace, using the enter key code.
            KeyEvent keyDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
            KeyEvent keyUp = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER);
            mInputConnection.sendKeyEvent(KeyEvent.changeFlags(keyDown,
                KeyEvent.FLAG_KEEP_TOUCH_MODE | KeyEvent.FLAG_SOFT_KEYBOARD));
            mInputConnection.sendKeyEvent(KeyEvent.changeFlags(keyUp,
                KeyEvent.FLAG_KEEP_TOUCH_MODE | KeyEvent.FLAG_SOFT_KEYBOARD));
        }
    }

    @Override
    public void insertBackSpace() {
        if (mInputConnection != null) {
            // Sends KEYCODE_DEL, which deletes like a backspace press rather than inserting a
            // character.
            KeyEvent keyDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
            KeyEvent keyUp = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL);
            mInputConnection.sendKeyEvent(KeyEvent.changeFlags(keyDown,
                KeyEvent.FLAG_KEEP_TOUCH_MODE | KeyEvent.FLAG_SOFT_KEYBOARD));
            mInputConnection.sendKeyEvent(KeyEvent.changeFlags(keyUp,
                KeyEvent.FLAG_KEEP_TOUCH_MODE | KeyEvent.FLAG_SOFT_KEYBOARD));
        }
    }

    @Override
    public void insertNoteItem(CharSequence text) {
        // Returns silently when the edit text is missing or already destroyed.
        if (mNoteEditText != null && !mNoteEditText.isDestroyed()) {
            Editable edit = mNoteEditText.getText();
            // Taking the minimum handles a selection made backwards. The text goes in at the lower
            // end without replacing the selected text.
            int selectionStart = Math.min(mNoteEditText.getSelectionStart(),
                    mNoteEditText.getSelectionEnd());
            int selectionEnd = Math.max(mNoteEditText.getSelectionStart(),
                    mNoteEditText.getSelectionEnd());
            // With no selection TextView reports -1, so the clamp places the text at position 0.
            if (selectionStart < 0) {
                selectionStart = 0;
            }
            edit.insert(selectionStart, text);
        }
    }

    @Override
    public float getNoteEditTextFontSize() {
        // The value comes from NoteEditText.getFontScale, not from the text size in the params.
        return mNoteEditText.getFontScale();
    }

    @Override
    public int getNoteEditTextLineHeight() {
        return mNoteEditText.getLineHeight();
    }

    @Override
    public Paint getPaint() {
        // A new Paint is built on each call, so a caller can change it without affecting any other
        // caller.
        Paint paint = new Paint();
        paint.setColor(mNoteEditText.getEditParams().getForegroundColor());
        // Thin 1.5 px strokes with round joins and caps, anti-aliased so that curves look smooth.
        paint.setStrokeWidth(1.5f);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);

        return paint;
    }

    @Override
    public IEditorConnection getEditorConnection() {
        return this;
    }

    @Override
    public void onInputConnectionReady(InputConnection ic) {
        // A later call replaces the stored connection, so key events always go to the latest one.
        mInputConnection = ic;
    }
}
