/*
 * One-shot 500 ms check that runs after a stroke ends and keeps handwriting inside the writing
 * area. If strokes exist and their bounds pass writeRightLimit, it animates them back by the
 * overflow over 50 ms, and may show a toast for very long writing. Otherwise it hands on to the
 * view's strokeTimer through resume.
 */
package com.teltario.quickmemo.inputpanel;

import android.animation.ValueAnimator;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.widget.Toast;

import com.teltario.quickmemo.R;

final class OverflowEraseTimer
  extends CountDownTimer
{
  final HandWriteView view;
  private ValueAnimator animator = null;
  
  public OverflowEraseTimer(HandWriteView paramHandWriteView, long paramLong1, long paramLong2)
  {
    super(500L, 500L);
    this.view = paramHandWriteView;
  }
  
  @Override
  public final void onFinish()
  {
    if (!this.view.strokes.isEmpty())
    {
      RectF localRectF = this.view.computeStrokeBounds();
      if (!(localRectF.right > this.view.writeRightLimit))
      {
        resume(true);
      }
      else
      {
        // The shift is negative when the strokes overflow: a right bound of 900 with a limit of
        // 700 gives -200, moving the strokes 200 px left.
        float shift = this.view.writeRightLimit - localRectF.right;
        int tooLongWidth = this.view.getMeasuredWidth() * 3;
        // The toast shows only when three view widths fall strictly between the strokes' width and
        // that width plus the overflow. For example, with a 300 px view, 800 px of strokes and a
        // shift of -200: 800 < 900 < 1000.
        if ((tooLongWidth > localRectF.width()) && (tooLongWidth < localRectF.width() - shift))
        {
          Toast localToast = Toast.makeText(this.view.getContext(), this.view.getContext().getResources().getString(R.string.too_long_write), Toast.LENGTH_LONG);
          // The toast sits half an edit height below the top edge.
          localToast.setGravity(Gravity.TOP, 0, this.view.getContext().getResources().getDimensionPixelSize(R.dimen.quickmemo_edit_height) / 2);
          localToast.show();
        }
        this.animator = ValueAnimator.ofFloat(new float[] { 0.0F, shift });
        this.animator.setDuration(50L);
        this.animator.addListener(new EraseAnimatorListener(this));
        this.animator.addUpdateListener(new EraseAnimatorUpdateListener(this));
        this.animator.start();
      }
    }
  }
  
  @Override
  public final void onTick(long paramLong) {}

  /**
   * At each stroke end: strokes left of writeRightLimit go on to strokeTimer; once one crosses it,
   * this check runs first.
   */
  public final void onStrokeEnd(boolean paramBoolean)
  {
    cancel();
    if (paramBoolean) {
      resume(true);
    } else {
      start();
    }
  }
  
  public final void resume(boolean paramBoolean)
  {
    // A nonzero is_continue_write with false (the animation-end path) restarts this check, so
    // writing that still overflows shifts again. Otherwise strokeTimer starts if it exists.
    if ((this.view.getResources().getInteger(R.integer.is_continue_write) != 0) && (!paramBoolean)) {
      start();
    } else if (this.view.strokeTimer != null) {
      this.view.strokeTimer.start();
    }
  }
}
