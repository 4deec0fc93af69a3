/*
 * Tests the quick-settings tile from listening through tapping. While listening, the tile must be
 * active and labelled with the app name. A tap made while the keyguard is in restricted input mode
 * must start the memo editor in a new task, marked with the lock-screen extra. The test then
 * builds the editor from that same intent and checks that its window sets the flag that shows it
 * over the lock screen.
 */
package com.teltario.quickmemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.service.quicksettings.Tile;
import android.view.WindowManager;

import com.teltario.quickmemo.activities.edit.MemoEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuickMemoTileServiceTest {
    @Test
    public void listeningLabelsActiveTileAndTapOpensEditorInNewTask() {
        Application app = RuntimeEnvironment.getApplication();
        QuickMemoTileService tile = Robolectric.buildService(QuickMemoTileService.class).create().get();
        tile.onStartListening();
        assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());
        assertEquals(app.getString(R.string.app_name), tile.getQsTile().getLabel().toString());

        // The keyguard goes into restricted input mode before the tap; this is the state in which
        // the test expects the lock-screen extra to be true.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        tile.onClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MemoEditActivity.class.getName(), open.getComponent().getClassName());
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(open.getBooleanExtra(MemoEditActivity.fromLockScreenExtra, false));
        // the editor opened from the tile on the lock screen shows over it
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MemoEditActivity editor = Robolectric.buildActivity(MemoEditActivity.class, open).setup().get();
        assertTrue((editor.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
    }
}
