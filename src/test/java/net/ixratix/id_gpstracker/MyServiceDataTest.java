/*
 * Tests the data service against the app's local database. After a login and sync, raw queries
 * check the vehicle, point-of-interest, service-centre and alert tables. The test then moves the
 * main looper's clock to show that the periodic refresh runs again only once its 60 s interval has
 * passed. The second test follows the static ping runnable on the static handler: starting the
 * service again swaps the runnable, and destroying the service removes it. Every read goes through
 * column, which turns a two-column query into a map keyed by the first column.
 */
package net.ixratix.id_gpstracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import net.ixratix.id_gpstracker.database.DatabaseHelper;
import net.ixratix.id_gpstracker.service.MyServiceData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/** The data service's first sync and its periodic refresh with the alarm records. */
public class MyServiceDataTest extends AppTestBase {

    /**
     * Maps column 0 to column 1 for each row, so a later row with the same key overwrites an
     * earlier one; duplicate rows must be counted with count instead. Each call opens and closes
     * its own DatabaseHelper.
     */
    static Map<String, String> column(String sql) {
        Map<String, String> rows = new HashMap<>();
        DatabaseHelper db = openDb();
        Cursor c = db.myDataBase.rawQuery(sql, null);
        while (c.moveToNext()) {
            rows.put(c.getString(0), c.getString(1));
        }
        c.close();
        db.close();
        return rows;
    }

    static boolean addressed() {
        // Values can be null because HashMap accepts them and getString returns null for a SQL
        // NULL.
        Map<String, String> alamat = column("SELECT terminalID, alamat FROM vehicle");
        // True only with exactly six vehicles and no address that is empty or null, so one missing
        // address makes it false.
        return alamat.size() == 6 && !alamat.containsValue("") && !alamat.containsValue(null);
    }

    @Test
    public void syncFillsTablesAndRefreshRecordsAlarms() throws Exception {
        loginAndSync();
        waitUntil("service centres", () -> count("ssc") == 3);
        assertEquals(new HashSet<>(Arrays.asList("8601001", "8601002", "8601003", "8601004", "8601005", "8601006")),
                column("SELECT terminalID, alamat FROM vehicle").keySet());
        assertTrue(addressed());
        Set<String> pois = column("SELECT poi_name, icon_id FROM poi").keySet();
        assertTrue(pois.toString(), pois.containsAll(Arrays.asList("Gudang Pulo Gadung", "Depot Tanjung Priok",
                "Kantor Pusat Kuningan")));
        assertFalse("another domain's POI", pois.contains("Hub Blok M"));
        // Only the keys matter here; the id column is there just to fill the second map slot.
        assertTrue(column("SELECT namaSSC, id FROM ssc").containsKey("Bengkel Resmi Cawang"));

        // the refresh that follows the sync records the alarm states only
        waitUntil("alarms", () -> column("SELECT terminal, alert_status FROM alert").size() >= 2);
        Map<String, String> alerts = column("SELECT terminal, alert_status FROM alert");
        assertEquals("SOS Alarm", alerts.get("8601004"));
        assertEquals("Power Cut Alarm", alerts.get("8601005"));
        // Terminals without an alarm must get no alert row at all, not a row with an empty status.
        for (String quiet : new String[]{"8601001", "8601002", "8601003"}) {
            assertFalse(quiet, alerts.containsKey(quiet));
        }

        // let the cycle's address task (queued before the alarms were written) finish first
        final AtomicBoolean drained = new AtomicBoolean();
        // SERIAL_EXECUTOR runs tasks one at a time in submission order, so this marker runs only
        // after every AsyncTask queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> drained.set(true));
        waitUntil("queued tasks", drained::get);

        // next cycle after username.timing (60 s): a new row, a changed time, fresh addresses
        exec("DELETE FROM alert WHERE terminal='8601005'");
        // Each edit is undone only by a new cycle: a re-inserted row for 8601005, a rewritten time
        // for 8601004 and refilled addresses.
        exec("UPDATE alert SET timing_license='old' WHERE terminal='8601004'");
        exec("UPDATE vehicle SET alamat=''");
        // 59 s is one second short of the 60 s interval. The sleep gives background work time to
        // finish, and idle() then runs anything it posted back, so a cycle that fired early would
        // show here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("not before the interval", addressed());
        assertEquals("old", column("SELECT terminal, timing_license FROM alert").get("8601004"));

        // 59 + 2 = 61 s, past the 60 s interval, so the rescheduled ping runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitUntil("second cycle", () -> addressed()
                && column("SELECT terminal, alert_status FROM alert").containsKey("8601005"));
        assertFalse("time updated", "old".equals(column("SELECT terminal, timing_license FROM alert").get("8601004")));
        // The refresh rewrites the existing row for 8601004 instead of adding a second one.
        assertEquals(1, count("alert WHERE terminal='8601004'"));
    }

    @Test
    public void startedAgainKeepsOneRefreshAndStoppedEndsIt() throws Exception {
        loginAndSync();
        // ping is static, so identity shows whether a later start replaced it.
        final Runnable first = MyServiceData.ping;
        assertTrue(MyServiceData.handler.hasCallbacks(first));

        // A fresh start with startId 2 reruns the sync.
        ServiceController<MyServiceData> again = Robolectric.buildService(MyServiceData.class).create().startCommand(0, 2);
        waitUntil("second sync", () -> MyServiceData.ping != first);
        // hasCallbacks looks for this exact Runnable in the handler's queue, so false means the
        // first loop was removed, not just left behind.
        assertFalse("the first refresh loop is gone", MyServiceData.handler.hasCallbacks(first));
        assertTrue(MyServiceData.handler.hasCallbacks(MyServiceData.ping));

        // destroy runs onDestroy, which must drop the current ping from the handler.
        again.destroy();
        assertFalse(MyServiceData.handler.hasCallbacks(MyServiceData.ping));
    }
}
