/*
 * Routes a click on a popup menu item, by view id, to the matching action on the owner, then
 * dismisses the popup.
 */
package com.teltario.quickmemo.control;

import android.view.View;

import com.teltario.quickmemo.R;

final class MenuClickListener implements View.OnClickListener {
    final MoreMenuControl owner;

    MenuClickListener(MoreMenuControl owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
        case R.id.quickmemo_menu_share:
            owner.shareMemoImage();
            break;
        case R.id.quickmemo_menu_delete:
            owner.deleteMemo();
            break;
        case R.id.quickmemo_menu_memo_later:
            owner.addMemoLater();
            break;
        case R.id.quickmemo_menu_pin_setting:
            owner.showPinSettingDialog();
            break;
        case R.id.quickmemo_menu_encourageus:
            owner.showEncourageDialog();
            break;
        case R.id.quickmemo_menu_uservoice:
            owner.openUserVoice();
            break;
        case R.id.quickmemo_menu_asusupdate:
            owner.openZenUiFamily();
            break;
        }
        // Runs after every click, so the popup closes even for ids the switch does not match.
        owner.menuPopup.dismiss();
    }
}
