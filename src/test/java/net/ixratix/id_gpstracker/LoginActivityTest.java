/*
 * Tests the login screen and logout. The form refuses empty fields without a request and refuses a
 * wrong password. The right password stores the user row, writes {"LOGIN":"YES"} to key.txt, sets
 * LoginActivity.apikey, starts MyServiceData and moves on to MenuUtama. A new LoginActivity then
 * goes straight on from the stored login, even with apikey cleared. Logout from MenuUtama's drawer
 * empties the tables, stops the service, writes {"LOGIN":"NO"}, ends the periodic alarm recording
 * and shows the form again.
 */
package net.ixratix.id_gpstracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.design.widget.NavigationView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import net.ixratix.id_gpstracker.database.DatabaseHelper;
import net.ixratix.id_gpstracker.service.MyServiceData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in (form, stored login) and logout back to the form. */
public class LoginActivityTest extends AppTestBase {

    static String keyFile() throws Exception {
        // Reads key.txt from the app's files directory, decoded with the platform default charset.
        return new String(Files.readAllBytes(new File(app().getFilesDir(), "key.txt").toPath()));
    }

    static void assertWentOn(Activity login, Intent service) {
        // The given service must be MyServiceData, the next started activity must be MenuUtama,
        // and the login screen must be finishing.
        assertEquals(MyServiceData.class.getName(), service.getComponent().getClassName());
        assertEquals(MenuUtama.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void formRefusesThenLogsInAndStoredLoginGoesStraightOn() throws Exception {
        grantAll();
        prepareStorage();
        submitLogin("", "x");
        assertEquals("Please insert username", ShadowToast.getTextOfLatestToast());
        submitLogin(USER, "");
        assertEquals("Please insert password", ShadowToast.getTextOfLatestToast());
        // No dialog was shown, so the empty fields were refused before any request was made.
        assertNull("no request", ShadowDialog.getLatestDialog());

        final LoginActivity wrong = submitLogin(USER, "nope");
        waitUntil("refusal", () -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(wrong.isFinishing());
        // A refused password stores no user row.
        assertEquals(0, count("username"));

        final LoginActivity right = submitLogin(USER, PASSWORD);
        waitUntil("login", () -> right.isFinishing());
        DatabaseHelper db = openDb();
        Cursor c = db.getAllUsername();
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("a1754fef86ad3373", c.getString(c.getColumnIndex("apikey")));
        assertEquals("logistik", c.getString(c.getColumnIndex("domain")));
        assertEquals("60000", c.getString(c.getColumnIndex("timing")));
        db.close();
        assertEquals("{\"LOGIN\":\"YES\"}", keyFile());
        assertEquals("a1754fef86ad3373", LoginActivity.apikey);
        assertWentOn(right, shadowOf(right).getNextStartedService());

        // With the static key cleared, the new screen can only get it back from the stored login.
        LoginActivity.apikey = null;
        LoginActivity stored = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("a1754fef86ad3373", LoginActivity.apikey);
        assertWentOn(stored, shadowOf(stored).getNextStartedService());
    }

    @Test
    public void logoutClearsStopsAndShowsTheForm() throws Exception {
        loginAndSync();
        MenuUtama menu = Robolectric.buildActivity(MenuUtama.class).setup().get();
        // the first refresh has recorded the alarms
        waitUntil("alerts", () -> count("alert") > 0 && count("poi") > 0);

        NavigationView nav = (NavigationView) menu.findViewById(R.id.nav_view);
        menu.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_logout));

        // Each of these tables must be empty after logout.
        for (String table : new String[]{"username", "vehicle", "poi", "area", "alert", "historiDetailCar"}) {
            assertEquals(table, 0, count(table));
        }
        assertEquals(MyServiceData.class.getName(),
                shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertEquals("{\"LOGIN\":\"NO\"}", keyFile());
        // the periodic refresh is gone: no alarm is recorded again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, count("alert"));

        LoginActivity login = follow(menu, LoginActivity.class);
        assertFalse(login.isFinishing());
        assertNotNull(login.findViewById(R.id.buttonLogin));
    }
}
