/*
 * Keeps PenColorControl's stored type and icon in step with text-colour notifications. A colour
 * that matches one of the four pen colours and differs from the current type updates both. Unknown
 * colours, text size and background changes are ignored.
 */
package com.teltario.quickmemo.control;

import com.teltario.quickmemo.ui.EditorStyleListener;

final class PenColorChangeListener implements EditorStyleListener {
    final PenColorControl penControl;

    PenColorChangeListener(PenColorControl control) {
        this.penControl = control;
    }

    @Override
    public final void onTextSizeChanged(float size) {
    }

    @Override
    public final void onBackgroundChanged(int backgroundColor, int backgroundType) {
    }

    @Override
    public final void onTextColorChanged(int color) {
        PenColorControl.ColorType type = PenColorControl.findColorType(color);
        if (type != null && type != this.penControl.colorType) {
            this.penControl.colorType = type;
            this.penControl.updateImage();
        }
    }
}
