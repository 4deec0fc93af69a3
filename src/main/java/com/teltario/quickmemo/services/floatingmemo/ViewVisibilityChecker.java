/*
 * Reports the presenter's memo content as visible only when the root view and the memo container
 * both exist and are attached to a parent, and at least one of them is VISIBLE.
 */
package com.teltario.quickmemo.services.floatingmemo;

import android.view.View;

final class ViewVisibilityChecker implements VisibilityChecker {

    private final FloatingMemoPresenter owner;

    ViewVisibilityChecker(FloatingMemoPresenter owner) {
        this.owner = owner;
    }

    @Override
    public boolean isContentVisible() {
        // An attached pair in which neither view is VISIBLE counts as hidden.
        return owner.mRootView != null &&
                owner.mRootView.getParent() != null &&
                owner.memoContainer != null &&
                owner.memoContainer.getParent() != null &&
                (owner.mRootView.getVisibility() == View.VISIBLE ||
                        owner.memoContainer.getVisibility() == View.VISIBLE);
    }
}
