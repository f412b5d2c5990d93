/*
 * Checks that tapping a vehicle row in ListVehicle starts DetailVehicle for that vehicle, and that
 * its Info, Map and Report tabs show that vehicle's data. The helper today posts a JSON query to
 * the webservice at MyServiceData.linkWebservice for the span from local midnight to now, and
 * flattens the returned rows into one list ordered by field. The test compares that list with what
 * the Report tab's JavaScript bridges return once split has broken their "||"-joined strings
 * apart. tab finds a fragment by class, and call invokes a bridge getter by reflection. The map
 * steps only progress when the main looper is idled by hand.
 */
package net.ixratix.id_gpstracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;

import net.ixratix.id_gpstracker.database.DatabaseHelper;
import net.ixratix.id_gpstracker.menu.DetailVehicle;
import net.ixratix.id_gpstracker.menu.ListVehicle;
import net.ixratix.id_gpstracker.menu.detail_vehicle.VehicleInfo;
import net.ixratix.id_gpstracker.menu.detail_vehicle.VehicleMaps;
import net.ixratix.id_gpstracker.menu.detail_vehicle.VehicleReport;
import net.ixratix.id_gpstracker.service.MyServiceData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** A ListVehicle row opens DetailVehicle; its Info, Map and Report tabs show that vehicle. */
public class DetailVehicleTest extends AppTestBase {

