/*
 * Dialog button handler that dismisses the dialog, then passes the stored launcher and context to
 * n.a and afterwards calls n.G with the context.
 */
package com.teltario.quickmemo.uservoice;

import android.content.Context;
import android.content.DialogInterface;

import com.uservoice.uservoicesdk.n;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
	final FeedbackLauncher launcher;
	final Context context;

	ConfirmClickListener(FeedbackLauncher launcher, Context context) {
		this.launcher = launcher;
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		n.a(launcher, context);
		n.G(context);
	}
}
