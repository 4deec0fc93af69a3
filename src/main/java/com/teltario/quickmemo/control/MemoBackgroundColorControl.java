/*
 * Drives the memo background-colour button. The constructor pushes the starting colour and a LINE
 * background into IEditParams and shows the matching icon. A click opens a dropdown PopupWindow of
 * the four colours with the current one marked. The popup is inflated on the first click and then
 * reused: item clicks go to ColorButtonClickListener, touches to OutsideTouchListener and
 * dismissal to PopupDismissListener. MemoColorPickerListener is registered on the shared
 * WeakListenerRegistry as this control's EditorStyleListener.
 */
package com.teltario.quickmemo.control;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.teltario.quickmemo.R;
import com.teltario.quickmemo.ui.EditorStyleListener;
import com.teltario.quickmemo.ui.params.IEditParams;
import com.teltario.quickmemo.listeners.WeakListenerRegistry;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public final class MemoBackgroundColorControl implements View.OnClickListener {
    /**
     * Holds a fixed colour value per background type. It is filled once in the static block below
     * and read by getColor, findTypeByColor and the constructor.
     */
    public static HashMap<BackgroundColorType, Integer> colorMap = new HashMap();
    /**
     * Holds the chosen background. The constructor argument replaces this default, and the value
     * picks the icon, the highlighted popup item and the popup background.
     */
    BackgroundColorType backgroundType = BackgroundColorType.YELLOW;
    /**
     * Lists the popup item ids in enum order, since the constructor maps RED to index 0 through
     * BLUE to index 3. Reordering this array changes which item each colour highlights.
     */
    int[] colorItemIds = new int[]{R.id.quickmemo_memo_red, R.id.quickmemo_memo_yellow, R.id.quickmemo_memo_green, R.id.quickmemo_memo_blue};
    private HashMap<BackgroundColorType, Integer> colorIdMap;
    private EditorStyleListener colorChangeListener = new MemoColorPickerListener(this);
    IEditParams editParams = null;
    private View.OnClickListener itemClickListener = new ColorButtonClickListener(this);
    Context mContext = null;
    PopupWindow mPopupWindow = null;
    private WeakListenerRegistry<EditorStyleListener> changeNotifier;
    /**
     * Hold the popup background drawables and the type that gets the selected variant. The
     * constructor always overwrites the -1 and YELLOW defaults.
     */
    private int dropdownNormalBg = -1;
    private int dropdownSelectedBg = -1;
    private BackgroundColorType selectedBgType = BackgroundColorType.YELLOW;
    // Set when a touch outside the popup hit the anchor view, so that the following click does not reopen it.
    boolean suppressClick = false;
    WeakReference<ImageView> viewRef = null;

    public enum BackgroundColorType {
        RED,
        YELLOW,
        GREEN,
        BLUE
    }

    static {
        colorMap.put(BackgroundColorType.RED, Integer.valueOf(-12080));
        colorMap.put(BackgroundColorType.YELLOW, Integer.valueOf(-658469));
        colorMap.put(BackgroundColorType.GREEN, Integer.valueOf(-2883618));
        colorMap.put(BackgroundColorType.BLUE, Integer.valueOf(-3741185));
    }

    /**
     * backgroundColorType must not be null: updateImage switches on it, and colorMap.get would
     * return null for it. The ImageView is held only weakly, so every later use goes through
     * viewRef.get().
     */
    public MemoBackgroundColorControl(Context context, ImageView imageView, IEditParams editParams, BackgroundColorType backgroundColorType, WeakListenerRegistry<EditorStyleListener> weakListenerRegistry) {
        this.mContext = context;
        this.changeNotifier = weakListenerRegistry;
        this.changeNotifier.addListener(this.colorChangeListener);
        this.viewRef = new WeakReference(imageView);
        this.editParams = editParams;
        this.backgroundType = backgroundColorType;
        this.colorIdMap = new HashMap();
        this.colorIdMap.put(BackgroundColorType.RED, Integer.valueOf(this.colorItemIds[0]));
        this.colorIdMap.put(BackgroundColorType.YELLOW, Integer.valueOf(this.colorItemIds[1]));
        this.colorIdMap.put(BackgroundColorType.GREEN, Integer.valueOf(this.colorItemIds[2]));
        this.colorIdMap.put(BackgroundColorType.BLUE, Integer.valueOf(this.colorItemIds[3]));
        Resources resources = context.getResources();
        // The popup's arrow points at the middle item when both buttons share the same offset.
        if (resources.getDimensionPixelSize(R.dimen.quickmemo_memo_bck_xoffset) == resources.getDimensionPixelSize(R.dimen.quickmemo_pen_color_xoffset)) {
            this.dropdownNormalBg = R.drawable.asus_supernote_dropdown2_r;
            this.dropdownSelectedBg = R.drawable.asus_supernote_dropdown_middle_select2;
            // With equal offsets, opening the popup while YELLOW is chosen uses
            // dropdown_middle_select2, while RED, GREEN or BLUE use dropdown2_r. With unequal
            // offsets, GREEN is the type that gets dropdown_middle_select1.
            this.selectedBgType = BackgroundColorType.YELLOW;
        } else {
            this.dropdownNormalBg = R.drawable.asus_supernote_dropdown1_r;
            this.dropdownSelectedBg = R.drawable.asus_supernote_dropdown_middle_select1;
            this.selectedBgType = BackgroundColorType.GREEN;
        }
        imageView.setOnClickListener(this);
        updateImage();
        // The starting colour reaches editParams here; this class sets the background type only to
        // LINE.
        editParams.setBackgroundColor(colorMap.get(backgroundColorType).intValue());
        editParams.setBackgroundType(IEditParams.BackgroundType.LINE);
    }

    /**
     * Widens the stored int to long, so a negative colour stays negative; for example -12080
     * becomes -12080L, not an unsigned value.
     */
    public static long getColor(BackgroundColorType backgroundColorType) {
        return colorMap.get(backgroundColorType).intValue();
    }

    /**
     * Deselects each listed view under the given root. Every id must exist in that root, or
     * findViewById returns null and the call throws.
     */
    static void clearSelection(View view, int[] ids) {
        for (int id : ids) {
            view.findViewById(id).setSelected(false);
        }
    }

    /**
     * Shows the icon for backgroundType on the anchor, or does nothing once the view has been
     * collected.
     */
    final void updateImage() {
        ImageView imageView = this.viewRef.get();
        if (imageView != null) {
            switch (this.backgroundType) {
                case RED:
                    imageView.setImageResource(R.drawable.asus_supernote_ic_red_memo);
                    return;
                case YELLOW:
                    imageView.setImageResource(R.drawable.asus_supernote_ic_yellow_memo);
                    return;
                case GREEN:
                    imageView.setImageResource(R.drawable.asus_supernote_ic_green_memo);
                    return;
                case BLUE:
                    imageView.setImageResource(R.drawable.asus_supernote_ic_blue_memo);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Scans colorMap linearly and returns null for a colour not in the table. The result is unique
     * only because the four stored values differ.
     */
    public static BackgroundColorType findTypeByColor(int color) {
        for (Map.Entry<BackgroundColorType, Integer> entry : colorMap.entrySet()) {
            if (entry.getValue().intValue() == color) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Delegates the hit test to MoreMenuControl.isTouchInside with the same arguments.
     */
    boolean isTouchInside(View view, int x, int y) {
        return MoreMenuControl.isTouchInside(view, x, y);
    }

    void setSuppressClick(boolean suppress) {
        this.suppressClick = suppress;
    }

    @Override
    public final void onClick(View view) {
        // The flag is cleared as it is read, so only one click is swallowed.
        if (this.suppressClick) {
            this.suppressClick = false;
            return;
        }
        // Sets up the popup once and keeps it. Non-focusable means it does not take focus from the
        // window beneath, and outside-touchable lets touches outside it reach the interceptor.
        if (this.mPopupWindow == null) {
            View popupView = ((LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.quickmemo_memo_bkg_pop, null);
            this.mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            this.mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            this.mPopupWindow.setFocusable(false);
            this.mPopupWindow.setOutsideTouchable(true);
            this.mPopupWindow.setTouchInterceptor(new OutsideTouchListener(this));
            for (int id : this.colorItemIds) {
                popupView.findViewById(id).setOnClickListener(this.itemClickListener);
            }
            this.mPopupWindow.setOnDismissListener(new PopupDismissListener(this));
        }
        // Runs on every click, so a reused popup reflects a colour that changed since it was last
        // shown.
        clearSelection(this.mPopupWindow.getContentView(), this.colorItemIds);
        this.mPopupWindow.getContentView().findViewById(this.colorIdMap.get(this.backgroundType).intValue()).setSelected(true);
        // The anchor comes from viewRef, not from the clicked view; if it has been collected, the
        // popup is not shown.
        view = this.viewRef.get();
        if (this.backgroundType == this.selectedBgType) {
            this.mPopupWindow.getContentView().setBackgroundResource(this.dropdownSelectedBg);
        } else {
            this.mPopupWindow.getContentView().setBackgroundResource(this.dropdownNormalBg);
        }
        // Nothing is shown again while the popup is already open. The offset dimension is
        // truncated to int and negated, which shifts the popup left of the anchor.
        if (view != null && !this.mPopupWindow.isShowing()) {
            this.mPopupWindow.showAsDropDown(view, -((int) this.mContext.getResources().getDimension(R.dimen.quickmemo_memo_bck_xoffset)), 0);
            view.setSelected(true);
        }
    }
}
