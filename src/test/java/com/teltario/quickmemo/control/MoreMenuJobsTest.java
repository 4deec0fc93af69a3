/*
 * Exercises each entry of the editor's more menu, along with the pin and rate flows, from a click
 * in a Robolectric-run MemoEditActivity to what reaches the platform. Results are read from the
 * shadowed platform: started activities and services, broadcasts, shared preferences, content
 * provider inserts, dialogs, toasts and the analytics hits a tracker holds. setUp clears the app
 * data folder and turns the analytics flag on. Each test then calls startEditor, with or without
 * text, and settle drains the serial AsyncTask queue and the main looper. enableAnalytics points a
 * private static field at a system setting the test writes, and tearDown clears that field so
 * later tests run without it. Shared helpers open the menu, press dialog buttons, install a task
 * app and compare hits field by field.
 */
package com.teltario.quickmemo.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.view.MotionEvent;
import android.content.DialogInterface;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.PopupWindow;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.teltario.quickmemo.QuickMemoUtils;
import com.teltario.quickmemo.R;
import com.teltario.quickmemo.activities.edit.MemoEditActivity;
import com.teltario.quickmemo.analytics.AsusAnalyticsUtil;
import com.teltario.quickmemo.data.floating.FloatingMemo;
import com.teltario.quickmemo.data.floating.FloatingMemoRepository;
import com.teltario.quickmemo.data.floating.FloatingMemoStoreFactory;
import com.teltario.quickmemo.helper.FileUtils;
import com.teltario.quickmemo.services.floatingmemo.FloatingMemoService;
import com.teltario.quickmemo.ui.NoteEditText;
import com.teltario.updatesdk.ZenUiFamily;
import com.uservoice.uservoicesdk.n;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The more-menu's jobs, each from its button in the running editor to what the host records. */
@RunWith(RobolectricTestRunner.class)
public class MoreMenuJobsTest {
    /**
     * Set by startEditor. Tests that rebuild the controller assign all three again.
     */
    Application app;
    ActivityController<MemoEditActivity> controller;
    MemoEditActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Removes what earlier tests left under app data, so memosDir then holds only this test's
        // page and list()[0] finds it.
        FileUtils.clearDirectory(QuickMemoUtils.appDataDir, true);
        // A fresh process starts with analytics on; the China test turns it off.
        QuickMemoUtils.analyticsEnabled = true;
    }

    void startEditor(String text) throws Exception {
        // Built with no launch intent, so the editor opens its default page.
        controller = Robolectric.buildActivity(MemoEditActivity.class).setup();
        activity = controller.get();
        settle();
        if (text != null) {
            ((NoteEditText) activity.findViewById(R.id.notetext)).append(text);
            // Waits for the work started by the appended text before the test goes on.
            settle();
        }
    }

    /** Lets the memo tasks run out: each round waits for the serial task queue, then the main looper. */
    static void settle() throws Exception {
        // Four rounds: a task that ends may start another, which the next round waits for.
        for (int i = 0; i < 4; i++) {
            CountDownLatch queued = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(queued::countDown);
            // The latch task runs only after every earlier task on the serial executor. The 10 s
            // bound makes a stuck task fail the test.
            assertTrue(queued.await(10, TimeUnit.SECONDS));
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Opens the more menu from its bar button and gives its entries. */
    View openMenu() {
        activity.findViewById(R.id.quickmemo_menu_menu).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // The menu must be showing. Its content view holds the entries the caller clicks.
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    @Test
    public void shareWritesPngToMediaStoreAndSendsIt() throws Exception {
        // Robolectric's media provider refuses the file path column that a device grants an app
        // of target 25 with storage access; a plain one stands in for it.
        MediaRecorder media = new MediaRecorder();
        // Robolectric now resolves MediaStore's authority to the provider below, which records the
        // inserted values and answers with id 7.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
        startEditor("Share me");
        openMenu().findViewById(R.id.quickmemo_menu_share).performClick();
        Intent send = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // The image's file path as the editor inserted it.
        String path = media.values.getAsString(MediaStore.Images.Media.DATA);
        assertEquals("image/png", media.values.getAsString(MediaStore.Images.Media.MIME_TYPE));
        // The image must lie under the app data folder but outside its temp folder.
        assertTrue(path, path.startsWith(QuickMemoUtils.appDataDir) && !path.startsWith(QuickMemoUtils.tempDir));
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(path)) {
            in.read(head);
        }
        // Bytes 1 to 3 of a PNG signature spell "PNG".
        assertEquals("PNG", new String(head, 1, 3));
        // The shared stream is the uri the provider returned: its base with 7 appended.
        assertEquals(Uri.parse("content://media/external/images/media/7"), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void pinWithoutOverlayPermissionLeadsToItsSettings() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        startEditor("Pin me");
        View pin = activity.findViewById(R.id.quickmemo_menu_pin);
        pin.performClick();
        // Cancelling the first permission dialog must leave pin unselected.
        ShadowDialog.getLatestDialog().cancel();
        settle();
        assertFalse(pin.isSelected());
        pin.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.draw_permission_title),
                ((TextView) dialog.findViewById(R.id.draw_permission_title)).getText().toString());
        // Submit opens the system screen for overlay permission, for this app's package.
        dialog.findViewById(R.id.submit_button).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:com.teltario.quickmemo", settings.getDataString());
        assertFalse(dialog.isShowing());
        // The editor stays open while the user is sent to settings.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pinStoresPageAndStartsFloatingMemo() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        startEditor("Pin me");
        activity.findViewById(R.id.quickmemo_menu_pin).performClick();
        // With overlay permission, pinning ends the editor and stores the is_pining flag at once.
        assertTrue(activity.isFinishing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("is_pining", false));
        controller.pause();
        // The page is saved on pause. settle lets the save finish before the folder and
        // preferences are read.
        settle();
        String page = new File(QuickMemoUtils.memosDir).list()[0];
        String pinned = app.getSharedPreferences("floatingmemo", 0).getString("floatingmemos", "");
        // The stored pins must name the page's file.
        assertTrue(pinned, pinned.contains(page));
        // The floating memo service is the next service started.
        assertEquals(FloatingMemoService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void pinOffClearsPinnedMemosAndPositions() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        // Starts already pinned: flag on, a stored position and one stored pin.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("is_pining", true).commit();
        app.getSharedPreferences("settings", 0).edit().putInt("portrait position x", 40).putInt("portrait position y", 90).commit();
        app.getSharedPreferences("floatingmemo", 0).edit().putString("floatingmemos", "[{}]").commit();
        startEditor("Pinned");
        View pin = activity.findViewById(R.id.quickmemo_menu_pin);
        // The pin button reflects the stored flag when the editor starts.
        assertTrue(pin.isSelected());
        pin.performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("is_pining", true));
        // Unpinning clears the flag, removes the stored pins and sets the stored y position to -1.
        assertNull(app.getSharedPreferences("floatingmemo", 0).getString("floatingmemos", null));
        assertEquals(-1, app.getSharedPreferences("settings", 0).getInt("portrait position y", 0));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pinOptionsAreStoredAndReported() throws Exception {
        Tracker tracker = enableAnalytics();
        startEditor(null);
        // Each pair is the list item to pick, then the value the hit must carry for it.
        int[][] choices = {{0, 0}, {1, 2}};
        for (int[] choice : choices) {
            openMenu().findViewById(R.id.quickmemo_menu_pin_setting).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ListView list = dialog.getListView();
            assertEquals(2, list.getCount());
            // Picks the item; the choice is stored only when the dialog's positive button is
            // pressed.
            shadowOf(list).performItemClick(choice[0]);
            press(dialog, DialogInterface.BUTTON_POSITIVE);
            assertEquals(choice[0], PreferenceManager.getDefaultSharedPreferences(app).getInt("pin_option", -1));
            assertHit(tracker.hits.get(tracker.hits.size() - 1), "pin related", "change pin option",
                    (choice[0] == 0 ? "always show/" : "no lock screen/") + Build.VERSION.SDK_INT, choice[1]);
        }
        // The second item of the last dialog shown reads "No lock screen".
        assertEquals("No lock screen", ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getItemAtPosition(1).toString());
    }

    @Test
    public void memoLaterSendsPageToTaskAppAndItsCallbackReopensIt() throws Exception {
        // Without the task app the memo-later entry is hidden (see
        // memoLaterIsHiddenWithoutTaskApp).
        installTaskApp();
        ShadowSettings.setCanDrawOverlays(true);
        startEditor("Call the bank");
        String page = new File(QuickMemoUtils.memosDir).list()[0];
        openMenu().findViewById(R.id.quickmemo_menu_memo_later).performClick();
        Intent later = null;
        // Polls up to 100 times, each time advancing the looper by 50 ms and pausing 5 ms for
        // other threads, until the ACTION_LATER broadcast shows up.
        for (int i = 0; i < 100 && later == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                if ("com.teltario.task.intent.ACTION_LATER".equals(sent.getAction())) later = sent;
            }
        }
        assertNotNull(later);
        // The task is titled with the page's file name, has type 2, a positive time and a PNG
        // image of the page.
        assertEquals(page, later.getStringExtra("extra_later_title"));
        assertEquals(2, later.getIntExtra("extra_later_task_type", 0));
        assertTrue(later.getLongExtra("extra_later_time", 0) > 0);
        byte[] image = later.getByteArrayExtra("extra_later_image");
        assertEquals("PNG", new String(image, 1, 3));
        // The task app hands the callback back as a parcel.
        Intent callback = later.getParcelableExtra("extra_later_callback");
        Parcel parcel = Parcel.obtain();
        callback.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // Writing and reading the callback through a Parcel yields the copy the task app would
        // send back.
        callback = Intent.CREATOR.createFromParcel(parcel);
        controller.pause().stop().destroy();
        startEditor(null);
        // A new page is added so the open page is no longer the one sent. Reopening it must come
        // from the callback.
        activity.findViewById(R.id.note_kb_add).performClick();
        settle();
        controller.pause().stop().destroy();
        // The callback intent starts the editor, which must show the page sent earlier.
        controller = Robolectric.buildActivity(MemoEditActivity.class, callback).setup();
        activity = controller.get();
        settle();
        assertEquals("Call the bank", ((TextView) activity.findViewById(R.id.notetext)).getText().toString().trim());
    }

    @Test
    public void repinningAPageKeepsItsPositionAndTheOtherPins() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        startEditor("Pin me");
        FloatingMemoRepository store = FloatingMemoStoreFactory.create(app);
        FloatingMemo pinned = new FloatingMemo();
        // The stored name is upper-cased, so the pin must still match the page's own file name.
        pinned.setFileName(new File(QuickMemoUtils.memosDir).list()[0].toUpperCase());
        pinned.setX(100);
        FloatingMemo other = new FloatingMemo();
        other.setFileName("other.memo");
        // Two pins are stored: this page, at x 100, and another page.
        store.saveMemos(new ArrayList<>(Arrays.asList(pinned, other)));
        activity.findViewById(R.id.quickmemo_menu_pin).performClick();
        controller.pause();
        List<FloatingMemo> memos = store.loadMemos();
        // Pinning again keeps both entries. This page keeps x 100 and gains a positive origin
        // height.
        assertEquals(2, memos.size());
        assertEquals(100, memos.get(0).getX());
        assertTrue(memos.get(0).getOriginHeight() > 0);
    }

    @Test
    public void memoLaterWithoutOverlayPermissionAsksFirst() throws Exception {
        installTaskApp();
        ShadowSettings.setCanDrawOverlays(false);
        startEditor("Call the bank");
        openMenu().findViewById(R.id.quickmemo_menu_memo_later).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With no overlay permission, the permission dialog opens, titled with memo_later.
        assertEquals(app.getString(R.string.memo_later),
                ((TextView) dialog.findViewById(R.id.draw_permission_title)).getText().toString());
        settle();
        // No ACTION_LATER broadcast is sent while permission is missing.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().noneMatch(i -> "com.teltario.task.intent.ACTION_LATER".equals(i.getAction())));
    }

    @Test
    public void outsideTouchOnMoreButtonClosesMenuWithoutReopeningIt() throws Exception {
        startEditor(null);
        View more = activity.findViewById(R.id.quickmemo_menu_menu);
        openMenu();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        int[] at = new int[2];
        more.getLocationOnScreen(at);
        // ACTION_OUTSIDE at a point inside the more button, in screen coordinates, sent to the
        // menu's root view.
        popup.getContentView().getRootView().dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, at[0] + 5, at[1] + 5, 0));
        assertFalse(popup.isShowing());
        // The click after the outside touch is taken up. Only a second click opens the menu again.
        more.performClick();
        assertFalse(popup.isShowing());
        more.performClick();
        assertTrue(popup.isShowing());
    }

    @Test
    public void lockScreenHidesMoreButton() throws Exception {
        // Robolectric's keyguard reports restricted input mode, as on a lock screen.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        startEditor(null);
        assertEquals(View.GONE, activity.findViewById(R.id.quickmemo_menu_menu).getVisibility());
    }

    @Test
    public void memoLaterIsHiddenWithoutTaskApp() throws Exception {
        startEditor(null);
        // No task app is installed, so memo later is hidden.
        assertEquals(View.GONE, openMenu().findViewById(R.id.quickmemo_menu_memo_later).getVisibility());
    }

    @Test
    public void rateNowOpensStoreElseWebElseSaysNoApp() throws Exception {
        Tracker tracker = enableAnalytics();
        startEditor(null);
        press(rateDialog(), DialogInterface.BUTTON_POSITIVE);
        // With nothing to handle either link, the editor toasts later_action_no_apps and starts no
        // activity. The press is still tracked with value 1.
        assertEquals(app.getString(R.string.later_action_no_apps), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertHit(tracker.hits.get(tracker.hits.size() - 1), "rate related", "encourage us", "RateNow", 1);

        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.teltario.quickmemo"));
        // Once the web link resolves, it is opened.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        press(rateDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(web.getData(), shadowOf(app).getNextStartedActivity().getData());

        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.teltario.quickmemo")).setPackage("com.android.vending");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, new ResolveInfo());
        // Once the market link resolves in its store package, it is opened instead of the web one.
        press(rateDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(market.getData(), store.getData());
        assertEquals("com.android.vending", store.getPackage());

        // The negative button opens nothing and is tracked as NotRate with value 2.
        press(rateDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertHit(tracker.hits.get(tracker.hits.size() - 1), "rate related", "encourage us", "NotRate", 2);
    }

    AlertDialog rateDialog() {
        openMenu().findViewById(R.id.quickmemo_menu_encourageus).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's description must mention the app's name, "Quick Memo".
        assertTrue(((TextView) dialog.findViewById(R.id.encourage_us_description)).getText().toString().contains("Quick Memo"));
        return dialog;
    }

    @Test
    public void feedbackHandsConfigToSdkAndLaunchesIt() throws Exception {
        // Cleared first, so the assertion below sees only this test's launch.
        n.launchedFrom = null;
        startEditor(null);
        openMenu().findViewById(R.id.quickmemo_menu_uservoice).performClick();
        assertSame(activity, n.launchedFrom);
        // The values the feedback entry passes on come from resources: forum id, topic id and
        // action bar colour.
        assertEquals(app.getResources().getInteger(R.integer.forum_id), n.settings.da());
        assertEquals(app.getResources().getInteger(R.integer.topic_id), n.settings.cZ());
        assertEquals(app.getResources().getColor(R.color.actionbar_color), n.settings.getPrimaryColor());
    }

    @Test
    public void chinaSkuHidesRateAndUpdateAndAsksBeforeFeedback() throws Exception {
        // The system property reads "CN" for this test.
        ShadowSystemProperties.override("ro.build.asus.sku", "CN");
        n.launchedFrom = null;
        startEditor(null);
        View menu = openMenu();
        assertEquals(View.GONE, menu.findViewById(R.id.quickmemo_menu_encourageus).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.quickmemo_menu_asusupdate).getVisibility());
        menu.findViewById(R.id.quickmemo_menu_uservoice).performClick();
        AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
        // The feedback entry first asks for mobile network consent.
        assertEquals(app.getString(R.string.cta_act_mobile_network), shadowOf(consent).getTitle().toString());
        press(consent, DialogInterface.BUTTON_NEGATIVE);
        // Declining launches nothing and closes the dialog.
        assertNull(n.launchedFrom);
        assertFalse(consent.isShowing());
    }

    @Test
    public void updateEntryShowsSdkTitleAndLaunchesIt() throws Exception {
        ZenUiFamily.launchedFrom = null;
        startEditor(null);
        TextView update = openMenu().findViewById(R.id.quickmemo_menu_asusupdate);
        // The entry shows the title the SDK gives and, on click, launches it from this activity.
        assertEquals(ZenUiFamily.getZenUiFamilyTitle(), update.getText().toString());
        update.performClick();
        assertSame(activity, ZenUiFamily.launchedFrom);
    }

    /** Presses a dialog button; the dialog hands the press on through the main looper. */
    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Runs the button's posted handler before the caller checks its result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void editorEventsReachTheTracker() throws Exception {
        Tracker tracker = enableAnalytics();
        startEditor(null);
        // Picks blue memo colour, adds a page, then deletes the page, settling after each step so
        // every hit is logged.
        activity.findViewById(R.id.quickmemo_menu_memo_color).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.quickmemo_memo_blue).performClick();
        settle();
        activity.findViewById(R.id.note_kb_add).performClick();
        settle();
        activity.findViewById(R.id.quickmemo_menu_delete_exp).performClick();
        settle();
        // Hits in order. The first two come from starting the editor; the rest follow the clicks
        // above. The last value of each row is the hit's value.
        Object[][] expected = {
                {"page related", "total page count", null, 0}, {"page related", "add page", null, 1},
                {"memo related", "use memo color", "yellow", -658469}, {"memo related", "change memo color", "blue", -3741185},
                {"page related", "add page", null, 2}, {"memo related", "use memo color", "blue", -3741185}};
        // One hit more than the table: the remove-page hit, of which only the action is checked.
        assertEquals(expected.length + 1, tracker.hits.size());
        // The count is read while the page's file is deleted in the background: 1 or 2.
        assertEquals("remove page", tracker.hits.get(expected.length).get("&ea"));
        for (int i = 0; i < expected.length; i++) {
            Object[] e = expected[i];
            assertHit(tracker.hits.get(i), (String) e[0], (String) e[1], (String) e[2], (Integer) e[3]);
        }
    }

    @Test
    public void analyticsStaysOffWhereTheDeviceHasNoSetting() throws Exception {
        Tracker tracker = GoogleAnalytics.getInstance(app).newTracker("UA-00000000-0");
        // Cleared, so only hits from this test count.
        tracker.hits.clear();
        startEditor(null);
        activity.findViewById(R.id.note_kb_add).performClick();
        settle();
        // With analyticsKey left null by tearDown, adding a page sends no hit.
        assertTrue(tracker.hits.isEmpty());
    }

    void installTaskApp() {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = "com.teltario.task";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // A package with a receiver whose filter matches ACTION_LATER, so the editor finds a task
        // app and its broadcast resolves.
        pm.installPackage(info);
        ComponentName receiver = new ComponentName(info.packageName, "com.teltario.task.LaterReceiver");
        pm.addReceiverIfNotPresent(receiver);
        pm.addIntentFilterForReceiver(receiver, new IntentFilter("com.teltario.task.intent.ACTION_LATER"));
    }

    /** Turns analytics on as the device's setting would: the key the code looks up and its value 1. */
    Tracker enableAnalytics() throws Exception {
        // The key is a private static field, so null stands for the instance. 1 is written under
        // that key as the device's setting.
        analyticsKey().set(null, "test_analytics");
        Settings.System.putInt(app.getContentResolver(), "test_analytics", 1);
        Tracker tracker = GoogleAnalytics.getInstance(app).newTracker("UA-00000000-0");
        // Cleared, so only hits from this test count.
        tracker.hits.clear();
        return tracker;
    }

    static Field analyticsKey() throws Exception {
        Field key = AsusAnalyticsUtil.class.getDeclaredField("analyticsKey");
        // Private, so access must be opened before set() can write it.
        key.setAccessible(true);
        return key;
    }

    @After
    public void tearDown() throws Exception {
        // Clears the key so the next test starts without analytics (see
        // analyticsStaysOffWhereTheDeviceHasNoSetting).
        analyticsKey().set(null, null);
    }

    /**
     * Hits are maps of analytics parameters: &ec category, &ea action, &el label, &ev value. The
     * value is compared as a decimal string.
     */
    static void assertHit(Map<String, String> hit, String category, String action, String label, long value) {
        assertEquals(category, hit.get("&ec"));
        assertEquals(action, hit.get("&ea"));
        assertEquals(label, hit.get("&el"));
        assertEquals(Long.toString(value), hit.get("&ev"));
    }

    public static class MediaRecorder extends ContentProvider {
        /**
         * Holds the values of the last insert only.
         */
        ContentValues values;

        @Override public Uri insert(Uri uri, ContentValues values) {
            this.values = values;
            // Answers any insert with the uri plus id 7.
            return ContentUris.withAppendedId(uri, 7);
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
