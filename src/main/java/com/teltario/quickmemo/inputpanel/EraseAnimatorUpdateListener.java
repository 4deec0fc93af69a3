/*
 * Moves the written strokes sideways frame by frame while the overflow animator runs. Each update
 * takes the change since the previous animated value, redraws the base content, shifts each stroke
 * path by that delta, draws it on the bitmap canvas, then invalidates.
 */
package com.teltario.quickmemo.inputpanel;

import android.animation.ValueAnimator;
import android.graphics.Matrix;

import com.teltario.quickmemo.editable.model.StrokePath;

final class EraseAnimatorUpdateListener
  implements ValueAnimator.AnimatorUpdateListener
{
  private Float lastValue;
  final OverflowEraseTimer timer;
  
  EraseAnimatorUpdateListener(OverflowEraseTimer paramOverflowEraseTimer)
  {
    this.timer = paramOverflowEraseTimer;
    this.lastValue = Float.valueOf(0.0F);
  }
  
  @Override
  public final void onAnimationUpdate(ValueAnimator paramValueAnimator)
  {
    // Without a bitmap canvas the frame is skipped and lastValue is kept, so the next drawn frame
    // applies the whole pending delta.
    if (this.timer.view.bitmapCanvas != null)
    {
      Float localFloat = (Float)paramValueAnimator.getAnimatedValue();
      // Values 0, -20, -50 give deltas 0, -20, -30; the paths are moved in place, so their total
      // shift ends at -50.
      Float localDelta = Float.valueOf(localFloat.floatValue() - this.lastValue.floatValue());
      Matrix localMatrix = new Matrix();
      localMatrix.setTranslate(localDelta.floatValue(), 0.0F);
      this.timer.view.redrawContent();
      for (StrokePath localStrokePath : this.timer.view.strokes)
      {
        localStrokePath.transform(localMatrix);
        this.timer.view.bitmapCanvas.drawPath(localStrokePath.getPath(), this.timer.view.getStrokePaint());
      }
      this.timer.view.invalidate();
      this.lastValue = localFloat;
    }
  }
}
