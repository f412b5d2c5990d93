/*
 * Runs the main tracking screen. It shows a WebView map page whose vehicle markers are drawn
 * through javascript: calls, a vehicle list in a RecyclerView inside a sliding drawer, a status
 * filter spinner and a navigation drawer. onCreate wires the views, fills the drawer header from
 * the local database, loads the map page and posts pingAutoUpdate, which redraws the selected
 * vehicles at a user-chosen interval until onDestroy. The refresh menu item runs
 * VehicleInfoAsyncTask, which stores fresh positions from the web service and then starts
 * VehicleAddressAsyncTask to store addresses and rebuild the list. Static fields such as webLoad,
 * recyclerView, mAdapter and QueryStatusKendaraan are shared with the static showingOnMaps and
 * with the tasks. Values read from the database or server reach page functions only through
 * jsString.
 */
package net.ixratix.id_gpstracker;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SlidingDrawer;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import net.ixratix.id_gpstracker.InterfaceWeb.WebAppInterfaceDrawer;
import net.ixratix.id_gpstracker.adapter.MyRecyclerViewAdapterVehicle;
import net.ixratix.id_gpstracker.adapter.RVArrayAdapter;
import net.ixratix.id_gpstracker.asynTask.getVehicleToMaps;
import net.ixratix.id_gpstracker.database.DatabaseHelper;
import net.ixratix.id_gpstracker.device.StateDevice;
import net.ixratix.id_gpstracker.menu.Dashboard;
import net.ixratix.id_gpstracker.menu.ListVehicle;
import net.ixratix.id_gpstracker.menu.MapsPOI;
import net.ixratix.id_gpstracker.menu.ProfileActivity;
import net.ixratix.id_gpstracker.object.DataObjectVehicle;
import net.ixratix.id_gpstracker.service.MyServiceData;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Besides hosting the screen, the activity is its own navigation drawer listener, so every drawer
 * item click ends up in onNavigationItemSelected.
 */
