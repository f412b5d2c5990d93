/*
 * Tests MenuUtama: the user header, the vehicle list and addresses, the status spinner, tapped
 * vehicles and their timed redraw, the refresh menu item, the timing dialog, and how the map
 * page's addMar and addPoi calls are built and escaped. Assertions work on the recorded
 * javascript: URLs. args parses a call's arguments as JSON, and markers checks each addMar call
 * against the vehicle row for its licence. The timed cycle is driven only by pass, which moves the
 * main looper's clock. The static MenuUtama.listVehicleKlik is emptied before each test, so tapped
 * vehicles do not carry over between tests.
 */
package net.ixratix.id_gpstracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebViewClient;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import net.ixratix.id_gpstracker.adapter.MyRecyclerViewAdapterVehicle;
import net.ixratix.id_gpstracker.database.DatabaseHelper;
import net.ixratix.id_gpstracker.service.MyServiceData;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** MenuUtama: list, filter, tapped vehicle, refresh, interval, and its map page's marker rules. */
public class MenuUtamaTest extends AppTestBase {

    @Before
    public void noClickedVehicles() {
        // listVehicleKlik is static, so without this, licences added by one test would be redrawn
        // in the next.
        MenuUtama.listVehicleKlik.clear();
    }

    @After
    public void finishTasks() throws Exception {
        settle();
    }

    static MenuUtama open() throws Exception {
        MenuUtama menu = Robolectric.buildActivity(MenuUtama.class).setup().get();
        settle();
        return menu;
    }

    static void pass(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** The arguments of a recorded javascript: call, read as JSON string literals. */
    static List<String> args(String url) throws Exception {
        // Wraps the text between the first '(' and the last ')' in brackets. For example,
        // javascript:addPoi("106.9","-6.1","x","3") becomes a four-string JSON array. An argument
        // that is not a JSON literal throws JSONException.
        JSONArray a = new JSONArray("[" + url.substring(url.indexOf('(') + 1, url.lastIndexOf(')')) + "]");
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            out.add(a.getString(i));
        }
        return out;
    }

    static String column(Cursor c, String name) {
        // String.valueOf turns a NULL column into "null", which is compared with the call's
        // argument as text.
        return String.valueOf(c.getString(c.getColumnIndex(name)));
    }

    /**
     * Checks every recorded addMar call against its vehicle row (all arguments but the state,
     * the icon and the heading, which markerIconHeadingAndEscaping checks); returns their licences.
     */
    static List<String> markers(String flag) throws Exception {
        List<String> licences = new ArrayList<>();
        DatabaseHelper db = openDb();
        for (String url : RecordingWebView.containing("javascript:addMar(")) {
            List<String> a = args(url);
            // Argument 8 is the licence, used to find the vehicle row.
            Cursor c = db.getAllVehicleByLicense(a.get(8));
            assertTrue(url, c.moveToFirst());
            // The 13 expected arguments in call order. Arguments 5, 9 and 11 are copied from the
            // call, so they always match here, and the last one must equal the flag.
            String[] want = {column(c, "time_format"), column(c, "statusCar"), column(c, "statusEngine"),
                    column(c, "latitude"), column(c, "longitude"), a.get(5), column(c, "speed"),
                    column(c, "alamat"), column(c, "lisence"), a.get(9), column(c, "terminalID"), a.get(11), flag};
            // Comparing whole lists also fails a call with more or fewer arguments.
            assertEquals(url, List.of(want), a);
            licences.add(a.get(8));
        }
        db.close();
        return licences;
    }

    /** vehicle table: licence -> the given column. */
    static Map<String, String> vehicles(String name) {
        Map<String, String> out = new HashMap<>();
        DatabaseHelper db = openDb();
        Cursor c = db.getAllVehicle();
        while (c.moveToNext()) {
            out.put(column(c, "lisence"), column(c, name));
        }
        db.close();
        return out;
    }

