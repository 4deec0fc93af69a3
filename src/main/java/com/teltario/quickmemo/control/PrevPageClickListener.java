/*
 * Click listener that pages backward through the memosManager of one EditorController. currentPage
 * is read after savePage returns, so the anchor file name belongs to whatever page savePage leaves
 * current; any result of loadPrevPages is ignored.
 */
package com.teltario.quickmemo.control;

import android.view.View;

final class PrevPageClickListener implements View.OnClickListener {
    final EditorController presenter;

    PrevPageClickListener(EditorController controller) {
        this.presenter = controller;
    }

    @Override
    public final void onClick(View view) {
        // The current page is saved before the request. With no current page, loadPrevPages gets a
        // null file name. One page is requested.
        this.presenter.savePage(false);
        String fileName = null;
        if (this.presenter.currentPage != null) {
            fileName = this.presenter.currentPage.getFileName();
        }
        this.presenter.memosManager.loadPrevPages(fileName, 1);
    }
}
