/*
 * Tests the boot receiver: after ACTION_BOOT_COMPLETED it starts FloatingMemoService only when the
 * is_pining preference is true and overlays are allowed. The boot helper sets both values, sends
 * the broadcast, idles the main looper so the receiver runs, and then returns the next started
 * service, or null if none was started.
 */
package com.teltario.quickmemo.broadcastreceivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.teltario.quickmemo.services.floatingmemo.FloatingMemoService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class FloatingMemoBootReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent boot(boolean pinning, boolean overlays) {
        // commit writes the preference synchronously, so the receiver sees the new value as soon
        // as it runs.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("is_pining", pinning).commit();
        ShadowSettings.setCanDrawOverlays(overlays);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void bootStartsFloatingMemoOnlyWhenPinnedWithOverlayPermission() {
        // Each failing case must start nothing, whichever of the two conditions is missing.
        assertNull(boot(false, true));
        assertNull(boot(true, false));
        assertEquals(FloatingMemoService.class.getName(), boot(true, true).getComponent().getClassName());
    }
}
