/*
 * Editor style callback that keeps a MemoBackgroundColorControl's type and image in step when the
 * background color is changed elsewhere. Text size and text color changes are ignored.
 */
package com.teltario.quickmemo.control;

import com.teltario.quickmemo.ui.EditorStyleListener;

final class MemoColorPickerListener implements EditorStyleListener {
    final MemoBackgroundColorControl control;

    MemoColorPickerListener(MemoBackgroundColorControl control) {
        super();
        this.control = control;
    }

    @Override
    public final void onBackgroundChanged(int color, int textColor) {
        MemoBackgroundColorControl.BackgroundColorType backColorType = MemoBackgroundColorControl.findTypeByColor(color);
        // A color that maps to no type, or to the type already shown, skips updateImage, so the
        // image is redrawn only on a real change.
        if (backColorType != null && backColorType != this.control.backgroundType) {
            this.control.backgroundType = backColorType;
            this.control.updateImage();
        }
    }

    @Override
    public final void onTextSizeChanged(float textSize) {
    }

    @Override
    public final void onTextColorChanged(int textColor) {
    }
}
