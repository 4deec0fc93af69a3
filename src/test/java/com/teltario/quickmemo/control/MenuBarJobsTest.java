/*
 * Drives the memo editor as a user would, through a Robolectric-built MemoEditActivity, and
 * asserts what each action leaves in the note's Editable, its views, its popups and the saved
 * page. setUp empties the memo and crop folders and launches the editor. restart tears the
 * activity down and builds a new one, so settings and page contents must come back from storage.
 * settle and looper idles run the asynchronous work to its end before any assertion, since saves
 * and loads run on AsyncTask's serial executor and post to the main thread. The touch helpers turn
 * text offsets into points using the even 20 px per-character layout from ShadowEvenLayout, so
 * presses, drags and handle moves land on known characters.
 */
package com.teltario.quickmemo.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.text.style.URLSpan;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.teltario.quickmemo.QuickMemoUtils;
import com.teltario.quickmemo.R;
import com.teltario.quickmemo.activities.edit.MemoEditActivity;
import com.teltario.quickmemo.editable.io.DataChunk;
import com.teltario.quickmemo.editable.io.RecordReader;
import com.teltario.quickmemo.editable.io.RecordWriter;
import com.teltario.quickmemo.editable.model.NoteForegroundColorItem;
import com.teltario.quickmemo.editable.model.PenStrokeItem;
import com.teltario.quickmemo.inputpanel.HandWritePanelTest;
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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Menu-bar jobs through the running editor. */
@RunWith(RobolectricTestRunner.class)
// The named package holds no class: it only gives this class a sandbox of its own, since a shared
// one keeps the shadow-less Layout objects of the classes that ran in it before.
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = MenuBarJobsTest.ShadowEvenLayout.class,
        instrumentedPackages = "com.teltario.quickmemo.evenlayout")
public class MenuBarJobsTest {
    /**
     * Robolectric's legacy graphics (the only ones on every machine) measure a run of text only
     * as a whole, so no touch lands inside it; here each character of a line is 20 px wide, for
     * the note's touches and its handle places alike.
     */
    @Implements(Layout.class)
    public static class ShadowEvenLayout {
        /**
         * The real Layout behind this shadow. Only the two methods below are replaced, so the line
         * lookups called on it still run the real code.
         */
        @RealObject private Layout layout;

        @Implementation
        protected float getPrimaryHorizontal(int offset) {
            // The offset's column within its line, times 20. Example: on a line starting at offset
            // 12, offset 15 gives 60 px.
            return 20f * (offset - layout.getLineStart(layout.getLineForOffset(offset)));
        }

        @Implementation
        protected int getOffsetForHorizontal(int line, float horiz) {
            int start = layout.getLineStart(line);
            // On every line but the last, the line's final offset (its break or wrap point) is
            // left out. A touch past the text then clamps to that line's last character instead of
            // reaching the next line. The last line may return its true end.
            int end = layout.getLineEnd(line) - (line < layout.getLineCount() - 1 ? 1 : 0);
            // Rounds horiz / 20 to the nearest column and clamps it to [start, end]. Example: on a
            // line starting at 0, horiz 101 gives round(5.05) = 5, so offset 5. A negative horiz
            // clamps to start.
            return Math.max(start, Math.min(end, start + Math.round(horiz / 20f)));
        }
    }

