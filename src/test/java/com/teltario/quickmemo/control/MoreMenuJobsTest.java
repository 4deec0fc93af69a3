package com.teltario.quickmemo.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.PopupWindow;

import com.teltario.quickmemo.QuickMemoUtils;
import com.teltario.quickmemo.R;
import com.teltario.quickmemo.activities.edit.MemoEditActivity;
import com.teltario.quickmemo.helper.FileUtils;
import com.teltario.quickmemo.ui.NoteEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileInputStream;

/** The more-menu's jobs, each from its button in the running editor to what the host records. */
@RunWith(RobolectricTestRunner.class)
public class MoreMenuJobsTest {
    Application app;
    ActivityController<MemoEditActivity> controller;
    MemoEditActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FileUtils.clearDirectory(QuickMemoUtils.appDataDir, true);
    }

    void startEditor(String text) throws Exception {
        controller = Robolectric.buildActivity(MemoEditActivity.class).setup();
        activity = controller.get();
        settle();
        if (text != null) {
            ((NoteEditText) activity.findViewById(R.id.notetext)).append(text);
            settle();
        }
    }

    static void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Opens the more menu from its bar button and clicks the entry with the given id. */
    View openMenu() {
        activity.findViewById(R.id.quickmemo_menu_menu).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    @Test
    public void shareWritesPngToMediaStoreAndSendsIt() throws Exception {
        // Robolectric's media provider refuses the file path column that a device grants an app
        // of target 25 with storage access; a plain one stands in for it.
        MediaRecorder media = new MediaRecorder();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
        startEditor("Share me");
        openMenu().findViewById(R.id.quickmemo_menu_share).performClick();
        Intent send = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        String path = media.values.getAsString(MediaStore.Images.Media.DATA);
        assertEquals("image/png", media.values.getAsString(MediaStore.Images.Media.MIME_TYPE));
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(path)) {
            in.read(head);
        }
        assertEquals("PNG", new String(head, 1, 3));
        assertEquals(Uri.parse("content://media/external/images/media/7"), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    public static class MediaRecorder extends ContentProvider {
        ContentValues values;

        @Override public Uri insert(Uri uri, ContentValues values) {
            this.values = values;
            return ContentUris.withAppendedId(uri, 7);
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
