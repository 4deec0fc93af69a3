/*
 * Touch handler that inserts spaces through the edit text of its HandWritePanelView. ACTION_DOWN
 * wraps a new AltTimedAction in a DelayedRefresher and posts AltStrokeStartTask to begin it 300 ms
 * later. ACTION_MOVE is ignored, and any other action stops the current action.
 */
package com.teltario.quickmemo.inputpanel;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

final class AltStrokeTouchListener
  implements View.OnTouchListener
{
  DelayedRefresher pressTimer;
  final HandWritePanelView view;
  
  AltStrokeTouchListener(HandWritePanelView paramHandWritePanelView)
  {
    this.view = paramHandWritePanelView;
  }
  
  @Override
  public final boolean onTouch(View paramView, MotionEvent paramMotionEvent)
  {
    switch (paramMotionEvent.getActionMasked())
    {
    case MotionEvent.ACTION_DOWN: 
      this.pressTimer = new DelayedRefresher(new AltTimedAction(this.view, (byte)0), 60);
      new Handler().postDelayed(new AltStrokeStartTask(this), 300L);
      break;
    case MotionEvent.ACTION_MOVE: 
      break;
    default: 
      BasicTimedAction localBasicTimedAction = (BasicTimedAction)this.pressTimer.getOwner();
      localBasicTimedAction.stop();
      // If released before the first repeat fired, the press inserts exactly one space; once a
      // repeat has fired, the release adds none.
      if (!localBasicTimedAction.isTriggered()) {
        this.view.editText.insertSpace();
      }
      break;
    }
    return true;
  }
}