    /**
     * start() reassigns all four fields, so after restart they refer to the new activity. Views
     * fetched before a restart must be looked up again, as the tests do.
     */
    private Application app;
    private ActivityController<MemoEditActivity> controller;
    private MemoEditActivity activity;
    private NoteEditText note;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Grants WRITE_EXTERNAL_STORAGE so the editor runs with storage access from the first test
        // on.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Clears files earlier tests left in both folders, so each test begins with no saved page
        // and no copied items. listFiles gives null when a folder does not exist, hence the check.
        // Only files directly inside are deleted.
        for (String dir : new String[] {QuickMemoUtils.memosDir, QuickMemoUtils.cropTempDir}) {
            File[] old = new File(dir).listFiles();
            if (old != null) for (File f : old) f.delete();
        }
        start();
    }

    /** Starts the editor as the launcher does and waits until its page is shown. */
    private void start() {
        Intent launch = new Intent(Intent.ACTION_MAIN).setClass(app, MemoEditActivity.class);
        // setup() carries the activity through create, start, resume and visible.
        // windowFocusChanged(true) gives its window focus, as a shown activity has on a device.
        controller = Robolectric.buildActivity(MemoEditActivity.class, launch).setup().windowFocusChanged(true);
        activity = controller.get();
        note = activity.findViewById(R.id.notetext);
        // Waits until the page load has finished before any test reads the note.
        settle();
    }

    /** Closes the editor and starts it again. */
    private void restart() {
        // Full teardown lets the editor store its page and settings. settle runs that work to its
        // end before the new instance loads them.
        controller.pause().stop().destroy();
        settle();
        start();
    }

    /**
     * Lets the memo tasks finish (they run one after another on AsyncTask's serial executor) and
     * the main looper run what they post, a few rounds for tasks started from their results.
     */
    private static void settle() {
        // Three rounds, because a task finishing in one round may post a result that starts
        // another task, which the next round then waits for.
        for (int round = 0; round < 3; round++) {
            CountDownLatch done = new CountDownLatch(1);
            // The latch task queues behind every task already on the serial executor, so when it
            // opens, all earlier tasks have run.
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            try {
                // Bounded at 20 s, so a task that never ends fails the test instead of hanging it.
                assertTrue(done.await(20, TimeUnit.SECONDS));
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // Runs the main-thread work the finished tasks posted, such as their results.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private View click(int id) {
        View v = activity.findViewById(id);
        // performClick returns true only when a click listener handled it, so this also checks
        // that the button is wired.
        assertTrue(v.performClick());
        // Runs posted work, such as showing a popup, before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
        return v;
    }

    private PopupWindow popup() {
        // The latest popup shown anywhere in the app. Callers rely on it being the one their last
        // click opened.
        return shadowOf(app).getLatestPopupWindow();
    }

    private void type(String s) {
        // Inserts at the cursor straight into the Editable, as typed text lands. idle then lets
        // work posted by the text watchers run.
        note.getText().insert(note.getSelectionStart(), s);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int iconOf(View v) {
        // Compares the resource id Robolectric recorded for the icon's drawable, not its pixels.
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void penColourSetsTypedTextHandwritingAndIconAndSurvivesRestart() {
        click(R.id.quickmemo_menu_pen_color);
        assertTrue(popup().isShowing());
        // The pen colour popup stays open after a pick; only the memo colour popup is checked for
        // closing.
        popup().getContentView().findViewById(R.id.quickmemo_pen_color_blue).performClick();
        assertEquals(R.drawable.asus_supernote_a_blue_tin, iconOf(activity.findViewById(R.id.quickmemo_menu_pen_color)));
        // Text typed after the pick must carry exactly one NoteForegroundColorItem with the chosen
        // colour.
        type("hi");
        Editable text = note.getText();
        NoteForegroundColorItem[] spans = text.getSpans(0, text.length(), NoteForegroundColorItem.class);
        assertEquals(1, spans.length);
        assertEquals(0xFF0000FF, spans[0].getForegroundColor());
        // The handwriting panel's paint takes the same colour, so ink and text match.
        PanelCallback panel = activity.findViewById(R.id.hand_writeview_panel);
        assertEquals(0xFF0000FF, panel.getPaint().getColor());

        // The pen colour is a stored setting: the restarted editor shows it on both the icon and
        // the panel.
        restart();
        assertEquals(R.drawable.asus_supernote_a_blue_tin, iconOf(activity.findViewById(R.id.quickmemo_menu_pen_color)));
        assertEquals(0xFF0000FF, ((PanelCallback) activity.findViewById(R.id.hand_writeview_panel)).getPaint().getColor());
    }

    @Test
    public void memoColourSetsPageBackgroundSavedWithThePage() {
        click(R.id.quickmemo_menu_memo_color);
        assertTrue(popup().isShowing());
        popup().getContentView().findViewById(R.id.quickmemo_memo_red).performClick();
        // Unlike the pen popup, the memo colour popup closes as soon as a colour is picked.
        assertFalse(popup().isShowing());
        assertEquals(R.drawable.asus_supernote_ic_red_memo, iconOf(activity.findViewById(R.id.quickmemo_menu_memo_color)));
        // The note's background becomes a ColorDrawable holding the colour value the test expects
        // for red.
        assertEquals(-12080, ((ColorDrawable) note.getBackground()).getColor());

        // The memo colour is saved with the page, so it returns with the page after restart.
        restart();
        assertEquals(-12080, ((ColorDrawable) note.getBackground()).getColor());
        assertEquals(R.drawable.asus_supernote_ic_red_memo, iconOf(activity.findViewById(R.id.quickmemo_menu_memo_color)));
    }

    @Test
    public void inputModeButtonsSwitchPanelAndKeyboardAndSurviveRestart() {
        View panel = activity.findViewById(R.id.hand_writeview_panel);
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Keyboard mode hides the handwriting panel, shows the soft keyboard and marks its own
        // button selected.
        click(R.id.quickmemo_menu_right_mode);
        assertEquals(View.GONE, panel.getVisibility());
        assertTrue(shadowOf(imm).isSoftInputVisible());
        assertTrue(activity.findViewById(R.id.quickmemo_menu_right_mode).isSelected());
        // Handwriting mode reverses all three.
        click(R.id.quickmemo_menu_left_mode);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertFalse(shadowOf(imm).isSoftInputVisible());
        // Leaves the editor in keyboard mode, so the restart can check that the mode is kept.
        click(R.id.quickmemo_menu_right_mode);

        restart();
        assertEquals(View.GONE, activity.findViewById(R.id.hand_writeview_panel).getVisibility());
        assertTrue(activity.findViewById(R.id.quickmemo_menu_right_mode).isSelected());
        assertFalse(activity.findViewById(R.id.quickmemo_menu_left_mode).isSelected());
        // In keyboard mode the restarted editor brings the keyboard up.
        imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard first, so the next assertion proves the editor raises it again rather
        // than finding it still shown.
        imm.hideSoftInputFromWindow(note.getWindowToken(), 0);
        // The editor raises the keyboard later rather than at once, so the looper's clock is
        // advanced 600 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void handwritingInTheEditorInsertsAnItemAndButtonsEdit() {
        type("ab");
        // The cursor sits between "a" and "b", where the stroke's item must land.
        note.setSelection(1);
        View writer = activity.findViewById(R.id.hand_writing_view1);
        HandWritePanelTest.stroke(writer, writer.getHeight() * 0.3f);
        // A second of looper time lets the panel's delayed work turn the stroke into an item in
        // the note.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Editable text = note.getText();
        PenStrokeItem[] items = text.getSpans(0, text.length(), PenStrokeItem.class);
        assertEquals(1, items.length);
        // One PenStrokeItem, spanning the character at offset 1: the cursor position when the
        // stroke was written.
        assertEquals(1, text.getSpanStart(items[0]));

        HandWritePanelTest.tap(activity.findViewById(R.id.hand_wirte_edit_space));
        HandWritePanelTest.tap(activity.findViewById(R.id.hand_wirte_edit_enter));
        assertEquals("a\ufffc \nb", note.getText().toString());
        HandWritePanelTest.tap(activity.findViewById(R.id.hand_wirte_edit_delete));
        // Delete removes the one character before the cursor, the newline just entered.
        assertEquals("a\ufffc b", note.getText().toString());

        // The panel gives up its bitmaps while the editor is paused and writes again after.
        controller.pause().resume();
        // Waits for the work started by pausing and resuming to finish before writing again.
        settle();
        note.setSelection(0);
        // Fetched again in case the writing view was rebuilt on resume.
        writer = activity.findViewById(R.id.hand_writing_view1);
        HandWritePanelTest.stroke(writer, writer.getHeight() * 0.3f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        text = note.getText();
        // The second item goes in at offset 0, before the text and the first item.
        assertEquals("\ufffca\ufffc b", text.toString());
        // Saved with the page, both items come back.
        restart();
        text = note.getText();
        // Both items are saved with the page and come back as PenStrokeItem spans.
        assertEquals(2, text.getSpans(0, text.length(), PenStrokeItem.class).length);
    }

    /** A touch on the note at the place of a text offset, in the note's coordinates. */
    private void touchText(View target, int action, long down, long at, int offset, float dx, float dy) {
        Layout layout = note.getLayout();
        // Column x from the layout plus 1 px, so the rounding in getOffsetForHorizontal lands on
        // offset itself. dx moves the touch sideways. Example: offset 5 on the first line gives
        // left padding + 101.
        float x = note.getTotalPaddingLeft() + layout.getPrimaryHorizontal(offset) + 1 + dx;
        int line = layout.getLineForOffset(offset);
        // Vertically the touch sits in the middle of the offset's line.
        float y = note.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        // A touch on a handle arrives in the handle's own coordinates.
        MotionEvent e = MotionEvent.obtain(down, at, action, x - target.getX(), y - target.getY() + dy, 0);
        target.dispatchTouchEvent(e);
        // The event goes back to MotionEvent's pool once it has been dispatched.
        e.recycle();
        // Runs what the touch posted, such as showing a popup or moving handles, before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void longPressOpensPressPopupAndSelectingShowsHandlesAndSelectionPopup() {
        type("hello world again");
        // Pressing inside the text without moving opens the press popup. Because the note has
        // text, it offers both paste and select.
        longPress(2);
        assertTrue(popup().isShowing());
        assertEquals(View.VISIBLE, popup().getContentView().findViewById(R.id.note_popup_paste).getVisibility());
        assertEquals(View.VISIBLE, popup().getContentView().findViewById(R.id.note_popup_select).getVisibility());

        // A drag after the long press selects from the press (0) to the finger (5), then shows
        // both handles and the selection popup with copy.
        selectByDrag(0, 5);
        assertEquals(0, note.getSelectionStart());
        assertEquals(5, note.getSelectionEnd());
        View left = activity.findViewById(R.id.editSelectionHandleLeft);
        View right = activity.findViewById(R.id.editSelectionHandleRight);
        assertEquals(View.VISIBLE, left.getVisibility());
        assertEquals(View.VISIBLE, right.getVisibility());
        assertTrue(popup().isShowing());
        assertEquals(View.VISIBLE, popup().getContentView().findViewById(R.id.note_popup_copy).getVisibility());

        // Dragging the right handle moves the end of the selection.
        long t = SystemClock.uptimeMillis();
        // Each handle event carries the same down time, so together they form one gesture. Every
        // step is placed on a text offset.
        touchText(right, MotionEvent.ACTION_DOWN, t, t, 5, 0, 0);
        touchText(right, MotionEvent.ACTION_MOVE, t, t + 100, 8, 0, 0);
        touchText(right, MotionEvent.ACTION_MOVE, t, t + 200, 11, 0, 0);
        touchText(right, MotionEvent.ACTION_UP, t, t + 300, 11, 0, 0);
        // The start is left alone while the right handle moves the end from 5 to 11.
        assertEquals(0, note.getSelectionStart());
        assertEquals(11, note.getSelectionEnd());
        // And the left one its start.
        t = SystemClock.uptimeMillis();
        touchText(left, MotionEvent.ACTION_DOWN, t, t, 0, 0, 0);
        touchText(left, MotionEvent.ACTION_MOVE, t, t + 100, 3, 0, 0);
        touchText(left, MotionEvent.ACTION_MOVE, t, t + 200, 6, 0, 0);
        touchText(left, MotionEvent.ACTION_UP, t, t + 300, 6, 0, 0);
        // The left handle moves only the start, from 0 to 6; the end stays at 11.
        assertEquals(6, note.getSelectionStart());
        assertEquals(11, note.getSelectionEnd());
    }

    @Test
    public void deleteTakesASelectionSetBackwards() {
        type("hello world again");
        selectByDrag(6, 11);
        // A keyboard app may set the selection backwards, its start after its end.
        note.onCreateInputConnection(new EditorInfo()).setSelection(6, 2);
        assertEquals(6, note.getSelectionStart());
        popupButton(R.id.note_popup_delete);
        // Delete still removes offsets 2 to 6 ("llo "), so it takes the ordered range whichever
        // end comes first.
        assertEquals("heworld again", note.getText().toString());
    }

    /**
     * A long press that then drags (a finger drifts a little down as it goes) selects from the
     * press to the finger.
     */
    private void selectByDrag(int from, int to) {
        long t = SystemClock.uptimeMillis();
        // The down sits on the press offset; the move at 600 ms comes after long-press time and
        // drifts by 2 px.
        touchText(note, MotionEvent.ACTION_DOWN, t, t, from, 0, 0);
        touchText(note, MotionEvent.ACTION_MOVE, t, t + 600, from, 2, 2);
        // Three steps, each a third of the way, with integer division. Example: from 6 to 11 gives
        // offsets 7, 9 and 11, each 15 px below the line's middle.
        for (int i = 1; i <= 3; i++) {
            touchText(note, MotionEvent.ACTION_MOVE, t, t + 600 + 50 * i, from + (to - from) * i / 3, 0, 15);
        }
        // Lifts at the target offset 900 ms after the down, still 15 px low, as a finger that
        // drifted.
        touchText(note, MotionEvent.ACTION_UP, t, t + 900, to, 0, 15);
    }

    private void longPress(int offset) {
        long t = SystemClock.uptimeMillis();
        touchText(note, MotionEvent.ACTION_DOWN, t, t, offset, 0, 0);
        // A down and an up 1000 ms apart at the same point, long enough to count as a long press.
        touchText(note, MotionEvent.ACTION_UP, t, t + 1000, offset, 0, 0);
    }

    private void popupButton(int id) {
        assertTrue(popup().isShowing());
        // The button must be in the popup now shown and must handle the click.
        assertTrue(popup().getContentView().findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void penColour(int id) {
        click(R.id.quickmemo_menu_pen_color);
        // No idle here: the type or click that follows idles the looper.
        popup().getContentView().findViewById(id).performClick();
    }

    /** The pen colour a handwriting item carries, as it writes itself into a memo file. */
    private static int inkOf(PenStrokeItem item) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The item writes itself into memory with the same writer used for memo files. The reader
        // then walks those bytes.
        item.writeTo(new RecordWriter(out));
        RecordReader in = new RecordReader(new ByteArrayInputStream(out.toByteArray()), out.size());
        // read() gives null at the end of the data, which ends the loop.
        for (DataChunk chunk = in.read(); chunk != null; chunk = in.read()) {
            // The first chunk with this id is taken as the item's pen colour.
            if (chunk.getId() == 0x03030003) return chunk.getIntValue();
        }
        throw new AssertionError("no pen colour");
    }

    @Test
    public void clipboardCopyPasteOnAnotherPageCutDeleteAndPlainText() throws IOException {
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        longPress(0);
        // On an empty note the press popup offers paste alone.
        assertEquals(View.GONE, popup().getContentView().findViewById(R.id.note_popup_select).getVisibility());
        popupButton(R.id.note_popup_paste);
        // Paste with nothing on the clipboard shows the clipboard_empty toast.
        assertEquals(app.getString(R.string.clipboard_empty), ShadowToast.getTextOfLatestToast());

        penColour(R.id.quickmemo_pen_color_red);
        type("red ");
        View writer = activity.findViewById(R.id.hand_writing_view1);
        // The stroke goes in at the cursor after "red ", so the item sits at offset 4.
        HandWritePanelTest.stroke(writer, writer.getHeight() * 0.3f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        longPress(1);
        // Select takes the whole note here: "red " plus the item, end 5.
        popupButton(R.id.note_popup_select);
        assertEquals(5, note.getSelectionEnd());
        popupButton(R.id.note_popup_copy);
        // A copy from the note carries its own clip label and, as plain text, only the characters
        // before the item: "red ".
        assertEquals("QuickMemo_Note", clipboard.getPrimaryClipDescription().getLabel());
        assertEquals("red ", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Pasted on a new page with the pen now green: the text keeps its red, the paste recolours
        // handwriting to the pen colour.
        click(R.id.note_kb_add);
        settle();
        assertEquals("", note.getText().toString());
        penColour(R.id.quickmemo_pen_color_green);
        longPress(0);
        popupButton(R.id.note_popup_paste);
        Editable text = note.getText();
        assertEquals("red \ufffc", text.toString());
        // The pasted text keeps the red it was typed in, though the pen is now green.
        NoteForegroundColorItem[] colours = text.getSpans(0, 3, NoteForegroundColorItem.class);
        assertEquals(1, colours.length);
        assertEquals(0xFFFF0000, colours[0].getForegroundColor());
        PenStrokeItem[] items = text.getSpans(0, text.length(), PenStrokeItem.class);
        assertEquals(1, items.length);
        assertEquals(4, text.getSpanStart(items[0]));
        // The pasted item is written back out with green ink: a paste gives handwriting the
        // current pen colour.
        assertEquals(0xFF00FF00, inkOf(items[0]));

        longPress(1);
        popupButton(R.id.note_popup_select);
        // Cut empties the note and leaves "red " on the clipboard.
        popupButton(R.id.note_popup_cut);
        assertEquals("", note.getText().toString());
        assertEquals("red ", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        type("gone");
        longPress(1);
        popupButton(R.id.note_popup_select);
        // Delete removes the selection without touching the clipboard.
        popupButton(R.id.note_popup_delete);
        assertEquals("", note.getText().toString());

        clipboard.setPrimaryClip(ClipData.newPlainText("other app", "plain"));
        longPress(0);
        popupButton(R.id.note_popup_paste);
        // A clip from another app is pasted as plain text.
        assertEquals("plain", note.getText().toString());

        // Copying only blanks leaves the clipboard as it was.
        type("   x");
        // Selects offsets 5 to 8 of "plain   x": the three spaces only.
        selectByDrag(5, 8);
        assertEquals(8, note.getSelectionEnd());
        popupButton(R.id.note_popup_copy);
        // Copying only blanks leaves the earlier "plain" clip in place.
        assertEquals("plain", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void pasteAfterTheClipboardIsEmptiedSaysSo() {
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        type("note");
        longPress(1);
        popupButton(R.id.note_popup_select);
        popupButton(R.id.note_popup_copy);
        // Pasting at the end of "note" doubles it, proving the copy worked before the clipboard is
        // cleared.
        longPress(4);
        popupButton(R.id.note_popup_paste);
        assertEquals("notenote", note.getText().toString());
        // the system empties the clipboard after a while
        clipboard.clearPrimaryClip();
        longPress(8);
        popupButton(R.id.note_popup_paste);
        // After clearPrimaryClip the text stays as it was and the empty-clipboard toast shows.
        assertEquals("notenote", note.getText().toString());
        assertEquals(app.getString(R.string.clipboard_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pasteOfANoteCopyWhoseFileWasCutOffLeavesTheText() throws IOException {
        type("note");
        longPress(1);
        popupButton(R.id.note_popup_select);
        popupButton(R.id.note_popup_copy);
        // the copy's items file was left empty, as when the writing of it was cut off
        new FileOutputStream(new File(QuickMemoUtils.cropTempDir, "copied_items")).close();
        longPress(4);
        popupButton(R.id.note_popup_paste);
        // Pasting from the empty items file adds nothing and leaves "note" as it was.
        assertEquals("note", note.getText().toString());
    }

    @Test
    public void typedWebAddressBecomesALinkThatATapOpens() {
        type("see www.example.com now");
        // The note links web addresses as its page is shown again (TextView's auto-link on setText).
        controller.pause().resume();
        settle();
        Editable text = note.getText();
        URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
        assertEquals(1, links.length);
        // The link starts at offset 4, where "www" begins.
        assertEquals(4, text.getSpanStart(links[0]));
        long t = SystemClock.uptimeMillis();
        // A short tap on offset 8, inside the link, opens it instead of moving the cursor.
        touchText(note, MotionEvent.ACTION_DOWN, t, t, 8, 0, 0);
        touchText(note, MotionEvent.ACTION_UP, t, t + 50, 8, 0, 0);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The opened link has http added in front of the typed address.
        assertEquals("http://www.example.com", opened.getDataString());
    }

    /** A touch outside a colour popup that lands on its button closes it; the click that follows does not reopen it. */
    @Test
    public void outsideTouchOnTheButtonClosesColourPopupsWithoutReopening() {
        // Runs the same checks on both colour buttons.
        for (int id : new int[] {R.id.quickmemo_menu_pen_color, R.id.quickmemo_menu_memo_color}) {
            View button = click(id);
            PopupWindow shown = popup();
            assertTrue(shown.isShowing());
            int[] at = new int[2];
            button.getLocationOnScreen(at);
            // An ACTION_OUTSIDE event at the button's centre, in screen coordinates, delivered to
            // the popup's root view, as a touch outside the popup arrives.
            MotionEvent outside = MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE,
                    at[0] + button.getWidth() / 2f, at[1] + button.getHeight() / 2f, 0);
            shown.getContentView().getRootView().dispatchTouchEvent(outside);
            assertFalse(shown.isShowing());
            // The popup closes and the button loses its selected state.
            assertFalse(button.isSelected());
            // The click that follows the outside touch is taken up and does not reopen the popup.
            // Only a second click opens it.
            click(id);
            assertFalse(shown.isShowing());
            click(id);
            assertTrue(shown.isShowing());
            // Dismissed so the next button in the loop starts with no popup showing.
            shown.dismiss();
        }
    }

    @Test
    public void touchingTheMenuBarOrTappingTheTextEndsASelection() {
        type("hello world");
        longPress(1);
        popupButton(R.id.note_popup_select);
        View right = activity.findViewById(R.id.editSelectionHandleRight);
        assertEquals(View.VISIBLE, right.getVisibility());
        View bar = activity.findViewById(R.id.quickmemo_menu_bar_parent);
        // A down anywhere on the menu bar, here at 5,5 in its own coordinates.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0);
        bar.dispatchTouchEvent(down);
        // The selection ends at 0, and the handles are hidden but keep their layout space
        // (INVISIBLE, not GONE).
        assertEquals(0, note.getSelectionEnd());
        assertEquals(View.INVISIBLE, right.getVisibility());

        longPress(1);
        popupButton(R.id.note_popup_select);
        long t = SystemClock.uptimeMillis();
        touchText(note, MotionEvent.ACTION_DOWN, t, t, 7, 0, 0);
        touchText(note, MotionEvent.ACTION_UP, t, t + 50, 7, 0, 0);
        // A short tap on the text places the cursor at the tapped offset and ends the selection.
        assertEquals(7, note.getSelectionStart());
        assertEquals(7, note.getSelectionEnd());
        assertEquals(View.INVISIBLE, right.getVisibility());
    }
}
