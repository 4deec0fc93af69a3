/*
 * A dialog click listener that asks the EditorController to delete the page on any click it
 * receives, without checking the which argument.
 */
package com.teltario.quickmemo.control;

import android.content.DialogInterface;

final class PositiveDialogClickListener implements DialogInterface.OnClickListener {
    final EditorController presenter;

    PositiveDialogClickListener(EditorController controller) {
        this.presenter = controller;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.presenter.deletePage();
    }
}
