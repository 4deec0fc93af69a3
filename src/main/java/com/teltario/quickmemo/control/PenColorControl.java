/*
 * Drives the pen-colour button. The constructor shows the icon for the starting ColorType and
 * pushes its colour to IEditParams as the foreground. Each click opens a dropdown PopupWindow of
 * the four colours with the current one marked. The popup is built on the first click and reused.
 * PenColorItemClickListener applies a picked colour and dismisses the popup,
 * PenColorTouchInterceptor closes it on outside touches and may set suppressClick, and
 * PenColorDismissListener clears the anchor's selected state. PenColorChangeListener updates
 * colorType and the icon when onTextColorChanged reports a known colour.
 */
package com.teltario.quickmemo.control;

import android.content.Context;
import android.graphics.Color;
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

public final class PenColorControl implements View.OnClickListener {
    /**
     * findColorType relies on these values being distinct.
     */
    public static HashMap<ColorType, Integer> colorValues = new HashMap();
    /**
     * Lists the popup item ids in enum order, since the constructor maps BLACK to index 0 through
     * RED to index 3.
     */
    int[] colorItemIds = new int[]{R.id.quickmemo_pen_color_black, R.id.quickmemo_pen_color_blue, R.id.quickmemo_pen_color_green, R.id.quickmemo_pen_color_red};
    /**
     * Holds the current pen colour. updateImage, onClick and the item listener read it; the item
     * listener and the change listener write it.
     */
    ColorType colorType = ColorType.BLACK;
    private EditorStyleListener colorChangeListener = new PenColorChangeListener(this);
    IEditParams editParams = null;
    private HashMap<ColorType, Integer> colorIdMap;
    private Context mContext;
    private View.OnClickListener itemClickListener = new PenColorItemClickListener(this);
    PopupWindow mPopupWindow = null;
    private WeakListenerRegistry<EditorStyleListener> changeNotifier;
    // Set when a touch outside the popup hit the anchor view, so that the following click does not reopen it.
    boolean suppressClick = false;
    WeakReference<ImageView> viewRef = null;

    public enum ColorType {
        BLACK,
        BLUE,
        GREEN,
        RED
    }

    static {
        colorValues.put(ColorType.BLACK, Integer.valueOf(Color.BLACK));
        colorValues.put(ColorType.BLUE, Integer.valueOf(Color.BLUE));
        colorValues.put(ColorType.GREEN, Integer.valueOf(Color.GREEN));
        colorValues.put(ColorType.RED, Integer.valueOf(Color.RED));
    }

    /**
     * colorType must not be null: updateImage switches on it, and colorValues.get would return
     * null. viewRef is set first because updateImage reads it.
     */
    public PenColorControl(Context context, ImageView imageView, IEditParams editParams, ColorType colorType, WeakListenerRegistry<EditorStyleListener> weakListenerRegistry) {
        this.viewRef = new WeakReference(imageView);
        this.changeNotifier = weakListenerRegistry;
        this.changeNotifier.addListener(this.colorChangeListener);
        this.mContext = context;
        this.editParams = editParams;
        this.colorType = colorType;
        this.colorIdMap = new HashMap();
        this.colorIdMap.put(ColorType.BLACK, Integer.valueOf(this.colorItemIds[0]));
        this.colorIdMap.put(ColorType.BLUE, Integer.valueOf(this.colorItemIds[1]));
        this.colorIdMap.put(ColorType.GREEN, Integer.valueOf(this.colorItemIds[2]));
        this.colorIdMap.put(ColorType.RED, Integer.valueOf(this.colorItemIds[3]));
        imageView.setOnClickListener(this);
        updateImage();
        // The icon starts unselected; onClick marks it selected while the popup is open.
        imageView.setSelected(false);
        // For example, ColorType.RED pushes Color.RED as the foreground colour.
        editParams.setForegroundColor(colorValues.get(this.colorType).intValue());
    }

    /**
     * Returns null for any colour outside the four constants, so callers must handle a missing
     * match.
     */
    public static ColorType findColorType(int color) {
        for (Map.Entry<ColorType, Integer> entry : colorValues.entrySet()) {
            if (entry.getValue().intValue() == color) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Deselects each listed item under the given root; every id must exist in that view.
     */
    static void clearSelection(View view, int[] ids) {
        for (int id : ids) {
            view.findViewById(id).setSelected(false);
        }
    }

    /**
     * Picks the tinted icon for colorType, and does nothing once the view reference has been
     * cleared.
     */
    final void updateImage() {
        ImageView imageView = this.viewRef.get();
        if (imageView != null) {
            switch (this.colorType) {
                case RED:
                    imageView.setImageResource(R.drawable.asus_supernote_a_red_tin);
                    return;
                case BLUE:
                    imageView.setImageResource(R.drawable.asus_supernote_a_blue_tin);
                    return;
                case GREEN:
                    imageView.setImageResource(R.drawable.asus_supernote_a_green_tin);
                    return;
                case BLACK:
                    imageView.setImageResource(R.drawable.asus_supernote_a_black_tin);
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public final void onClick(View view) {
        // Only one click is swallowed, since the flag is reset here.
        if (this.suppressClick) {
            this.suppressClick = false;
            return;
        }
        // The popup is built on the first click and reused afterwards.
        if (this.mPopupWindow == null) {
            View popupView = ((LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.quickmemo_pen_color_pop, null);
            this.mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            this.mPopupWindow.setFocusable(false);
            this.mPopupWindow.setOutsideTouchable(true);
            this.mPopupWindow.setTouchInterceptor(new PenColorTouchInterceptor(this));
            this.mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            for (int id : this.colorItemIds) {
                popupView.findViewById(id).setOnClickListener(this.itemClickListener);
            }
            this.mPopupWindow.setOnDismissListener(new PenColorDismissListener(this));
        }
        // Selection is redone on every click, so a reused popup marks the current colour.
        clearSelection(this.mPopupWindow.getContentView(), this.colorItemIds);
        this.mPopupWindow.getContentView().findViewById(this.colorIdMap.get(this.colorType).intValue()).setSelected(true);
        // With BLUE current, the blue item's id matches and the middle-select background is used;
        // BLACK, GREEN and RED get dropdown2_r.
        if (this.colorIdMap.get(this.colorType).intValue() == R.id.quickmemo_pen_color_blue) {
            this.mPopupWindow.getContentView().setBackgroundResource(R.drawable.asus_supernote_dropdown_middle_select2);
        } else {
            this.mPopupWindow.getContentView().setBackgroundResource(R.drawable.asus_supernote_dropdown2_r);
        }
        // If the anchor has been collected or the popup is already open, only the selection and
        // background above are refreshed.
        View anchor = this.viewRef.get();
        if (anchor != null && !this.mPopupWindow.isShowing()) {
            // The float dimension is cast to int and negated, which moves the popup left of the
            // anchor by that many pixels.
            this.mPopupWindow.showAsDropDown(anchor, -((int) this.mContext.getResources().getDimension(R.dimen.quickmemo_pen_color_xoffset)), 0);
            anchor.setSelected(true);
        }
    }
}
