/*
 * Gives the emulated LocationManager a last-known GPS position, then tests MapsPOI. Each POI row's
 * name and distance text are checked against Location.distanceBetween. The test then covers a row
 * tap sending addPoi to the page, the add form and its icon picker, a map tap filling the
 * coordinates, and saving a new POI into the database. Finally it closes and reopens the screen to
 * see the new POI listed. poiRow reads the saved POI back by name, and the test polls it until it
 * appears.
 */
package net.ixratix.id_gpstracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;

import net.ixratix.id_gpstracker.adapter.RVArrayAdapterPoi;
import net.ixratix.id_gpstracker.database.DatabaseHelper;
import net.ixratix.id_gpstracker.menu.MapsPOI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The POI screen after login, its distances (GPSTracker) and add form. */
public class MapsPOITest extends AppTestBase {

    @Test
    public void poiListAndAddForm() throws Exception {
        loginAndSync();
        // The host's position: 300-odd m north of "Kantor Pusat Kuningan", km from the others.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-6.2174);
        here.setLongitude(106.8331);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        ActivityController<MapsPOI> screen = Robolectric.buildActivity(MapsPOI.class).setup();
        MapsPOI poi = screen.get();
        shadowOf(Looper.getMainLooper()).idle();
        // Opening the screen loads the POI page exactly once.
        assertEquals(1, RecordingWebView.containing("file:///android_asset/www/directionPoi.html").size());

        // The stand-in's POIs, each with its distance from the position above.
        RecyclerView list = poi.findViewById(R.id.simpleListPoi);
        // Each entry is {name, longitude, latitude, icon}, in the order of the list's adapter
        // positions.
        String[][] seeded = {{"Gudang Pulo Gadung", "106.9085", "-6.1913", "1"},
            {"Depot Tanjung Priok", "106.8822", "-6.1031", "2"},
            {"Kantor Pusat Kuningan", "106.8331", "-6.2204", "0"}};
        String units = "";
        for (int i = 0; i < seeded.length; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(seeded[i][0], ((TextView) row.findViewById(R.id.textPoiName)).getText().toString());
            float[] metres = new float[1];
            // distanceBetween takes latitude before longitude, so entry 2 is passed before entry
            // 1.
            Location.distanceBetween(-6.2174, 106.8331, Double.parseDouble(seeded[i][2]),
                    Double.parseDouble(seeded[i][1]), metres);
            // From 1000 m up the text is whole kilometres, truncated, so 4321.7 m shows "4 km";
            // below that it is whole metres, so 333.9 m shows "333 m".
            String expected = metres[0] > 999 ? (int) metres[0] / 1000 + " km" : (int) metres[0] + " m";
            assertEquals(seeded[i][0], expected,
                    ((TextView) row.findViewById(R.id.textRadiuPoi)).getText().toString());
            // Keeps each text from its space onward, so the three rows build " km km m".
            units += expected.substring(expected.indexOf(' '));
        }
        assertEquals(" km km m", units);

        // Tap a row: the page gets that POI.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Tapping row 1 sends exactly one addPoi call, with longitude, latitude, name and icon in
        // that order.
        assertEquals(Arrays.asList("javascript:addPoi(\"106.8822\",\"-6.1031\",\"Depot Tanjung Priok\",\"2\")"),
                RecordingWebView.containing("addPoi("));

        // The add form.
        View form = poi.findViewById(R.id.formPoi), fab = poi.findViewById(R.id.addPoi);
        fab.performClick();
        assertEquals(View.VISIBLE, form.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        // Opening the form calls callZoom exactly once.
        assertEquals(1, RecordingWebView.containing("javascript:callZoom()").size());

        // The icon picker: each tile sets the form's icon and what the page reads.
        ImageView icon = poi.findViewById(R.id.iconPoi);
        for (int n : new int[] {5, 21, 34}) {
            poi.findViewById(R.id.layoutIconPoi).performClick();
            Dialog picker = ShadowDialog.getLatestDialog();
            assertTrue(picker.isShowing());
            // Each tile's id is read from the static int field linearIcon<n> of R.id, and
            // getInt(null) works because the field is static.
            picker.findViewById(R.id.class.getField("linearIcon" + n).getInt(null)).performClick();
            assertTrue(!picker.isShowing());
            // The bridge must report the picked tile's number as a string, and the icon view must
            // show drawable icon<n>.
            assertEquals(String.valueOf(n), MapsPOI.webAppInterface.getStatusPoi());
            assertEquals(R.drawable.class.getField("icon" + n).getInt(null),
                    shadowOf(icon.getDrawable()).getCreatedFromResId());
        }

        // A tap on the map hands its point to the form, as the page does.
        MapsPOI.webAppInterface.savePoi("106.845612", "-6.208765");
        assertEquals("106.845612", ((EditText) poi.findViewById(R.id.editLongitudePoi)).getText().toString());
        assertEquals("-6.208765", ((EditText) poi.findViewById(R.id.editLatitudePoi)).getText().toString());

        poi.findViewById(R.id.poiSave).performClick();
        // With an empty name the save is refused with a toast.
        assertEquals("Please insert name", ShadowToast.getTextOfLatestToast());

        // The name carries the current time, so it does not match a row saved by an earlier run.
        final String name = "Test POI " + System.currentTimeMillis();
        ((EditText) poi.findViewById(R.id.editNamaPoi)).setText(name);
        poi.findViewById(R.id.poiSave).performClick();
        waitUntil("SetPoi", () -> poiRow(name) != null);
        // The saved row holds the name, the map-tap coordinates and the last icon picked, 34,
        // followed by "50".
        assertEquals(Arrays.asList(name, "106.845612", "-6.208765", "34", "50"), poiRow(name));
        // Saved: the form closes and the list shows the new POI.
        waitUntil("form closed", () -> form.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.VISIBLE, fab.getVisibility());
        assertTrue(Arrays.asList(RVArrayAdapterPoi.poiName).contains(name));

        poi.findViewById(R.id.poiCancel).performClick();
        assertEquals(View.GONE, form.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.VISIBLE, fab.getVisibility());

        // Back, then opened again: the list holds the new POI.
        poi.findViewById(R.id.backscp).performClick();
        assertTrue(poi.isFinishing());
        // The first screen is torn down before a second one is built, and the new one's list must
        // still contain the saved name.
        screen.pause().stop().destroy();
        Robolectric.buildActivity(MapsPOI.class).setup();
        assertTrue(Arrays.asList(RVArrayAdapterPoi.poiName).contains(name));
    }

    private static java.util.List<String> poiRow(String name) {
        DatabaseHelper db = openDb();
        Cursor c = db.getPoiByName(name);
        java.util.List<String> row = null;
        // Returns null while no row has the name, so the waitUntil above keeps polling.
        if (c.moveToFirst()) {
            row = Arrays.asList(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4));
        }
        c.close();
        db.close();
        return row;
    }
}
