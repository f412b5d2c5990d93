/*
 * Bridges a WebView page and the main tracker screen. Java code pushes a set of integer counters
 * and a POI string in through the plain setters, and the page script reads them back through the
 * @JavascriptInterface getters. The counters are static, so every instance shares one set of
 * values and the last setter call wins. The page can also open a dialog of look-back windows that
 * starts route and parking-point loads for one terminal, or hand a coordinate to an external maps
 * viewer.
 */
package net.ixratix.id_gpstracker.InterfaceWeb;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.ixratix.id_gpstracker.MenuUtama;
import net.ixratix.id_gpstracker.R;
import net.ixratix.id_gpstracker.asynTask.getDirectionToMaps;
import net.ixratix.id_gpstracker.asynTask.getPointParkingToMaps;
import net.ixratix.id_gpstracker.device.StateDevice;

/**
 * Object registered with the page. Only its annotated methods are callable from script, so the
 * page can read the values but only Java can change them.
 */
public class WebAppInterfaceDrawer {
    /**
     * Activity that serves as the Dialog's context, supplies getApplicationContext() for the
     * background tasks and toasts, and starts the maps intent.
     */
    public final MenuUtama drawer;
    /**
     * Static, so it is shared by every instance. It starts at 0, and the other int counters below
     * default to 0 the same way until their setters run.
     */
    public static int jumlah=0;
    public static int valueStop; public static int valueMoving;
    public static int valueUnreport; public static int valueActive;
    public static int valueNonActive; public static int powerLost;
    public static int OverSpeed; public static int SOS; public static int areaOut; public static int areIn;
    /**
     * Per instance, unlike the counters. It is null until setJumlahPoi runs, and getJumlahPoi then
     * hands null to the page.
     */
    public String jumlahPoi;
    /**
     * Scratch state shared by all five range handlers. Each click overwrites it with the current
     * time truncated to whole seconds.
     */
    Date dateNow;
    /**
     * Whole seconds since the epoch.
     */
    long timeNowSeconds;

    /** Instantiate the interface and set the context */
    public WebAppInterfaceDrawer(MenuUtama drawer ) {
        this.drawer = drawer;

    }

    /**
     * Plain Java setter that the page cannot call; the page only polls the stored value through
     * getJumlah.
     */
    public void setJumlah(int jumlahInt){
        jumlah=jumlahInt;
    }

    public void setJumlahPoi(String data){
        jumlahPoi=data;
    }

    public void setValStop(int stopinterface){
        valueStop=stopinterface;
    }

    public void setValMoving(int movingInterface){
        valueMoving=movingInterface;
    }

    public void setValueUnreport(int data){
        valueUnreport=data;
    }

    public void setValueActive(int data){
        valueActive=data;
    }

    public void setValueNonActive(int data){
        valueNonActive=data;
    }

    public void setPowerLost(int data){
        powerLost=data;
    }

    public void setOverSpeed(int data){
        OverSpeed=data;
    }

    public void setSOS(int data){
        SOS=data;
    }

    public void setAreaIn(int data){
        areIn=data;
    }

    public void setAreaOut(int data){
        areaOut=data;
    }

    /**
     * Called from page script on a WebView background thread, not the UI thread. It returns
     * whatever value the last setter stored.
     */
    @JavascriptInterface
    public int getJumlah(){
        return jumlah;
    }

    @JavascriptInterface
    public int getValStop(){
        return valueStop;
    }

    @JavascriptInterface
    public int getValMoving(){
        return valueMoving;
    }

    @JavascriptInterface
    public int getValueUnreport() {return valueUnreport;}

    @JavascriptInterface
    public int getValueActive() {return valueActive;}

    @JavascriptInterface
    public int getValueNonActive() {return valueNonActive;}

    @JavascriptInterface
    public int getPowerLost() {return powerLost;}

    @JavascriptInterface
    public int getOverSpeed() {return OverSpeed;}

    @JavascriptInterface
    public int getSOS() {return SOS;}

    @JavascriptInterface
    public int getAreaIn() {return areIn;}

    @JavascriptInterface
    public int getAreaOut() {return areaOut;}

    @JavascriptInterface
    public String getJumlahPoi(){
        return jumlahPoi;}

