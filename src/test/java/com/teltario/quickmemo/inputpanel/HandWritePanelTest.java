/*
 * Robolectric tests that drive the handwriting panel with synthetic touch events and check what
 * ends up in the note's text. setUp inflates the layout, binds edit parameters and an input bridge
 * to the note, installs an InputModeController, focuses the note and leaves the cursor between "a"
 * and "b". Each test then feeds events to a panel view and advances the main looper's clock so the
 * panel's delayed work runs before the asserts. The static helpers build the events; tap idles the
 * looper itself, while stroke leaves all timing to the caller.
 */
package com.teltario.quickmemo.inputpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;

import com.teltario.quickmemo.R;
import com.teltario.quickmemo.editable.model.PenStrokeItem;
import com.teltario.quickmemo.ui.NoteEditText;
import com.teltario.quickmemo.ui.params.EditParamsFactory;
import com.teltario.quickmemo.ui.params.EditorInputBridge;
import com.teltario.quickmemo.ui.params.NotifyingEditParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HandWritePanelTest {
    private Activity activity;
    private NoteEditText note;
    private View writer;

    /**
     * Builds one MotionEvent with down time and event time both set to the current uptime,
     * dispatches it straight to the view and recycles it; the trailing 0 is the meta state. Time
     * only advances between events when the caller idles the looper.
     */
    public static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * Down and up at the same point, then runs pending main-looper work, so anything the view
     * posts on click has run before the caller asserts.
     */
    public static void tap(View v) {
        touch(v, MotionEvent.ACTION_DOWN, 5, 5);
        touch(v, MotionEvent.ACTION_UP, 5, 5);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws one stroke across the view with down, moves and up. */
    public static void stroke(View v, float y) {
        // Starting at 10% of the width keeps the stroke inside the view: the ten moves add 8 px in
        // x and 6 px in y each, so a start at (x, y) ends at (x + 80, y + 60).
        float x = v.getWidth() * 0.1f;
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 10; i++) {
            touch(v, MotionEvent.ACTION_MOVE, x + 8 * i, y + 6 * i);
        }
        touch(v, MotionEvent.ACTION_UP, x + 80, y + 60);
    }

    /** The panel joined to the note as QuickMemoEditorController joins them. */
    @Before
    public void setUp() {
        // Reports window focus to the activity before the content is set, ahead of the later
        // requestFocus on the note.
        activity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
        activity.setContentView(R.layout.quickmemo_layout);
        note = activity.findViewById(R.id.notetext);
        PanelCallback panel = activity.findViewById(R.id.hand_writeview_panel);
        NotifyingEditParams params = new NotifyingEditParams(EditParamsFactory.create(activity));
        note.bindEditParams(params, params);
        // Empties the note before the panel is attached, so the append below starts from a known
        // empty text.
        note.setText(null);
        panel.attachHost(new EditorInputBridge(note));
        panel.resetItemTimers();
        note.setInputPanel(new InputModeController(activity, panel, note));
        // Runs whatever the wiring posted before focus is requested and text is added.
        shadowOf(Looper.getMainLooper()).idle();
        note.requestFocus();
        // "ab" with the cursor at 1 gives the insertion point a|b that every expected string below
        // is built around.
        note.getText().append("ab");
        note.setSelection(1);
        writer = activity.findViewById(R.id.hand_writing_view1);
    }

    @Test
    public void strokeBecomesItemAtCursorAndButtonsEdit() {
        // Two strokes within the panel's delay make one item.
        stroke(writer, writer.getHeight() * 0.2f);
        // 200 ms between strokes keeps the second stroke in the same item; the 2 s idle afterwards
        // lets the delay run out so the item is committed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        stroke(writer, writer.getHeight() * 0.4f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Editable text = note.getText();
        // U+FFFC, the object replacement character, stands in the text for the single stroke item
        // at index 1, and the cursor moves past it to 2.
        assertEquals("a\ufffcb", text.toString());
        PenStrokeItem[] items = text.getSpans(0, text.length(), PenStrokeItem.class);
        assertEquals(1, items.length);
        assertEquals(1, text.getSpanStart(items[0]));
        assertEquals(2, note.getSelectionStart());

        // Space goes in at the cursor after the item, and enter then adds a newline after the
        // space. Each delete removes one character before the cursor, so two deletes remove "\n"
        // and " " and leave the item.
        tap(activity.findViewById(R.id.hand_wirte_edit_space));
        assertEquals("a\ufffc b", note.getText().toString());
        tap(activity.findViewById(R.id.hand_wirte_edit_enter));
        assertEquals("a\ufffc \nb", note.getText().toString());
        tap(activity.findViewById(R.id.hand_wirte_edit_delete));
        tap(activity.findViewById(R.id.hand_wirte_edit_delete));
        assertEquals("a\ufffcb", note.getText().toString());
    }

    @Test
    public void aTapOnThePanelInsertsNothing() {
        // A down and up at the same point with no moves must yield no item, even after 2 s.
        touch(writer, MotionEvent.ACTION_DOWN, 50, 50);
        touch(writer, MotionEvent.ACTION_UP, 50, 50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("ab", note.getText().toString());
    }

    @Test
    public void aStrokePastTheRightEdgeIsStillInsertedAfterTheShift() {
        float y = writer.getHeight() * 0.3f;
        // Starts at 60% of the width and moves 3.5% per step, reaching 95% after ten moves, so the
        // stroke runs toward the right edge but must still become one item.
        touch(writer, MotionEvent.ACTION_DOWN, writer.getWidth() * 0.6f, y);
        for (int i = 1; i <= 10; i++) {
            touch(writer, MotionEvent.ACTION_MOVE, writer.getWidth() * (0.6f + 0.035f * i), y + 5 * i);
        }
        touch(writer, MotionEvent.ACTION_UP, writer.getWidth() * 0.95f, y + 50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Editable text = note.getText();
        assertEquals("a\ufffcb", text.toString());
        assertEquals(1, text.getSpans(0, text.length(), PenStrokeItem.class).length);
    }

    /** The overflow check moves the strokes back left until their right edge meets the write limit. */
    @Test
    public void overflowShiftBringsStrokesBackToTheRightLimit() {
        float y = writer.getHeight() * 0.3f;
        touch(writer, MotionEvent.ACTION_DOWN, writer.getWidth() * 0.6f, y);
        touch(writer, MotionEvent.ACTION_MOVE, writer.getWidth() * 0.8f, y + 20);
        touch(writer, MotionEvent.ACTION_MOVE, writer.getWidth() * 0.95f, y + 40);
        touch(writer, MotionEvent.ACTION_UP, writer.getWidth() * 0.95f, y + 40);
        // With only three points the stroke reaches 95% of the width; 700 ms is the wait this test
        // allows for the check to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        HandWriteView view = (HandWriteView) writer;
        // writeRightLimit and computeStrokeBounds are read directly from HandWriteView, so both
        // must stay visible to this package; 2 px is the allowed tolerance.
        assertEquals(view.writeRightLimit, view.computeStrokeBounds().right, 2f);
    }

    /** The panel hides its bottom item with setItemVisible(false); true shows it again. */
    @Test
    public void setItemVisibleTrueShowsTheItem() {
        View bottom = activity.findViewById(R.id.hand_writing_view2);
        // hand_writing_view2 is GONE after setUp, which confirms the hidden start before it is
        // shown.
        assertEquals(View.GONE, bottom.getVisibility());
        ((InputItem) bottom).setItemVisible(true);
        assertEquals(View.VISIBLE, bottom.getVisibility());
    }

    @Test
    public void setBaselineVisibleTrueShowsTheGuide() {
        ((InputItem) writer).setBaselineVisible(true);
        // Reads the showBaseline field directly, so it must stay visible to this package.
        assertTrue(((HandWriteView) writer).showBaseline);
        ((InputItem) writer).setBaselineVisible(false);
        assertFalse(((HandWriteView) writer).showBaseline);
    }

    /** Held down, delete and space repeat every 60 ms once 300 ms have passed; the release adds none. */
    @Test
    public void heldDeleteAndSpaceRepeat() {
        note.getText().append("cdefgh");
        // The cursor goes to the end of "abcdefgh" so spaces append and deletes take from the
        // tail.
        note.setSelection(note.getText().length());
        View space = activity.findViewById(R.id.hand_wirte_edit_space);
        touch(space, MotionEvent.ACTION_DOWN, 5, 5);
        // The expected counts put the first repeat at 360 ms: 450 ms held gives repeats at 360 and
        // 420, so two spaces are added.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450));
        touch(space, MotionEvent.ACTION_UP, 5, 5);
        // A full second after release checks that no further repeats fire once the key is up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("abcdefgh  ", note.getText().toString());
        View delete = activity.findViewById(R.id.hand_wirte_edit_delete);
        touch(delete, MotionEvent.ACTION_DOWN, 5, 5);
        // 510 ms held gives repeats at 360, 420 and 480, so three characters go and "abcdefgh  "
        // becomes "abcdefg".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(510));
        touch(delete, MotionEvent.ACTION_UP, 5, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("abcdefg", note.getText().toString());
    }
}
