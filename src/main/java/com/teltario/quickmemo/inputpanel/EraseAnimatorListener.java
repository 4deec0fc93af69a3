/*
 * Listens to OverflowEraseTimer's shift animation: a normal end resumes the timer with false, and
 * a cancel clears the written view.
 */
package com.teltario.quickmemo.inputpanel;

import android.animation.Animator;

final class EraseAnimatorListener
  implements Animator.AnimatorListener
{
  final OverflowEraseTimer timer;
  
  EraseAnimatorListener(OverflowEraseTimer paramOverflowEraseTimer)
  {
    this.timer = paramOverflowEraseTimer;
  }
  
  @Override
  public final void onAnimationCancel(Animator paramAnimator)
  {
    // Android also calls onAnimationEnd after a cancel, so a cancelled shift clears the view and
    // then resumes as well.
    this.timer.view.clear();
  }
  
  @Override
  public final void onAnimationEnd(Animator paramAnimator)
  {
    this.timer.resume(false);
  }
  
  @Override
  public final void onAnimationRepeat(Animator paramAnimator) {}
  
  @Override
  public final void onAnimationStart(Animator paramAnimator) {}
}
