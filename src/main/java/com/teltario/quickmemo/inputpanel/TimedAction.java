/*
 * An action that a repeating timer calls for as long as it reports itself active.
 */
package com.teltario.quickmemo.inputpanel;

public abstract interface TimedAction
{
  public abstract void fire();
  
  public abstract boolean isActive();
}
