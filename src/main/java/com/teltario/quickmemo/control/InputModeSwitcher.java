/*
 * Keeps a group of mode views acting like radio buttons and passes the chosen mode to an InputMode
 * panel. The constructor makes itself the click listener of every view in the group. Each click
 * deselects the group, selects the clicked view and, for the two known view ids, sets mode 1
 * (left) or 0 (right). scheduleDelayedShowKeyboard posts a DelayedShowKeyboardRunnable after 500
 * ms, but only while the panel reports mode 0.
 */
package com.teltario.quickmemo.control;

import android.os.Handler;
import android.view.View;

import com.teltario.quickmemo.R;
import com.teltario.quickmemo.inputpanel.InputMode;

import java.util.List;
import java.util.WeakHashMap;

public final class InputModeSwitcher implements View.OnClickListener {

    /**
     * Keys are held weakly, so a view no longer referenced elsewhere can drop out of the group;
     * the Boolean values are never read.
     */
    private WeakHashMap<View, Boolean>  modeViews = new WeakHashMap<View, Boolean>();
    InputMode       inputPanel = null;

    public InputModeSwitcher(
            List<View> modeViews, View selectedView, InputMode inputPanel) {
        
        this.inputPanel = inputPanel;
        // Runs before the loop fills the map, so at construction only selectedView is marked and
        // the mode is set from its id. A null inputPanel skips all of this.
        this.onClick(selectedView);
        
        /* Go through the list and set the click handler for each view. */
        for (View view : modeViews) {
            view.setOnClickListener(this);
            this.modeViews.put(view, true);
        }
    }

    public final void scheduleDelayedShowKeyboard() {
        if(this.inputPanel.getMode() == 0) {
            // A Handler built without arguments posts to the calling thread's Looper, so the
            // calling thread must have one, such as the UI thread.
            Handler handler = new Handler();
            handler.postDelayed(new DelayedShowKeyboardRunnable(this), 500L);
        }
    }

    @Override
    public final void onClick(View view) {
        if(this.inputPanel != null)
        {
            for (View v : this.modeViews.keySet()) {
                if (v != null)
                    v.setSelected(false);
            }

            /* Select the given view. */
            view.setSelected(true);

            // Any other id still becomes the selected view but leaves the panel's mode as it was.
            switch (view.getId()) {
                case R.id.quickmemo_menu_left_mode:
                	this.inputPanel.setMode(1);
                    break;
                    
                case R.id.quickmemo_menu_right_mode:
                	this.inputPanel.setMode(0);
                    break;                    
                    
                default:
                    break;
            }
        }
    }
}
