/*
 * When the pen-colour popup closes, whether from an item pick or an outside touch, clears the
 * selected state that onClick set on the anchor icon, if the icon is still referenced.
 */
package com.teltario.quickmemo.control;

import android.widget.ImageView;
import android.widget.PopupWindow;

final class PenColorDismissListener implements PopupWindow.OnDismissListener {
    final PenColorControl penControl;

    PenColorDismissListener(PenColorControl control) {
        this.penControl = control;
    }

    @Override
    public final void onDismiss() {
        ImageView imageView = this.penControl.viewRef.get();
        if (imageView != null) {
            imageView.setSelected(false);
        }
    }
}
