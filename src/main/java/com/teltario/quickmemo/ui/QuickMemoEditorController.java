/*
 * Builds and runs the quick memo editor screen. setParams takes an EditParamsHolder, finds the
 * note text, menu bar, handwriting panel and bottom bar in its view, and wires them to the input
 * mode, colour, menu, page and selection controllers. Every other method uses those objects, so
 * setParams must run first. onResume and onPause pass the lifecycle on to the controllers. onPause
 * also saves the input mode, which setParams reads back, and the text colour to the "settings"
 * preferences.
 */
package com.teltario.quickmemo.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

import com.teltario.quickmemo.QuickMemoUtils;
import com.teltario.quickmemo.MemoPresenter;
import com.teltario.quickmemo.R;
import com.teltario.quickmemo.control.EditorController;
import com.teltario.quickmemo.control.MemoBackgroundColorControl;
import com.teltario.quickmemo.control.MemoBackgroundColorControl.BackgroundColorType;
import com.teltario.quickmemo.control.MemuButtonsBar;
import com.teltario.quickmemo.control.MoreMenuControl;
import com.teltario.quickmemo.control.NoteSelectionController;
import com.teltario.quickmemo.control.InputModeSwitcher;
import com.teltario.quickmemo.control.PenColorControl;
import com.teltario.quickmemo.editable.model.BitmapPool;
import com.teltario.quickmemo.editable.model.NoteData;
import com.teltario.quickmemo.inputpanel.IInputManager;
import com.teltario.quickmemo.inputpanel.InputModeController;
import com.teltario.quickmemo.inputpanel.PanelCallback;
import com.teltario.quickmemo.ui.params.EditParamsFactory;
import com.teltario.quickmemo.ui.params.EditParamsHolder;
import com.teltario.quickmemo.ui.params.EditorInputBridge;
import com.teltario.quickmemo.ui.params.NotifyingEditParams;

import java.util.ArrayList;
import java.util.List;

public final class QuickMemoEditorController implements MemoPresenter {
    /**
     * Package-visible because PageFullNotifier measures it to place its toast.
     */
    NoteEditText noteText = null;
    private View menuBar = null;
    private View bottomBar = null;
    private MoreMenuControl settingsControl;
    private PanelCallback handwritePanel = null;
    private InputModeController keyboardPanel;
    /**
     * Package-visible because PageFullNotifier takes its context from here.
     */
    EditParamsHolder params;
    private NotifyingEditParams colorParams = null;
    private InputModeSwitcher keyboardSwitcher = null;
    private PenColorControl penColorControl = null;
    private MemoBackgroundColorControl memoColorControl = null;
    private NoteSelectionController inputControl;
    private EditorController pageControl;
    /**
     * Created along with the controller and handed to the note text in setParams, so one notifier
     * serves the whole editor.
     */
    private PageFullListener pageFullNotifier = new PageFullNotifier(this);

    /**
     * Valid only after setParams has created pageControl.
     */
    public NoteData getEditableModel() {
        return pageControl.getCurrentPage();
    }