    /** The rows the list shows: licence -> address text. */
    static Map<String, String> shownRows(RecyclerView list) {
        // 100 ms of looper time lets pending list updates run before the children are read.
        pass(Duration.ofMillis(100));
        Map<String, String> rows = new HashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.put(((TextView) list.getChildAt(i).findViewById(R.id.textListVehicle)).getText().toString(),
                    ((TextView) list.getChildAt(i).findViewById(R.id.textAddressVehicle)).getText().toString());
        }
        // An empty map would let a caller's loop pass without checking any row.
        assertFalse(rows.isEmpty());
        return rows;
    }

    @Test
    public void mainScreenShowsUserVehiclesMarkersAndPois() throws Exception {
        loginAndSync();
        MenuUtama menu = open();
        assertEquals("Budi Santoso", ((TextView) menu.findViewById(R.id.namaUser)).getText().toString());
        assertEquals("6 Vehicle", ((TextView) menu.findViewById(R.id.kendaraanUser)).getText().toString());
        RecyclerView list = menu.findViewById(R.id.simpleList2);
        assertEquals(6, list.getAdapter().getItemCount());
        Map<String, String> addresses = vehicles("alamat");
        for (Map.Entry<String, String> row : shownRows(list).entrySet()) {
            assertEquals(addresses.get(row.getKey()), row.getValue());
        }
        // The first URL the map view loads is the main map page.
        assertEquals("file:///android_asset/www/direction.html", RecordingWebView.urls.get(0));

        RecordingWebView.urls.clear();
        // Firing page-finished by hand draws every vehicle's marker with the flag "pertama", plus
        // one addPoi per POI row.
        shadowOf(MenuUtama.webLoad).getWebViewClient().onPageFinished(MenuUtama.webLoad, "file:///android_asset/www/direction.html");
        assertEquals(addresses.keySet(), new TreeSet<>(markers("pertama")));
        List<String> pois = RecordingWebView.containing("javascript:addPoi(");
        DatabaseHelper db = openDb();
        Cursor c = db.getAllPoi();
        assertEquals(c.getCount(), pois.size());
        for (String url : pois) {
            assertTrue(c.moveToNext());
            // A POI row stores name, longitude, latitude and icon in columns 0 to 3, and addPoi
            // sends them as longitude, latitude, name, icon.
            assertEquals(List.of(c.getString(1), c.getString(2), c.getString(0), c.getString(3)), args(url));
        }
        assertTrue(RecordingWebView.containing("Gudang Pulo Gadung").size() > 0);
        db.close();

        // a link to a remote site goes to the system; the app's own pages stay in the map view
        RecordingWebView.urls.clear();
        WebViewClient client = shadowOf(MenuUtama.webLoad).getWebViewClient();
        // A remote link returns true, so the WebView does not load it, and it becomes an
        // ACTION_VIEW intent instead.
        assertTrue(client.shouldOverrideUrlLoading(MenuUtama.webLoad, "https://example.org/page"));
        Intent view = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://example.org/page", view.getAction() + " " + view.getDataString());
        assertTrue(client.shouldOverrideUrlLoading(MenuUtama.webLoad, "file:///android_asset/www/direction.html"));
        // The app's own page also returns true, but it is loaded into the map view itself, so it
        // is recorded exactly once.
        assertEquals(List.of("file:///android_asset/www/direction.html"), RecordingWebView.urls);
    }

    @Test
    public void statusFilterDrawsOnlyThatStatus() throws Exception {
        loginAndSync();
        MenuUtama menu = open();
        Spinner spinner = menu.findViewById(R.id.SpinnerToolbal);
        Map<String, String> statuses = vehicles("statusCar");
        Map<String, String> alarms = vehicles("alarm");
        // Each pair holds a spinner label and the value it must put in
        // MenuUtama.QueryStatusKendaraan.
        String[][] filters = {{"Moving Vehicle", "Running"}, {"Stop Vehicle", "Stop"}, {"Lost Vehicle", "Lost"},
                {"Alarm Vehicle", "Alarm"}, {"All Vehicle", "semua"}};
        RecyclerView list = menu.findViewById(R.id.simpleList2);
        RecyclerView.Adapter before = null;
        int drawn = 0;
        for (String[] filter : filters) {
            before = list.getAdapter();
            RecordingWebView.urls.clear();
            // The item is chosen by its label rather than by a fixed position.
            for (int i = 0; i < spinner.getCount(); i++) {
                if (spinner.getItemAtPosition(i).equals(filter[0])) {
                    spinner.setSelection(i);
                }
            }
            settle();
            // Each filter change must clear the map before drawing anything.
            assertEquals(filter[0], "javascript:clearAllOverlay()", RecordingWebView.urls.get(0));
            assertEquals(filter[1], MenuUtama.QueryStatusKendaraan);
            TreeSet<String> want = new TreeSet<>();
            for (Map.Entry<String, String> vehicle : statuses.entrySet()) {
                // "Alarm Vehicle": the vehicles whose ALARMSTATE names an alarm
                if (filter[1].equals("Alarm") ? !alarms.get(vehicle.getKey()).equals("No Alarm")
                        : !filter[1].equals("semua") && vehicle.getValue().contains(filter[1])) {
                    want.add(vehicle.getKey());
                }
            }
            assertFalse("budi has vehicles in an alarm", filter[1].equals("Alarm") && want.isEmpty());
            assertEquals(filter[0], want, new TreeSet<>(markers("kedua")));
            // The running total guards against every filter passing only because none of them drew
            // anything.
            drawn += want.size();
        }
        assertTrue(drawn > 0);
        // "All Vehicle" draws no markers but lists every vehicle again
        assertNotSame(before, list.getAdapter());
        assertEquals(6, list.getAdapter().getItemCount());
    }

    @Test
    public void tappedVehicleIsShownAndRedrawnEachCycle() throws Exception {
        loginAndSync();
        ActivityController<MenuUtama> screen = Robolectric.buildActivity(MenuUtama.class).setup();
        settle();
        MenuUtama menu = screen.get();
        RecyclerView list = menu.findViewById(R.id.simpleList2);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        String licence = ((TextView) row.itemView.findViewById(R.id.textListVehicle)).getText().toString();
        RecordingWebView.urls.clear();
        row.itemView.findViewById(R.id.layoutList).performClick();
        settle();
        assertEquals(List.of(licence), MenuUtama.listVehicleKlik);
        assertEquals(List.of(licence), markers("kedua"));
        List<String> marker = args(RecordingWebView.containing("javascript:addMar(").get(0));
        // The camera zooms to the marker's arguments 3 and 4, its latitude and longitude.
        assertEquals(List.of(marker.get(3), marker.get(4)), args(RecordingWebView.containing("javascript:cameraZoom(").get(0)));

        RecordingWebView.urls.clear();
        // After 60 s of looper time, only the tapped vehicle is redrawn and zoomed again, once.
        pass(Duration.ofMillis(60000));
        List<String> redrawn = RecordingWebView.containing("javascript:addMar(");
        assertEquals(1, redrawn.size());
        assertEquals(licence, args(redrawn.get(0)).get(8));
        assertEquals(1, RecordingWebView.containing("javascript:cameraZoom(").size());

        // a row not bound again after an item above it was removed still shows its own vehicle
        row = list.findViewHolderForAdapterPosition(1);
        String next = ((TextView) row.itemView.findViewById(R.id.textListVehicle)).getText().toString();
        ((MyRecyclerViewAdapterVehicle) list.getAdapter()).deleteItem(0);
        RecordingWebView.urls.clear();
        row.itemView.findViewById(R.id.layoutList).performClick();
        assertEquals(List.of(next), markers("kedua"));

        // once the screen is destroyed, its cycle stops
        screen.pause().stop().destroy();
        RecordingWebView.urls.clear();
        pass(Duration.ofMillis(60000));
        assertEquals(0, RecordingWebView.containing("javascript:addMar(").size());
    }

    @Test
    public void refreshMenuUpdatesPositionsAddressesAndList() throws Exception {
        loginAndSync();
        MenuUtama menu = open();
        RecyclerView list = menu.findViewById(R.id.simpleList2);
        // several vehicles: TERLIST and the coordinate lists joined with "||"
        exec("UPDATE vehicle SET latitude = '0', longitude = '0', alamat = 'stale'");
        RecyclerView.Adapter before = list.getAdapter();
        refresh(menu);
        assertNotSame(before, list.getAdapter());
        Map<String, String> addresses = vehicles("alamat");
        Map<String, String> latitudes = vehicles("latitude");
        for (String licence : addresses.keySet()) {
            assertFalse(licence, addresses.get(licence).equals("stale") || latitudes.get(licence).equals("0"));
        }
        // one vehicle: each list is its single value
        MyServiceData.listTerminal = "8601003";
        exec("UPDATE vehicle SET alamat = 'stale'");
        refresh(menu);
        addresses = vehicles("alamat");
        Map<String, String> terminals = vehicles("terminalID");
        for (String licence : addresses.keySet()) {
            assertEquals(licence, terminals.get(licence).equals("8601003"), !addresses.get(licence).equals("stale"));
        }
        for (Map.Entry<String, String> row : shownRows(list).entrySet()) {
            // The list shows each stored address with "unknown" removed.
            assertEquals(addresses.get(row.getKey()).replace("unknown", ""), row.getValue());
        }
    }

    static void refresh(MenuUtama menu) throws Exception {
        // The toast count before the click lets the wait below end only on a new toast, not an
        // older one.
        int toasts = ShadowToast.shownToastCount();
        assertTrue(shadowOf(menu).clickMenuItem(R.id.action_settings));
        waitUntil("Refresh complete", () -> ShadowToast.shownToastCount() > toasts);
        assertEquals("Refresh complete", ShadowToast.getTextOfLatestToast());
        settle();
    }

    @Test
    public void chosenIntervalIsStoredAndUsedByTheNextCycle() throws Exception {
        loginAndSync();
        MenuUtama menu = open();
        // Each pair holds a spinner label and the milliseconds it must store in the user's timing
        // column.
        String[][] choices = {{"5 Minute", "300000"}, {"3 Minute", "180000"}, {"1 Minute", "60000"}, {"30 second", "30000"}};
        for (String[] choice : choices) {
            menu.findViewById(R.id.drawOption).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            Spinner timer = dialog.findViewById(R.id.spinnerTimer);
            for (int i = 0; i < timer.getCount(); i++) {
                if (timer.getItemAtPosition(i).equals(choice[0])) {
                    timer.setSelection(i);
                }
            }
            dialog.findViewById(R.id.buttonCLoseTiming).performClick();
            assertFalse(dialog.isShowing());
            DatabaseHelper db = openDb();
            Cursor user = db.getAllUsername();
            assertTrue(user.moveToFirst());
            // Each choice must be stored as soon as the dialog is closed, without changing the
            // user name.
            assertEquals(choice[0], choice[1], column(user, "timing"));
            assertEquals("budi", column(user, "user"));
            db.close();
        }
        String licence = vehicles("alamat").keySet().iterator().next();
        MenuUtama.listVehicleKlik.add(licence);
        // the cycle due 60 s after the start reads 30000 and comes back 30 s later
        pass(Duration.ofMillis(60000));
        // Clearing the URLs after the first minute limits the count below to the next 30-second
        // cycle.
        RecordingWebView.urls.clear();
        pass(Duration.ofMillis(30000));
        List<String> redrawn = RecordingWebView.containing("javascript:addMar(");
        assertEquals(1, redrawn.size());
        assertEquals(licence, args(redrawn.get(0)).get(8));
    }

    @Test
    public void markerIconHeadingAndEscaping() throws Exception {
        grantAll();
        prepareStorage();
        // An address with quotes, a backslash, a percent sign, non-ASCII letters, U+2028 and a
        // tag. Each call must carry it so that args decodes it back equal to the database value.
        String address = "Jl. \"Merdeka\" No. 5 'B' \\ Cikini \u2014 100% gr\u00fcn\u2028<b>";
        String[] statuses = {"Alarm", "SOS Alarm", "Alarm Stop", "Lost Alarm", "Running Alarm", "In Geofence Alarm", "Over Speed Alarm"};
        // The expected icon colour for each status, by the same index.
        String[] icons = {"abu", "merah", "abu", "kuning", "biru", "merah", "merah"};
        // Each heading sits just on one side of a sector edge, paired with its expected rotation:
        // 22 gives "0" but 23 gives "45", and 338 wraps back to "0".
        int[][] headings = {{22, 23, 67, 68, 103, 113, 157}, {158, 202, 203, 247, 248, 293, 338}};
        String[][] rotations = {{"0", "45", "45", "90", "90", "135", "135"}, {"180", "180", "225", "225", "270", "315", "0"}};
        DatabaseHelper db = openDb();
        for (int i = 0; i < statuses.length; i++) {
            ContentValues v = new ContentValues();
            v.put("terminalID", "T" + i);
            v.put("lisence", "L " + i);
            v.put("statusCar", statuses[i]);
            v.put("alamat", address + i);
            // The index is appended to each value, so every row differs and a mix-up between rows
            // shows.
            v.put("latitude", "-6.2" + i);
            v.put("longitude", "106.8" + i);
            v.put("time", "2024010" + i);
            db.myDataBase.insert("vehicle", null, v);
        }
        // A POI name with quotes and a non-ASCII letter, used to check the escaping in addPoi.
        db.insertPoi("Pos \"Satu\" \u00e9", "106.9", "-6.1", "3", "50");
        db.close();
        MenuUtama menu = open();
        Spinner spinner = menu.findViewById(R.id.SpinnerToolbal);
        for (int i = 0; i < statuses.length; i++) {
            MenuUtama.listVehicleKlik.add("L " + i);
        }
        // One round for each row of headings: page load, spinner, tapped vehicle and timed redraw
        // each get checked.
        for (int p = 0; p < 2; p++) {
            for (int i = 0; i < statuses.length; i++) {
                exec("UPDATE vehicle SET rotasi = '" + headings[p][i] + "' WHERE lisence = 'L " + i + "'");
            }
            RecordingWebView.urls.clear();
            shadowOf(MenuUtama.webLoad).getWebViewClient().onPageFinished(MenuUtama.webLoad, "file:///android_asset/www/direction.html");
            checkMarkers("pertama", icons, rotations[p], statuses.length);
            for (String url : RecordingWebView.urls) {
                // After the page load every URL character must be ASCII and none may be '%'; the
                // non-ASCII text must still decode back through args.
                assertTrue(url, url.chars().allMatch(c -> c < 128 && c != '%'));
            }
            assertEquals(List.of("106.9", "-6.1", "Pos \"Satu\" \u00e9", "3"), args(RecordingWebView.containing("javascript:addPoi(").get(0)));

            // Going to 0 first makes choosing 4 an actual change, because a spinner does not
            // report a reselection of the same position.
            spinner.setSelection(0);
            settle();
            RecordingWebView.urls.clear();
            spinner.setSelection(4);
            settle();
            checkMarkers("kedua", icons, rotations[p], statuses.length);
            for (String url : RecordingWebView.urls) {
                // The spinner redraw is only checked for '%', U+2028 and U+2029.
                assertTrue(url, url.chars().noneMatch(c -> c == '%' || c == 0x2028 || c == 0x2029));
            }
            // a tapped vehicle, then the redraw of the tapped ones on the next cycle
            RecordingWebView.urls.clear();
            // Called directly with an empty string; every tapped vehicle must be drawn with
            // "kedua".
            MenuUtama.showingOnMaps("", menu);
            checkMarkers("kedua", icons, rotations[p], statuses.length);
            RecordingWebView.urls.clear();
            pass(Duration.ofMillis(60000));
            checkMarkers("pertama", icons, rotations[p], statuses.length);
        }
        // from 8 vehicles on, the page load draws the POIs only
        exec("INSERT INTO vehicle (terminalID, lisence, statusCar, rotasi) VALUES ('T7', 'L 7', 'Stop', '0')");
        RecordingWebView.urls.clear();
        shadowOf(MenuUtama.webLoad).getWebViewClient().onPageFinished(MenuUtama.webLoad, "file:///android_asset/www/direction.html");
        assertEquals(0, RecordingWebView.containing("javascript:addMar(").size());
        assertEquals(1, RecordingWebView.containing("javascript:addPoi(").size());
    }

    static void checkMarkers(String flag, String[] icons, String[] headings, int count) throws Exception {
        // Every licence from 0 to count-1 must appear, and markers checks all other arguments
        // against the rows.
        assertEquals(count, new TreeSet<>(markers(flag)).size());
        for (String url : RecordingWebView.containing("javascript:addMar(")) {
            List<String> a = args(url);
            // The licence "L 6" gives index 6, which selects that row's expected icon and
            // rotation.
            int i = Integer.parseInt(a.get(8).substring(2));
            assertEquals(url, List.of("car-flat/car_" + icons[i] + ".png", headings[i]), List.of(a.get(9), a.get(11)));
        }
    }
}
