/*
 * Shows a fleet-status dashboard built from local HTML gauge pages in several WebViews, all fed by
 * one shared WebAppInterfaceDashboard object exposed to their JavaScript. onCreate sets up the
 * views, pushes screen size and orientation into that object, and posts a Runnable to a static
 * Handler. The Runnable reschedules itself every 60 seconds, counts vehicles per status in the
 * local database, stores the counts in the interface, reloads every page so it reads the new
 * values, and plays a looping bell with a Snackbar while power-cut, over-speed or SOS vehicles
 * exist. Orientation changes swap which rows are visible and re-send the screen size, and
 * onDestroy stops the loop and releases the player.
 */
package net.ixratix.id_gpstracker.menu;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.ixratix.id_gpstracker.InterfaceWeb.WebAppInterfaceDashboard;
import net.ixratix.id_gpstracker.R;
import net.ixratix.id_gpstracker.database.DatabaseHelper;

public class Dashboard extends Activity{

    CoordinatorLayout layoutCoordinatorLayout;
    LinearLayout linearTotalKendaraan,linearCadangan1,linearCadangan2, linearMovingVehicle, backscp,linearPalingBwah;
    WebView webViewDashbOard1,webViewDashbOard2,webViewDashbOard3,webViewDashbOard4,webViewDashbOard5,webViewDashbOard6,webViewAlert,
            webViewDashbOardCadangan1,webViewDashbOardCadangan2;
    /**
     * Static so the refresh Runnable, the click listeners and the key handler all control the same
     * bell; released in onDestroy.
     */
    public static MediaPlayer mPlayer;
    /**
     * Static so MyWebClientDashboard can toggle it while the alert page loads.
     */
    public static ProgressBar data_progress;
    TextView totalVehicle;
    /**
     * Created once when the class is initialized and shared by every instance, so a pending ping
     * outlives the activity unless onDestroy removes it.
     */
    public static Handler handler = new Handler();
    /**
     * Holds the self-rescheduling refresh task; kept in a field so postDelayed and removeCallbacks
     * refer to the same object.
     */
    public static Runnable ping = null;
    /**
     * One object backs every page: each WebView gets this instance, so counts and screen size
     * written here are what all pages read.
     */
    public static WebAppInterfaceDashboard webAppInterface;
    /**
     * Custom user agent, applied only to webViewDashbOard1 and webViewDashbOard2.
     */
    String plugin_chrome ="Mozilla/5.0 (Linux; Android 4.4; Nexus 4 Build/KRT16H) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/30.0.0.0 Mobile Safari/537.36";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        totalVehicle = (TextView) findViewById(R.id.totalKendaraan);
        layoutCoordinatorLayout = (CoordinatorLayout) findViewById(R.id.layoutCoordinatorLayout);
        data_progress= (ProgressBar) findViewById(R.id.data_progress3);
        backscp = (LinearLayout) findViewById(R.id.backscp);
        linearCadangan1 = (LinearLayout) findViewById(R.id.linearCadangan1);
        linearCadangan2 = (LinearLayout) findViewById(R.id.linearCadangan2);
        linearPalingBwah = (LinearLayout) findViewById(R.id.linearPalingBwah);

        webViewDashbOard1= (WebView) findViewById(R.id.webViewDashbOard1);
        webViewDashbOard2= (WebView) findViewById(R.id.webViewDashbOard2);
        webViewDashbOard3= (WebView) findViewById(R.id.webViewDashbOard3);
        webViewDashbOard4= (WebView) findViewById(R.id.webViewDashbOard4);
        webViewDashbOard5= (WebView) findViewById(R.id.webViewDashbOard5);
        webViewDashbOard6= (WebView) findViewById(R.id.webViewDashbOard6);
        webViewAlert= (WebView) findViewById(R.id.webViewAlert);

        webViewDashbOardCadangan1= (WebView) findViewById(R.id.webViewDashbOardCadangan1);
        webViewDashbOardCadangan2= (WebView) findViewById(R.id.webViewDashbOardCadangan2);

        // Must be created before setWidthAndHeight runs below, since that method writes into it.
        webAppInterface= new WebAppInterfaceDashboard(Dashboard.this);

        // Only the alert view gets this client, so the progress bar and the link handling below
        // apply to alerts.html alone.
        webViewAlert.setWebViewClient(new MyWebClientDashboard());

