/*
 * Supplies IFloatingMemoManager instances, each a new FloatingMemoManager bound to the given
 * context.
 */
package com.teltario.quickmemo.floatingmemo.model;

import android.content.Context;

public class FloatingMemoManagerFactory {

    public static IFloatingMemoManager createFloatingMemoManager(Context context) {
        return new FloatingMemoManager(context);
    }

}