public class MenuUtama extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    DrawerLayout drawer;
    Button buttonCLoseTiming;
    /**
     * Static so that the static showingOnMaps and the inner tasks can reach the list and map views
     * without an activity reference. A new instance overwrites them in its onCreate.
     */
    public static RecyclerView recyclerView ;
    Spinner SpinnerToolbal ,spinenerTimer;
    /**
     * Created while the activity is built on the main thread, so the runnables it posts run on the
     * UI thread and may touch views and webLoad directly.
     */
    Handler handlerAutoUpdate = new Handler();
    Runnable pingAutoUpdate = null;
    TextView namaUser;
    ImageView drawOption;
    TextView kendaraanUser;
    public static LinearLayout layoutMaps ,handleOptio;
    public static MyRecyclerViewAdapterVehicle mAdapter;
    ListView simpleList3;
    /**
     * Back-press state: 0 means the next press only shows a hint, 1 means the next press leaves
     * the screen.
     */
    int jumla= 0 ;
    public static ProgressBar data_progress,data_progress2;
    public static WebView webLoad;
    Dialog dialogCall ,dialogTiming;
    public static WebAppInterfaceDrawer webAppInterface;
    ImageView call1,call2,call3,call4,closePopCallCenter;
    public static SlidingDrawer bottom;
    Dialog dialog;
    RadioGroup radio;
    RadioButton nav , osm;
    /**
     * Current list filter: "semua" for all vehicles or one of "Running", "Stop", "Lost", "Alarm",
     * set by the toolbar spinner. VehicleAddressAsyncTask rebuilds the list with this value, so it
     * must be set before an address refresh finishes.
     */
    public static String QueryStatusKendaraan ;

    /**
     * Licenses whose markers pingAutoUpdate redraws on each cycle, in order. The last entry is the
     * one the camera centres on. This class only reads the list.
     */
    public static ArrayList<String> listVehicleKlik = new ArrayList<String>();
    /**
     * Delay in milliseconds between auto-update runs. It starts at 60000 and is replaced by the
     * stored "timing" value on each run, so it stays at the last good value when that read fails.
     */
    int waktuRefresh = 60000 ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_utama);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        SpinnerToolbal =(Spinner) findViewById(R.id.SpinnerToolbal);
        layoutMaps  = (LinearLayout)   findViewById(R.id.layoutMaps);
        handleOptio  = (LinearLayout)   findViewById(R.id.handle);

        data_progress  = (ProgressBar)  findViewById(R.id.data_progress);
        data_progress2  = (ProgressBar)  findViewById(R.id.data_progress2);
        drawOption = (ImageView)  findViewById(R.id.drawOption);
        drawer  = (DrawerLayout) findViewById(R.id.drawer_layout);
        simpleList3 = (ListView) findViewById(R.id.simpleList3);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle opens and closes the drawer from the toolbar icon. syncState makes the icon
        // match the drawer's state right after setup.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        View hView =  navigationView.getHeaderView(0);
        namaUser = (TextView) hView.findViewById(R.id.namaUser);
        kendaraanUser = (TextView) hView.findViewById(R.id.kendaraanUser);
        recyclerView = (RecyclerView) ButterKnife.findById(this, R.id.simpleList2);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        RecyclerView.ItemDecoration itemDecoration = new
                SimpleDividerItemDecoration(getApplicationContext());
        recyclerView.addItemDecoration(itemDecoration);

        // Fills the drawer header. Every user row sets namaUser in turn, so with several rows the
        // last one's fullname is shown. Any failure is only logged and the database is closed.
        DatabaseHelper db = new DatabaseHelper(getApplicationContext());
        try {

            db.openDataBase();
            Cursor cursor =db.getAllUsername();
            if (cursor.moveToFirst()) {
                do {

                    System.out.println("Fullname "+cursor.getString(cursor.getColumnIndex("fullname")));

                    namaUser.setText(cursor.getString(cursor.getColumnIndex("fullname")));

                } while (cursor.moveToNext());
            }
            cursor.close();

            Cursor cursorVehicle =db.getAllVehicle();

            // The label is the vehicle row count, for example 3 rows give "3 Vehicle".
            // pingAutoUpdate refreshes the same label later.
            kendaraanUser.setText(cursorVehicle.getCount()+" Vehicle");
            cursorVehicle.close();
            db.close();
        }
        catch (Exception ex){

            System.out.println("Errorrr set name "+ex.getMessage());
            db.close();
        }

        try {
            // The page needs JavaScript for its marker functions and file access for its bundled
            // assets. A failure here is swallowed, which would leave webLoad unset for the later
            // javascript: calls.
            webAppInterface = new WebAppInterfaceDrawer(this);
            webLoad = (WebView) findViewById(R.id.webload);
            webLoad.getSettings().setJavaScriptEnabled(true);
            webLoad.getSettings().setAllowFileAccess(true);
            webLoad.getSettings().setAllowContentAccess(true);
            webLoad.getSettings().setAppCacheEnabled(true);
            webLoad.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);

            webLoad.setWebViewClient(new MyWebClient());
            // The page calls back into the app under the name AndroidDrawer. The auto-update also
            // pushes the POI count into this same object.
            webLoad.addJavascriptInterface(webAppInterface, "AndroidDrawer");
            // Markers cannot be added until this page has loaded. MyWebClient.onPageFinished draws
            // the stored vehicles and POIs once it has.
            webLoad.loadUrl("file:///android_asset/www/direction.html");
        } catch (Exception e) {
        }

        bottom =(SlidingDrawer) findViewById(R.id.bottom);

        // While the bottom drawer is open, the map gets a bottom margin so the drawer does not
        // cover it: 100 dp in landscape, 200 dp in portrait. The LinearLayout params type assumes
        // webLoad sits in a LinearLayout.
        bottom.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {

            @Override
            public void onDrawerOpened(){
                System.out.println("OPENED DRAWEEEERR");
                if (MenuUtama.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    params.setMargins(0, 0, 0, StateDevice.dpToPx(getApplicationContext(), 100));
                    webLoad.setLayoutParams(params);



                } else {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    params.setMargins(0, 0, 0, StateDevice.dpToPx(getApplicationContext(), 200));
                    webLoad.setLayoutParams(params);

                }

            }

        });

        bottom.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {

            @Override
            public void onDrawerClosed() {
                System.out.println("CLOSEEERRR DRAWEEEERR");

                System.out.println("OPENED DRAWEEEERR");

                // Closing the drawer gives the map the full height again by setting the bottom
                // margin back to 0.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                params.setMargins(0, 0, 0,0);
                webLoad.setLayoutParams(params);

            }

        });


        bottom.setOnDrawerScrollListener(new  SlidingDrawer.OnDrawerScrollListener() {

            @Override
            public void onScrollStarted() {
                System.out.println("Masuk ke dalam scrool start");
            }

            @Override
            public void onScrollEnded() {
                System.out.println("Masuk ke dalam scrool END");
            }

        });

        try {
            // Dialog for choosing the auto-update interval. The drawOption icon opens it, and its
            // close button stores the choice for the current user.
            dialogTiming = new Dialog(MenuUtama.this);
            dialogTiming.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogTiming.setContentView(R.layout.dialog_timer_update);

            spinenerTimer = (Spinner) dialogTiming.findViewById(R.id.spinnerTimer);
            buttonCLoseTiming = (Button) dialogTiming.findViewById(R.id.buttonCLoseTiming);

            // The order of these labels must match the millisecond array in the close handler,
            // because the spinner position is used as that array's index.
            List<String> list = new ArrayList<String>();
            list.add("30 second");
            list.add("1 Minute");
            list.add("3 Minute");
            list.add("5 Minute");
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(MenuUtama.this,android.R.layout.simple_spinner_item, list);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinenerTimer.setAdapter(dataAdapter);
            drawOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogTiming.show();
                }
            });
            // Stores the chosen interval in ms; the next refresh cycle reads it back.
            buttonCLoseTiming.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The spinner position selects the delay, e.g. position 2 ("3 Minute") stores
                    // "180000". The new value is picked up by pingAutoUpdate on its next run, not
                    // right away.
                    int[] timing = {30000, 60000, 180000, 300000};
                    DatabaseHelper db = new DatabaseHelper(getApplicationContext());
                    db.openDataBase();
                    db.updateTimingUsername(MyServiceData.username, String.valueOf(timing[spinenerTimer.getSelectedItemPosition()]));
                    db.close();
                    dialogTiming.dismiss();
                }
            });


        }
        catch (Exception ex){}


        try{
            dialog = new Dialog(MenuUtama.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_maps_type);

            radio = (RadioGroup)dialog.findViewById(R.id.myRadioGroup);
            nav = (RadioButton)dialog.findViewById(R.id.navNet);
            osm = (RadioButton)dialog.findViewById(R.id.OSM);

        }
        catch (Exception ex){

        }


        // Each choice first clears the map overlays and removes the pending getVehicleToMaps
        // callbacks, so updates for the previous filter stop drawing over the new one.
        SpinnerToolbal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String labelSpinner = SpinnerToolbal.getSelectedItem().toString();
                System.out.println("Choose " + labelSpinner);

                // "All Vehicle" only rebuilds the list with the "semua" filter here and starts no
                // map task. Its markers come from elsewhere, such as the auto-update or
                // showingOnMaps.
                if (labelSpinner.equals("All Vehicle")) {
                    webLoad.loadUrl("javascript:clearAllOverlay()");
                    getVehicleToMaps.handler.removeCallbacks(getVehicleToMaps.ping);
                    getVehicleToMaps.handler2.removeCallbacks(getVehicleToMaps.ping2);
                    updateListVehicle("semua");
                    QueryStatusKendaraan = "semua";

                } else {

                    webLoad.loadUrl("javascript:clearAllOverlay()");
                    getVehicleToMaps.handler.removeCallbacks(getVehicleToMaps.ping);
                    getVehicleToMaps.handler2.removeCallbacks(getVehicleToMaps.ping2);

                   // The four other labels each map to a status key, which is both stored for
                   // later list rebuilds and passed to a new getVehicleToMaps task. A label not
                   // listed here clears the map and starts nothing.
                   if (labelSpinner.equals("Moving Vehicle")){
                       QueryStatusKendaraan = "Running";
                       new getVehicleToMaps(getApplicationContext()).execute("Running");

                   } else if(labelSpinner.equals("Stop Vehicle")){
                       QueryStatusKendaraan = "Stop";
                       new getVehicleToMaps(getApplicationContext()).execute("Stop");
                   } else if(labelSpinner.equals("Lost Vehicle")){
                       QueryStatusKendaraan = "Lost";
                       new getVehicleToMaps(getApplicationContext()).execute("Lost");
                   } else if(labelSpinner.equals("Alarm Vehicle")){
                       QueryStatusKendaraan = "Alarm";
                       new getVehicleToMaps(getApplicationContext()).execute("Alarm");
                   }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // Periodic task that refreshes the vehicle count, re-reads the refresh interval, then
        // redraws a marker for each license in listVehicleKlik from the local database. It
        // reschedules itself on the main thread, so a single post starts a cycle that keeps
        // running until onDestroy.
        pingAutoUpdate = new Runnable() {
            @Override
            public void run() {
                try {

                    // Re-reads settings on every run. The vehicle count label is refreshed, and
                    // waktuRefresh takes the "timing" column of each user row, so the last row
                    // wins. A non-numeric timing makes Integer.valueOf throw, and the old interval
                    // is kept.
                    try {

                        DatabaseHelper db = new DatabaseHelper(getApplicationContext());

                        db.openDataBase();
                        Cursor cursor =db.getAllVehicle();
                        kendaraanUser.setText(cursor.getCount()+" Vehicle");
                        Cursor cursor2 =db.getAllUsername();
                        if (cursor2.moveToFirst()) {
                            do {
                                System.out.println(" >>> "+cursor2.getString(cursor2.getColumnIndex("timing")));
                                waktuRefresh = Integer.valueOf(cursor2.getString(cursor2.getColumnIndex("timing")));
                            } while (cursor2.moveToNext());
                        }
                        db.close();
                    }
                    catch (Exception ex){

                        System.out.println("ERRRORRRR "+ex.getMessage());
                    }

                    // The next run is scheduled before any drawing, so an exception while drawing
                    // markers still keeps the cycle alive. Example: the interval is 60000 and the
                    // user picks "5 Minute". The pending run still fires after 60 s and then
                    // schedules the next one 300000 ms later.
                    handlerAutoUpdate.postDelayed(pingAutoUpdate, waktuRefresh);

                    // The size is taken once, so the loop bound and the "last entry" check use the
                    // same count even if the list changes during the run.
                    int count = listVehicleKlik.size();
                    System.out.println("Jumlah yg di update kendaraaan "+count+ "Refresh "+waktuRefresh);
                    if (count > 0) {

                        for (int i = 0; i < count; i++) {

                                // Each license gets its own open and close of the database. An
                                // exception inside (for example a null statusCar or non-numeric
                                // rotasi) jumps to the outer catch and skips the remaining
                                // licenses until the next run.
                                DatabaseHelper db = new DatabaseHelper(getApplicationContext());

                                    db.openDataBase();

                            // The POI count is pushed to the page interface once per license, so
                            // it is current even when only one vehicle is selected.
                            Cursor cursorJum =db.getAllPoi();

                            webAppInterface.setJumlahPoi(String.valueOf(cursorJum.getCount()));
                            System.out.println(i+" Jumlah yg di update kendaraaan KE "+listVehicleKlik.get(i));

                                    // Every row that matches the license is drawn. With no match,
                                    // only a log line is printed and nothing is drawn for that
                                    // license.
                                    Cursor cursor =db.getAllVehicleByLicense(listVehicleKlik.get(i));
                                System.out.println(i+" Masuk ke jumlah data "+listVehicleKlik.get(i));
                                    if (cursor.moveToFirst()) {
                                        do {
                                            String terminalID = cursor.getString(cursor.getColumnIndex("terminalID"));
                                            String license = cursor.getString(cursor.getColumnIndex("lisence"));
                                            String longitude = cursor.getString(cursor.getColumnIndex("longitude"));
                                            String latitude = cursor.getString(cursor.getColumnIndex("latitude"));
                                            String state = cursor.getString(cursor.getColumnIndex("state"));
                                            String speed = cursor.getString(cursor.getColumnIndex("speed"));
                                            String rotasi = cursor.getString(cursor.getColumnIndex("rotasi"));
                                            String statusCar = cursor.getString(cursor.getColumnIndex("statusCar"));
                                            String alamat = cursor.getString(cursor.getColumnIndex("alamat"));
                                            String statusEngine = cursor.getString(cursor.getColumnIndex("statusEngine"));
                                            String timeFormat =  cursor.getString(cursor.getColumnIndex("time_format"));

                                            // Icon choice: any status containing "Stop" keeps the
                                            // default grey file even if it also names an alarm.
                                            // Otherwise "Running" gives car_biru, "Lost" gives
                                            // car_kuning, and the listed alarm words give
                                            // car_merah. A status such as plain "Alarm" matches
                                            // none of them and keeps the default.
                                            String Vtype = "car-flat/car_abu.png";

                                            if (!statusCar.contains("Stop")) {
                                                if (statusCar.contains("Running")) {
                                                    Vtype = "car-flat/car_biru.png";
                                                } else if (statusCar.contains("Lost")) {

                                                    Vtype = "car-flat/car_kuning.png";

                                                } else if (statusCar.contains("Power Cut") ||
                                                        statusCar.contains("SOS")  ||
                                                        statusCar.contains("Over Speed") ||
                                                        statusCar.contains("In Geofence") ||
                                                        statusCar.contains("Out Geofence")) {

                                                    Vtype = "car-flat/car_merah.png";

                                                }
                                            }

                                            // The stored heading must be an integer string. A
                                            // value like "45.5" makes Integer.valueOf throw and
                                            // ends this run's drawing.
                                            int arahInt = Integer.valueOf(rotasi);

                                            String arahWeb = "0";


                                            // Rounds the heading to the nearest 45-degree step for
                                            // the marker image, e.g. 22 gives "0", 23 gives "45",
                                            // 100 gives "90", 300 gives "315". Values from 338 to
                                            // 359, 360 and any negative value all give "0".
                                            if (!(arahInt < 0) && (arahInt <= 22.5)) {
                                                arahWeb = "0";
                                            } else if ((arahInt > 22.5) && (arahInt <= 67.5)) {
                                                arahWeb = "45";
                                            } else if ((arahInt > 67.5) && (arahInt <= 112.5)) {

                                                arahWeb = "90";
                                            } else if ((arahInt > 112.5) && (arahInt <= 157.5)) {

                                                arahWeb = "135";
                                            } else if ((arahInt > 157.5) && (arahInt <= 202.5)) {

                                                arahWeb = "180";

                                            } else if ((arahInt > 202.5) && (arahInt <= 247.5)) {
                                                arahWeb = "225";
                                            } else if ((arahInt > 247.5) && (arahInt <= 292.5)) {
                                                arahWeb = "270";

                                            } else if ((arahInt > 292.5) && (arahInt <= 337.5)) {

                                                arahWeb = "315";

                                            } else if ((arahInt > 337.5) && (arahInt < 359.5)) {

                                                arahWeb = "0";
                                            } else {
                                                arahWeb = "0";
                                            }

                                            System.out.println(arahWeb +" UPDATE "+license);
                                            System.out.println("addMar(\""+timeFormat+"\",\""+statusCar+"\",\""+statusEngine+"\",\""+latitude+"\",\""+longitude+"\",\""+state+"\",\""+speed+"\",\""+alamat+"\",\""+license+"\",\""+Vtype+"\",\""+terminalID+"\",\""+arahWeb+"\",\"pertama\")");
                                            // addMar argument order is time_format, statusCar,
                                            // statusEngine, latitude, longitude, state, speed,
                                            // address, license, icon, terminal, heading, flag.
                                            // Keep the reads above and this order together.
                                            webLoad.loadUrl("javascript:addMar("+jsString(timeFormat)+","+jsString(statusCar)+","+jsString(statusEngine)+","+jsString(latitude)+","+jsString(longitude)+","+jsString(state)+","+jsString(speed)+","+jsString(alamat)+","+jsString(license)+","+jsString(Vtype)+","+jsString(terminalID)+","+jsString(arahWeb)+",\"pertama\")");

                                            // Only the last license in listVehicleKlik moves the
                                            // camera. If that license matches several rows, each
                                            // of its rows zooms in turn, so the final row wins.
                                            if (i == (count-1)){
                                                webLoad.loadUrl("javascript:cameraZoom("+jsString(latitude)+","+jsString(longitude)+")");
                                            }


                                        } while (cursor.moveToNext());

                                    }
                                    else {
                                        System.out.println("Data dari server kosong ");
                                    }
                                db.close();

                        }
                    }
                } catch (Exception e) {
                    System.out.println("Error pas Handler auto update "+e.getMessage());
                }
            }
        };

        // One post starts the whole cycle, because each run posts the next one.
        handlerAutoUpdate.post(pingAutoUpdate);

        // Fills the list with all vehicles at start-up. This also creates mAdapter, which
        // VehicleAddressAsyncTask later updates item by item.
        try {
        updateListVehicle("semua");
        }
        catch (Exception ex){

            System.out.println("Errorrr update list");
        }





    }

    /**
     * Rebuilds the vehicle list for a filter ("semua" or a status key). StateDevice returns one
     * parallel array per field, and entry i of every array describes the same vehicle. These
     * arrays are zipped into DataObjectVehicle items, and a new adapter replaces the old one.
     */
    public void updateListVehicle(String status){

        // The count sizes the arrays and bounds the loop. If a getter returns fewer entries than
        // this count, the loop throws, the error is logged and the previous adapter stays on
        // screen.
        int jumlahKendaraan = StateDevice.getJumlahKendaraan(getApplicationContext() , status);
        String[] NameVehivle = new String[jumlahKendaraan];
        String[] TimeVehicle = new String[jumlahKendaraan];
        String[] StatusVehicle = new String[jumlahKendaraan];
        String[] IdVehicle = new String[jumlahKendaraan];
        String[] ValidLo= new String[jumlahKendaraan];
        String[] Engine= new String[jumlahKendaraan];
        String[] Latitude= new String[jumlahKendaraan];
        String[] Longitude= new String[jumlahKendaraan];
        String[] AlarmState= new String[jumlahKendaraan];
        String[] Speed= new String[jumlahKendaraan];
        String[] Address= new String[jumlahKendaraan];
        String[] Icon= new String[jumlahKendaraan];
        String[] SimCard= new String[jumlahKendaraan];
        // If a getter throws, the arrays it and the later getters would fill keep their empty
        // slots, so the items built below get null for those fields.
        try{

            NameVehivle = StateDevice.getNameVehicle(getApplicationContext(),status);
            TimeVehicle = StateDevice.getTimeVehicle(getApplicationContext(),status);
            StatusVehicle= StateDevice.getStatusVehicle(getApplicationContext(),status);
            IdVehicle= StateDevice.getIDVehicle(getApplicationContext(),status);
            ValidLo= StateDevice.getValidLo(getApplicationContext(),status);
            Engine= StateDevice.getEngine(getApplicationContext(),status);
            Latitude= StateDevice.getLatitude(getApplicationContext(),status);
            Longitude= StateDevice.getLongitude(getApplicationContext(),status);
            AlarmState= StateDevice.getAlarmState(getApplicationContext(),status);
            Speed= StateDevice.getSpeed(getApplicationContext(),status);
            Address= StateDevice.getAddress(getApplicationContext(),status);
            Icon= StateDevice.getIcon(getApplicationContext(),status);
            SimCard= StateDevice.getSimCard(getApplicationContext(),status);

        }
        catch (Exception ex){

        }








        try {

            ArrayList<DataObjectVehicle> listData = new ArrayList<DataObjectVehicle>();

            for (int i = 0; i < jumlahKendaraan; i++) {

                System.out.println(">>>>>>masuk ke dalam list "+NameVehivle[i]);

                DataObjectVehicle dataObj = new DataObjectVehicle(
                        NameVehivle[i],
                         TimeVehicle[i],
                         StatusVehicle[i],
                        IdVehicle[i],
                         ValidLo[i],
                         Engine[i],
                    Latitude[i],
                        Longitude[i],
                        AlarmState[i],
                        Speed[i],
                        Address[i],
                        Icon[i],
                        SimCard[i]

                );

                listData.add(i, dataObj);
            }
            // The new adapter is also stored in the static mAdapter, which is the one
            // VehicleAddressAsyncTask calls updateItem on.
            mAdapter = new MyRecyclerViewAdapterVehicle(getApplicationContext(), listData);
            recyclerView.setAdapter(mAdapter);
        }
        catch (Exception ex){
            System.out.println("ERRORR "+ex.getMessage());
        }


    }
    @Override
    public void onBackPressed() {

        // Leaving takes two presses. The first only shows the hint and arms jumla, and the second
        // resets it and lets the activity finish. No timer resets jumla, so the second press works
        // however late it comes.
        if (jumla==0){
            jumla =1;
            Toast.makeText(getApplicationContext(),"Click again for exit",Toast.LENGTH_LONG).show();

        }
        else {
            jumla=0 ;

            super.onBackPressed();
        }

    }

    @Override
    protected void onDestroy() {
        // Ends the auto-update cycle with the screen; a new MenuUtama starts its own in onCreate.
        handlerAutoUpdate.removeCallbacks(pingAutoUpdate);
        super.onDestroy();
    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_utama, menu);
        return true;
    }


    /**
     * Static so it can be called without an activity. It draws markers for a status, one license
     * or every vehicle and centres the camera on each in turn. It depends on webLoad having been
     * set by an onCreate. Errors are logged and the database is closed.
     */
    public static void showingOnMaps (String label , Context context){

        DatabaseHelper db = new DatabaseHelper(context);
        try {

            db.openDataBase();

            Cursor cursor = null;

            // The four status names are matched exactly. Any other label longer than two
            // characters is treated as a license, and anything shorter, such as "" or "ab",
            // selects every vehicle. A null label throws and ends in the catch.
            if (label.equals("Stop")){
                cursor = db.getVehicleByStatus("Stop");
            }
            else if (label.equals("Running")){
                cursor = db.getVehicleByStatus("Running");
            }

            else if (label.equals("Alarm")){
                cursor = db.getVehicleByStatus("Alarm");
            }
            else if (label.equals("Lost")){
                cursor = db.getVehicleByStatus("Lost");
            }
            else if (label.length() > 2){
                cursor = db.getAllVehicleByLicense(label);
            }

            else {
                cursor = db.getAllVehicle();
            }


                // An empty result only logs and draws nothing. Nothing already on the map is
                // cleared here.
                if (cursor.getCount() > 0) {

                    String[] time = new String[cursor.getCount()];
                    String[] time_format = new String[cursor.getCount()];
                    String[] type = new String[cursor.getCount()];
                    String[] terminal = new String[cursor.getCount()];
                    String[] longitude = new String[cursor.getCount()];
                    String[] latitude = new String[cursor.getCount()];
                    String[] address = new String[cursor.getCount()];
                    String[] speed = new String[cursor.getCount()];
                    String[] direction = new String[cursor.getCount()];
                    String[] alarmState = new String[cursor.getCount()];
                    String[] state = new String[cursor.getCount()];
                    String[] statusCar = new String[cursor.getCount()];
                    String[] statusEngine = new String[cursor.getCount()];
                    String[] GPSState = new String[cursor.getCount()];
                    String[] license = new String[cursor.getCount()];
                    String[] iconId = new String[cursor.getCount()];
                    String[] GSM = new String[cursor.getCount()];


                    if (cursor.moveToFirst()) {
                        int i = 0;
                        String arahWeb = "0";
                        do {
                            // Columns are read by position, not by name, so these indexes (1 to
                            // 17) must follow the vehicle table's column order. Column 0 is
                            // skipped.
                            terminal[i] = cursor.getString(1);
                            license[i] = cursor.getString(2);
                            iconId[i] = cursor.getString(3);
                            GSM[i] = cursor.getString(4);
                            longitude[i] = cursor.getString(5);
                            latitude[i] = cursor.getString(6);
                            alarmState[i] = cursor.getString(7);
                            speed[i] = cursor.getString(8);
                            time[i] = cursor.getString(9);
                            direction[i] = cursor.getString(10);
                            state[i] = cursor.getString(11);
                            statusCar[i] = cursor.getString(12);
                            address[i] = cursor.getString(13);
                            statusEngine[i] = cursor.getString(14);
                            time_format[i] = cursor.getString(15);
                            type[i] = cursor.getString(16);
                            GPSState[i] = cursor.getString(17);

                            System.out.println(license[i] + " >>> " + longitude[i] + " >> " + latitude[i] + " >> icon " + iconId[i]);
                            System.out.println("Data sudah dapet dari DB " + license[i]);

                            // Markers from here carry the flag "kedua", while the auto-update and
                            // page-load paths pass "pertama". The page function receives it as its
                            // last argument.
                            String flag="kedua";
                            String Vtype = "car-flat/car_abu.png";

                            if (!statusCar[i].contains("Stop")) {
                                if (statusCar[i].contains("Running")) {
                                    Vtype = "car-flat/car_biru.png";
                                } else if (statusCar[i].contains("Lost")) {

                                    Vtype = "car-flat/car_kuning.png";

                                } else if (statusCar[i].contains("Power Cut") ||
                                        statusCar[i].contains("SOS")  ||
                                        statusCar[i].contains("Over Speed") ||
                                        statusCar[i].contains("In Geofence") ||
                                        statusCar[i].contains("Out Geofence")) {

                                    Vtype = "car-flat/car_merah.png";

                                }
                            }

                            // Closes any open marker popup before each marker is added. A failure
                            // here is ignored so drawing goes on.
                            try{

                                webLoad.loadUrl("javascript:hidePopup()" );
                            }
                            catch (Exception ex){}

                            System.out.println(license[i] +" ARAHHHHH "+direction[i]);

                            // A missing heading is drawn as facing 0, because Integer.valueOf
                            // would throw on null, "" or "null".
                            if (direction[i] == null || direction[i].isEmpty() || direction[i].equals("null")){
                                direction[i] = "0";
                            }
                            System.out.println(license[i] +" ARAHHHHH "+direction[i]);

                            int arahInt = Integer.valueOf(direction[i]);



                            // Same 45-degree rounding as in the auto-update, but there is no final
                            // else and arahWeb is declared before the loop. A heading of 360 or a
                            // negative value therefore keeps the previous row's direction, or "0"
                            // on the first row.
                            if (!(arahInt < 0) && (arahInt <= 22.5)) {
                                arahWeb = "0";
                            } else if ((arahInt > 22.5) && (arahInt <= 67.5)) {
                                arahWeb = "45";
                            } else if ((arahInt > 67.5) && (arahInt <= 112.5)) {

                                arahWeb = "90";
                            } else if ((arahInt > 112.5) && (arahInt <= 157.5)) {

                                arahWeb = "135";
                            } else if ((arahInt > 157.5) && (arahInt <= 202.5)) {

                                arahWeb = "180";

                            } else if ((arahInt > 202.5) && (arahInt <= 247.5)) {
                                arahWeb = "225";
                            } else if ((arahInt > 247.5) && (arahInt <= 292.5)) {
                                arahWeb = "270";

                            } else if ((arahInt > 292.5) && (arahInt <= 337.5)) {

                                arahWeb = "315";

                            } else if ((arahInt > 337.5) && (arahInt <= 359.5)) {

                                arahWeb = "0";
                            }

                            System.out.println("Load fungsi JS dari DB "+license[i] +" >>>>> "+latitude[i]+" >>>> "+longitude[i]);
                            System.out.println("javascript:addMar(\"" + time_format[i] + "\",\"" + statusCar[i] + "\",\"" + statusEngine[i] + "\",\"" + latitude[i] + "\",\"" + longitude[i] + "\",\"" + alarmState[i] + "\",\"" + speed[i] + "\",\"" + address[i] + "\",\"" + license[i] + "\",\"" + Vtype + "\",\"" + terminal[i] + "\",\"" + arahWeb + "\",\""+flag+"\")"                                );
                            webLoad.loadUrl("javascript:addMar("+jsString(time_format[i])+","+jsString(statusCar[i])+","+jsString(statusEngine[i])+","+jsString(latitude[i])+","+jsString(longitude[i])+","+jsString(alarmState[i])+","+jsString(speed[i])+","+jsString(address[i])+","+jsString(license[i])+","+jsString(Vtype)+","+jsString(terminal[i])+","+jsString(arahWeb)+","+jsString(flag)+")"
                            );
                            // Zooms on every row, so with several vehicles the camera ends on the
                            // last row of the cursor.
                            webLoad.loadUrl("javascript:cameraZoom("+jsString(latitude[i])+","+jsString(longitude[i])+")");


                            i=i+1;


                        } while (cursor.moveToNext());

                    }

                } else {
                    System.out.println("TABLE KOSONGGGGG ");
                }
            cursor.close();
            db.close();

        }
        catch (Exception ex){

            System.out.println("Errorr di showing on Mapss "+ex.getMessage());
            db.close();
        }



    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // The refresh item asks the server for the latest positions of the terminals in
        // MyServiceData.listTerminal, using MyServiceData.apikey. Both must be set before it is
        // used.
        if (id == R.id.action_settings) {
            new VehicleInfoAsyncTask().execute(MyServiceData.apikey, MyServiceData.listTerminal);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Every destination opens with FLAG_ACTIVITY_NEW_TASK, and this screen stays below it.
        if (id == R.id.dahsboard) {
            Intent intent= new Intent(MenuUtama.this, Dashboard.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        else if (id == R.id.vehicle) {
            // The count is only printed. ListVehicle receives the filter key "semua" under
            // "jumlah_kendaraan", not a number.
            int jum = StateDevice.getJumlahKendaraan(getApplicationContext() , "semua");
            System.out.println(">>>>>> "+jum);
            Intent intent= new Intent(MenuUtama.this, ListVehicle.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("jumlah_kendaraan",  "semua");
            startActivity(intent);
        }
        else if (id == R.id.poi) {
            Intent data_poi= new Intent(MenuUtama.this, MapsPOI.class);
            data_poi.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(data_poi);
        }
        else if (id == R.id.nav_account) {
            Intent intent= new Intent(MenuUtama.this, ProfileActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        else if (id == R.id.nav_logout) {
            // Logout wipes every local table this screen uses, stops the data service, writes the
            // not-logged-in marker file and sets the request status to "no". The service's pending
            // ping is then removed, and a failure there is ignored.
            try {
              DatabaseHelper  db = new DatabaseHelper(getApplicationContext());

                db.openDataBase();
                db.deleteUserName();
                db.deleteVehicle();
                db.deletePoi();
                db.deleteArea();
                db.deleteAlert();
                db.deleteAllHistoryCar();
                db.close();

               stopService( new Intent(this, MyServiceData.class));
                String text = "{\"LOGIN\":\"NO\"}";
                StateDevice.WriteToFile(text ,getApplicationContext() );
                StateDevice.setStatusRequest(  "no" );

                try {
                    MyServiceData.handler.removeCallbacks(MyServiceData.ping);
                }
                catch (Exception ex){}

            } catch (Exception e) {
                System.out.println("Errorrrrr " + e.getMessage());
            }

            // The login screen opens even if clearing failed above. NO_HISTORY keeps it out of the
            // back stack once the user leaves it.
            Intent intent= new Intent(MenuUtama.this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);


        }

        // Closes the navigation drawer for every item, including ones that open nothing.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Scales by the screen's horizontal physical dpi over the 160 dpi baseline, not by the logical
     * density. Example: xdpi 320 and 10 dp give round(10 × 2.0) = 20 px.
     */
    public static int dpToPx(Context context , int dp) {

        return Math.round(dp * (context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Inverse of dpToPx with the same xdpi scale. Example: 20 px at xdpi 320 gives round(20 / 2.0)
     * = 10 dp.
     */
    public static int pxToDp(Context context , int px) {

        return Math.round(px / (context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    private static String jsString(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length() + 2);
        sb.append('"');
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c < 128 && Character.isLetterOrDigit(c)) || c == ' ' || c == '.' || c == '-' || c == '_' || c == ':' || c == ',') {
                sb.append(c);
            } else {
                // Each UTF-16 char is escaped separately, so a surrogate pair becomes two escapes
                // that JavaScript joins back into one character.
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        sb.append('"');
        return sb.toString();
    }


    /**
     * Refreshes vehicle positions. doInBackground posts a locateVehicle request, writes each
     * returned vehicle into the local table and joins terminals and coordinates for the address
     * lookup. onPostExecute then starts VehicleAddressAsyncTask and records alarm events. The
     * outcome is passed through the result field, not the return value.
     */
    public class VehicleInfoAsyncTask extends AsyncTask<String, Void, String> {

        private ProgressDialog pDialog;
        InputStream is = null;
        String result,jumlah;
        JSONObject jObj = null;
        String json = "";
        /**
         * Parallel arrays indexed by position in the server's DATA array. They are filled in the
         * background and read again in onPostExecute.
         */
        String[] time,time_format;
        String[] GPSState ;
        String[] terminal,mileage,statusCar,statusEngine;
        String[] longitude,state;
        String[] latitude , direction,alarmState;
        String[] address,speed;
        String listTerminal,listLati,listLongi;
        String LicenseNotif , remark;
        int jumlahUser;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();


        }
        @Override
        protected String doInBackground(String... args) {

            // One helper is shared by the whole call so the general catch can close it if parsing
            // fails after it was opened.
            DatabaseHelper db = new DatabaseHelper(getApplicationContext());
            try {

                String uri = MyServiceData.linkWebservice;

                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(uri);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(0);

                // The request is one form field "data" holding JSON. args[0] is the API key and
                // args[1] the terminal list, inserted between quotes unchanged.
                String dataJsonRequestId = "{\"CMDTYPE\":\"locateVehicle\",\"APIKEY\":\""+args[0]+"\",\"TERLIST\":\""+args[1]+"\"}" ;


                System.out.println("DATA json Update vehicle TERLIST "+args[1]);
                nameValuePairs.add(new BasicNameValuePair("data",dataJsonRequestId));

                //encoding HTTP request
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
                //executing request
                HttpResponse response = httpClient.execute(httpPost);

                // Any status other than 200 ends with result "NO", so onPostExecute does nothing.
                if(response.getStatusLine().getStatusCode()==200) {
                    HttpEntity httpEntity = response.getEntity();
                    is = httpEntity.getContent();


                    // The body is decoded as ISO-8859-1 and its lines are joined without
                    // separators before JSON parsing.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);

                    StringBuilder sb = new StringBuilder();

                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);


                    }

                    is.close();
                    json = sb.toString();
                    System.out.println("DATA js " + json);
                    jObj = new JSONObject(json);

                    result = jObj.getJSONObject("VEHICLE").getString("RESULT");
                    jumlah = jObj.getJSONObject("VEHICLE").getString("JUMLAH");


                    // The single & evaluates both sides, so a non-numeric JUMLAH throws even when
                    // RESULT is not "OK". That lands in the general catch with result "NO".
                    if (result.trim().equals("OK") & Integer.valueOf(jumlah) > 0) {


                        time = new String[Integer.valueOf(jumlah)];
                        time_format = new String[Integer.valueOf(jumlah)];
                        terminal = new String[Integer.valueOf(jumlah)];
                        longitude = new String[Integer.valueOf(jumlah)];
                        latitude = new String[Integer.valueOf(jumlah)];
                        address = new String[Integer.valueOf(jumlah)];
                        speed = new String[Integer.valueOf(jumlah)];
                        direction = new String[Integer.valueOf(jumlah)];
                        alarmState = new String[Integer.valueOf(jumlah)];
                        state = new String[Integer.valueOf(jumlah)];
                        statusEngine = new String[Integer.valueOf(jumlah)];
                        statusCar = new String[Integer.valueOf(jumlah)];
                        GPSState = new String[Integer.valueOf(jumlah)];
                        mileage = new String[Integer.valueOf(jumlah)];

                        // The database is opened only once the response is known to be usable, and
                        // the per-vehicle updates reuse it.
                        JSONArray data = jObj.getJSONObject("VEHICLE").getJSONArray("DATA");

                        db.openDataBase();


                        // The loop trusts JUMLAH, not the length of DATA. If DATA is shorter,
                        // getJSONObject throws, the rows already written stay updated, the catch
                        // closes the database, and result becomes "NO".
                        for (int i = 0; i < Integer.valueOf(jumlah); i++) {
                            JSONObject catObj = data.getJSONObject(i);

                            time[i] = catObj.getString("GPSTIME");
                            time_format[i] = catObj.getString("TIME_FORMAT");
                            terminal[i] = catObj.getString("TERMINALID");
                            longitude[i] = catObj.getString("LONGITUDE");
                            latitude[i] = catObj.getString("LATITUDE");
                            address[i] = catObj.getString("ADDRESS");
                            speed[i] = catObj.getString("SPEED");
                            direction[i] = catObj.getString("DIRECTION");
                            alarmState[i] = catObj.getString("ALARMSTATE");
                            state[i] = catObj.getString("CARSTATE");
                            statusCar[i] = catObj.getString("STATUS");
                            statusEngine[i] = catObj.getString("STATUS_ENGINE");
                            GPSState[i] = catObj.getString("GPSSTATE");
                            mileage[i] = catObj.getString("MILEAGE");


                            try {

                                // A failure to store one vehicle is only logged. The loop goes on,
                                // and the vehicle still joins the lists for the address request.
                                db.updateVehicle(terminal[i],
                                        GPSState[i],
                                        time[i],
                                        time_format[i],
                                        longitude[i],
                                        latitude[i],
                                        state[i],
                                        alarmState[i],
                                        direction[i],
                                        speed[i],
                                        statusCar[i],
                                        statusEngine[i],
                                        mileage[i]
                                );


                            } catch (Exception ex) {

                                System.out.println("Errorr pas update infoVehicle " + ex.getMessage());
                            }

                            // Joins terminals and coordinates with "||" for the address request
                            if (Integer.valueOf(jumlah)==1) {
                                // Example: terminals A, B and C give "A||B||C", and a single
                                // terminal A gives just "A". The coordinate lists are built the
                                // same way and in the same order, so the server can pair them by
                                // position.
                                listTerminal = terminal[i];
                                listLongi =longitude[i];
                                listLati = latitude[i];


                            } else {

                                if (i==0) {
                                    listTerminal = terminal[i] + "||";
                                    listLongi =longitude[i]+ "||";
                                    listLati = latitude[i]+ "||";
                                }

                                else if (i==(time.length-1)){
                                    listTerminal = listTerminal + terminal[i] ;
                                    listLongi =listLongi+longitude[i] ;
                                    listLati = listLati + latitude[i];
                                }

                                else{
                                    listTerminal = listTerminal + terminal[i] + "||";
                                    listLongi =listLongi+longitude[i]+ "||";
                                    listLati = listLati + latitude[i]+ "||";
                                }


                            }


                        }

                        // Closed only after the loop. If the loop throws, the general catch closes
                        // the database instead.
                        db.close();


                    } else
                        result = "NO";
                } else {

                    result = "NO";
                }


            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // Every failure path sets result to "NO", which onPostExecute treats like an empty
                // answer.
                result = "NO";
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                result = "NO";
            } catch (Exception e) {
                e.printStackTrace();
                result = "NO";
                db.close();
            }


            // Always returns null. onPostExecute reads the result field instead of its parameter.
            return null;
        }
        @Override
        protected void onPostExecute(String success) {


            try {


                // Anything but "OK" stops here without a message. A null result would throw and
                // end in the catch just below.
                if (!result.trim().equals("OK")){
                    return;
                }

                Toast.makeText(MenuUtama.this,"Refresh complete",Toast.LENGTH_SHORT).show();
                // The address lookup uses the "||" lists built in the background. The "kedua"
                // value becomes that task's updateList.
                VehicleAddressAsyncTask addressTask = new VehicleAddressAsyncTask();
                addressTask.execute(listLati, listLongi, listTerminal ,"kedua");
            } catch (Exception ex) {
                System.out.println("error karena "+ex.getMessage());
                return;
            }

            try {

                // Records alarm events per vehicle. The "Running"/"Stop" test comes first, so a
                // status that contains one of those words is never recorded even if it also names
                // an alarm. "Lost" is also skipped.
                for (int i = 0; i < time.length; i++) {

                    // Alarm detection mixes contains for "Alarm" with exact equality for the other
                    // three names, so "SOS" qualifies but "SOS Alarm" qualifies only through
                    // "Alarm".
                    if (statusCar[i].contains("Running") || statusCar[i].contains("Stop")) {


                    } else if (statusCar[i].contains("Alarm") || (statusCar[i].equals("Power Cut")) || (statusCar[i].equals("SOS")) || (statusCar[i].equals("Over Speed"))) {
                        DatabaseHelper db = new DatabaseHelper(getApplicationContext());
                        db.openDataBase();

                        Cursor cursorAlarm = db.getAlertByTerminal(terminal[i]);

                        // A terminal with no alert row gets one, with "no" in the two flag
                        // columns.
                        if (cursorAlarm.getCount() == 0) {

                            db.insertAlert(terminal[i], time[i], "no", statusCar[i] , "no");

                        } else {

                            if (cursorAlarm.moveToFirst()) {
                                do {


                                    // An existing row is updated only when its stored GPS time
                                    // differs from this one, so re-fetching the same event does
                                    // not rewrite it.
                                    if (!cursorAlarm.getString(cursorAlarm.getColumnIndex("timing_license")).equals(time[i])) {

                                        db.updateAlert(terminal[i], time[i], statusCar[i]);
                                    }


                                } while (cursorAlarm.moveToNext());

                            }
                        }
                        db.close();

                    } else if (statusCar[i].contains("Lost")) {




                    }

                }
            } catch (Exception ex) {
                System.out.println("Errorr di "+ex.getMessage());
            }

        }

        }
    /**
     * Fetches street addresses for the terminals just refreshed and stores them in the vehicle
     * table. It then rebuilds the list for the current QueryStatusKendaraan. args are the
     * "||"-joined latitudes, longitudes and terminals plus a label.
     */
    public class VehicleAddressAsyncTask extends AsyncTask<String, Void, String> {

        InputStream is = null;
        String result,jumlah;
        private ProgressDialog pDialog;
        JSONObject jObj = null;
        String json = "";

        String updateList;
        String[] NameVehivle;
        String[] TimeVehicle;
        String[] StatusVehicle;
        String[] IdVehicle;
        String[] ValidLo;
        String[] Engine;
        String[] Latitude;
        String[] Longitude;
        String[] AlarmState;
        String[] Speed;
        String[] Address;
        String[] Icon;
        String[] SimCard;

        String[] alamat,terminal ;
        String[] latitude,longitude;
        String listTerminal;
        String remark;
        int jumlahUser;
        @Override
        protected void onPreExecute() {

            super.onPreExecute();


        }
        @Override
        protected String  doInBackground(String... args) {

            try {

                DatabaseHelper db = new DatabaseHelper(getApplicationContext());

                String uri = MyServiceData.linkWebservice;

                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(uri);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(0);
                // Saved before the request so it is set even when the call fails.
                updateList = args[3];

                // The joined lists go as is into one GETADDRESS JSON request. The server's reply
                // names each terminal, so the answer does not rely on order.
                String dataJsonRequestId = "{\"CMDTYPE\":\"GETADDRESS\",\"LATITUDE\":\"" + args[0] + "\",\"LONGITUDE\":\"" + args[1] + "\",\"TERMINAL\":\"" + args[2] + "\"}" ;

                System.out.println("< Update ADRESS KEDUA "+dataJsonRequestId);
                nameValuePairs.add(new BasicNameValuePair("data",dataJsonRequestId));

                //encoding HTTP request
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
                //executing request
                HttpResponse response = httpClient.execute(httpPost);


                if(response.getStatusLine().getStatusCode()==200){

                    HttpEntity httpEntity = response.getEntity();
                    is = httpEntity.getContent();


                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);

                    StringBuilder sb = new StringBuilder();

                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }

                    is.close();
                    json = sb.toString();
                    jObj = new JSONObject(json);

                    result = jObj.getJSONObject("ADDRESS").getString("RESULT");
                    jumlah = jObj.getJSONObject("ADDRESS").getString("JUMLAH");
                    // As in VehicleInfoAsyncTask, the single & parses JUMLAH even when RESULT is
                    // not "OK", and a bad value ends in the catch.
                    if (result.trim().equals("OK") & Integer.valueOf(jumlah) > 0) {


                        alamat = new String[Integer.valueOf(jumlah)];
                        terminal = new String[Integer.valueOf(jumlah)];
                        longitude = new String[Integer.valueOf(jumlah)];
                        latitude = new String[Integer.valueOf(jumlah)];
                        JSONArray data = jObj.getJSONObject("ADDRESS").getJSONArray("DATA");
                        db.openDataBase();


                        // Each entry writes its ALAMAT to the vehicle row with the matching
                        // TERMINAL. The loop trusts JUMLAH, and a shorter DATA array throws into
                        // the general catch.
                        for (int i = 0; i < Integer.valueOf(jumlah); i++) {
                            JSONObject catObj = data.getJSONObject(i);


                            terminal[i] = catObj.getString("TERMINAL");

                            alamat[i] = catObj.getString("ALAMAT");

                            db.updateAddressVehicle(terminal[i], alamat[i]);

                        }

                        db.close();

                    } else {
                        db.close();
                    }
                    db.close();
                    // On a 200 response this returns before result is set, so result keeps
                    // whatever the server sent. onPostExecute does not check it either way.
                    return null;

                }else {
                        db.close();
                    result = "NO";
                }

                } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                result = "NO";
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                result = "NO";
            } catch (Exception e) {
                e.printStackTrace();
                result = "NO";
            }


            return null;
        }
        @Override
        protected void onPostExecute(String success) {
            try {
                System.out.println("Selesai get Addresss BIASA");

                // Runs even when the request failed, so the list is rebuilt from whatever the
                // database holds for the current filter.
                int jum = StateDevice.getJumlahKendaraan(getApplicationContext() , QueryStatusKendaraan );

                   NameVehivle = StateDevice.getNameVehicle(getApplicationContext(),QueryStatusKendaraan);
                    TimeVehicle = StateDevice.getTimeVehicle(getApplicationContext(),QueryStatusKendaraan);
                    StatusVehicle= StateDevice.getStatusVehicle(getApplicationContext(),QueryStatusKendaraan);
                    IdVehicle= StateDevice.getIDVehicle(getApplicationContext(),QueryStatusKendaraan);
                    ValidLo= StateDevice.getValidLo(getApplicationContext(),QueryStatusKendaraan);
                    Engine= StateDevice.getEngine(getApplicationContext(),QueryStatusKendaraan);
                    Latitude= StateDevice.getLatitude(getApplicationContext(),QueryStatusKendaraan);
                    Longitude= StateDevice.getLongitude(getApplicationContext(),QueryStatusKendaraan);
                    AlarmState= StateDevice.getAlarmState(getApplicationContext(),QueryStatusKendaraan);
                    Speed= StateDevice.getSpeed(getApplicationContext(),QueryStatusKendaraan);
                    Address= StateDevice.getAddress(getApplicationContext(),QueryStatusKendaraan);
                    Icon= StateDevice.getIcon(getApplicationContext(),QueryStatusKendaraan);
                    SimCard= StateDevice.getSimCard(getApplicationContext(),QueryStatusKendaraan);

                System.out.println("Update List Address completye ");
                    // The RVArrayAdapter set here is replaced by vehicleAdapter at the end of this
                    // same call when no exception occurs first.
                    RVArrayAdapter adapterLis = new RVArrayAdapter(getApplicationContext() , NameVehivle,
                            TimeVehicle,
                            StatusVehicle,
                            IdVehicle,
                            ValidLo,
                            Engine,
                            Latitude,
                            Longitude,
                            AlarmState,
                            Speed,
                            Address,
                            Icon,
                            SimCard) ;

                recyclerView.setAdapter(adapterLis);


                ArrayList<DataObjectVehicle> listData = new ArrayList<DataObjectVehicle>();

                for (int i = 0; i < jum; i++) {

                    DataObjectVehicle dataObj = new DataObjectVehicle(
                             NameVehivle[i],
                             TimeVehicle[i],
                             StatusVehicle[i],
                             IdVehicle[i],
                             ValidLo[i],
                             Engine[i],
                             Latitude[i],
                             Longitude[i],
                             AlarmState[i],
                             Speed[i],
                             Address[i],
                             Icon[i],
                             SimCard[i]
                    );

                    listData.add(i, dataObj);
                    // Pushes each rebuilt item into the static mAdapter, which updateListVehicle
                    // created. If mAdapter is null, the catch below silently ends the rebuild.
                    mAdapter.updateItem(dataObj , i);

                }

                // The final adapter is a fresh MyRecyclerViewAdapterVehicle. It is not stored in
                // mAdapter, so later updateItem calls still reach the adapter updateListVehicle
                // made.
                MyRecyclerViewAdapterVehicle vehicleAdapter = new MyRecyclerViewAdapterVehicle(getApplicationContext(), listData);
                recyclerView.setAdapter(vehicleAdapter);
            }
            catch (Exception ex){}


        }

        }
    /**
     * Drives the map page. It shows data_progress while a page loads, keeps navigation to the
     * app's own pages inside webLoad, and once a page finishes draws the stored vehicles and POIs
     * through javascript: calls.
     */
    public class MyWebClient extends WebViewClient
    {
        /**
         * Per-field arrays for the page-load drawing. Each row is written into slot 0, so after
         * drawing they hold only the last row.
         */
        String[] time,time_format;
        String[] type;
        String[] terminal;
        String[] longitude,state;
        String[] latitude , direction,alarmState;
        String[] address,speed;
        String[] statusCar,statusEngine;
        String[] GPSState,license,iconId,GSM;


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
            // The spinner shows from the start of each page load until onPageFinished hides it.
            data_progress.setVisibility(View.VISIBLE);

            System.out.println("Page Started....");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Only the app's own pages load in this WebView, which exposes AndroidDrawer; any other
            // link goes to the system. Returning true stops the WebView from also loading it.
            if (url.startsWith("file:///android_asset/")) {
                view.loadUrl(url);
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }

            System.out.println("Page Ovveriding....");

            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            data_progress.setVisibility(View.GONE);


            System.out.println("Page Finished....");

            DatabaseHelper db = new DatabaseHelper(getApplicationContext());
            try {
                db.openDataBase();

                Cursor cursor = db.getAllVehicle();

                // Vehicles are drawn on page load only when fewer than 8 are stored. POIs below
                // are drawn whatever the count.
                if (cursor.getCount()<8) {
                    time = new String[cursor.getCount()];
                    time_format = new String[cursor.getCount()];
                    license = new String[cursor.getCount()];
                    terminal = new String[cursor.getCount()];
                    type = new String[cursor.getCount()];
                    longitude = new String[cursor.getCount()];
                    latitude = new String[cursor.getCount()];
                    address = new String[cursor.getCount()];
                    speed = new String[cursor.getCount()];
                    direction = new String[cursor.getCount()];
                    alarmState = new String[cursor.getCount()];
                    state = new String[cursor.getCount()];
                    iconId = new String[cursor.getCount()]; ;
                    GSM = new String[cursor.getCount()];
                    statusEngine = new String[cursor.getCount()];
                    statusCar = new String[cursor.getCount()];
                    GPSState = new String[cursor.getCount()];

                    if (cursor.moveToFirst()) {
                        do {


                              // Columns are read by position as in showingOnMaps, so the table's
                              // column order matters here as well.
                              terminal[0] = cursor.getString(1);
                              license[0] = cursor.getString(2);
                              iconId[0] = cursor.getString(3);
                              GSM[0] = cursor.getString(4);
                              longitude[0] = cursor.getString(5);
                              latitude[0] = cursor.getString(6);
                              alarmState[0] = cursor.getString(7);
                              speed[0] = cursor.getString(8);
                              time[0] = cursor.getString(9);
                              direction[0] = cursor.getString(10);
                              state[0] = cursor.getString(11);
                              statusCar[0] = cursor.getString(12);
                              address[0] = cursor.getString(13);
                              statusEngine[0] = cursor.getString(14);
                              time_format[0] = cursor.getString(15);
                              type[0] = cursor.getString(16);
                              GPSState[0] = cursor.getString(17);

                            String Vtype = "car-flat/car_abu.png";

                            if (!statusCar[0].contains("Stop")) {
                                if (statusCar[0].contains("Running")) {
                                    Vtype = "car-flat/car_biru.png";
                                } else if (statusCar[0].contains("Lost")) {

                                    Vtype = "car-flat/car_kuning.png";

                                } else if (statusCar[0].contains("Power Cut") ||
                                        statusCar[0].contains("SOS")  ||
                                        statusCar[0].contains("Over Speed") ||
                                        statusCar[0].contains("In Geofence") ||
                                        statusCar[0].contains("Out Geofence")) {

                                    Vtype = "car-flat/car_merah.png";

                                }
                            }

                            // A non-numeric heading throws here, and the catch then closes the
                            // database, so the remaining vehicles and all POIs are not drawn.
                            int arahInt = Integer.valueOf(direction[0]);

                            String arahWeb = "0";


                            // The same 45-degree rounding, but with no branch above 337.5. arahWeb
                            // starts at "0" for each row, so 340, 360 or a negative heading all
                            // give "0".
                            if (!(arahInt < 0) && (arahInt <= 22.5)) {
                                arahWeb = "0";
                            } else if ((arahInt > 22.5) && (arahInt <= 67.5)) {
                                arahWeb = "45";
                            } else if ((arahInt > 67.5) && (arahInt <= 112.5)) {

                                arahWeb = "90";
                            } else if ((arahInt > 112.5) && (arahInt <= 157.5)) {

                                arahWeb = "135";
                            } else if ((arahInt > 157.5) && (arahInt <= 202.5)) {

                                arahWeb = "180";

                            } else if ((arahInt > 202.5) && (arahInt <= 247.5)) {
                                arahWeb = "225";
                            } else if ((arahInt > 247.5) && (arahInt <= 292.5)) {
                                arahWeb = "270";

                            } else if ((arahInt > 292.5) && (arahInt <= 337.5)) {

                                arahWeb = "315";

                            }
                            webLoad.loadUrl("javascript:addMar("+jsString(time_format[0])+","+jsString(statusCar[0])+","+jsString(statusEngine[0])+","+jsString(latitude[0])+","+jsString(longitude[0])+","+jsString(alarmState[0])+","+jsString(speed[0])+","+jsString(address[0])+","+jsString(license[0])+","+jsString(Vtype)+","+jsString(terminal[0])+","+jsString(arahWeb)+",\"pertama\")");

                            // The camera moves only to vehicles whose status equals the stored
                            // zoom setting from StateDevice. If none match, the view stays where
                            // the page put it.
                            String levelZoom = StateDevice.getLevelZoomKendaraan(getApplicationContext());
                            System.out.println(license[0]+" ZZZZOOOMMMMM "+levelZoom+" >>>>> "+statusCar[0]);
                            if (levelZoom.equals(statusCar[0])){
                                webLoad.loadUrl("javascript:cameraZoom("+jsString(latitude[0])+","+jsString(longitude[0])+")");
                            }

                        } while (cursor.moveToNext());

                    }
                }


                // Each POI is drawn with columns 1, 2, 0 and 3 as addPoi's arguments, in that
                // order.
                Cursor cursor2 =db.getAllPoi();
                System.out.println("JUMLAH POIIIII "+cursor2.getCount());
                if (cursor2.moveToFirst()) {
                    do {

                        webLoad.loadUrl("javascript:addPoi(" + jsString(cursor2.getString(1)) + "," +
                                       jsString(cursor2.getString(2)) + "," +
                                        jsString(cursor2.getString(0)) + "," +
                                        jsString(cursor2.getString(3)) + ")"

                        );

                    } while (cursor2.moveToNext());
                }
                db.close();

            }
            catch (Exception ex){

                db.close();
            }


            PreferenceManager.getDefaultSharedPreferences (MenuUtama.this).getBoolean ("FIRSTRUN", true);

        }
    }
}
