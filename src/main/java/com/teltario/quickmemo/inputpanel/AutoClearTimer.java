package com.teltario.quickmemo.inputpanel;

import android.os.CountDownTimer;

/**
 * 400 ms after start, passes this view to the panel unless its only stroke is a short one, then
 * clears; a view that is not ready is left untouched.
 */
final class AutoClearTimer
  extends CountDownTimer
{
  final HandWriteView view;
  
  public AutoClearTimer(HandWriteView paramHandWriteView, long paramLong1, long paramLong2)
  {
    super(400L, 400L);
    this.view = paramHandWriteView;
  }
  
  @Override
  public final void onFinish()
  {
    if (this.view.ready)
    {
      if ((this.view.panel != null) && (!HandWriteView.isSingleShortStroke(this.view, this.view.strokes))) {
        this.view.panel.insertItemText(this.view);
      }
      this.view.clear();
    }
  }
  
  @Override
  public final void onTick(long paramLong) {}
}
