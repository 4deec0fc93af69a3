/*
 * Touch handler that performs backspaces through the edit text of its HandWritePanelView.
 * ACTION_DOWN wraps a new BasicTimedAction in a DelayedRefresher and posts StrokeStartTask to
 * begin it. ACTION_MOVE is ignored, and any other action stops the current action.
 */
package com.teltario.quickmemo.inputpanel;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

final class StrokeTouchListener
  implements View.OnTouchListener
{
  DelayedRefresher pressTimer;
  final HandWritePanelView view;
  
  StrokeTouchListener(HandWritePanelView paramHandWritePanelView)
  {
    this.view = paramHandWritePanelView;
  }
  
  @Override
  public final boolean onTouch(View paramView, MotionEvent paramMotionEvent)
  {
    // A press starts repeating after 300 ms; a release without any repeat acts as a single tap.
    switch (paramMotionEvent.getActionMasked())
    {
    case MotionEvent.ACTION_DOWN: 
      this.pressTimer = new DelayedRefresher(new BasicTimedAction(this.view, (byte)0), 60);
      new Handler().postDelayed(new StrokeStartTask(this), 300L);
      break;
    case MotionEvent.ACTION_MOVE: 
      break;
    default: 
      // A second finger's ACTION_POINTER_DOWN also lands here and stops the repeat. A new
      // ACTION_DOWN replaces pressTimer, so only the latest press's action is stopped.
      BasicTimedAction localBasicTimedAction = (BasicTimedAction)this.pressTimer.getOwner();
      localBasicTimedAction.stop();
      if (!localBasicTimedAction.isTriggered()) {
        this.view.editText.insertBackSpace();
      }
      break;
    }
    return true;
  }
}