    /** What the stand-in holds today (midnight to now) for the terminal: the oracle. */
    static List<String> today(String cmd, String terminal, String... fields) throws Exception {
        // MILLISECOND is left unset, but the division by 1000 below drops it, so GPSSTART is the
        // whole second at local midnight.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        // Both times are Unix seconds, so a call made at 10:30 asks for 37800 seconds of data,
        // from GPSSTART at midnight to GPSEND now.
        String data = "{\"CMDTYPE\":\"" + cmd + "\",\"APIKEY\":\"" + LoginActivity.apikey + "\",\"TERMINAL\":\""
                + terminal + "\",\"GPSSTART\":\"" + midnight.getTimeInMillis() / 1000 + "\",\"GPSEND\":\""
                + System.currentTimeMillis() / 1000 + "\"}";
        HttpURLConnection http = (HttpURLConnection) new URL(MyServiceData.linkWebservice).openConnection();
        // With doOutput set, writing a body makes the request a POST.
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            // The body is one form field, data, holding the URL-encoded JSON request.
            out.write(("data=" + URLEncoder.encode(data, "UTF-8")).getBytes("UTF-8"));
        }
        try (InputStream in = http.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The "\\A" delimiter makes next() return the whole response as one token. A body
            // without VEHICLE.DATA throws JSONException and fails the test.
            JSONArray rows = new JSONObject(s.useDelimiter("\\A").next()).getJSONObject("VEHICLE").getJSONArray("DATA");
            List<String> values = new ArrayList<>();
            // Values are interleaved row by row in the order of fields. For fields TIME_FORMAT,
            // SPEED and two rows this gives [t0, s0, t1, s1], the layout the test rebuilds from
            // the speed bridge.
            for (int i = 0; i < rows.length(); i++) {
                for (String field : fields) {
                    values.add(rows.getJSONObject(i).getString(field));
                }
            }
            return values;
        }
    }

    static List<String> split(Object joined) {
        // The cast fails unless the getter returns a String. String.split drops trailing empty
        // strings, so "a||b||" gives [a, b] and compares like an unterminated list.
        return Arrays.asList(((String) joined).split("\\|\\|"));
    }

    static <T extends Fragment> T tab(DetailVehicle detail, Class<T> type) {
        // Returns the first fragment that is an instance of the class. The AssertionError fails
        // the test if DetailVehicle never added that tab.
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " tab");
    }

    static Object call(Object bridge, String getter) throws Exception {
        // getJavascriptInterface hands the bridges back as Object, so a public no-argument getter
        // is looked up by name and invoked.
        return bridge.getClass().getMethod(getter).invoke(bridge);
    }

    @Test
    public void rowOpensDetailWithInfoMapAndReport() throws Exception {
        loginAndSync();
        ListVehicle list = ListVehicleTest.openList("semua");
        // Clearing the earlier starts makes getNextStartedActivity below return the activity
        // started by the row click.
        shadowOf(app()).clearNextStartedActivities();
        // The expected values are read before the Report tab asks for its own, and read again
        // later if they differ.
        List<String> speedsBefore = today("speedVehicle", "8601001", "TIME_FORMAT", "SPEED");
        List<String> movesBefore = today("moveVehicle", "8601001", "START", "END");

        ListVehicleTest.row(list, "B 1234 KJA").findViewById(R.id.layoutList).performClick();
        Intent open = shadowOf(app()).getNextStartedActivity();
        assertEquals(DetailVehicle.class.getName(), open.getComponent().getClassName());
        assertEquals("8601001", open.getStringExtra("Terminal"));
        assertEquals("B 1234 KJA", open.getStringExtra("VehileName"));
        DetailVehicle detail = Robolectric.buildActivity(DetailVehicle.class, open).setup().get();
        // Runs the work that creating the activity and its fragments posted, so the tabs and title
        // are in place before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("B 1234 KJA", detail.getTitle().toString());
        assertEquals("8601001", DetailVehicle.TerminalID);
        DatabaseHelper db = openDb();
        Cursor row = db.getVehicleByTerminale("8601001");
        row.moveToFirst();
        // DetailVehicle.ID must hold the first column of the vehicle row for this terminal.
        assertEquals(row.getString(0), DetailVehicle.ID);
        row.close();
        db.close();

        // Info: that vehicle's licence and SIM.
        android.view.View info = tab(detail, VehicleInfo.class).getView();
        assertEquals("B 1234 KJA", ListVehicleTest.text(info, R.id.textLicense));
        assertEquals(": 081210001001", ListVehicleTest.text(info, R.id.simLicense));

        // Map: once the page has loaded, that vehicle's marker, then again every minute.
        WebView map = tab(detail, VehicleMaps.class).getView().findViewById(R.id.webLoadPeta);
        assertEquals(1, RecordingWebView.containing("www/indexDetail.html").size());
        // Robolectric's WebView does not load pages, so the page-finished callback is fired by
        // hand; this callback draws the first marker.
        shadowOf(map).getWebViewClient().onPageFinished(map, "file:///android_asset/www/indexDetail.html");
        shadowOf(Looper.getMainLooper()).idle();
        List<String> markers = RecordingWebView.containing("javascript:addMarDetail(");
        assertEquals(1, markers.size());
        assertTrue(markers.get(0), markers.get(0).contains("\"B 1234 KJA\",\"car-flat/"));
        // Without this, the service's pending callbacks would run during the 60-second idle and
        // could add their own calls.
        MyServiceData.handler.removeCallbacksAndMessages(null); // keep the service's own cycle out
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // Sixty seconds of looper time must add exactly one more marker call, giving two in all.
        assertEquals(2, RecordingWebView.containing("javascript:addMarDetail(").size());

        // Report: both charts load once the stand-in answered; their bridges hold its data.
        waitUntil("charts", () -> RecordingWebView.containing("www/dailyChart.html").size()
                + RecordingWebView.containing("www/speedChart.html").size() == 2);
        android.view.View report = tab(detail, VehicleReport.class).getView();
        // The names "Android" and "VehicleSpeed" must match the names the Report tab registers on
        // each WebView.
        Object daily = shadowOf((WebView) report.findViewById(R.id.webview1)).getJavascriptInterface("Android");
        Object speed = shadowOf((WebView) report.findViewById(R.id.webview2)).getJavascriptInterface("VehicleSpeed");
        List<String> speeds = new ArrayList<>();
        List<String> times = split(call(speed, "getTime"));
        // Rebuilds the interleaved time/speed layout of today(); getSpeed is split on each pass
        // and indexed like getTime.
        for (int i = 0; i < times.size(); i++) {
            speeds.add(times.get(i));
            speeds.add(split(call(speed, "getSpeed")).get(i));
        }
        List<String> moves = split(call(daily, "getStart"));
        // A fix may have come between the oracle's two reads; the app saw one of them.
        assertTrue(speeds + "", speeds.equals(speedsBefore)
                || speeds.equals(today("speedVehicle", "8601001", "TIME_FORMAT", "SPEED")));
        assertTrue(moves + "", moves.equals(movesBefore)
                || moves.equals(today("moveVehicle", "8601001", "START", "END")));
        // getState must hold one entry for each entry of getStart.
        assertEquals(moves.size(), split(call(daily, "getState")).size());

        // The tab's view is built again on the same fragment: the chart holds each period once.
        VehicleReport reportTab = tab(detail, VehicleReport.class);
        // Detaching and then attaching destroys and rebuilds the tab's view on the same fragment
        // instance, and commitNow runs each step at once.
        detail.getSupportFragmentManager().beginTransaction().detach(reportTab).commitNow();
        detail.getSupportFragmentManager().beginTransaction().attach(reportTab).commitNow();
        waitUntil("charts again", () -> RecordingWebView.containing("www/dailyChart.html").size() == 2);
        // The start list must equal the earlier one, so the rebuilt view did not append the
        // periods a second time.
        assertEquals(moves, split(call(daily, "getStart")));
    }
}
