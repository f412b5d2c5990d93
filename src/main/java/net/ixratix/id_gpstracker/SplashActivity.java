/*
 * Shows a splash screen while taking the user through runtime permissions, then prepares local
 * storage and hands off to the login screen. On API 23 and above, onCreate starts a chain of
 * steps. Each step either asks for a permission and resumes from onRequestPermissionsResult, or
 * calls the next step itself. The overlay answer comes back through onActivityResult, which feeds
 * the same dispatcher, and every denial branch finishes the activity. Once the chain reaches
 * createFolder, the database may be created, and runningHandlerr waits SPLASH_TIME_OUT before
 * opening LoginActivity and finishing.
 */
package net.ixratix.id_gpstracker;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;

import net.ixratix.id_gpstracker.database.DatabaseHelper;
import net.ixratix.id_gpstracker.device.StateDevice;
import net.ixratix.id_gpstracker.storage.StorageResource;

public class SplashActivity extends Activity {
    /**
     * Delay in milliseconds before the splash moves on; 5000 is five seconds.
     */
    private static int SPLASH_TIME_OUT = 5000;
    String version;
    String imei;
    private View mControlsView;
    ProgressBar splash_progress, login_progress;
    /**
     * Compared with "OK" in runningHandlerr; with its initial value "no", the delayed step opens
     * LoginActivity.
     */
    String hasilCheck = "no";
    /**
     * Request codes that tag each ask so onRequestPermissionsResult can tell which step answered;
     * they must stay distinct, and REQUEST_ALERT_WINDOWS is also the startActivityForResult code
     * for the overlay settings screen.
     */
    int WRITE_EXTERNAL_STORAGE = 124, SYSTEM_CAMERA = 112, ACCESS_FINE_LOCATION = 115, READ_PHONE_STATE = 113,
    READ_EXTERNAL_STORAGE = 2, REQUEST_ALERT_WINDOWS = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);
        splash_progress = (ProgressBar) findViewById(R.id.splash_progress);
        try {
            int deviceHPVersion = Build.VERSION.SDK_INT;
            System.out.println("Version HP " + deviceHPVersion);
            // Runtime permissions start at API 23; below that they are granted at install, so the
            // chain is skipped and setup runs at once.
            if(deviceHPVersion > 22) {
                PermissionFineLocation();
            } else {
                createFolder();
            }
        } catch (Exception e) {
            System.out.println("Error persision " + e.getMessage());
        }


    }

    /**
     * First step of the permission chain: location, phone state, write storage, read storage, then
     * the overlay check and folder setup. Each step either asks and resumes in
     * onRequestPermissionsResult, or calls the next step directly when already granted, so the
     * order here and in that callback must match.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void PermissionFineLocation() {
        try {
            System.out.println("Masuk ke accseess ");
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        ACCESS_FINE_LOCATION);
            } else {
                // Already granted, so the chain moves on without waiting for a callback.
                PermissionReadPhone();
                System.out.println("Masuk ke PermissionFineLocation sudah approve");
            }
        } catch (Exception e) {
            System.out.println("Errorr di inserDUmmy " + e.getMessage());
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void PermissionReadPhone() {
        try {
            System.out.println("ALLOWWWW Read PHONE");
            // Second step; a grant here, or in the READ_PHONE_STATE callback branch, moves on to
            // write storage.
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},
                        READ_PHONE_STATE);
            } else {
                System.out.println("ALLOWWWW Read PHONE SUAH APPROVE");
                PermissionExternalStrorage();
            }
        } catch (Exception e) {
            System.out.println("Errorr di inserDUmmy " + e.getMessage());
        }
    }
    @TargetApi(Build.VERSION_CODES.M)
    private void PermissionExternalStrorage() {
        try {
            System.out.println("Masuk ke WRITE EXTERNET STORE");
            // Third step; a grant leads to the read-storage step either directly or through the
            // WRITE_EXTERNAL_STORAGE branch.
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        WRITE_EXTERNAL_STORAGE);
            } else {
                PermissionReadExternalStrorage();
            }
        } catch (Exception e) {
            System.out.println("Errorr di inserDUmmy " + e.getMessage());
        }
    }
    @TargetApi(Build.VERSION_CODES.M)
    private void PermissionCamera() {
        try {
            System.out.println("Masuk ke CAMERAAAA STORE");
            // A camera grant, here or in the SYSTEM_CAMERA callback branch, joins the chain at the
            // read-storage step.
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA},
                        SYSTEM_CAMERA);
            } else {
                PermissionReadExternalStrorage();
            }
        } catch (Exception e) {
            System.out.println("Errorr di inserDUmmy " + e.getMessage());
        }
    }
    @TargetApi(Build.VERSION_CODES.M)
    private void PermissionReadExternalStrorage() {
        try {
            System.out.println("Masuk ke READ_EXTERNAL_STORAGE EXTERNET STORE");
            // Last runtime permission; a grant goes on to the overlay check either directly or
            // through the READ_EXTERNAL_STORAGE branch.
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        READ_EXTERNAL_STORAGE);
            } else {
                // Folder setup runs once the overlay check passes.
                PermissionAlertWindows();
            }
        } catch (Exception e) {
            System.out.println("Errorr di PermissionReadExternalStrorage " + e.getMessage());
        }
    }
    /**
     * Overlay access cannot be asked for through requestPermissions. The user must switch it on in
     * the system settings screen opened here, whose answer comes back through onActivityResult.
     * Returns false on every path.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean PermissionAlertWindows() {
        try {

            System.out.println("Masuk ke ALEERRRTTTTTT STORE");
            // canDrawOverlays is true when overlays are already allowed, so setup goes ahead with
            // no settings screen.
            if (!Settings.canDrawOverlays(this)) {
                // ask for the draw-over-other-apps permission
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                // The answer arrives in onActivityResult under REQUEST_ALERT_WINDOWS, and that
                // code is routed to the overlay branch of the dispatcher.
                startActivityForResult(intent, REQUEST_ALERT_WINDOWS);
            } else {
                // settings app can draw
                createFolder();
            }
            return false;
        } catch (Exception e) {
            System.out.println("Errorr di inserDUmmy " + e.getMessage());
        }
        return false;
    }

    public void createFolder() {
        try {
            // Only StorageResource.Storage() decides whether the database gets created; the folder
            // check below just logs.
            StorageResource storage = new StorageResource();
            boolean storageAvailable = storage.Storage();
            System.out.println("Storage nya masih ada apa engga ???? " + storageAvailable);
            String phoneCache = Environment.getExternalStorageDirectory().toString() + "/ID-GPSTracker";
            File file = new File(phoneCache);
            if (file.exists()) {
                System.out.println("Path folder yang di sudah ada BROOO");
            } else {
                System.out.println("Path folder TIDAK ADA BROOO");
            }

            if (storageAvailable) {
                DatabaseHelper database = new DatabaseHelper(getApplicationContext());
                // Passes StateDevice.md5 of a fixed label to createDataBase, so changing the label
                // changes the value the helper receives.
                database.createDataBase(StateDevice.md5("ID-GPSTRACKER V1.0"));
            } else {
                System.out.println("Launcher -> Folder not exist");
            }

            // Runs whether or not storage is available, so the app moves on to login even without
            // the database; an exception before this line skips it and leaves the splash open.
            runningHandlerr();
        } catch (Exception e) {
            System.out.println("Launcher -> Erorrr 001 " + e.getMessage());
        }
    }
    /**
     * Routes each permission answer to the next step of the chain. Any denial shows a toast and
     * closes the splash. Only grantResults[0] is read because every request here asks for exactly
     * one permission; an interrupted request delivers no results and counts as a denial.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // onActivityResult always passes an empty array; substituting a denial keeps
        // grantResults[0] readable and makes such calls take the denial path, except in the
        // overlay branch, which does not read the array.
        if (grantResults.length == 0) {
            grantResults = new int[]{PackageManager.PERMISSION_DENIED};
        }
        if (requestCode == READ_PHONE_STATE) {
            if ((grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                System.out.println("PERSION GRANTED READ PHONE");
                PermissionExternalStrorage();
            } else {
                Toast.makeText(SplashActivity.this, "Terima kasih "+"READ_PHONE_STATE", Toast.LENGTH_SHORT).show();
                finish();
            }
        } else if (requestCode == 116) {
            if ((grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                PermissionFineLocation();
            } else {
                Toast.makeText(SplashActivity.this, "Terima kasih", Toast.LENGTH_SHORT).show();
                finish();
            }
        } else if (requestCode == ACCESS_FINE_LOCATION) {
            if ((grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                System.out.println("MASUK KE FINE LOCATION");
                PermissionReadPhone();
            } else {
                Toast.makeText(SplashActivity.this, "Terima kasih", Toast.LENGTH_SHORT).show();
                finish();
            }
        } else if (requestCode == 111) {
            if ((grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
                Toast.makeText(SplashActivity.this, "Terima kasih", Toast.LENGTH_SHORT).show();
                finish();
            }
        } else if (requestCode == SYSTEM_CAMERA) {
            if ((grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                System.out.println("MASUK KE CAMERAA GRADTEDD");
                PermissionReadExternalStrorage();
            } else {
                System.out.println("TIDAK KELUAR CAMERAAA WINDOWSSS...!!!");
                Toast.makeText(SplashActivity.this, "Terima kasih " + SYSTEM_CAMERA, Toast.LENGTH_SHORT).show();
                finish();
            }
        } else if (requestCode == READ_EXTERNAL_STORAGE) {
            if ((grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                System.out.println("MASUK KE CAMERAA GRADTEDD");
                PermissionAlertWindows();
            } else {
                System.out.println("TIDAK KELUAR CAMERAAA WINDOWSSS...!!!");
                Toast.makeText(SplashActivity.this, "Terima kasih " + SYSTEM_CAMERA, Toast.LENGTH_SHORT).show();
                finish();
            }
        } else if (requestCode == 114) {
            if ((grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                PermissionReadPhone();
            } else {
                Toast.makeText(SplashActivity.this, "Terima kasih", Toast.LENGTH_SHORT).show();
                finish();
            }
        } else if (requestCode == WRITE_EXTERNAL_STORAGE) {
            if ((grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                System.out.println("MASUK KE WRITE_EXTERNAL_STORAGE GRANTEDD");
                PermissionReadExternalStrorage();
            } else {
                Toast.makeText(SplashActivity.this, "Terima kasih WRITE_EXTERNAL_STORAGE ", Toast.LENGTH_SHORT).show();
                finish();
            }
        } else if (requestCode == REQUEST_ALERT_WINDOWS) {
            if (Settings.canDrawOverlays(this)) {
                System.out.println("ALERT WINDOWSSS... ");
                // continue here - permission was granted
                createFolder();
            } else {
                Toast.makeText(SplashActivity.this, "Terima kasih REQUEST_ALERT_WINDOWS ", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /** The overlay settings screen answers here; its branch is in onRequestPermissionsResult. */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Empty arrays are passed because the settings screen gives no grant results; the overlay
        // branch ignores them, and any other code reads the substituted denial and finishes.
        onRequestPermissionsResult(requestCode, new String[0], new int[0]);
    }
    public void runningHandlerr(){

        try {
            // Handler() binds to the looper of the calling thread; createFolder is reached from
            // onCreate or the result callbacks on the main thread, so run() executes on the UI
            // thread after SPLASH_TIME_OUT.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {

                        // The "OK" branch only hides the progress bar, yet finish() below still
                        // closes the splash, leaving no screen from this activity.
                        if (hasilCheck.equals("OK")) {
                            splash_progress.setVisibility(View.GONE);
                        } else {
                            Intent h = new Intent(SplashActivity.this, LoginActivity.class);
                            startActivity(h);
                        }
                    } catch (Exception e) {
                        // A failure inside run() still opens LoginActivity, so the user does not
                        // stay on the splash.
                        Intent h = new Intent(SplashActivity.this, LoginActivity.class);
                        startActivity(h);
                    }
                    // Finishing removes the splash from the back stack, so Back from the login
                    // screen does not return here.
                    finish();
                }
            }, SPLASH_TIME_OUT);
        } catch ( Exception e){

        }
    }
}
