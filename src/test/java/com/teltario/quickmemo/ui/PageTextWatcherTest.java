/*
 * Opens MemoEditActivity with an empty memo folder and lets its startup work settle, then edits
 * the NoteEditText's Editable directly. It checks that a page stays within ten lines and that
 * extra trailing breaks are dropped instead of the edit being refused. It also checks how colour
 * spans split and join, and that a refused replacement is undone with one toast.
 */
package com.teltario.quickmemo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;

import com.teltario.quickmemo.QuickMemoUtils;
import com.teltario.quickmemo.R;
import com.teltario.quickmemo.activities.edit.MemoEditActivity;
import com.teltario.quickmemo.editable.model.NoteForegroundColorItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

/** Rules of the page watcher, on the editor as MemoEditActivity builds it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PageTextWatcherTest {
    private NoteEditText note;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File[] old = new File(QuickMemoUtils.memosDir).listFiles();
        if (old != null) for (File f : old) f.delete();
        MemoEditActivity activity = Robolectric.buildActivity(MemoEditActivity.class,
                new Intent(Intent.ACTION_MAIN).setClass(app, MemoEditActivity.class)).setup().get();
        // A fixed 30 rounds of sleeping and running 10 ms of main-looper time, giving the editor's
        // startup work time to settle before the tests edit.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        note = (NoteEditText) activity.findViewById(R.id.notetext);
    }

    /**
     * "a" plus nine breaks fills the 10 lines; inserting "\nb" would make 11, so one trailing
     * break goes instead, leaving 9 breaks, 10 lines and no toast.
     */
    @Test
    public void trailingBreaksMakeRoomInsteadOfRefusing() {
        // a full page: "a" and nine empty lines after the cursor
        note.getText().append("a\n\n\n\n\n\n\n\n\n");
        note.setSelection(1);
        note.getText().insert(1, "\nb");
        assertEquals(10, note.getLineCount());
        assertEquals("a\nb\n\n\n\n\n\n\n\n", note.getText().toString());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void manyTrailingBreaksAreTrimmedToThePage() {
        note.getText().append("ab");
        note.setSelection(1);
        // Sixty breaks after "ab" are cut to nine, the most a 10-line page holds.
        note.getText().append("\n".repeat(60));
        assertEquals(10, note.getLineCount());
        assertEquals("ab" + "\n".repeat(9), note.getText().toString());
    }

    /** A size change drops the layout until the next pass; an edit before it still goes through. */
    @Test
    public void editRightAfterTextSizeChangeIsKept() {
        note.getText().append("a");
        note.getEditParams().setTextSize(note.getEditParams().getTextSize() + 2);
        note.getText().append("b");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ab", note.getText().toString());
    }

    /**
     * Red "ab" and red "c" join in one 0-3 span; blue "x" inserted at 1 gives "axbc" and splits it
     * into red 0-1, blue 1-2 and red 2-4.
     */
    @Test
    public void typedTextJoinsColourSpanOfSameColourAndSplitsOther() {
        note.getEditParams().setForegroundColor(0xFFFF0000);
        note.getText().append("ab");
        note.getText().append("c");
        note.getEditParams().setForegroundColor(0xFF0000FF);
        note.getText().insert(1, "x");
        Editable text = note.getText();
        NoteForegroundColorItem[] spans = text.getSpans(0, text.length(), NoteForegroundColorItem.class);
        // Sorted by start, so the string does not depend on the order getSpans returns.
        Arrays.sort(spans, (p, q) -> text.getSpanStart(p) - text.getSpanStart(q));
        StringBuilder got = new StringBuilder();
        for (NoteForegroundColorItem s : spans) got.append(text.getSpanStart(s)).append('-').append(text.getSpanEnd(s)).append(':').append(Integer.toHexString(s.getForegroundColor())).append(' ');
        assertEquals("0-1:ffff0000 1-2:ff0000ff 2-4:ffff0000 ", got.toString());
    }

    /**
     * Nine "line i" lines plus "end" fill 10 lines; replacing "line" (0 to 4) with "a\nb" adds
     * one, so it is refused: the text comes back whole, the cursor sits at 4 and one toast shows.
     */
    @Test
    public void refusedReplacementBringsBackTheReplacedText() {
        for (int i = 0; i < 9; i++) note.getText().append("line " + i + "\n");
        note.getText().append("end");
        String full = note.getText().toString();
        note.getText().replace(0, 4, "a\nb");
        assertEquals(full, note.getText().toString());
        assertEquals(4, note.getSelectionStart());
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
