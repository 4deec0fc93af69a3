/*
 * Contract a panel offers its input items: taking an item's text, attaching an EditorHost, giving
 * paint, metrics and line spacing for layout, and restoring, resetting or releasing items and
 * toggling editability.
 */
package com.teltario.quickmemo.inputpanel;

import android.graphics.Paint;

import com.teltario.quickmemo.ui.EditorHost;

public abstract interface PanelCallback
{
  public abstract void insertItemText(InputItem paramInputItem);
  
  public abstract void attachHost(EditorHost paramEditorHost);
  
  public abstract Paint.FontMetricsInt getFontMetrics();
  
  public abstract int getLineSpacing();
  
  public abstract Paint getPaint();
  
  public abstract void restoreItems();
  
  public abstract void resetItemTimers();
  
  public abstract void setEditable(boolean paramBoolean);
  
  public abstract void releaseItems();
}
