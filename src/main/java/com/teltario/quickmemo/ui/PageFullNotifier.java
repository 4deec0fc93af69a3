/*
 * Shows a short page-full toast near the top of the editor. Any previous toast is cancelled first,
 * so repeated overflows show one toast at a time.
 */
package com.teltario.quickmemo.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.teltario.quickmemo.R;

final class PageFullNotifier implements PageFullListener {

    final QuickMemoEditorController controller;

    Toast toast;

    PageFullNotifier(QuickMemoEditorController controller) {
        this.controller = controller;
        toast = null;
    }

    @Override
    public void onPageFull() {
        int offset;
        if (null != toast) {
            toast.cancel();
        }
        Context context = controller.params.mContext;
        toast = Toast.makeText(context
                , context.getResources().getString(R.string.editor_page_is_full),
                Toast.LENGTH_SHORT);
        // The toast sits half the note text's measured height below the top, so a 1200-pixel
        // editor places it 600 pixels down.
        offset = controller.noteText.getMeasuredHeight() / 2;
        toast.setGravity(Gravity.TOP, 0, offset);
        toast.show();
    }
}