    @Override
    public void setParams(Object obj) {
        params = (EditParamsHolder) obj;
        noteText = (NoteEditText) params.view.findViewById(R.id.notetext);
        menuBar = params.view.findViewById(R.id.quickmemo_menu_bar_parent);
        handwritePanel = (PanelCallback) params.view.findViewById(R.id.hand_writeview_panel);
        bottomBar = params.view.findViewById(R.id.quickmemo_bottom_bar);
        colorParams = new NotifyingEditParams(EditParamsFactory.create(params.mContext));
        // measure(0, 0) measures each bar with no constraint, so its height is known before
        // layout. The note text is then padded by those heights, so its text starts below the menu
        // bar and ends above the bottom bar.
        menuBar.measure(0, 0);
        bottomBar.measure(0, 0);
        noteText.setPadding(noteText.getPaddingLeft(),
                menuBar.getMeasuredHeight(),
                noteText.getPaddingRight(),
                bottomBar.getMeasuredHeight());
        noteText.bindEditParams(colorParams, colorParams);
        noteText.setText(null);
        noteText.setEditorListener(pageFullNotifier);
        handwritePanel.attachHost(new EditorInputBridge(noteText));
        handwritePanel.resetItemTimers();
        List<View> items = new ArrayList<View>(2);
        int id = R.id.quickmemo_menu_left_mode;
        // A saved input mode wins. With none saved, special devices default to the keyboard and
        // all others to scribble.
        int keyboardType = params.mContext.getSharedPreferences("settings", Context.MODE_PRIVATE)
                .getInt("keyboard_type", (QuickMemoUtils.isSpecialDevice() ? IInputManager.INPUT_METHOD_KEYBOARD : IInputManager.INPUT_METHOD_SCRIBBLE));
        View keyboardSelectView = menuBar.findViewById(id);
        items.add(keyboardSelectView);
        id = R.id.quickmemo_menu_right_mode;
        items.add(menuBar.findViewById(id));
        // Item 0 is the left mode button and item 1 the right. Scribble selects the left button
        // and any other saved mode selects the right, so a saved keyboard type starts on the right
        // button.
        if (keyboardType != IInputManager.INPUT_METHOD_SCRIBBLE) {
            keyboardSelectView = items.get(1);
        }
        // One input mode controller drives both the handwriting panel and the note text. The
        // switcher gets both mode buttons, the selected one, and this controller.
        keyboardPanel = new InputModeController(params.mContext, handwritePanel, noteText);
        keyboardSwitcher = new InputModeSwitcher(items, keyboardSelectView, keyboardPanel);
        noteText.setExitHandler(params.exitListener);
        noteText.setInputPanel(keyboardPanel);
        id = R.id.quickmemo_menu_pen_color;
        // The pen colour control starts from the colour type that matches the current foreground
        // colour, while the memo colour control starts at yellow.
        penColorControl = new PenColorControl(params.mContext, (ImageView) menuBar.findViewById(id),
                colorParams, PenColorControl.findColorType(colorParams.getForegroundColor()), colorParams);
        id = R.id.quickmemo_menu_memo_color;
        memoColorControl = new MemoBackgroundColorControl(params.mContext, (ImageView) menuBar.findViewById(id),
                colorParams, BackgroundColorType.YELLOW, colorParams);
        settingsControl = new MoreMenuControl(params.mContext, menuBar, noteText,
                params.exitListener, this, params);
        pageControl = new EditorController(params.mContext, params.view,
                params.memosManager, noteText, params);
        // The selection controller serves the note text and also receives touches from the menu
        // bar.
        inputControl = new NoteSelectionController(params.mContext, params.view, noteText);
        noteText.setSelectionController(inputControl);
        ((MemuButtonsBar) menuBar).setTouchListener(inputControl);
    }

    @Override
    public void onResume() {
        // When coming from the phone memo only the pages resume. Otherwise settings, selection and
        // handwriting items resume as well, and the pages resume first in both cases.
        if (QuickMemoUtils.fromPhoneMemo) {
            pageControl.onResume();
        } else {
            pageControl.onResume();
            settingsControl.onResume();
            inputControl.onResume();
            handwritePanel.restoreItems();
        }
    }

    @Override
    public void onPause() {
        // Pauses the controllers first, then writes the input mode and text colour with commit,
        // which stores them synchronously. Only after that are the bitmap pool cleared and the
        // handwriting items released.
        pageControl.onPause();
        settingsControl.onPause();
        NoteSelectionController.onPause();
        SharedPreferences.Editor preferences = params.mContext.getSharedPreferences(
                "settings", Context.MODE_PRIVATE).edit();
        preferences.putInt("keyboard_type",
                keyboardPanel.getMode());
        preferences.putInt("foreground_color", colorParams.getForegroundColor());
        preferences.commit();
        BitmapPool.getInstance().clear();
        handwritePanel.releaseItems();
    }

    /**
     * Resets the memo by running the page controller's delete handling.
     */
    public void reset() {
        pageControl.onDeleteClicked();
    }

    @Override
    public void setActive(boolean active) {
        // Only activation schedules the keyboard; deactivation does nothing here.
        if (active) {
            keyboardSwitcher.scheduleDelayedShowKeyboard();
        }
    }

    @Override
    public void onDestroy() {
        // Only the note text is released here.
        noteText.release();
    }
}