    /**
     * Shows a dialog of five look-back windows (1, 3, 6, 12 and 24 hours) for one terminal.
     * Tapping a window computes a start and end in epoch seconds and starts both map loads with
     * them.
     */
    @JavascriptInterface
    public void tester(final String terminal, final String licensePilih){
        System.out.println(">>> "+terminal+" >>> "+licensePilih);
        try {
            // Read once while the dialog is built; every click handler reuses this key.
            final String APIKEY= StateDevice.getApiKeyUsername(drawer.getApplicationContext());

            // A Dialog needs the activity, not the application context, to attach its window.
            final Dialog dialog = new Dialog(drawer);
            // Must come before setContentView, because requesting a window feature after content
            // is set throws.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_pop_history);

            // findViewById returns null if the layout lacks the id. The setOnClickListener call
            // below would then throw and fall into the toast catch.
            LinearLayout layout1Jam = (LinearLayout) dialog.findViewById(R.id.layout1Jam);
            LinearLayout layout3Jam = (LinearLayout) dialog.findViewById(R.id.layout3Jam);
            LinearLayout layout6Jam = (LinearLayout) dialog.findViewById(R.id.layout6Jam);
            LinearLayout layout12Jam = (LinearLayout) dialog.findViewById(R.id.layout12Jam);
            LinearLayout layout24Jam = (LinearLayout) dialog.findViewById(R.id.layout24Jam);

            layout1Jam.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Formatting and then reparsing drops the milliseconds, so both bounds come
                    // out as whole seconds.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String dateTimeNow = sdf.format(new Date()).toString();
                    try {
                        dateNow = sdf.parse(dateTimeNow);
                        timeNowSeconds = dateNow.getTime() / 1000;
                    } catch (Exception e){ }
                    // 3600000 ms is one hour. With now at 1700000000 s, start is 1699996400 and
                    // end is 1700000000.
                    String startTimeFirst = String.valueOf((dateNow.getTime() - 3600000L) / 1000L);
                    String endTimeFirst = String.valueOf(timeNowSeconds);

                    try{
                        // data_progress2 is a static view on MenuUtama. If it is unset, the
                        // exception is caught and logged, and the loads still start.
                        MenuUtama.data_progress2.setVisibility(View.VISIBLE);
                    } catch (Exception e){
                        System.out.println("Error showing progresss "+ e.getMessage());
                    }
                    // Both tasks get the same five arguments in the same order (key, terminal,
                    // start, end, licence), so route and parking points cover the same window.
                    new getDirectionToMaps(drawer.getApplicationContext()).execute(APIKEY, terminal, startTimeFirst, endTimeFirst, licensePilih);
                    new getPointParkingToMaps(drawer.getApplicationContext()).execute(APIKEY, terminal, startTimeFirst, endTimeFirst, licensePilih);
                    // Dismissed right after the tasks start; results reach the map through the
                    // tasks, not through this dialog.
                    dialog.dismiss();
                }

            });

            layout3Jam.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String dateTimeNow = sdf.format(new Date()).toString();
                    try {
                        dateNow = sdf.parse(dateTimeNow);
                        timeNowSeconds = dateNow.getTime() / 1000;
                    } catch (Exception e){ }
                    // 10800000 ms is 3 hours, so start is end minus 10800 seconds.
                    String startTimeSecond = String.valueOf((dateNow.getTime() - 10800000L) / 1000L);
                    String endTimeSecond = String.valueOf(timeNowSeconds);

                    try{
                        MenuUtama.data_progress2.setVisibility(View.VISIBLE);
                    } catch (Exception e){
                        System.out.println("Error showing progresss "+ e.getMessage());
                    }
                    new getDirectionToMaps(drawer.getApplicationContext()).execute(APIKEY, terminal, startTimeSecond, endTimeSecond, licensePilih);
                    new getPointParkingToMaps(drawer.getApplicationContext()).execute(APIKEY, terminal, startTimeSecond, endTimeSecond, licensePilih);
                    dialog.dismiss();
                }

            });

            layout6Jam.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String dateTimeNow = sdf.format(new Date()).toString();
                    try {
                        dateNow = sdf.parse(dateTimeNow);
                        timeNowSeconds = dateNow.getTime() / 1000;
                    } catch (Exception e){ }
                    // 21600000 ms is 6 hours, so start is end minus 21600 seconds.
                    String startTimeThird = String.valueOf((dateNow.getTime() - 21600000L) / 1000L);
                    String endTimeThird = String.valueOf(timeNowSeconds);

                    try{
                        MenuUtama.data_progress2.setVisibility(View.VISIBLE);
                    } catch (Exception e){
                        System.out.println("Error showing progresss "+ e.getMessage());
                    }
                    new getDirectionToMaps(drawer.getApplicationContext()).execute(APIKEY, terminal, startTimeThird, endTimeThird, licensePilih);
                    new getPointParkingToMaps(drawer.getApplicationContext()).execute(APIKEY, terminal, startTimeThird, endTimeThird, licensePilih);
                    dialog.dismiss();
                }

            });

            layout12Jam.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String dateTimeNow = sdf.format(new Date()).toString();
                    try {
                        dateNow = sdf.parse(dateTimeNow);
                        timeNowSeconds = dateNow.getTime() / 1000;
                    } catch (Exception e){ }
                    // 43200000 ms is 12 hours. The variable names match the 3-hour handler, but
                    // these values are local to this one.
                    String startTimeSecond = String.valueOf((dateNow.getTime() - 43200000L) / 1000L);
                    String endTimeSecond = String.valueOf(timeNowSeconds);

                    try{
                        MenuUtama.data_progress2.setVisibility(View.VISIBLE);
                    } catch (Exception e){
                        System.out.println("Error showing progresss "+ e.getMessage());
                    }
                    new getDirectionToMaps(drawer.getApplicationContext()).execute(APIKEY, terminal, startTimeSecond, endTimeSecond, licensePilih);
                    new getPointParkingToMaps(drawer.getApplicationContext()).execute(APIKEY, terminal, startTimeSecond, endTimeSecond, licensePilih);
                    dialog.dismiss();
                }

            });

            layout24Jam.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String dateTimeNow = sdf.format(new Date()).toString();
                    try {
                        dateNow = sdf.parse(dateTimeNow);
                        timeNowSeconds = dateNow.getTime() / 1000;
                    } catch (Exception e){ }
                    // 86400000 ms is 24 hours, so start is end minus 86400 seconds.
                    String startTimeSecond = String.valueOf((dateNow.getTime() - 86400000L) / 1000L);
                    String endTimeSecond = String.valueOf(timeNowSeconds);

                    try{
                        MenuUtama.data_progress2.setVisibility(View.VISIBLE);
                    } catch (Exception e){
                        System.out.println("Error showing progresss "+ e.getMessage());
                    }
                    new getDirectionToMaps(drawer.getApplicationContext()).execute(APIKEY, terminal, startTimeSecond, endTimeSecond, licensePilih);
                    new getPointParkingToMaps(drawer.getApplicationContext()).execute(APIKEY, terminal, startTimeSecond, endTimeSecond, licensePilih);
                    dialog.dismiss();
                }

            });

            // Reached only if reading the key, inflating the layout and every listener assignment
            // succeeded.
            dialog.show();
        }catch (Exception e){
            // Any failure while building the dialog ends here with a toast and no dialog.
            // Exceptions inside the click handlers are not caught here, because those run later on
            // click.
            Toast.makeText(drawer.getApplicationContext(),"Sorry, Please try again later",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Takes longitude first but writes latitude first into the q=loc: query, followed by a text
     * label in parentheses. Both strings are inserted exactly as given.
     */
    @JavascriptInterface
    public void goToGoogleMaps(String longitude, String latitude){
        System.out.println("goToGoogleMaps >> " +longitude+" >>> "+latitude);

        //http://maps.google.com/maps?q=loc:Latitude,Longitude (Label)
        String uri = "http://maps.google.com/maps?q=loc:" + latitude + "," + longitude + " (ID-GPSTracker)";
        // ACTION_VIEW lets the system pick an app for the URL. startActivity throws
        // ActivityNotFoundException if no app can handle it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        drawer.startActivity(intent);
    }

}
