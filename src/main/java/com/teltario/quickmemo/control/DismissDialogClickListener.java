/*
 * A dialog click listener tied to an EditorController whose onClick takes no action, so a click
 * does only what the dialog itself does.
 */
package com.teltario.quickmemo.control;

import android.content.DialogInterface;

final class DismissDialogClickListener implements DialogInterface.OnClickListener {
    final EditorController presenter;

    DismissDialogClickListener(EditorController controller) {
        this.presenter = controller;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
    }
}
