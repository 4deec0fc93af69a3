/*
 * When the dialog is cancelled, clears the selected state of the owner's pin view.
 */
package com.teltario.quickmemo.control;

import android.content.DialogInterface;

final class CancelDeselectListener implements DialogInterface.OnCancelListener {
    final MoreMenuControl owner;

    CancelDeselectListener(MoreMenuControl owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        owner.pinView.setSelected(false);
    }
}
