/*
 * Robolectric tests for the screen that forces the storage permission. The turn-on button must
 * request write access with request code 1. A granted answer must finish the screen with
 * RESULT_OK, and back must finish it with RESULT_CANCELED. Each test builds the activity through
 * setup before it touches any views.
 */
package com.teltario.quickmemo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ForcedPermissionActivityTest {

    @Test
    public void turnOnRequestsStorageAndGrantFinishesOk() {
        ActivityController<ForcedPermissionActivity> controller = Robolectric.buildActivity(ForcedPermissionActivity.class).setup();
        ForcedPermissionActivity activity = controller.get();
        String subtitle = ((TextView) activity.findViewById(R.id.force_permission_sub_title)).getText().toString();
        // The subtitle must contain the app's name; if it does not, the failure message shows the
        // subtitle text.
        assertTrue(subtitle, subtitle.contains(activity.getString(R.string.app_name)));

        activity.findViewById(R.id.turn_on_button).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, request.requestedPermissions);

        // the answer comes later than a tap's bounce, so no settings page opens
        activity.lastClickTime -= 1000;
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void backFinishesCanceled() {
        ForcedPermissionActivity activity = Robolectric.buildActivity(ForcedPermissionActivity.class).setup().get();
        // Back is pressed without any permission answer, and a cancelled result code must still be
        // set for the caller.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
