/*
 * Click handler that, for any clicked view, calls insertEnter on the edit text of the
 * HandWritePanelView given at construction.
 */
package com.teltario.quickmemo.inputpanel;

import android.view.View;

final class ActionClickListener
  implements View.OnClickListener
{
  final HandWritePanelView view;
  
  ActionClickListener(HandWritePanelView paramHandWritePanelView)
  {
    this.view = paramHandWritePanelView;
  }
  
  @Override
  public final void onClick(View paramView)
  {
    this.view.editText.insertEnter();
  }
}
