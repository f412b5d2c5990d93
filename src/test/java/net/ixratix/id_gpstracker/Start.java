/*
 * Drives the app through its start-up as a user would, inside Robolectric, and saves a picture of
 * each screen it reaches. `start` loops for a fixed number of steps, and each step does the same
 * work. It answers the current activity's newest permission request, advances the main looper, and
 * runs any services that were started. It then switches to the newest activity that any known
 * activity has started. `show` builds each activity and fills in the login form when that screen
 * is live. `shot` draws the window into a numbered PNG, and `screens` and `answered` carry state
 * between steps.
 */
package net.ixratix.id_gpstracker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

/**
 * The start command (see README): does the host's part for the app. It launches the manifest's
 * launcher activity, grants the permissions the app asks for, lets time pass, follows each activity
 * and service the app starts, types -Dstart.user / -Dstart.password into the login form, and
 * writes a PNG of each screen it reaches to target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestBase {
    /**
     * Counts the PNGs written, and gives each file name its two-digit order prefix; it is raised
     * before use, so the first file is 01.
     */
    int screens = 0;
    /**
     * The last permission request answered, compared by identity, so that a request still reported
     * on later steps is not granted and delivered again.
     */
    Object answered;

    @Test
    public void start() throws Exception {
        // Makes the shadowed settings report the draw-over-other-apps permission as granted.
        ShadowSettings.setCanDrawOverlays(true);
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        List<Activity> activities = new ArrayList<>();
        Activity current = show(launch);
        activities.add(current);
        // 60 steps of one looper second each, so the app sees about a minute of main-thread time.
        for (int step = 0; step < 60; step++) {
            ShadowActivity shadow = shadowOf(current);
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            if (request != null && request != answered) {
                answered = request;
                // Grants the permissions in the shadow app, then delivers a result array of the
                // same length with every entry set to granted.
                shadowOf(app()).grantPermissions(request.requestedPermissions);
                int[] granted = new int[request.requestedPermissions.length];
                java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                current.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            }
            // Advances the main looper clock by one second, which runs posted and delayed work
            // that falls due in that window.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Real sleep, so that work on other threads can also move forward.
            Thread.sleep(100);
            Intent service;
            // Drains every queued service start, and builds, creates and starts each one with
            // startId 1.
            while ((service = shadowOf(app()).getNextStartedService()) != null) {
                Class<? extends Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                System.out.println("SERVICE " + type.getName());
                Robolectric.buildService(type, service).create().startCommand(0, 1);
            }
            Intent next = null;
            // Every activity seen so far is asked, not just the current one, and the last explicit
            // intent found wins; intents with no component are skipped.
            for (Activity activity : activities) {
                Intent started = shadowOf(activity).getNextStartedActivity();
                if (started != null && started.getComponent() != null) {
                    next = started;
                }
            }
            if (next != null) {
                // The screen being left is shot first, so its last state is kept.
                shot(current);
                current = show(next);
                activities.add(current);
            }
        }
        shot(current);
    }

    Activity show(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("SCREEN " + type.getName());
        // `setup()` takes the activity through create, start and resume, and makes it visible.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // The empty form is shot before typing; an activity already finishing is left alone.
        if (activity instanceof LoginActivity && !activity.isFinishing()) {
            shot(activity);
            ((EditText) activity.findViewById(R.id.username)).setText(System.getProperty("start.user", USER));
            ((EditText) activity.findViewById(R.id.password)).setText(System.getProperty("start.password", PASSWORD));
            // Any activity that the login click starts is picked up by the next loop step.
            activity.findViewById(R.id.buttonLogin).performClick();
        }
        return activity;
    }

    void shot(Activity activity) throws Exception {
        // Runs pending main-thread work, so the view is drawn in its settled state.
        shadowOf(Looper.getMainLooper()).idle();
        View view = activity.getWindow().getDecorView();
        // Falls back to 480×800 when the decor view has not been laid out and reports 0.
        int width = view.getWidth() > 0 ? view.getWidth() : 480, height = view.getHeight() > 0 ? view.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // For example, the third shot of LoginActivity is written to 03-LoginActivity.png.
        File file = new File(dir, String.format("%02d-%s.png", ++screens, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG " + file);
    }
}
