/*
 * Runs MemoEditActivity end to end under Robolectric. Each test writes memo files through
 * ContentMemosManager, starts the activity with an intent, and then waits until the background
 * loading and saving shows up in the note view, the page labels or the memos folder. The helpers
 * clear the folder before each test. They pump the main looper while sleeping, so work from other
 * threads and delayed posts can both finish. Page labels are read as "current/total", and the
 * tests rely on the names A, B and C sorting in that order.
 */
package com.teltario.quickmemo.activities.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.teltario.quickmemo.ForcedPermissionActivity;
import com.teltario.quickmemo.QuickMemoUtils;
import com.teltario.quickmemo.R;
import com.teltario.quickmemo.editable.model.NoteData;
import com.teltario.quickmemo.editable.model.NoteForegroundColorItem;
import com.teltario.quickmemo.editable.model.NoteTextStyleItem;
import com.teltario.quickmemo.editable.model.TextItem;
import com.teltario.quickmemo.editable.model.TextRange;
import com.teltario.quickmemo.editable.model.TextSegment;
import com.teltario.quickmemo.helper.FileUtils;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** The editor's page jobs, each from its button, key or intent through MemoEditActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MemoEditActivityTest {
    /**
     * The three names differ only in their last digit, so they sort as A, then B, then C; every
     * page number the tests expect follows this order.
     */
    private static final String A = "1000000000001.memo", B = "1000000000002.memo", C = "1000000000003.memo";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Storage is granted before any activity starts; otherwise MemoEditActivity starts
        // ForcedPermissionActivity for a result instead of opening a page, as the permission test
        // below shows.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Each test starts with an empty memos folder; listFiles returns null when the folder does
        // not exist yet, and the loop allows for that.
        File[] old = new File(QuickMemoUtils.memosDir).listFiles();
        if (old != null) for (File f : old) f.delete();
    }

    /** Lets background tasks and (delayed) main-thread work run until done holds. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs up to 1000 rounds, each a 10 ms real sleep so other threads get time, followed by a
        // 10 ms advance of the paused main looper, so posts delayed by up to about ten seconds
        // also run; the loop stops as soon as done holds.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // Checking once more after the loop makes a condition that never held fail the test with
        // "timed out" instead of passing silently.
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * A fixed 30 rounds, about 300 ms, of the same sleep and idle, for moments with no single
     * condition to wait on, such as just after an activity has started.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    private ActivityController<MemoEditActivity> start(Intent intent) throws InterruptedException {
        // The intent keeps its action and extras; only the target class is set here.
        intent.setClass(app, MemoEditActivity.class);
        // setup takes the activity through create, start, post-create, resume and visible in that
        // order.
        ActivityController<MemoEditActivity> c = Robolectric.buildActivity(MemoEditActivity.class, intent).setup();
        settle();
        return c;
    }

    /**
     * Saves a note with one text range under the given file name, then returns only once the file
     * has bytes, because the file can be written after save returns.
     */
    private static void memo(String name, String text) throws InterruptedException {
        NoteData note = new NoteData();
        MemoNoteHelper.applyFileName(note, name);
        ArrayList<TextRange> ranges = new ArrayList<TextRange>();
        ranges.add(new TextItem(text));
        note.setContent(new TextSegment(ranges, (short) 0));
        new ContentMemosManager().save(note);
        waitFor(() -> new File(QuickMemoUtils.memosDir, name).length() > 0);
    }

    private static String pages(ActivityController<MemoEditActivity> c) {
        // Joins the current and total page labels; for example, the last of two memos reads "2/2".
        return label(c, R.id.textview_page_number) + "/" + label(c, R.id.textview_page_number_total);
    }

    private static String label(ActivityController<MemoEditActivity> c, int id) {
        return ((TextView) c.get().findViewById(id)).getText().toString();
    }

    private static NoteEditText note(ActivityController<MemoEditActivity> c) {
        return (NoteEditText) c.get().findViewById(R.id.notetext);
    }

    private static String shown(ActivityController<MemoEditActivity> c) {
        return note(c).getText().toString();
    }

    private static String[] memoNames() {
        // list returns null when the folder is missing, which counts as no memos; sorting makes
        // index 0 the lowest name.
        String[] names = new File(QuickMemoUtils.memosDir).list();
        if (names == null) return new String[0];
        Arrays.sort(names);
        return names;
    }

    private static void click(ActivityController<MemoEditActivity> c, int id) {
        c.get().findViewById(id).performClick();
    }

    /**
     * Presses the positive button on the most recently shown dialog, which in these tests is
     * always the delete question.
     */
    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void opensNewEmptyPageWithoutMemos() throws Exception {
        // With no memos, starting must create exactly one file and show it as an empty page 1/1.
        ActivityController<MemoEditActivity> c = start(new Intent(Intent.ACTION_MAIN));
        waitFor(() -> memoNames().length == 1);
        assertEquals("1/1", pages(c));
        assertEquals("", shown(c));
    }

    @Test
    public void opensLastMemoWithPageNumbers() throws Exception {
        memo(A, "first");
        memo(B, "last");
        ActivityController<MemoEditActivity> c = start(new Intent(Intent.ACTION_MAIN));
        // Of the two memos the activity opens B, the last one by name, and shows it as page 2 of
        // 2.
        waitFor(() -> shown(c).equals("last"));
        assertEquals("2/2", pages(c));
    }

    @Test
    public void typedTextIsSavedOnPauseAndShownAgain() throws Exception {
        ActivityController<MemoEditActivity> c = start(new Intent(Intent.ACTION_MAIN));
        waitFor(() -> memoNames().length == 1);
        NoteEditText note = note(c);
        // A text colour and a page background are set before typing, so after reopening the saved
        // file must give back a foreground span, a text style span and the background.
        note.getEditParams().setForegroundColor(0xFFFF0000);
        note.getEditParams().setBackgroundColor(0xFFC4E0FF);
        note.getText().insert(note.getSelectionStart(), "hello");
        // Pausing triggers the save; the wait treats a file larger than 30 bytes as the sign that
        // the typed content has been written.
        c.pause();
        File saved = new File(QuickMemoUtils.memosDir, memoNames()[0]);
        waitFor(() -> saved.length() > 30);
        c.stop().destroy();

        // A new activity reads the same file back, since it is still the only memo.
        ActivityController<MemoEditActivity> d = start(new Intent(Intent.ACTION_MAIN));
        waitFor(() -> shown(d).equals("hello"));
        Editable text = note(d).getText();
        NoteForegroundColorItem[] colours = text.getSpans(0, 5, NoteForegroundColorItem.class);
        assertEquals(1, colours.length);
        assertEquals(0xFFFF0000, colours[0].getForegroundColor());
        // Exactly one NoteTextStyleItem is expected over the typed text, even though the test
        // never set a style.
        assertEquals(1, text.getSpans(0, 5, NoteTextStyleItem.class).length);
        assertEquals(0xFFC4E0FF, note(d).getEditParams().getBackgroundColor());
    }

    @Test
    public void textPastTheLastLineIsRefused() throws Exception {
        ActivityController<MemoEditActivity> c = start(new Intent(Intent.ACTION_MAIN));
        NoteEditText note = note(c);
        // Nine lines, each ending in a break, still fit the page at the configured screen size,
        // and nothing has been refused yet, so no toast exists.
        for (int i = 0; i < 9; i++) note.getText().append("line " + i + "\n");
        String full = shown(c);
        assertNull(ShadowToast.getLatestToast());
        // Adding two more lines would go past the last line, so the whole insert is refused, the
        // text stays unchanged and the page-full toast shows.
        note.getText().append("x\ny");
        assertEquals(full, shown(c));
        assertEquals(app.getString(R.string.editor_page_is_full), ShadowToast.getTextOfLatestToast());
        // trying again at the same spot is refused without a second notice
        note.getText().append("x\ny");
        assertEquals(full, shown(c));
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void newPageSavesCurrentAndOpensEmptyPage() throws Exception {
        ActivityController<MemoEditActivity> c = start(new Intent(Intent.ACTION_MAIN));
        waitFor(() -> memoNames().length == 1);
        note(c).getText().append("one");
        // The add button saves the current page and opens a new one; the test waits for both the
        // second file and the 2/2 label, then checks that the first file by sorted name contains
        // the typed word.
        click(c, R.id.note_kb_add);
        waitFor(() -> memoNames().length == 2 && "2/2".equals(pages(c)));
        assertEquals("", shown(c));
        assertEquals(app.getString(R.string.new_page), ShadowToast.getTextOfLatestToast());
        byte[] first = Files.readAllBytes(new File(QuickMemoUtils.memosDir, memoNames()[0]).toPath());
        // The file is read as UTF-8 text; the test only requires the typed word to appear
        // somewhere in it.
        assertTrue(new String(first, StandardCharsets.UTF_8).contains("one"));
    }

    @Test
    public void previousAndNextShowNeighboursAndDimAtTheEnds() throws Exception {
        memo(A, "a");
        memo(B, "b");
        ActivityController<MemoEditActivity> c = start(new Intent(Intent.ACTION_MAIN));
        waitFor(() -> shown(c).equals("b"));
        View prev = c.get().findViewById(R.id.bottom_last);
        View next = c.get().findViewById(R.id.bottom_next);
        assertEquals("2/2", pages(c));
        assertTrue(prev.isEnabled());
        assertFalse(next.isEnabled());
        // At each end, the button with nowhere to go is disabled and drawn at half alpha; a delta
        // of 0 requires exactly 0.5.
        assertEquals(0.5f, next.getAlpha(), 0f);
        prev.performClick();
        waitFor(() -> shown(c).equals("a"));
        assertEquals("1/2", pages(c));
        assertFalse(prev.isEnabled());
        assertEquals(0.5f, prev.getAlpha(), 0f);
        assertTrue(next.isEnabled());
        next.performClick();
        waitFor(() -> shown(c).equals("b"));
        assertEquals("2/2", pages(c));
    }

    @Test
    public void deleteAsksForTextGoesAtOnceWhenEmptyThenShowsNeighbour() throws Exception {
        memo(A, "a");
        memo(B, "b");
        memo(C, "c");
        // The extra_memo_file_name extra opens the middle memo, B, instead of the last one.
        ActivityController<MemoEditActivity> c = start(new Intent().putExtra("extra_memo_file_name", B));
        waitFor(() -> shown(c).equals("b"));
        click(c, R.id.quickmemo_menu_delete_exp);
        // A page that has text asks first: all three files still exist while the dialog is
        // showing.
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
        assertEquals(3, memoNames().length);
        confirm();
        // After B is deleted, C takes its place as page 2 of 2, and only A and C remain in the
        // folder.
        waitFor(() -> shown(c).equals("c"));
        assertEquals(Arrays.asList(A, C), Arrays.asList(memoNames()));
        assertEquals("2/2", pages(c));
        // the last page: the previous one shows
        click(c, R.id.quickmemo_menu_delete_exp);
        confirm();
        waitFor(() -> shown(c).equals("a"));
        // an empty page goes without asking; with none left a new page shows
        note(c).getText().clear();
        // The dialog count is taken before the click, so the check after it shows that deleting
        // the empty page added no dialog.
        int dialogs = ShadowAlertDialog.getShownDialogs().size();
        click(c, R.id.quickmemo_menu_delete_exp);
        // The single remaining file must have a name other than A, which shows that A was deleted
        // and a new page was created.
        waitFor(() -> memoNames().length == 1 && !memoNames()[0].equals(A));
        assertEquals(dialogs, ShadowAlertDialog.getShownDialogs().size());
        assertEquals("1/1", pages(c));
    }

    @Test
    public void phoneMemoIntentStartsNewPageWithCaller() throws Exception {
        memo(A, "a");
        // A phone memo intent adds a new page after the existing memo; its text must begin with
        // the caller name from phone_who in brackets, followed by the date text the test expects
        // from phone_time.
        Intent call = new Intent("com.teltario.quickmemo.PHONE_MEMO_ACTION")
                .putExtra("phone_who", "Ann").putExtra("phone_time", 1700000000000L);
        ActivityController<MemoEditActivity> c = start(call);
        waitFor(() -> memoNames().length == 2 && shown(c).startsWith("[Ann, 23-11-"));
        assertEquals("2/2", pages(c));
        assertEquals(app.getString(R.string.new_page), ShadowToast.getTextOfLatestToast());
        // a call while the editor is open
        c.pause();
        c.newIntent(new Intent("com.teltario.quickmemo.PHONE_MEMO_ACTION").putExtra("phone_who", "Bob"));
        c.resume();
        waitFor(() -> memoNames().length == 3 && shown(c).startsWith("[Bob, ") && "3/3".equals(pages(c)));
    }

    @Test
    public void readLaterOpensThatMemoOrTellsItIsGone() throws Exception {
        memo(A, "a");
        memo(B, "b");
        // The read-later action names its memo in the "page id" extra, a key that contains a
        // space; A opens as 1/2 and no toast is shown.
        ActivityController<MemoEditActivity> c = start(new Intent("com.teltario.quickmemo.ACTION_READ_LATER").putExtra("page id", A));
        waitFor(() -> shown(c).equals("a"));
        assertEquals("1/2", pages(c));
        assertNull(ShadowToast.getLatestToast());
        c.pause().stop().destroy();

        // C was never saved, so the test waits for the toast and expects the removed message.
        start(new Intent("com.teltario.quickmemo.ACTION_READ_LATER").putExtra("page id", C));
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.removed_toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void memoFileNameExtraOpensThatMemo() throws Exception {
        memo(A, "a");
        memo(B, "b");
        // The same file-name extra used in the delete test selects A, the first page.
        ActivityController<MemoEditActivity> c = start(new Intent().putExtra("extra_memo_file_name", A));
        waitFor(() -> shown(c).equals("a"));
        assertEquals("1/2", pages(c));
    }

    @Test
    public void fromLockScreenShowsOverItAndReachesOnlyNewerPages() throws Exception {
        memo(A, "a");
        memo(B, "b");
        // The first run is started normally, and after it is torn down B, the memo it showed, is
        // stored under final_page_name.
        ActivityController<MemoEditActivity> c = start(new Intent(Intent.ACTION_MAIN));
        waitFor(() -> shown(c).equals("b"));
        c.pause().stop().destroy();
        assertEquals(B, PreferenceManager.getDefaultSharedPreferences(app).getString("final_page_name", null));

        // With the keyguard in restricted input mode, the lock-screen extra makes the editor show
        // over the lock screen on a new, empty third page.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        ActivityController<MemoEditActivity> d = start(new Intent().putExtra(MemoEditActivity.fromLockScreenExtra, true));
        waitFor(() -> memoNames().length == 3 && "3/3".equals(pages(d)));
        assertTrue((d.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        assertEquals("", shown(d));
        View prev = d.get().findViewById(R.id.bottom_last);
        // On the lock screen the previous button stays disabled on the new page even though pages
        // 1 and 2 exist; after page 4 is added, previous reaches page 3 and then disables again,
        // so older memos stay out of reach.
        assertFalse(prev.isEnabled());
        click(d, R.id.note_kb_add);
        waitFor(() -> "4/4".equals(pages(d)));
        assertTrue(prev.isEnabled());
        prev.performClick();
        waitFor(() -> "3/4".equals(pages(d)));
        assertFalse(prev.isEnabled());
    }

    @Test
    public void legacyMemosMoveToAppFolderOnStart() throws Exception {
        // Each legacy test saves A through the manager and then moves the file into the legacy
        // folder, so the legacy file has the format the app reads.
        memo(A, "old");
        File legacy = new File(QuickMemoUtils.legacyMemosDir);
        legacy.mkdirs();
        assertTrue(new File(QuickMemoUtils.memosDir, A).renameTo(new File(legacy, A)));
        // the phone has room for the copies
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        ActivityController<MemoEditActivity> c = start(new Intent(Intent.ACTION_MAIN));
        waitFor(() -> shown(c).equals("old"));
        // After the move, nothing is left of A in the legacy folder, and A is in the app folder.
        assertFalse(new File(legacy, A).exists());
        assertTrue(new File(QuickMemoUtils.memosDir, A).exists());
    }

    @Test
    public void legacyMemoKeptWhenAppFolderHasOneOfThatName() throws Exception {
        memo(A, "old");
        File legacy = new File(QuickMemoUtils.legacyMemosDir);
        legacy.mkdirs();
        assertTrue(new File(QuickMemoUtils.memosDir, A).renameTo(new File(legacy, A)));
        // A second A with different text is saved in the app folder after the move, so both
        // folders now hold a file of that name.
        memo(A, "new");
        // The legacy file's bytes are kept so they can be compared after the start.
        byte[] kept = Files.readAllBytes(new File(legacy, A).toPath());
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        ActivityController<MemoEditActivity> c = start(new Intent(Intent.ACTION_MAIN));
        waitFor(() -> shown(c).equals("new"));
        // the one in the app folder was not copied from it, so the legacy memo stays as it was
        assertTrue(Arrays.equals(kept, Files.readAllBytes(new File(legacy, A).toPath())));
    }

    @Test
    public void legacyFolderBecomesAppFolderWhenThatIsMissing() throws Exception {
        memo(A, "old");
        File legacy = new File(QuickMemoUtils.legacyMemosDir);
        legacy.mkdirs();
        assertTrue(new File(QuickMemoUtils.memosDir, A).renameTo(new File(legacy, A)));
        // After this call the app data folder is missing, which is the case this test covers.
        FileUtils.clearDirectory(QuickMemoUtils.appDataDir, false);
        ActivityController<MemoEditActivity> c = start(new Intent(Intent.ACTION_MAIN));
        waitFor(() -> shown(c).equals("old"));
        // Afterwards the whole legacy root is gone, not just the memos folder inside it, and A is
        // found in the app folder.
        assertFalse(new File(QuickMemoUtils.legacyRootDir).exists());
        assertTrue(new File(QuickMemoUtils.memosDir, A).exists());
    }

    @Test
    public void withoutStorageAsksForItAndStartsOnceGranted() throws Exception {
        // With storage denied, create starts ForcedPermissionActivity for a result, so the test
        // drives create, start and resume by hand; no memo file is written while the request is
        // waiting.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launch = new Intent(Intent.ACTION_MAIN).setClass(app, MemoEditActivity.class);
        // an activity that started another for a result in onCreate is not made visible yet
        ActivityController<MemoEditActivity> c = Robolectric.buildActivity(MemoEditActivity.class, launch).create().start().resume();
        Intent asked = shadowOf(c.get()).getNextStartedActivityForResult().intent;
        assertEquals(ForcedPermissionActivity.class.getName(), asked.getComponent().getClassName());
        c.pause().stop();
        assertEquals(0, memoNames().length);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The test grants storage and then delivers RESULT_OK, so after restart the editor goes
        // on: it opens a new page 1/1 and does not finish.
        shadowOf(c.get()).receiveResult(asked, Activity.RESULT_OK, null);
        c.restart().resume().visible();
        waitFor(() -> memoNames().length == 1 && "1/1".equals(pages(c)));
        assertFalse(c.get().isFinishing());

        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MemoEditActivity d = Robolectric.buildActivity(MemoEditActivity.class, launch).create().start().resume().get();
        // A second activity whose request is answered with RESULT_CANCELED must finish instead of
        // opening a page.
        shadowOf(d).receiveResult(shadowOf(d).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(d.isFinishing());
    }

    @Test
    public void backHidesKeyboardAndLeaves() throws Exception {
        ActivityController<MemoEditActivity> c = start(new Intent(Intent.ACTION_MAIN));
        // The right-mode button brings up the soft keyboard; the test checks this before pressing
        // back.
        click(c, R.id.quickmemo_menu_right_mode);
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        View decor = c.get().getWindow().getDecorView();
        // Back is sent as a down and up pair before the input method can handle it; it must both
        // hide the keyboard and finish the activity.
        decor.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        decor.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(shadowOf(imm).isSoftInputVisible());
        assertTrue(c.get().isFinishing());
    }
}
