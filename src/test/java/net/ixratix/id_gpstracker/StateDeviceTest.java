/*
 * Checks StateDevice's queries and helpers against vehicle rows inserted into the database.
 * `vehicle` builds each row from one terminal digit, so every column value can be predicted. Each
 * database test starts from `prepareStorage` and then adds rows. Other tests check the MD5 text
 * form and the dp/px rounding at hdpi density.
 */
package net.ixratix.id_gpstracker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import net.ixratix.id_gpstracker.database.DatabaseHelper;
import net.ixratix.id_gpstracker.device.StateDevice;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** The rules the screens rest on: StateDevice's filter words, zoom level, MD5 name, dp/px. */
public class StateDeviceTest extends AppTestBase {

    /**
     * Derives every column from the terminal, so for "3" it gives name "B 3", SIM "083", longitude
     * "106.3", latitude "-6.3", speed "43" and time "03 Jan 2024"; status and gsm come from the
     * caller.
     */
    private static void vehicle(String terminal, String status, String gsm) {
        DatabaseHelper db = openDb();
        db.insertVehicle(terminal, "B " + terminal, "icon" + terminal, "08" + terminal, "106." + terminal,
                "-6." + terminal, "alarm" + terminal, "4" + terminal, "2024-01-0" + terminal, "90",
                "state" + terminal, status, "Jl. " + terminal, "0" + terminal + " Jan 2024", "ENGINE ON",
                "Truck", "gps" + terminal, "budi", "1" + terminal, "Owner", "0812", "2025-01-01", gsm);
        db.close();
    }

    /**
     * Sorts in place and returns the same array, so the name comparison ignores row order.
     */
    private static String[] sorted(String[] values) {
        Arrays.sort(values);
        return values;
    }

    @Test
    public void filterWordsPickTheRowsAndColumns() throws Exception {
        prepareStorage();
        vehicle("1", "Running", "active");
        vehicle("2", "Stop", "active");
        vehicle("3", "Lost", "no active");
        vehicle("4", "Power Cut", "active");
        // The first word is the filter and the rest are the expected names. "semua" matches all
        // four, "active" and "no active" filter on gsm, and status words filter on status; "Alarm"
        // matches none, so it expects an empty array and a count of 0.
        String[][] cases = {{"semua", "B 1", "B 2", "B 3", "B 4"}, {"active", "B 1", "B 2", "B 4"},
            {"no active", "B 3"}, {"Running", "B 1"}, {"Power Cut", "B 4"}, {"Alarm"}};
        for (String[] c : cases) {
            String[] expected = Arrays.copyOfRange(c, 1, c.length);
            assertArrayEquals(c[0], expected, sorted(StateDevice.getNameVehicle(app(), c[0])));
            assertEquals(c[0], expected.length, StateDevice.getJumlahKendaraan(app(), c[0]));
        }
        // Each getter reads its own column of the matching row.
        String f = "no active";
        // "no active" matches only vehicle 3, so each getter should return a single value.
        String[][] got = {StateDevice.getIDVehicle(app(), f), StateDevice.getIcon(app(), f),
            StateDevice.getSimCard(app(), f), StateDevice.getLongitude(app(), f),
            StateDevice.getLatitude(app(), f), StateDevice.getAlarmState(app(), f),
            StateDevice.getSpeed(app(), f), StateDevice.getStatusVehicle(app(), f),
            StateDevice.getAddress(app(), f), StateDevice.getEngine(app(), f),
            StateDevice.getTimeVehicle(app(), f), StateDevice.getValidLo(app(), f)};
        // Entries line up by index with `got`.
        String[][] want = {{"3"}, {"icon3"}, {"083"}, {"106.3"}, {"-6.3"}, {"alarm3"}, {"43"}, {"Lost"},
            {"Jl. 3"}, {"ENGINE ON"}, {"03 Jan 2024"}, {"gps3"}};
        for (int i = 0; i < want.length; i++) {
            assertArrayEquals("getter " + i, want[i], got[i]);
        }
    }

    @Test
    public void zoomLevelPriorityAlarmRunningStopLost() throws Exception {
        prepareStorage();
        // With no rows added by this test, the level is "Lost".
        assertEquals("Lost", StateDevice.getLevelZoomKendaraan(app()));
        // Rows build up, and each new status ranks higher, so the level follows the newest one:
        // Lost, then Stop, Running and Alarm.
        String[][] steps = {{"Lost", "Lost"}, {"Stop", "Stop"}, {"Running", "Running"}, {"Alarm", "Alarm"}};
        for (int i = 0; i < steps.length; i++) {
            vehicle(String.valueOf(i + 1), steps[i][0], "active");
            assertEquals(steps[i][1], StateDevice.getLevelZoomKendaraan(app()));
        }
    }

    @Test
    public void md5IsLowercaseHexWithLeadingZeros() {
        // printf %s 'ID-GPSTRACKER V1.0' | md5sum ; printf '' | md5sum
        assertEquals("455f7e4b83788ec06f2e65d3ef179b8d", StateDevice.md5("ID-GPSTRACKER V1.0"));
        // Both expected values are 32 lowercase hex characters.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", StateDevice.md5(""));
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void dpAndPxRoundTripAtOnePointFive() {
        // The hdpi qualifier gives 240 dpi, a factor of 1.5 over 160.
        assertEquals(240f, app().getResources().getDisplayMetrics().xdpi, 0f);
        assertEquals(150, StateDevice.dpToPx(app(), 100));
        // 7 × 1.5 = 10.5 becomes 11, so the conversion rounds the half upward.
        assertEquals(11, StateDevice.dpToPx(app(), 7));
        assertEquals(100, StateDevice.pxToDp(app(), 150));
        // The round trip must give back each dp; for example, 7 becomes 11 px, and 11 / 1.5 ≈ 7.33
        // gives 7 again.
        for (int dp = 0; dp <= 40; dp++) {
            assertEquals(dp, StateDevice.pxToDp(app(), StateDevice.dpToPx(app(), dp)));
        }
    }
}
