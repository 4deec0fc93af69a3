/*
 * Tests the rules the page jobs depend on: what a save keeps of the text and its spans, which memo
 * a start falls back to when the named memo is gone, how loaded spans beyond the text are trimmed,
 * and what screen-off records. Memos are written and read back directly through
 * ContentMemosManager, with the same sleep-and-idle wait as the activity tests, so each check sees
 * the finished background work.
 */
package com.teltario.quickmemo.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;

import com.teltario.quickmemo.QuickMemoUtils;
import com.teltario.quickmemo.R;
import com.teltario.quickmemo.activities.edit.MemoEditActivity;
import com.teltario.quickmemo.editable.model.NoteData;
import com.teltario.quickmemo.editable.model.NoteForegroundColorItem;
import com.teltario.quickmemo.editable.model.TextItem;
import com.teltario.quickmemo.editable.model.TextRange;
import com.teltario.quickmemo.editable.model.TextSegment;
import com.teltario.quickmemo.helper.MemoNoteHelper;
import com.teltario.quickmemo.memosmanager.ContentMemosManager;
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
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Rules the page jobs rest on: what a save keeps, and which page a start falls back to. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditorControllerTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File[] old = new File(QuickMemoUtils.memosDir).listFiles();
        if (old != null) for (File f : old) f.delete();
    }

    /**
     * Same as the activity tests' waitFor: up to 1000 rounds of a 10 ms sleep and a 10 ms
     * main-looper advance, then one final check that fails with "timed out".
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private ActivityController<MemoEditActivity> start(Intent intent) {
        // Unlike start in the activity tests, this does not settle afterwards; each caller waits
        // for whatever it needs.
        return Robolectric.buildActivity(MemoEditActivity.class, intent.setClass(app, MemoEditActivity.class)).setup();
    }

    private static NoteEditText note(ActivityController<MemoEditActivity> c) {
        return (NoteEditText) c.get().findViewById(R.id.notetext);
    }

    /** Reads a memo file back as the memos manager hands it to the editor. */
    private static NoteData load(String name) throws InterruptedException {
        List<NoteData> got = new ArrayList<NoteData>();
        ContentMemosManager manager = new ContentMemosManager();
        // Only the result argument is used, cast to a list of NoteData; the note returned is the
        // first one in that list.
        manager.addListener((type, success, result) -> got.addAll((List<NoteData>) result));
        manager.loadPage(name);
        waitFor(() -> !got.isEmpty());
        return got.get(0);
    }

    @Test
    public void saveDropsTrailingBreaksAndClampsSpansToTheText() throws Exception {
        ActivityController<MemoEditActivity> c = start(new Intent(Intent.ACTION_MAIN));
        File[] files = new File[1];
        // The one-cell array lets the lambda store the file it found, because a lambda can only
        // capture effectively final locals.
        waitFor(() -> (files[0] = firstMemo()) != null);
        // Typed "hi \n\n" has length 5, but only "hi" is saved: the trailing space and both breaks
        // are dropped, and the two other ranges saved with it are clamped to run from 0 to 2, the
        // length of the saved text.
        note(c).getText().append("hi \n\n");
        c.pause();
        waitFor(() -> files[0].length() > 30);
        TextRange[] ranges = load(files[0].getName()).getContent().toArray();
        assertEquals("hi", ranges[0].getText());
        assertEquals(3, ranges.length);
        for (int i = 1; i < ranges.length; i++) {
            assertEquals(0, ranges[i].getStart());
            assertEquals(2, ranges[i].getEnd());
        }
    }

    private static File firstMemo() {
        File[] files = new File(QuickMemoUtils.memosDir).listFiles();
        // Returns null when the folder is missing or empty, so waitFor keeps polling until the
        // start has written the new page's file.
        return files == null || files.length == 0 ? null : files[0];
    }

    @Test
    public void startWithGoneMemoNameFallsBackToLastMemo() throws Exception {
        save("1000000000001.memo", "a");
        save("1000000000002.memo", "b");
        // No file named 1000000000009.memo exists, so the start must fall back to the last memo by
        // name and show "b".
        ActivityController<MemoEditActivity> c = start(new Intent().putExtra("extra_memo_file_name", "1000000000009.memo"));
        waitFor(() -> note(c).getText().toString().equals("b"));
    }

    @Test
    public void loadedSpansPastTheTextAreClampedOrDropped() throws Exception {
        // On the three-letter text "abc", over spans 1 to 9 and must be cut to end at 3; outside
        // starts at 5, beyond the end, and must be dropped, leaving only the first colour from 1
        // to 3.
        NoteForegroundColorItem over = new NoteForegroundColorItem(0xFFFF0000);
        over.setStart(1);
        over.setEnd(9);
        NoteForegroundColorItem outside = new NoteForegroundColorItem(0xFF0000FF);
        outside.setStart(5);
        outside.setEnd(7);
        save("1000000000001.memo", "abc", over, outside);
        ActivityController<MemoEditActivity> c = start(new Intent(Intent.ACTION_MAIN));
        waitFor(() -> note(c).getText().toString().equals("abc"));
        Spanned text = note(c).getText();
        NoteForegroundColorItem[] spans = text.getSpans(0, 3, NoteForegroundColorItem.class);
        assertEquals(1, spans.length);
        assertEquals(0xFFFF0000, spans[0].getForegroundColor());
        assertEquals(1, text.getSpanStart(spans[0]));
        assertEquals(3, text.getSpanEnd(spans[0]));
    }

    @Test
    public void screenOffStoresTheLastMemoAsFinalPage() throws Exception {
        save("1000000000001.memo", "a");
        // The activity starts when only A exists, and B is saved afterwards, so the name recorded
        // on screen-off must be B, the last memo by name, not the page that was opened.
        start(new Intent(Intent.ACTION_MAIN));
        save("1000000000002.memo", "b");
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Idling the main looper delivers the broadcast before the preference is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1000000000002.memo", PreferenceManager.getDefaultSharedPreferences(app).getString("final_page_name", null));
    }

    /**
     * Works like the activity tests' memo helper, but adds extra ranges after the text item so
     * tests can place spans at chosen offsets.
     */
    private static void save(String name, String text, TextRange... spans) throws InterruptedException {
        NoteData note = new NoteData();
        MemoNoteHelper.applyFileName(note, name);
        ArrayList<TextRange> ranges = new ArrayList<TextRange>();
        ranges.add(new TextItem(text));
        for (TextRange span : spans) ranges.add(span);
        note.setContent(new TextSegment(ranges, (short) 0));
        new ContentMemosManager().save(note);
        waitFor(() -> new File(QuickMemoUtils.memosDir, name).length() > 0);
    }
}
