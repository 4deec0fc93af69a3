/*
 * Drives FloatingMemoService under Robolectric as a user would. Each test pins a page with pinPage
 * and starts the service with start(), which waits for the pinned text and a laid-out window. It
 * then sends hand-built MotionEvents to the memo window (mRootView) or to the minimized icon.
 * Finally it checks layout params, visibility, saved positions, the pinned-memo store, started
 * activities and whether the service stopped itself. setUp clears memo files and static
 * QuickMemoUtils values an earlier test may have left, and the 720 by 1280 dp mdpi screen makes
 * 720 and 1280 in the asserts pixels.
 */
package com.teltario.quickmemo.services.floatingmemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.teltario.quickmemo.QuickMemoUtils;
import com.teltario.quickmemo.R;
import com.teltario.quickmemo.activities.edit.MemoEditActivity;
import com.teltario.quickmemo.data.floating.FloatingMemo;
import com.teltario.quickmemo.data.floating.FloatingMemoStoreFactory;
import com.teltario.quickmemo.editable.model.NoteData;
import com.teltario.quickmemo.editable.model.TextItem;
import com.teltario.quickmemo.editable.model.TextRange;
import com.teltario.quickmemo.editable.model.TextSegment;
import com.teltario.quickmemo.memosmanager.ContentMemosManager;
import com.teltario.quickmemo.ui.NoteEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp-mdpi")
public class FloatingMemoServiceTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Removes memo files an earlier test may have saved; listFiles gives null when the folder
        // does not exist yet, hence the check.
        File[] old = new File(QuickMemoUtils.memosDir).listFiles();
        if (old != null) for (File f : old) f.delete();
        // These statics keep their values from test to test, so they are put back to their
        // starting values; the left-edge test expects minimizedSide to turn from 0 to 1.
        QuickMemoUtils.minimizedSide = 0;
        QuickMemoUtils.pinnedMemoMissing = false;
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** Waits for background work and the main looper until the condition holds. */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds of a 10 ms sleep, about three seconds: the sleep gives background
        // threads time to finish, and idle() then runs what they queued on the main looper.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the loop, so a condition still false after the last round fails
        // with "timed out" instead of letting the test go on.
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Saves a page and pins it as the editor's pin button does (MoreMenuControl). */
    private void pinPage(String name, String text) throws Exception {
        NoteData note = new NoteData();
        note.setFileName(name);
        ArrayList<TextRange> ranges = new ArrayList<TextRange>();
        ranges.add(new TextItem(text));
        note.setContent(new TextSegment(ranges, (short) 0));
        // A one-element array so the lambda can set it; any callback sets it, whatever its ok
        // flag, so await waits for the save to report back, not for it to succeed.
        final boolean[] saved = {false};
        ContentMemosManager manager = new ContentMemosManager();
        manager.addListener((type, ok, result) -> saved[0] = true);
        manager.save(note);
        await(() -> saved[0]);
        FloatingMemo memo = new FloatingMemo();
        memo.setFileName(name);
        memo.setX(Integer.MAX_VALUE);
        memo.setY(Integer.MAX_VALUE);
        memo.setOriginWidth(300);
        memo.setOriginHeight(100);
        // Stores a list holding only this memo; the tests read this store's size later to tell
        // whether the page is still pinned.
        FloatingMemoStoreFactory.create(app).saveMemos(new ArrayList<FloatingMemo>(Arrays.asList(memo)));
        // Set by hand as well; dropping the memo on the remove target is expected to turn it
        // false.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("is_pining", true).commit();
    }

    private FloatingMemoService start() throws Exception {
        ServiceController<FloatingMemoService> c = Robolectric.buildService(FloatingMemoService.class,
                new Intent(app, FloatingMemoService.class)).create().startCommand(0, 1);
        final FloatingMemoService s = c.get();
        final NoteEditText text = (NoteEditText) s.mRootView.findViewById(R.id.noteEditText);
        // The tests read widths and positions, which mean nothing before layout, so this waits for
        // a non-zero width as well as for the pinned text.
        await(() -> text.getText().length() > 0 && s.mRootView.getWidth() > 0);
        return s;
    }

    /**
     * Kept between calls so every event of one gesture carries the down time of its ACTION_DOWN.
     */
    private long downTime;

    /** One touch event at screen position (x, y), delivered to the window's view as the host does. */
    private void touch(View window, int action, float x, float y) {
        if (action == MotionEvent.ACTION_DOWN) downTime = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        window.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A drag from (x, y) by (dx, dy) in two moves, then released. */
    private void drag(View window, float x, float y, float dx, float dy) {
        touch(window, MotionEvent.ACTION_DOWN, x, y);
        touch(window, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2);
        touch(window, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(window, MotionEvent.ACTION_UP, x + dx, y + dy);
        // Advances the main looper's clock by one second and runs what came due, so work posted
        // with a delay on release is done before the test asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * The window follows the finger delta exactly: a drag by (60, 100) gives x0 + 60, y0 + 100,
     * stored under the portrait keys because the configured screen is taller than wide.
     */
    @Test
    public void dragMovesWindowOnScreenAndSavesPosition() throws Exception {
        pinPage("100.memo", "Buy milk");
        FloatingMemoService s = start();
        int x0 = s.rootLayoutParams.x, y0 = s.rootLayoutParams.y;
        drag(s.mRootView, 20, 20, 60, 100);
        assertEquals(x0 + 60, s.rootLayoutParams.x);
        assertEquals(y0 + 100, s.rootLayoutParams.y);
        android.content.SharedPreferences settings = app.getSharedPreferences("settings", 0);
        assertEquals(x0 + 60, settings.getInt("portrait position x", -1));
        assertEquals(y0 + 100, settings.getInt("portrait position y", -1));
        // dragged far down it stops above the bottom margin
        drag(s.mRootView, 20, 20, 0, 5000);
        // The lowest y is the 1280 px height less the bottom margin and the window's own height; a
        // 100 px margin and a 200 px tall memo, for instance, give 980.
        int bottom = 1280 - app.getResources().getDimensionPixelSize(R.dimen.floating_view_min_bottom) - s.mRootView.getHeight();
        assertEquals(bottom, s.rootLayoutParams.y);
        assertEquals(View.VISIBLE, s.mRootView.getVisibility());
        // released away from the remove target: the target is gone and the memo stays pinned
        MemoDragController drag = (MemoDragController) getField(s.minimizedView, "listener");
        assertEquals(null, drag.removeIconView);
        assertFalse(shadowOf(s).isStoppedBySelf());
        assertEquals(1, FloatingMemoStoreFactory.create(app).loadMemos().size());
    }

    /**
     * Thirty moves of 3.5 by 2.5 px end 105 by 75 px from the start; the int arguments widen, so
     * these asserts take the double overload with a 1 px tolerance.
     */
    @Test
    public void dragInFractionalPixelsKeepsMemoUnderFinger() throws Exception {
        pinPage("100.memo", "Buy milk");
        FloatingMemoService s = start();
        int x0 = s.rootLayoutParams.x, y0 = s.rootLayoutParams.y;
        touch(s.mRootView, MotionEvent.ACTION_DOWN, 20, 20);
        for (int i = 1; i <= 30; i++) touch(s.mRootView, MotionEvent.ACTION_MOVE, 20 + 3.5f * i, 20 + 2.5f * i);
        // If each 3.5 px step were cut to 3 px, the memo would lag 15 px and fail here.
        assertEquals(x0 + 105, s.rootLayoutParams.x, 1);
        assertEquals(y0 + 75, s.rootLayoutParams.y, 1);
        for (int i = 29; i >= 0; i--) touch(s.mRootView, MotionEvent.ACTION_MOVE, 20 + 3.5f * i, 20 + 2.5f * i);
        assertEquals(x0, s.rootLayoutParams.x, 1);
        assertEquals(y0, s.rootLayoutParams.y, 1);
    }

    /**
     * A drag 1000 px right runs past the 720 px edge, so the release minimizes: the icon replaces
     * the memo, flush right at 720 minus its width, at the memo's old y.
     */
    @Test
    public void edgeReleaseMinimizesAndDraggingIconAwayRestoresMemo() throws Exception {
        pinPage("100.memo", "Buy milk");
        FloatingMemoService s = start();
        int y0 = s.rootLayoutParams.y, w = s.mRootView.getWidth();
        drag(s.mRootView, 20, 20, 1000, 0);
        assertEquals(s.minimizedView, s.activeView);
        assertEquals(View.VISIBLE, s.minimizedView.getVisibility());
        assertEquals(View.GONE, s.mRootView.getVisibility());
        assertEquals(720 - s.minimizedView.getWidth(), s.minimizedLayoutParams.x);
        assertEquals(y0, s.minimizedLayoutParams.y);
        // the icon dragged 200 px to the left brings the memo back beside it, on screen
        drag(s.minimizedView, 700, y0 + 20, -200, 0);
        assertEquals(s.mRootView, s.activeView);
        assertEquals(View.VISIBLE, s.mRootView.getVisibility());
        assertEquals(View.GONE, s.minimizedView.getVisibility());
        // The icon ended 200 px left of the right edge, its right side at 520; the memo's right
        // edge comes back there too, at x 720 - w - 200.
        assertEquals(720 - w - 200, s.rootLayoutParams.x);
        assertEquals(y0, s.rootLayoutParams.y);
        // the left edge parks the icon at x 0
        drag(s.mRootView, 20, 20, -1000, 0);
        assertEquals(View.VISIBLE, s.minimizedView.getVisibility());
        assertEquals(0, s.minimizedLayoutParams.x);
        assertEquals(1, QuickMemoUtils.minimizedSide);
        // from the left edge the memo comes back lined up a third of its width left of the icon
        drag(s.minimizedView, 20, y0 + 20, 200, 0);
        assertEquals(View.VISIBLE, s.mRootView.getVisibility());
        // w / 3 is integer division; a 300 px wide memo, for example, comes back at 200 - 100 =
        // 100.
        assertEquals(200 - w / 3, s.rootLayoutParams.x);
        assertEquals(y0, s.rootLayoutParams.y);
    }

    /** The editor the service opened: on the pinned page, in a new task; the service stopped itself. */
    private void assertEditorOpened(FloatingMemoService s) throws Exception {
        // Each call takes the oldest started intent off the shadow's queue, so a later call checks
        // a new start.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MemoEditActivity.class.getName(), open.getComponent().getClassName());
        // Needed because the start comes from a service, not from an activity.
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(shadowOf(s).isStoppedBySelf());
        assertFalse(s.minimizedView != null && s.minimizedView.isAttachedToWindow());
        // Opening the editor with the same intent and waiting for "Buy milk" shows that the intent
        // names the pinned page, not just the editor.
        MemoEditActivity editor = Robolectric.buildActivity(MemoEditActivity.class, open).setup().get();
        final NoteEditText page = (NoteEditText) editor.findViewById(R.id.notetext);
        await(() -> page.getText().toString().equals("Buy milk"));
    }

    /**
     * Three ways to open the editor, each from a fresh service: a tap on the memo, a tap on the
     * minimized icon, and the notification's content intent; a second page is pinned so "Buy milk"
     * tells which page opened.
     */
    @Test
    public void tapOnMemoIconOrNotificationOpensEditorOnPage() throws Exception {
        pinPage("200.memo", "Other page");
        pinPage("100.memo", "Buy milk");
        FloatingMemoService s = start();
        View root = s.mRootView;
        touch(root, MotionEvent.ACTION_DOWN, 30, 30);
        touch(root, MotionEvent.ACTION_UP, 30, 30);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(root.isAttachedToWindow());
        assertEditorOpened(s);

        s = start();
        drag(s.mRootView, 20, 20, -1000, 0);
        touch(s.minimizedView, MotionEvent.ACTION_DOWN, 10, s.minimizedLayoutParams.y + 10);
        touch(s.minimizedView, MotionEvent.ACTION_UP, 10, s.minimizedLayoutParams.y + 10);
        assertEditorOpened(s);

        ServiceController<FloatingMemoService> c = Robolectric.buildService(FloatingMemoService.class,
                new Intent(app, FloatingMemoService.class)).create().startCommand(0, 1);
        // Takes the intent saved in the notification's PendingIntent and delivers it to the same
        // service as a second start command, startId 2, as tapping the notification would.
        Intent fromNotification = shadowOf(shadowOf(c.get()).getLastForegroundNotification().contentIntent).getSavedIntent();
        c.withIntent(fromNotification).startCommand(0, 2);
        assertEditorOpened(c.get());
    }

    /** A short drag of the minimized icon, then a tap on it: the tap still opens the editor. */
    @Test
    public void tapOnMinimizedIconAfterMovingItOpensEditor() throws Exception {
        pinPage("100.memo", "Buy milk");
        FloatingMemoService s = start();
        drag(s.mRootView, 20, 20, -1000, 0);
        int y = s.minimizedLayoutParams.y + 10;
        // Moved 40 px down while staying minimized; y is read again afterwards because the icon
        // moved.
        drag(s.minimizedView, 10, y, 0, 40);
        assertEquals(View.VISIBLE, s.minimizedView.getVisibility());
        y = s.minimizedLayoutParams.y + 10;
        touch(s.minimizedView, MotionEvent.ACTION_DOWN, 10, y);
        touch(s.minimizedView, MotionEvent.ACTION_UP, 10, y);
        assertEditorOpened(s);
    }

    /**
     * A drag ending far below the screen selects the remove target; releasing there empties the
     * store, turns "is_pining" false, stops the service and opens no editor.
     */
    @Test
    public void dropOnRemoveTargetUnpinsAndStops() throws Exception {
        pinPage("100.memo", "Buy milk");
        FloatingMemoService s = start();
        touch(s.mRootView, MotionEvent.ACTION_DOWN, 20, 20);
        touch(s.mRootView, MotionEvent.ACTION_MOVE, 20, 220);
        touch(s.mRootView, MotionEvent.ACTION_MOVE, 20, 5000);
        shadowOf(Looper.getMainLooper()).idle();
        touch(s.mRootView, MotionEvent.ACTION_MOVE, 20, 5000);
        MemoDragController drag = (MemoDragController) getField(s.minimizedView, "listener");
        assertTrue(drag.removeIconView.isAttachedToWindow());
        assertTrue(drag.removeIconView.isSelected());
        touch(s.mRootView, MotionEvent.ACTION_UP, 20, 5000);
        assertTrue(FloatingMemoStoreFactory.create(app).loadMemos().isEmpty());
        // The default given is true, so this fails unless the key was actually written as false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("is_pining", true));
        assertTrue(shadowOf(s).isStoppedBySelf());
        assertFalse(s.mRootView != null && s.mRootView.isAttachedToWindow());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void minimizedIconDroppedOnRemoveTargetUnpins() throws Exception {
        pinPage("100.memo", "Buy milk");
        FloatingMemoService s = start();
        drag(s.mRootView, 20, 20, -1000, 0);
        int y = s.minimizedLayoutParams.y + 10;
        touch(s.minimizedView, MotionEvent.ACTION_DOWN, 10, y);
        // The icon ends at (360, 1230): the middle of the 720 px width and 50 px above the 1280 px
        // bottom; unlike the window test, no idle runs between moves.
        touch(s.minimizedView, MotionEvent.ACTION_MOVE, 200, 800);
        touch(s.minimizedView, MotionEvent.ACTION_MOVE, 360, 1230);
        MemoDragController drag = (MemoDragController) getField(s.minimizedView, "listener");
        assertTrue(drag.removeIconView.isSelected());
        touch(s.minimizedView, MotionEvent.ACTION_UP, 360, 1230);
        assertTrue(FloatingMemoStoreFactory.create(app).loadMemos().isEmpty());
        assertTrue(shadowOf(s).isStoppedBySelf());
    }

    /**
     * First with no page pinned in this test, the service opens the editor and stops; then, with a
     * page pinned but overlays refused, neither window gets attached.
     */
    @Test
    public void startWithoutPinnedMemoOpensEditorAndWithoutOverlayShowsNothing() throws Exception {
        ServiceController<FloatingMemoService> c = Robolectric.buildService(FloatingMemoService.class,
                new Intent(app, FloatingMemoService.class)).create().startCommand(0, 1);
        assertEquals(MemoEditActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(c.get()).isStoppedBySelf());

        pinPage("100.memo", "Buy milk");
        ShadowSettings.setCanDrawOverlays(false);
        FloatingMemoService s = Robolectric.buildService(FloatingMemoService.class,
                new Intent(app, FloatingMemoService.class)).create().startCommand(0, 1).get();
        // A fixed 20 rounds instead of await: the expected outcome is that nothing gets attached,
        // which leaves no condition to wait for.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(s.mRootView.isAttachedToWindow());
        assertFalse(s.minimizedView.isAttachedToWindow());
    }

    /**
     * getDeclaredField looks only at the object's own runtime class, not its superclasses, so the
     * field must be declared on that exact class.
     */
    private static Object getField(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * The lid state goes as an int extra on a broadcast, and idle() lets the receiver run; in the
     * test below, 0 detaches the memo and 1 attaches it again.
     */
    private void lid(int state) {
        app.sendBroadcast(new Intent("android.asus.action.LID_EVENT").putExtra("android.asus.extra.LID_STATE", state));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void lidCloseRemovesAlwaysShownMemoAndLidOpenBringsItBack() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("pin_option", 0).commit();
        pinPage("100.memo", "Buy milk");
        FloatingMemoService s = start();
        lid(0);
        assertFalse(s.mRootView.isAttachedToWindow());
        lid(1);
        assertTrue(s.mRootView.isAttachedToWindow());
        assertEquals(View.VISIBLE, s.mRootView.getVisibility());
    }

    /**
     * Sets the new qualifiers, hands the configuration to the service directly and waits for the
     * rebuilt text view; mRootView is read after the call because rotation replaces it.
     */
    private void rotate(FloatingMemoService s, String orientation) throws Exception {
        RuntimeEnvironment.setQualifiers(orientation);
        s.onConfigurationChanged(app.getResources().getConfiguration());
        final NoteEditText text = (NoteEditText) s.mRootView.findViewById(R.id.noteEditText);
        await(() -> text.getText().length() > 0);
    }

    /**
     * Positions are kept per orientation: landscape takes the 400 and 300 stored here, and turning
     * back restores px, py from the portrait drag while a minimized icon stays at x 0.
     */
    @Test
    public void rotationRebuildsViewsAtPositionSavedForOrientation() throws Exception {
        pinPage("100.memo", "Buy milk");
        FloatingMemoService s = start();
        drag(s.mRootView, 20, 20, 60, 100);
        int px = s.rootLayoutParams.x, py = s.rootLayoutParams.y;
        app.getSharedPreferences("settings", 0).edit().putInt("landscape position x", 400).putInt("landscape position y", 300).commit();
        View portraitView = s.mRootView;
        rotate(s, "+land");
        assertFalse(portraitView.isAttachedToWindow());
        assertTrue(s.mRootView.isAttachedToWindow());
        assertEquals(400, s.rootLayoutParams.x);
        assertEquals(300, s.rootLayoutParams.y);
        // parked at the edge in landscape, turned back: the icon stays at the edge, the memo at
        // its portrait place, and a tap on the icon still opens the editor
        drag(s.mRootView, 20, 20, -1000, 0);
        rotate(s, "+port");
        assertEquals(s.minimizedView, s.activeView);
        assertEquals(View.VISIBLE, s.minimizedView.getVisibility());
        assertEquals(0, s.minimizedLayoutParams.x);
        assertEquals(px, s.rootLayoutParams.x);
        assertEquals(py, s.rootLayoutParams.y);
        touch(s.minimizedView, MotionEvent.ACTION_DOWN, 10, py + 10);
        touch(s.minimizedView, MotionEvent.ACTION_UP, 10, py + 10);
        assertEditorOpened(s);
    }

    @Test
    public void startShowsPinnedPageReadOnlyWithNotification() throws Exception {
        pinPage("100.memo", "Buy milk");
        FloatingMemoService s = start();
        NoteEditText text = (NoteEditText) s.mRootView.findViewById(R.id.noteEditText);
        assertEquals("Buy milk", text.getText().toString());
        assertFalse(text.isEnabled());
        assertEquals(View.VISIBLE, s.mRootView.getVisibility());
        assertTrue(s.mRootView.isAttachedToWindow());
        assertEquals(s.mRootView, s.activeView);
        // no saved position: centred horizontally at the initial y
        assertEquals((720 - s.rootLayoutParams.width) / 2, s.rootLayoutParams.x);
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.floating_view_init_y), s.rootLayoutParams.y);
        Notification n = shadowOf(s).getLastForegroundNotification();
        assertEquals(app.getString(R.string.return_editing_page), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
