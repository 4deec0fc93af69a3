package com.teltario.quickmemo.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.teltario.quickmemo.QuickMemoUtils;
import com.teltario.quickmemo.R;
import com.teltario.quickmemo.activities.edit.MemoEditActivity;
import com.teltario.quickmemo.editable.model.NoteForegroundColorItem;
import com.teltario.quickmemo.inputpanel.PanelCallback;
import com.teltario.quickmemo.ui.NoteEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;

/** Menu-bar jobs through the running editor. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MenuBarJobsTest {
    private Application app;
    private ActivityController<MemoEditActivity> controller;
    private MemoEditActivity activity;
    private NoteEditText note;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (String dir : new String[] {QuickMemoUtils.memosDir, QuickMemoUtils.cropTempDir}) {
            File[] old = new File(dir).listFiles();
            if (old != null) for (File f : old) f.delete();
        }
        start();
    }

    /** Starts the editor as the launcher does and waits until its page is shown. */
    private void start() {
        Intent launch = new Intent(Intent.ACTION_MAIN).setClass(app, MemoEditActivity.class);
        controller = Robolectric.buildActivity(MemoEditActivity.class, launch).setup().windowFocusChanged(true);
        activity = controller.get();
        note = activity.findViewById(R.id.notetext);
        settle();
    }

    /** Closes the editor and starts it again. */
    private void restart() {
        controller.pause().stop().destroy();
        settle();
        start();
    }

    /** Lets background tasks finish and the main looper run what they post. */
    private static void settle() {
        for (int i = 0; i < 30; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private View click(int id) {
        View v = activity.findViewById(id);
        assertTrue(v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
        return v;
    }

    private PopupWindow popup() {
        return shadowOf(app).getLatestPopupWindow();
    }

    private void type(String s) {
        note.getText().insert(note.getSelectionStart(), s);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int iconOf(View v) {
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void penColourSetsTypedTextHandwritingAndIconAndSurvivesRestart() {
        click(R.id.quickmemo_menu_pen_color);
        assertTrue(popup().isShowing());
        popup().getContentView().findViewById(R.id.quickmemo_pen_color_blue).performClick();
        assertEquals(R.drawable.asus_supernote_a_blue_tin, iconOf(activity.findViewById(R.id.quickmemo_menu_pen_color)));
        type("hi");
        Editable text = note.getText();
        NoteForegroundColorItem[] spans = text.getSpans(0, text.length(), NoteForegroundColorItem.class);
        assertEquals(1, spans.length);
        assertEquals(0xFF0000FF, spans[0].getForegroundColor());
        PanelCallback panel = activity.findViewById(R.id.hand_writeview_panel);
        assertEquals(0xFF0000FF, panel.getPaint().getColor());

        restart();
        assertEquals(R.drawable.asus_supernote_a_blue_tin, iconOf(activity.findViewById(R.id.quickmemo_menu_pen_color)));
        assertEquals(0xFF0000FF, ((PanelCallback) activity.findViewById(R.id.hand_writeview_panel)).getPaint().getColor());
    }

    @Test
    public void memoColourSetsPageBackgroundSavedWithThePage() {
        click(R.id.quickmemo_menu_memo_color);
        assertTrue(popup().isShowing());
        popup().getContentView().findViewById(R.id.quickmemo_memo_red).performClick();
        assertFalse(popup().isShowing());
        assertEquals(R.drawable.asus_supernote_ic_red_memo, iconOf(activity.findViewById(R.id.quickmemo_menu_memo_color)));
        assertEquals(-12080, ((ColorDrawable) note.getBackground()).getColor());

        restart();
        assertEquals(-12080, ((ColorDrawable) note.getBackground()).getColor());
        assertEquals(R.drawable.asus_supernote_ic_red_memo, iconOf(activity.findViewById(R.id.quickmemo_menu_memo_color)));
    }

    @Test
    public void inputModeButtonsSwitchPanelAndKeyboardAndSurviveRestart() {
        View panel = activity.findViewById(R.id.hand_writeview_panel);
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        click(R.id.quickmemo_menu_right_mode);
        assertEquals(View.GONE, panel.getVisibility());
        assertTrue(shadowOf(imm).isSoftInputVisible());
        assertTrue(activity.findViewById(R.id.quickmemo_menu_right_mode).isSelected());
        click(R.id.quickmemo_menu_left_mode);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertFalse(shadowOf(imm).isSoftInputVisible());
        click(R.id.quickmemo_menu_right_mode);

        restart();
        assertEquals(View.GONE, activity.findViewById(R.id.hand_writeview_panel).getVisibility());
        assertTrue(activity.findViewById(R.id.quickmemo_menu_right_mode).isSelected());
        assertFalse(activity.findViewById(R.id.quickmemo_menu_left_mode).isSelected());
    }
}
