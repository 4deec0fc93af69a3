package com.teltario.quickmemo.inputpanel;

import android.os.CountDownTimer;

/**
 * 400 ms after start, passes this view to the panel unless access$3000 returns true, then clears;
 * a disabled view is left untouched.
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
    if (this.view.enabled)
    {
      if ((this.view.panel != null) && (!HandWriteView.access$3000(this.view, this.view.strokes))) {
        this.view.panel.attachItem(this.view);
      }
      this.view.clear();
    }
  }
  
  @Override
  public final void onTick(long paramLong) {}
}
