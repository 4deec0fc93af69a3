package com.teltario.quickmemo.control;

import android.view.View;

final class FileActionTwoClickListener implements View.OnClickListener {
    final EditorController presenter;

    FileActionTwoClickListener(EditorController controller) {
        this.presenter = controller;
    }

    @Override
    public final void onClick(View view) {
        // Editing is turned off before the request. With no current page, loadLastPages gets a
        // null file name. One page is requested.
        EditorController.setEditingEnabled(this.presenter, false);
        String fileName = null;
        if (this.presenter.currentPage != null) {
            fileName = this.presenter.currentPage.getFileName();
        }
        this.presenter.memosManager.loadLastPages(fileName, 1);
    }
}
