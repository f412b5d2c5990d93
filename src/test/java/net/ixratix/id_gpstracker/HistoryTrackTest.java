/*
 * Drives the AndroidDrawer JavaScript bridge on MenuUtama's map view the way the map page's marker
 * popup does, and reads the results from the recorded WebView URLs. tester opens a time-range
 * dialog. Picking a range draws a "||"-joined history polyline, then the vehicle marker, then six
 * equal-length parking lists. goToGoogleMaps starts a VIEW intent for the coordinates. Call
 * arguments are parsed with MenuUtamaTest.args.
 */
package net.ixratix.id_gpstracker;

import static net.ixratix.id_gpstracker.MenuUtamaTest.args;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.ixratix.id_gpstracker.InterfaceWeb.WebAppInterfaceDrawer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** History track and Google Maps: what the map page's marker popup calls on AndroidDrawer. */
public class HistoryTrackTest extends AppTestBase {

    @After
    public void finishTasks() throws Exception {
        MenuUtamaTest.settle();
    }

    static WebAppInterfaceDrawer bridge() {
        // The bridge is fetched from the static MenuUtama.webLoad, so a MenuUtama must have been
        // opened first.
        return (WebAppInterfaceDrawer) shadowOf(MenuUtama.webLoad).getJavascriptInterface("AndroidDrawer");
    }

    @Test
    public void historyRangeDrawsTrackThenMarkerAndParkingStops() throws Exception {
        loginAndSync();
        MenuUtamaTest.open();
        // Clearing the URLs first makes the indexes below count only from this history request.
        RecordingWebView.urls.clear();
        bridge().tester("8601001", "B 1234 KJA");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.layout24Jam).performClick();
        assertFalse(dialog.isShowing());
        MenuUtamaTest.settle();

        List<String> urls = RecordingWebView.urls;
        // The position of the first polyline call in the full list, used below to check that the
        // marker call comes after it.
        int track = urls.indexOf(RecordingWebView.containing("javascript:garisPolyline(").get(0));
        List<String> lists = args(urls.get(track));
        // The first two lists each end with the "||" separator. Because split drops the trailing
        // empty item, the length check compares the item counts.
        assertTrue(lists.get(0), lists.get(0).endsWith("||") && lists.get(1).endsWith("||"));
        assertEquals(lists.get(0).split("\\|\\|").length, lists.get(1).split("\\|\\|").length);
        assertEquals(List.of("B 1234 KJA"), MenuUtamaTest.markers("kedua"));
        assertTrue(urls.indexOf(RecordingWebView.containing("javascript:addMar(").get(0)) > track);

        // addParking: six "||" lists of the same length, no separator after the last stop
        List<String> parking = args(RecordingWebView.containing("javascript:addParking(").get(0));
        assertEquals(6, parking.size());
        int stops = parking.get(2).split("\\|\\|").length;
        // The third parking list repeats the terminal once for each stop, so its distinct values
        // are only that terminal.
        assertEquals(Set.of("8601001"), new HashSet<>(List.of(parking.get(2).split("\\|\\|"))));
        for (String list : parking) {
            assertFalse(list, list.endsWith("||") || list.equals("null"));
            assertEquals(list, stops, list.split("\\|\\|").length);
        }

        // an hour without fixes (8601003 last reported days ago) still hides the progress view
        bridge().tester("8601003", "B 7781 UDA");
        ShadowDialog.getLatestDialog().findViewById(R.id.layout1Jam).performClick();
        MenuUtamaTest.settle();
        assertEquals(View.GONE, MenuUtama.data_progress2.getVisibility());
    }

    @Test
    public void goToGoogleMapsOpensTheCoordinates() throws Exception {
        MenuUtama menu = MenuUtamaTest.open();
        // The arguments are longitude first and latitude second, and the URI reverses them:
        // q=loc:-6.175400,106.827200.
        bridge().goToGoogleMaps("106.827200", "-6.175400");
        Intent view = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://maps.google.com/maps?q=loc:-6.175400,106.827200 (ID-GPSTracker)", view.getDataString());
    }
}
