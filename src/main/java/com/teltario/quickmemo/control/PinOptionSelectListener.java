/*
 * Stores the tapped choice on the owner without saving it; PinOptionConfirmListener saves it when
 * the dialog is confirmed.
 */
package com.teltario.quickmemo.control;

import android.content.DialogInterface;

final class PinOptionSelectListener implements DialogInterface.OnClickListener {
    final MoreMenuControl owner;

    PinOptionSelectListener(MoreMenuControl owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.pinOptionIndex = which;
    }
}
