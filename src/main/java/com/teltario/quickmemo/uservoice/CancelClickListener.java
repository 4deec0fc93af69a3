/*
 * Dialog button handler that only dismisses the dialog and changes nothing else.
 */
package com.teltario.quickmemo.uservoice;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
	CancelClickListener() {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
