/*
 * Returns a new preferences-backed FloatingMemoStore for the given context.
 */
package com.teltario.quickmemo.data.floating;

import android.content.Context;

public final class FloatingMemoStoreFactory {

  public static FloatingMemoRepository create(Context context) {
    return new FloatingMemoStore(context);
  }
}