        linearTotalKendaraan = (LinearLayout) findViewById(R.id.linearTotalKendaraan);


        // MediaPlayer.create returns an already prepared player, or null if creation fails.
        try{
            mPlayer = MediaPlayer.create(Dashboard.this, R.raw.bell);
        }
        catch (Exception e){
            System.out.println("Errorrr call mp3 "+e.getMessage());
        }

        // JavaScript is enabled on every view because the pages pull their values through the
        // injected interface. Only the first two views also get a WebChromeClient, wide viewport,
        // overview mode and the custom user agent.
        try {
            webViewDashbOard1.setWebChromeClient(new WebChromeClient());
            webViewDashbOard1.getSettings().setJavaScriptEnabled(true);
            webViewDashbOard1.getSettings().setAllowFileAccess(true);
            webViewDashbOard1.getSettings().setAllowContentAccess(true);
            webViewDashbOard1.getSettings().setAppCacheEnabled(true);
            webViewDashbOard1.getSettings().setUseWideViewPort(true);
            webViewDashbOard1.getSettings().setLoadWithOverviewMode(true);
            webViewDashbOard1.getSettings().setUserAgentString(plugin_chrome);
            webViewDashbOard1.setLayerType(View.LAYER_TYPE_HARDWARE, null);

            webViewDashbOard2.setWebChromeClient(new WebChromeClient());
            webViewDashbOard2.getSettings().setJavaScriptEnabled(true);
            webViewDashbOard2.getSettings().setAllowFileAccess(true);
            webViewDashbOard2.getSettings().setAllowContentAccess(true);
            webViewDashbOard2.getSettings().setAppCacheEnabled(true);
            webViewDashbOard2.getSettings().setUseWideViewPort(true);
            webViewDashbOard2.getSettings().setLoadWithOverviewMode(true);
            webViewDashbOard2.getSettings().setUserAgentString(plugin_chrome);
            webViewDashbOard2.setLayerType(View.LAYER_TYPE_HARDWARE, null);

            webViewDashbOard3.getSettings().setJavaScriptEnabled(true);
            webViewDashbOard3.getSettings().setAllowFileAccess(true);
            webViewDashbOard3.getSettings().setAllowContentAccess(true);
            webViewDashbOard3.getSettings().setAppCacheEnabled(true);
            webViewDashbOard3.setLayerType(View.LAYER_TYPE_HARDWARE, null);

            webViewDashbOard4.getSettings().setJavaScriptEnabled(true);
            webViewDashbOard4.getSettings().setAllowFileAccess(true);
            webViewDashbOard4.getSettings().setAllowContentAccess(true);
            webViewDashbOard4.getSettings().setAppCacheEnabled(true);
            webViewDashbOard4.setLayerType(View.LAYER_TYPE_HARDWARE, null);

            webViewDashbOard5.getSettings().setJavaScriptEnabled(true);
            webViewDashbOard5.getSettings().setAllowFileAccess(true);
            webViewDashbOard5.getSettings().setAllowContentAccess(true);
            webViewDashbOard5.getSettings().setAppCacheEnabled(true);
            webViewDashbOard5.setLayerType(View.LAYER_TYPE_HARDWARE, null);

            webViewDashbOard6.getSettings().setJavaScriptEnabled(true);
            webViewDashbOard6.getSettings().setAllowFileAccess(true);
            webViewDashbOard6.getSettings().setAllowContentAccess(true);
            webViewDashbOard6.getSettings().setAppCacheEnabled(true);
            webViewDashbOard6.setLayerType(View.LAYER_TYPE_HARDWARE, null);

            webViewAlert.getSettings().setJavaScriptEnabled(true);
            webViewAlert.getSettings().setAllowFileAccess(true);
            webViewAlert.getSettings().setAllowContentAccess(true);
            webViewAlert.getSettings().setAppCacheEnabled(true);
            webViewAlert.setLayerType(View.LAYER_TYPE_HARDWARE, null);

            // CADANGAN WEBVIEW

            webViewDashbOardCadangan1.getSettings().setJavaScriptEnabled(true);
            webViewDashbOardCadangan1.getSettings().setAllowFileAccess(true);
            webViewDashbOardCadangan1.getSettings().setAllowContentAccess(true);
            webViewDashbOardCadangan1.getSettings().setAppCacheEnabled(true);
            webViewDashbOardCadangan1.setLayerType(View.LAYER_TYPE_HARDWARE, null);

            webViewDashbOardCadangan2.getSettings().setJavaScriptEnabled(true);
            webViewDashbOardCadangan2.getSettings().setAllowFileAccess(true);
            webViewDashbOardCadangan2.getSettings().setAllowContentAccess(true);
            webViewDashbOardCadangan2.getSettings().setAppCacheEnabled(true);
            webViewDashbOardCadangan2.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        catch (Exception e){
            System.out.println("Errorr call dashboard "+e.getMessage());
        }

        // Sends the initial width, height and orientation before the first page load, so the
        // gauges can size themselves on their first render.
        setWidthAndHeight();


        // Stops the bell before leaving; onBackPressed sits in finally so navigation still happens
        // if stopping throws.
        backscp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    if (mPlayer.isPlaying())
                    {
                        mPlayer.stop();
                    }

                } catch (Exception e)
                {
                    System.out.println("Errorrr backS " + e.getMessage());
                } finally {
                    onBackPressed();
                }
            }
        });

        try {
            ping = new Runnable() {
                public void run() {
                    // Rescheduling comes first, so the next run is queued 60000 ms ahead even when
                    // the body below throws. The loop continues until onDestroy removes the
                    // callback.
                    handler.postDelayed(ping, 60000);

                    System.out.println("get Count");
                    try {

                        // A fresh helper is opened on each tick and closed at the end of the tick.
                        DatabaseHelper database =new DatabaseHelper(getApplicationContext());
                        database.openDataBase();
                        final Cursor allVehicle = database.getAllVehicle();

                        int countCari = allVehicle.getCount();
                        // With zero vehicles, nothing past this point runs: the interface keeps
                        // its old values, no page reloads, the alert state is untouched and the
                        // total tile gets no click listener.
                        if (countCari > 0) {

                            // The status and GSM-state strings must match the stored values
                            // exactly, or the matching count is zero.
                            Cursor running=database.getVehicleByStatus("Running");
                            Cursor stop=database.getVehicleByStatus("Stop");
                            Cursor lost=database.getVehicleByStatus("Lost");
                            Cursor sos=database.getVehicleByStatus("SOS");
                            Cursor powerCut=database.getVehicleByStatus("POWER CUT");
                            Cursor overSpeed=database.getVehicleByStatus("Over Speed");
                            Cursor inGeofence=database.getVehicleByStatus("In Geofence");
                            Cursor outGeofence=database.getVehicleByStatus("Out Geofence");
                            Cursor active=database.getVehicleByGSMState("active");
                            Cursor nonactive=database.getVehicleByGSMState("no active");

                            //SET SOS
                            webAppInterface.setSOS(sos.getCount());
                            //SET POWER CUT
                            webAppInterface.setPowerLost(powerCut.getCount());
                            // SET OVER SPEED
                            webAppInterface.setOverSpeed(overSpeed.getCount());
                            // SET AREA IN
                            webAppInterface.setAreaIn(inGeofence.getCount());
                            // SET AREA OUT
                            webAppInterface.setAreaOut(outGeofence.getCount());

                            // SET JUMLAH KESELURUHAN
                            webAppInterface.setJumlah(allVehicle.getCount());

                            //Set Nilai Stop
                            webAppInterface.setValStop(stop.getCount());

                            //Set Nilai Moving
                            webAppInterface.setValMoving(running.getCount());

                            //Set Nilai Unreport
                            webAppInterface.setValueUnreport(lost.getCount());

                            //Set Nilai Active
                            webAppInterface.setValueActive(active.getCount());

                            //Set Nilai Non active
                            webAppInterface.setValueNonActive(nonactive.getCount());

                            System.out.println(">>>>> SET JUMLAHAA  " + allVehicle.getCount());
                            System.out.println(">>>> SET Errorrr 1 " + running.getCount());
                            System.out.println(">>>> SEET Errorrr 2 " + stop.getCount());
                            System.out.println(">>>>> SEET Errorrr 3 " + lost.getCount());
                            System.out.println(">>>> SEET Errorrr 4 " + sos.getCount());
                            System.out.println(">>>> SEET Get JUmlah " +  webAppInterface.getJumlah());


                            // WebView methods must be called on the UI thread. Each tick re-adds
                            // the interface and reloads every page so its script reads the freshly
                            // set counts.
                            runOnUiThread(new Runnable() {
                                             public void run() {
                                                 webViewDashbOard1.addJavascriptInterface(webAppInterface, "Android");
                                                 webViewDashbOard1.loadUrl("file:///android_asset/www/knob1.html");
                                                 totalVehicle.setText(""+allVehicle.getCount());

                                                 // This page sees the interface under the name
                                                 // Android3, unlike the others, so knob2.html must
                                                 // use that name.
                                                 webViewDashbOard2.addJavascriptInterface(webAppInterface, "Android3");
                                                 webViewDashbOard2.loadUrl("file:///android_asset/www/knob2.html");

                                                 webViewDashbOard3.addJavascriptInterface(webAppInterface, "Android");
                                                 webViewDashbOard3.loadUrl("file:///android_asset/www/knob3.html");

                                                 webViewDashbOard4.addJavascriptInterface(webAppInterface, "Android");
                                                 webViewDashbOard4.loadUrl("file:///android_asset/www/knob4.html");

                                                 webViewDashbOard5.addJavascriptInterface(webAppInterface, "Android");
                                                 webViewDashbOard5.loadUrl("file:///android_asset/www/knob5.html");

                                                 webViewDashbOard6.addJavascriptInterface(webAppInterface, "Android");
                                                 webViewDashbOard6.loadUrl("file:///android_asset/www/knob6.html");

                                                 webViewDashbOardCadangan1.addJavascriptInterface(webAppInterface, "Android");
                                                 webViewDashbOardCadangan1.loadUrl("file:///android_asset/www/knob5Cadangan.html");

                                                 webViewDashbOardCadangan2.addJavascriptInterface(webAppInterface, "Android");
                                                 // The second spare view loads the same page as
                                                 // webViewDashbOard6.
                                                 webViewDashbOardCadangan2.loadUrl("file:///android_asset/www/knob6.html");

                                                 webViewAlert.addJavascriptInterface(webAppInterface, "Android");
                                                 webViewAlert.loadUrl("file:///android_asset/www/alerts.html");

                                             }});

                        // Only power-cut, over-speed and SOS counts trigger the sound. In-geofence
                        // and out-geofence counts only feed the gauges.
                        if (powerCut.getCount()>0 || overSpeed.getCount()>0 || sos.getCount() >0){
                            // One label is chosen by priority: power cut, then over speed, then
                            // SOS. For example, 0 power cut, 2 over speed and 1 SOS gives "Vehicle
                            // Overspeed".
                            String alertText="";
                            if(powerCut.getCount()>0){
                                alertText="Vehicle Power Lost";
                            }else if(overSpeed.getCount()>0){
                                alertText="Vehicle Overspeed";
                            }else if(sos.getCount()>0){
                                alertText="Vehicle SOS";
                            }

                            // Skipped while the bell already plays, so a running loop is not
                            // restarted and no extra Snackbar appears each minute. After STOP is
                            // pressed, the next tick with alerts still present rings again.
                            if(!mPlayer.isPlaying()){
                                // a player stopped earlier must be prepared again before it starts
                                mPlayer.stop();
                                mPlayer.prepare();
                                mPlayer.start();
                                // Looping keeps the bell ringing until a stop call, from the
                                // Snackbar, the back tile, the back key, the total tile or a tick
                                // with no alerts.
                                mPlayer.setLooping(true);

                                // LENGTH_INDEFINITE keeps the notice on screen until its STOP
                                // action is tapped or it is dismissed.
                                Snackbar.make(layoutCoordinatorLayout, "Notification \n" +alertText, Snackbar.LENGTH_INDEFINITE) .setAction("STOP", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        mPlayer.stop();

                                    }
                                }).show();
                            }

                        }else{
                            // Once no vehicle is in an alert status, the next tick silences the
                            // bell.
                            if(mPlayer.isPlaying()){
                                mPlayer.stop();
                            }
                        }
                        // Reattached on every tick that finds vehicles, replacing the earlier
                        // listener. It opens ListVehicle with "jumlah_kendaraan" set to "semua"
                        // and stops the bell.
                        linearTotalKendaraan.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    Intent intent = new Intent(Dashboard.this, ListVehicle.class);
                                    intent.putExtra("jumlah_kendaraan", "semua");
                                    startActivity(intent);
                                    if (mPlayer.isPlaying()) {
                                        mPlayer.stop();

                                    }


                                } catch (Exception e) {
                                    System.out.println("Errorrr intent Dashborad" + e.getMessage());
                                }
                            }
                        });

                        // Closes the ten status cursors. allVehicle and the database are closed
                        // after the block, so they close whether or not vehicles were found.
                        running.close();
                        stop.close();
                        lost.close();
                        sos.close();
                        powerCut.close();
                        overSpeed.close();
                        inGeofence.close();
                        outGeofence.close();
                        active.close();
                        nonactive.close();
                        }
                        allVehicle.close();
                        database.close();


                    } catch (Exception e) {
                        // Errors end only this tick; the next one is already queued.
                        System.out.println("Error runnable " + e.getMessage());
                    }
                }
            };
            // post rather than postDelayed, so the first refresh runs at once instead of after a
            // minute.
            handler.post(ping);



        }catch (Exception e){
            System.out.println("Erro handler "+e.getMessage());
        }

    }


        /**
         * Keeps navigation inside the alert view and shows data_progress from page start until
         * page finish. Asset pages get the "Android" interface and other URLs have it removed.
         */
        public class  MyWebClientDashboard extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            super.onPageStarted(view, url, favicon);
            data_progress.setVisibility(View.VISIBLE);
            System.out.println("Page Started....");
        }

        // Untuk Membuka Link Pada Webview Tanpa Membuka Aplikasi Google Chrome

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Only local asset URLs keep the interface; any other URL has "Android" removed before
            // it loads.
            if (url != null && url.startsWith("file:///android_asset/")) {
                view.addJavascriptInterface(webAppInterface, "Android");
            } else {
                view.removeJavascriptInterface("Android");
            }
            view.loadUrl(url);
            System.out.println("Page Ovveriding....");
            // Returning true tells the WebView the load was handled here, since loadUrl above
            // already started it.
            return true;
        }

        //Menyembunyikan Progressbar
        @Override
        public void onPageFinished(WebView view, String url) {
            // Hidden on every finished load, including pages reloaded by each tick.
            data_progress.setVisibility(View.GONE);
            System.out.println("Page Finished Dashboard....");
        }
    }

    /**
     * Reads the display size in pixels and the configuration orientation constant, then stores
     * both in the shared interface. Pages see the new values on their next load, which happens on
     * the next tick. Exceptions are printed and leave the previous values in place.
     */
    public void setWidthAndHeight() {

        try {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // cari screen orientation
            int currentOrientation = getResources().getConfiguration().orientation;
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            webAppInterface.setWidth(width);
            webAppInterface.setHeight(height);
            webAppInterface.setScreen(currentOrientation);
            System.out.println("Screeennn "+currentOrientation);


        } catch (Exception s) {
            System.out.println("Error dashboard " + s.getMessage());
        }
    }

    /**
     * A first back press stops the bell, navigates back and consumes the event with true. Key
     * repeats and other keys go to the default handling. An error inside the inner block still
     * returns true, while one from the default handling returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        boolean no=false;
        try {
            if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
                try {

                    if (mPlayer.isPlaying())
                    {
                        mPlayer.stop();
                    }
                    onBackPressed();


                } catch (Exception i)
                {

                }
                return true;
            }

            return super.onKeyDown(keyCode, event);

        }
        catch(Exception e){
            System.out.println("Errorr di keyDown "+e.getMessage());

        }
        return no;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unschedules the static Handler's task so it stops touching this activity's views and
        // database after destruction.
        handler.removeCallbacks(ping);
        if (mPlayer != null) {
            mPlayer.release();
        }
    }

    /**
     * Runs for configuration changes the activity handles itself instead of being recreated.
     * Landscape shows linearCadangan1 and linearCadangan2 and hides linearPalingBwah; portrait
     * reverses that. Both re-send the screen size, and other orientation values change nothing.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){

            this.linearCadangan1.setVisibility(LinearLayout.VISIBLE);
            this.linearCadangan2.setVisibility(LinearLayout.VISIBLE);
            this.linearPalingBwah.setVisibility(LinearLayout.GONE);

            setWidthAndHeight();

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){

            this.linearCadangan1.setVisibility(LinearLayout.GONE);
            this.linearCadangan2.setVisibility(LinearLayout.GONE);
            this.linearPalingBwah.setVisibility(LinearLayout.VISIBLE);
            setWidthAndHeight();

        }
    }

}
