/*
 * On any dismissal of the color popup, clears the selected state of the control's button when the
 * weakly held view still exists.
 */
package com.teltario.quickmemo.control;

import android.widget.ImageView;
import android.widget.PopupWindow;

final class PopupDismissListener implements PopupWindow.OnDismissListener {
    final MemoBackgroundColorControl control;

    PopupDismissListener(MemoBackgroundColorControl control) {
        super();
        this.control = control;
    }

    @Override
    public final void onDismiss() {
        ImageView view = this.control.viewRef.get();
        if (view != null) {
            view.setSelected(false);
        }
    }
}
