/*
 * Handles a tap on a pen-colour popup item. The tapped id chooses the new ColorType, which is then
 * shown on the icon and pushed to IEditParams as the foreground colour. The items are then
 * re-marked and the popup is dismissed.
 */
package com.teltario.quickmemo.control;

import android.view.View;

import com.teltario.quickmemo.R;

final class PenColorItemClickListener implements View.OnClickListener {
    final PenColorControl penControl;

    PenColorItemClickListener(PenColorControl control) {
        this.penControl = control;
    }

    @Override
    public final void onClick(View view) {
        // An unmatched id keeps the previous colorType, but the steps below still run and re-apply
        // that colour.
        switch (view.getId()) {
            case R.id.quickmemo_pen_color_blue:
                this.penControl.colorType = PenColorControl.ColorType.BLUE;
                break;
            case R.id.quickmemo_pen_color_green:
                this.penControl.colorType = PenColorControl.ColorType.GREEN;
                break;
            case R.id.quickmemo_pen_color_red:
                this.penControl.colorType = PenColorControl.ColorType.RED;
                break;
            case R.id.quickmemo_pen_color_black:
                this.penControl.colorType = PenColorControl.ColorType.BLACK;
                break;
            default:
                break;
        }
        // colorType is set above because both of these calls read it. mPopupWindow is not null
        // here, since these items exist only in the popup that onClick built.
        this.penControl.updateImage();
        this.penControl.editParams.setForegroundColor(PenColorControl.colorValues.get(this.penControl.colorType).intValue());
        PenColorControl.clearSelection(this.penControl.mPopupWindow.getContentView(), this.penControl.colorItemIds);
        view.setSelected(true);
        this.penControl.mPopupWindow.dismiss();
    }
}
