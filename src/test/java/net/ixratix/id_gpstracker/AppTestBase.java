package net.ixratix.id_gpstracker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;

import java.io.File;
import java.net.Socket;
import java.util.concurrent.Callable;

import net.ixratix.id_gpstracker.database.DatabaseHelper;
import net.ixratix.id_gpstracker.device.StateDevice;
import net.ixratix.id_gpstracker.service.MyServiceData;
import net.ixratix.id_gpstracker.storage.StorageResource;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Test helper: starts the tracking service stand-in (stubs/server.py) once per JVM, and walks the
 * app's own start (storage + database, login, data service) the way the host would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    public static final String USER = "budi", PASSWORD = "budi123";
    private static Process stub;

    @BeforeClass
    public static void startStub() throws Exception {
        if (stub == null && !stubUp()) {
            stub = new ProcessBuilder("python3", "stubs/server.py").inheritIO().start();
            Runtime.getRuntime().addShutdownHook(new Thread(() -> stub.destroy()));
            long end = System.currentTimeMillis() + 10000;
            while (!stubUp() && System.currentTimeMillis() < end) {
                Thread.sleep(100);
            }
        }
    }

    static boolean stubUp() {
        try (Socket socket = new Socket("127.0.0.1", 80)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Before
    public void resetRecords() {
        RecordingWebView.urls.clear();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper (and lets background tasks work) until the condition holds. */
    public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(50);
        }
        assertTrue("timed out waiting for " + what, false);
    }

    public static void grantAll() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE);
    }

    /** What SplashActivity.createFolder prepares: the folder and the copied database. */
    public static void prepareStorage() throws Exception {
        StorageResource.Storage();
        new DatabaseHelper(app()).createDataBase(StateDevice.md5("ID-GPSTRACKER V1.0"));
    }

    public static DatabaseHelper openDb() {
        DatabaseHelper db = new DatabaseHelper(app());
        db.openDataBase();
        return db;
    }

    public static int count(String table) {
        DatabaseHelper db = openDb();
        Cursor c = db.myDataBase.rawQuery("SELECT * FROM " + table, null);
        int n = c.getCount();
        c.close();
        db.close();
        return n;
    }

    public static void exec(String sql) {
        DatabaseHelper db = openDb();
        db.myDataBase.execSQL(sql);
        db.close();
    }

    /** Fills and submits the login form; returns the activity once it has moved on or stayed. */
    public static LoginActivity submitLogin(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.buttonLogin).performClick();
        return login;
    }

    /** Storage, login as USER, then the data service's first sync (vehicles with addresses). */
    public static void loginAndSync() throws Exception {
        grantAll();
        prepareStorage();
        final LoginActivity login = submitLogin(USER, PASSWORD);
        waitUntil("login", () -> login.isFinishing());
        Intent service = shadowOf(login).getNextStartedService();
        Robolectric.buildService(MyServiceData.class, service).create().startCommand(0, 1);
        // getSSC is queued last on the serial executor: once ssc has rows, the addresses are in.
        waitUntil("first sync", () -> count("vehicle") > 0 && count("ssc") > 0);
        settle();
    }

    /** Lets every queued AsyncTask (and the tasks their onPostExecute starts) finish. */
    static void settle() throws Exception {
        for (int round = 0; round < 3; round++) {
            final boolean[] done = {false};
            new AsyncTask<Void, Void, Void>() {
                protected Void doInBackground(Void... none) {
                    return null;
                }

                protected void onPostExecute(Void none) {
                    done[0] = true;
                }
            }.execute();
            waitUntil("queued tasks", () -> done[0]);
        }
    }

    /** The activity that the given one started last, created and shown. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("expected " + type.getSimpleName() + " but got " + next,
                next != null && next.getComponent().getClassName().equals(type.getName()));
        ActivityController<T> controller = Robolectric.buildActivity(type, next);
        return controller.setup().get();
    }

    static File externalFolder() {
        return new File(android.os.Environment.getExternalStorageDirectory(), "ID-GPSTracker");
    }
}
