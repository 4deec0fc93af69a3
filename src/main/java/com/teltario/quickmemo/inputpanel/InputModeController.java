/*
 * Keeps the current input mode and applies it. Scribble mode makes the host editable and hides the
 * soft keyboard; any other mode makes the host non-editable and asks for the keyboard. The
 * constructor applies the scribble default at once, so the host and anchor view must be usable
 * when it is built.
 */
package com.teltario.quickmemo.inputpanel;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class InputModeController
  implements InputMode
{
  private View anchorView;
  private Context mContext;
  private PanelCallback host;
  private int mode = IInputManager.INPUT_METHOD_SCRIBBLE;
  
  public InputModeController(Context paramContext, PanelCallback paramPanelCallback, View paramView)
  {
    this.host = paramPanelCallback;
    this.anchorView = paramView;
    this.mContext = paramContext;
    setMode(this.mode);
  }
  
  @Override
  public final int getMode()
  {
    return this.mode;
  }
  
  /**
   * HIDE_NOT_ALWAYS leaves a keyboard shown with SHOW_FORCED open.
   */
  @Override
  public final void hideKeyboard()
  {
    ((InputMethodManager)this.mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.anchorView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
  }
  
  @Override
  public final void setMode(int paramInt)
  {
    if (paramInt == IInputManager.INPUT_METHOD_SCRIBBLE)
    {
      this.host.setEditable(true);
      hideKeyboard();
    }
    else
    {
      this.host.setEditable(false);
      showKeyboard();
    }
    // The mode is stored only after the host and keyboard calls, so the new value is not visible
    // from within those calls.
    this.mode = paramInt;
  }
  
  @Override
  public final void showKeyboard()
  {
    InputMethodManager localInputMethodManager = (InputMethodManager)this.mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
    // The keyboard is requested only while the anchor view has focus; otherwise nothing changes on
    // screen.
    if (this.anchorView.hasFocus()) {
      localInputMethodManager.showSoftInput(this.anchorView, 0);
    }
  }
}
