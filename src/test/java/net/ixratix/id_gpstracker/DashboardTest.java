/*
 * Runs the dashboard after a real login and first sync, then checks each count its web pages read
 * through their JavaScript bridges against the vehicle table itself. rows counts matching vehicle
 * rows without regard to case, and findText walks a view tree depth first for the first TextView
 * whose text starts with a prefix. The single test then drives the bell, the total tap, a knob
 * tap, teardown and the back key in that order, because each step relies on the bell state the
 * previous one left.
 */
package net.ixratix.id_gpstracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.time.Duration;

import net.ixratix.id_gpstracker.InterfaceWeb.WebAppInterfaceDashboard;
import net.ixratix.id_gpstracker.database.DatabaseHelper;
import net.ixratix.id_gpstracker.menu.Dashboard;
import net.ixratix.id_gpstracker.menu.ListVehicle;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The dashboard's counts, alarm bell, total tap, knob tap and back. */
public class DashboardTest extends AppTestBase {

    /** Rows of the vehicle table whose column equals the value (what the stand-in sent). */
    static int rows(String column, String value) {
        DatabaseHelper db = openDb();
        // lower() on both sides ignores case, so a stateGSM of Active counts for active; the
        // column name is concatenated, so callers pass only fixed column names.
        Cursor c = db.myDataBase.rawQuery("SELECT * FROM vehicle WHERE lower(" + column + ")=lower(?)",
                new String[]{value});
        int n = c.getCount();
        c.close();
        db.close();
        return n;
    }

    static TextView findText(View view, String start) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(start)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children are searched in order and the first match returns, so an earlier view
                // with the same prefix hides a later one.
                TextView found = findText(((ViewGroup) view).getChildAt(i), start);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static Object bridge(Dashboard dash, int webView, String name) {
        // Gives the object the page's WebView registered under that name, which the test then
        // calls as the page would.
        return shadowOf((WebView) dash.findViewById(webView)).getJavascriptInterface(name);
    }

    @Test
    public void countsAlarmTotalKnobAndBack() throws Exception {
        loginAndSync();
        // The host's part: MediaPlayer.create(context, R.raw.bell) plays this resource URI.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + app().getPackageName() + "/" + R.raw.bell), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The bell checks below need at least one alarm row, so the test stops here if the synced
        // data has none.
        assertTrue("budi has an alarm vehicle",
                rows("statusCar", "SOS Alarm") + rows("statusCar", "Power Cut Alarm") + rows("statusCar", "Over Speed Alarm") > 0);

        ActivityController<Dashboard> screen = Robolectric.buildActivity(Dashboard.class).setup();
        Dashboard dash = screen.get();
        // As on a device: a call in a state that does not allow it fails.
        shadowOf(Dashboard.mPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // The alerts page loading is the sign that the pages are in place before their bridges are
        // read.
        waitUntil("knob pages", () -> !RecordingWebView.containing("alerts.html").isEmpty());
        WebAppInterfaceDashboard knob = (WebAppInterfaceDashboard) bridge(dash, R.id.webViewDashbOard1, "Android");
        WebAppInterfaceDashboard knob2 = (WebAppInterfaceDashboard) bridge(dash, R.id.webViewDashbOard2, "Android3");
        WebAppInterfaceDashboard alerts = (WebAppInterfaceDashboard) bridge(dash, R.id.webViewAlert, "Android");
        // The total is fixed at six for this account, while the other counts are compared with the
        // table so they follow the synced data.
        assertEquals(6, knob.getJumlah());
        assertEquals("6", ((TextView) dash.findViewById(R.id.totalKendaraan)).getText().toString());
        assertEquals(rows("statusCar", "Running"), knob2.getValMoving());
        assertEquals(rows("statusCar", "Stop"), knob.getValStop());
        assertEquals(rows("statusCar", "Lost"), knob.getValueUnreport());
        assertEquals(rows("stateGSM", "active"), knob.getValueActive());
        assertEquals(rows("stateGSM", "no active"), knob.getValueNonActive());
        assertEquals(rows("statusCar", "SOS Alarm"), alerts.getSOS());
        assertEquals(rows("statusCar", "Power Cut Alarm"), alerts.getPowerLost());
        assertEquals(rows("statusCar", "Over Speed Alarm"), alerts.getOverSpeed());
        assertEquals(rows("statusCar", "In Geofence Alarm"), alerts.getAreaIn());
        assertEquals(rows("statusCar", "Out Geofence Alarm"), alerts.getAreaOut());

        // The alarm: the bell rings and a Snackbar tells why.
        assertTrue(Dashboard.mPlayer.isPlaying());
        // Power Lost is expected first, then Overspeed, then SOS; for example, a sync with one
        // power-cut and one SOS vehicle expects Vehicle Power Lost.
        String why = rows("statusCar", "Power Cut Alarm") > 0 ? "Power Lost"
                : rows("statusCar", "Over Speed Alarm") > 0 ? "Overspeed" : "SOS";
        assertEquals("Notification \nVehicle " + why,
                findText(dash.findViewById(R.id.layoutCoordinatorLayout), "Notification").getText().toString());

        // Tapping the total lists every vehicle.
        dash.findViewById(R.id.linearTotalKendaraan).performClick();
        Intent all = shadowOf(dash).getNextStartedActivity();
        assertEquals(ListVehicle.class.getName(), all.getComponent().getClassName());
        assertEquals("semua", all.getStringExtra("jumlah_kendaraan"));
        // The tap stopped the bell; the next minute's count, alarms still there, rings it again.
        assertFalse(Dashboard.mPlayer.isPlaying());
        // Moving the main looper's clock on by 60 s runs the next scheduled count without waiting
        // in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(Dashboard.mPlayer.isPlaying());

        // A knob's tap (knob4.html: Lost) opens the list with that filter's vehicles.
        ((WebAppInterfaceDashboard) bridge(dash, R.id.webViewDashbOard4, "Android")).pindahIntent("Lost");
        // follow asserts that the bridge call started ListVehicle and builds that screen from the
        // same intent.
        ListVehicle list = follow(dash, ListVehicle.class);
        android.support.v7.widget.RecyclerView rv = list.findViewById(R.id.simpleList2);
        assertEquals(rows("statusCar", "Lost"), rv.getAdapter().getItemCount());
        // Guards against a pass where both counts are zero because no vehicle is Lost.
        assertTrue(rv.getAdapter().getItemCount() > 0);

        // Closed, the dashboard counts no more and frees its bell.
        screen.pause().stop().destroy();
        // With the record cleared, any later knob1.html load would show the destroyed screen still
        // refreshing.
        RecordingWebView.urls.clear();
        // 61 s is just past one refresh period, so one more cycle would have run had the screen
        // not stopped it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(RecordingWebView.containing("knob1.html").isEmpty());
        // END is the state a released MediaPlayer reaches.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(Dashboard.mPlayer).getState());

        // Back stops the bell (a fresh dashboard rings again first).
        Dashboard again = Robolectric.buildActivity(Dashboard.class).setup().get();
        // A fresh dashboard rings again, so the back key has a playing bell to stop.
        waitUntil("bell", () -> Dashboard.mPlayer.isPlaying());
        again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(Dashboard.mPlayer.isPlaying());
        // Back also finishes the screen, not just the bell.
        assertTrue(again.isFinishing());
    }
}
