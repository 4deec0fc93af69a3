/*
 * Click listener tied to one EditorController; any view it is set on calls onDeleteClicked,
 * whatever view was clicked.
 */
package com.teltario.quickmemo.control;

import android.view.View;

final class DeletePageClickListener implements View.OnClickListener {
    final EditorController presenter;

    DeletePageClickListener(EditorController controller) {
        this.presenter = controller;
    }

    @Override
    public final void onClick(View view) {
        // Holds no state and hands the click straight to the presenter.
        this.presenter.onDeleteClicked();
    }
}
