/*
 * Tests the splash screen's permission chain. When everything is granted, setup creates the
 * external folder and the database file under the app's own files directory, then LoginActivity
 * opens exactly once after the 5 s timer. A denied or empty permission result shows a toast,
 * closes the screen and creates no storage. Without overlay permission, the screen opens the
 * overlay settings and waits. Both answers come back as RESULT_CANCELED, so the outcome depends
 * only on whether overlays are allowed by then.
 */
package net.ixratix.id_gpstracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** The launch screen's permission chain, storage and timer. */
public class SplashActivityTest extends AppTestBase {

    @Test
    public void grantedMakesStorageAndOpensLoginAfterFiveSeconds() {
        grantAll();
        // Overlay drawing is allowed up front, so the chain never stops at the settings screen.
        ShadowSettings.setCanDrawOverlays(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // Storage exists right after setup, before the timer fires.
        assertTrue(externalFolder().isDirectory());
        // the database file carries the MD5 hex of the version string; it stays in the app's own files
        assertTrue(new File(app().getFilesDir(), "ID-GPSTracker/455f7e4b83788ec06f2e65d3ef179b8d").length() > 0);
        assertFalse(new File(externalFolder(), "455f7e4b83788ec06f2e65d3ef179b8d").exists());

        // 4900 ms is short of 5000, so nothing has started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        // 4900 + 200 = 5100 ms, past the 5000 ms timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // A second read returns null because only one activity was started.
        assertNull("LoginActivity opened once", shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void deniedPermissionToastsAndCloses() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // grantAll was not called, so the chain asks for fine location first.
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);

        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Terima kasih", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        // A denial stops the chain before any storage is made.
        assertFalse(externalFolder().exists());

        // an interrupted request delivers no results: a denial too
        SplashActivity cancelled = Robolectric.buildActivity(SplashActivity.class).setup().get();
        asked = shadowOf(cancelled).getLastRequestedPermission();
        // An empty results array must be handled without an index error and treated as a refusal.
        cancelled.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[0]);
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void overlayAskedLastWaitsForItsAnswer() {
        // With these three already granted, the chain skips them and asks only for the one still
        // missing.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // The grant is recorded before the result arrives, so a later permission check also sees
        // it.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        // the overlay settings screen is open: nothing goes on until it answers
        Intent settings = shadowOf(splash).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        // 6 s passes the 5 s timer, yet nothing has happened, because the timer starts only after
        // the overlay answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(externalFolder().exists());
        assertFalse(splash.isFinishing());

        // refused there: toast and close
        shadowOf(splash).receiveResult(settings, Activity.RESULT_CANCELED, null);
        // This toast differs from the plain denial toast, so the overlay path can be told apart.
        assertEquals("Terima kasih REQUEST_ALERT_WINDOWS ", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());

        // granted there: storage, then LoginActivity after five seconds
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        settings = shadowOf(again).getNextStartedActivity();
        // The permission is set before the result arrives, and the result code stays
        // RESULT_CANCELED. Only the overlay permission check can therefore explain the screen
        // carrying on.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(again).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(new File(app().getFilesDir(), "ID-GPSTracker/455f7e4b83788ec06f2e65d3ef179b8d").length() > 0);
        // 5100 ms passes the 5000 ms timer started after the overlay answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
