/*
 * Tests ListVehicle: the rows picked by the "jumlah_kendaraan" filter extra, a swipe refresh that
 * rebuilds the adapter and rewrites address and time, the phone icon, and the back button.
 * licences forces a measure and layout of the RecyclerView so that rows are bound, then reads each
 * row's licence. row finds a row's view through that same list of licences. insert writes a
 * vehicle row whose fields are all fixed except terminal, licence, SIM, status and the last one.
 * The filter test also checks that StateDevice.getNameVehicle picks the same licences for each
 * filter word.
 */
package net.ixratix.id_gpstracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.ixratix.id_gpstracker.database.DatabaseHelper;
import net.ixratix.id_gpstracker.device.StateDevice;
import net.ixratix.id_gpstracker.menu.ListVehicle;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The vehicle list (filtered list, refresh, back), the phone icon and the filter words that pick rows. */
public class ListVehicleTest extends AppTestBase {

    /** ListVehicle as the drawer's "vehicle" item or a dashboard knob opens it. */
    static ListVehicle openList(String filter) {
        Intent intent = new Intent(app(), ListVehicle.class);
        // With a null filter no extra is put; the last test expects an empty list then.
        if (filter != null) {
            intent.putExtra("jumlah_kendaraan", filter);
        }
        return Robolectric.buildActivity(ListVehicle.class, intent).setup().get();
    }

    /** The laid-out rows' licences (tall enough for every row). */
    static List<String> licences(ListVehicle list) {
        RecyclerView rv = list.findViewById(R.id.simpleList2);
        // Robolectric does not lay views out by itself. Measuring 1000x20000 px and laying out
        // lets getChildCount cover every row, as long as the rows fit in that height.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 20000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            names.add(text(rv.getChildAt(i), R.id.textListVehicle));
        }
        return names;
    }

    /** The row showing the licence, after licences(list) laid it out. */
    static View row(ListVehicle list, String licence) {
        RecyclerView rv = list.findViewById(R.id.simpleList2);
        // For a licence that is not shown, indexOf gives -1 and getChildAt(-1) returns null, so
        // callers then fail on findViewById.
        return rv.getChildAt(licences(list).indexOf(licence));
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static void insert(String terminal, String licence, String sim, String status, String gsm) {
        DatabaseHelper db = openDb();
        db.insertVehicle(terminal, licence, "1", sim, "106.8", "-6.2", "No Alarm", "0",
                "2099-01-01 00:00:00", "0", "Stopped", status, "Jl. Uji", "01 Jan 2099 00:00:00",
                "ENGINE OFF", "Car", "VALID", "kosong", "1.0", "Uji", "0", "2099-01-01", gsm);
        db.close();
    }

    @Test
    public void refreshUpdatesRowsAndBackCloses() throws Exception {
        loginAndSync();
        DatabaseHelper db = openDb();
        // A stale address and an old time on one vehicle make both texts fail the checks below
        // unless the refresh rewrites them.
        db.updateAddressVehicle("8601002", "stale");
        db.myDataBase.execSQL("UPDATE vehicle SET time_format='01 Jan 2000 00:00:00' WHERE terminalID='8601002'");
        db.close();
        ListVehicle list = openList("semua");
        assertEquals(6, licences(list).size());
        assertEquals("stale", text(row(list, "B 9012 TRK"), R.id.textAddressVehicle));
        String oldTime = text(row(list, "B 9012 TRK"), R.id.textTimeVehicle);
        RecyclerView.Adapter before = ((RecyclerView) list.findViewById(R.id.simpleList2)).getAdapter();

        // A swipe (the spinner shows, then the listener) runs locateVehicle, then GETADDRESS
        // (ListVehicle waits 10 s between).
        SwipeRefreshLayout swipe = list.findViewById(R.id.swipeRefreshLayout);
        swipe.setRefreshing(true);
        // setRefreshing(true) only shows the spinner and does not notify the listener, so the
        // private mListener field is read by reflection and called the way a swipe would call it.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        waitUntil("refresh", () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("Update Succes"));
        assertEquals("Update Succes \n6 Vehicle", ShadowToast.getTextOfLatestToast());
        assertFalse("the spinner stops, so a next swipe refreshes again", swipe.isRefreshing());
        // The refresh must install a new adapter instance rather than keep the old one.
        assertNotEquals(before, ((RecyclerView) list.findViewById(R.id.simpleList2)).getAdapter());
        View refreshed = row(list, "B 9012 TRK");
        assertNotEquals("stale", text(refreshed, R.id.textAddressVehicle));
        assertTrue(text(refreshed, R.id.textAddressVehicle).length() > 0);
        assertNotEquals(oldTime, text(refreshed, R.id.textTimeVehicle));

        list.findViewById(R.id.layoutBack).performClick();
        assertTrue(list.isFinishing());
    }

    @Test
    public void phoneIconCallsTheSimOrRefusesAShortOne() throws Exception {
        loginAndSync();
        // The SIM "123" is too short, and the phone icon must refuse it with a toast.
        insert("8609901", "B 1 SIM", "123", "Stop", "active");
        ListVehicle list = openList("semua");
        shadowOf(app()).clearNextStartedActivities();

        row(list, "B 1234 KJA").findViewById(R.id.imagePhoneCall).performClick();
        Intent call = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:081210001001", call.getDataString());

        row(list, "B 1 SIM").findViewById(R.id.imagePhoneCall).performClick();
        assertEquals("number not valid", ShadowToast.getTextOfLatestToast());
        // A refused number starts no activity.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void filterWordsPickTheRows() throws Exception {
        prepareStorage();
        insert("1", "A RUN", "0811", "Running", "active");
        insert("2", "B STOP", "0812", "Stop", "active");
        insert("3", "C LOST", "0813", "Lost", "no active");
        insert("4", "D CUT", "0814", "Power Cut", "active");
        String[][] cases = {{"semua", "A RUN", "B STOP", "C LOST", "D CUT"},
                {"active", "A RUN", "B STOP", "D CUT"}, {"no active", "C LOST"},
                {"Power Cut", "D CUT"}};
        for (String[] c : cases) {
            // The first entry of each case is the filter word and the rest are the licences it
            // must show. Both sides are sorted because row order is not checked.
            List<String> want = Arrays.asList(c).subList(1, c.length);
            List<String> got = licences(openList(c[0]));
            got.sort(null);
            assertEquals(c[0], want, got);
            // StateDevice.getNameVehicle, given the same word, must return the same licences as
            // the list.
            List<String> menu = new ArrayList<>(Arrays.asList(StateDevice.getNameVehicle(app(), c[0])));
            menu.sort(null);
            assertEquals("StateDevice " + c[0], want, menu);
        }
        // No filter at all: an empty list, not a crash.
        assertEquals(0, licences(openList(null)).size());
    }
}
