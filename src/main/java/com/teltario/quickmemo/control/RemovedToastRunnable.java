/*
 * Shows a short "removed" toast near the top of the screen, offset by half the editor's measured
 * height. EditorController posts it when a requested read-later memo is not found among the memos.
 */
package com.teltario.quickmemo.control;

import android.view.Gravity;
import android.widget.Toast;

import com.teltario.quickmemo.R;

final class RemovedToastRunnable implements Runnable {
  final EditorController controller;

  RemovedToastRunnable(EditorController editorHolder) {
    this.controller = editorHolder;
  }

  @Override
  public final void run() {
    String string = controller.mContext.getResources()
        .getString(R.string.removed_toast);
    Toast removedToast = Toast.makeText(
        controller.mContext, string, Toast.LENGTH_SHORT);
    removedToast.setGravity(Gravity.TOP, 0,
    controller.editText.getMeasuredHeight() / 2);
    removedToast.show();
  }
}
