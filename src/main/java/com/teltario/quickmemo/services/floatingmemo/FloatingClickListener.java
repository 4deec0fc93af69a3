/*
 * Click listener that hands every click on its view to the owning presenter's memoWindow by
 * calling onMemoClick.
 */
package com.teltario.quickmemo.services.floatingmemo;

import android.view.View;

final class FloatingClickListener implements View.OnClickListener {

    private final FloatingMemoPresenter owner;

    FloatingClickListener(FloatingMemoPresenter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.memoWindow.onMemoClick();
    }
}
