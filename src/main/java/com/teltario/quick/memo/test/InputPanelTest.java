/*
 * Test double that acts as both editor and editor connection. Insert calls are ignored, font size
 * and line height are fixed at 50, and getPaint builds a new black, one-pixel, anti-aliased round
 * stroke paint on every call.
 */
package com.teltario.quick.memo.test;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;

import com.teltario.quickmemo.ui.IEditor;
import com.teltario.quickmemo.ui.IEditorConnection;

public class InputPanelTest implements IEditor, IEditorConnection {

	@Override
	public void insertSpace() {
	}

	@Override
	public void insertEnter() {
	}

	@Override
	public void insertBackSpace() {
	}

	@Override
	public void insertNoteItem(CharSequence text) {
	}

	@Override
	public float getNoteEditTextFontSize() {
		return 50;
	}

	@Override
	public int getNoteEditTextLineHeight() {
		return 50;
	}

	@Override
	public Paint getPaint() {
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		// 设置画笔粗细
		paint.setStrokeWidth(1);
		// 起用抗锯齿功能
		paint.setAntiAlias(true);
		// 设置样式，空心
		paint.setStyle(Style.STROKE);
		paint.setStrokeJoin(Join.ROUND);
		paint.setStrokeCap(Cap.ROUND);
		return paint;
	}

	@Override
	public IEditorConnection getEditorConnection() {
		// Hands back this same object, so the editor and its connection share one stub.
		return this;
	}
}
