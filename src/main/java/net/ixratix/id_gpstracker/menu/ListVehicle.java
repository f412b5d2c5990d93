/*
 * Shows a list of tracked vehicles and refreshes it on demand. Each list column is read from the
 * local vehicle database, using a selection string taken from the launching intent. A refresh runs
 * two background tasks in a fixed order. UpdateVehicle posts a locate request, writes each
 * returned vehicle to the database, and joins the terminals and coordinates into "||"-separated
 * strings. It then starts getUpdateAddressDrawer, which sends those strings in an address request,
 * stores the returned addresses, and rebuilds the list adapter from the database.
 */
package net.ixratix.id_gpstracker.menu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.ButterKnife;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import net.ixratix.id_gpstracker.R;
import net.ixratix.id_gpstracker.SimpleDividerItemDecoration;
import net.ixratix.id_gpstracker.adapter.RVArrayAdapterList;
import net.ixratix.id_gpstracker.database.DatabaseHelper;
import net.ixratix.id_gpstracker.service.MyServiceData;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity's state is its views plus jumlah_kendaraan. The two inner tasks talk to the list
 * only through the database and the adapter rebuilt when the second task finishes.
 */
public class ListVehicle extends Activity {

    /**
     * The adapter is set on this view once in onCreate, then replaced with a freshly built one
     * after every refresh cycle.
     */
    RecyclerView recyclerView;
    private static final int AMOUNT_OF_DATA = 40;
    LinearLayout layoutBack, layoutSearch;
    /**
     * The selection string read from the intent extra in onCreate. Every getter below branches on
     * it to pick a query. If the extra is absent it stays null, and each getter's equals call
     * throws inside its try, so that getter returns null.
     */
    String jumlah_kendaraan;
    /**
     * The refresh spinner is switched off in getUpdateAddressDrawer.onPostExecute, so it keeps
     * spinning until the second task of the chain completes.
     */
    SwipeRefreshLayout swipeRefreshLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be inflated before the findById and findViewById calls below, or they
        // would find nothing.
        setContentView(R.layout.activity_list_vehicle);
        recyclerView = (RecyclerView) ButterKnife.findById(this, R.id.simpleList2);
        layoutBack = (LinearLayout) findViewById(R.id.layoutBack);
        layoutSearch = (LinearLayout) findViewById(R.id.layoutSearch);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Read before the adapter is built on the next lines, because every getter called there
        // depends on this value.
        jumlah_kendaraan = getIntent().getStringExtra("jumlah_kendaraan");
        System.out.println("julmahnya " + jumlah_kendaraan);
        // The fourteen arrays come from fourteen separate queries with the same selection. Row i
        // of each array describes the same vehicle only while those queries return rows in the
        // same order. The argument order is the positional contract with the adapter's
        // constructor.
        RVArrayAdapterList adpated = new RVArrayAdapterList(getApplicationContext(), getNameVehicle(), getTimeVehicle(), getStatusVehicle(), getIDVehicle(),
                getValidLo(), getEngine(), getLatitude(), getLongitude(), getAlarmState(), getSpeed(), getAddress(), getIcon(), getSimCard(), getIDTerminal());
        recyclerView.setAdapter(adpated);
        // The divider decoration is added only here. Refreshes swap the adapter but leave the
        // decoration alone, so dividers are not stacked up on each refresh.
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getApplicationContext()));



        // The back control reuses onBackPressed, so pressing it and pressing the system back key
        // take the same path.
        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    onBackPressed();
                } catch (Exception e) {
                    System.out.println("Errorrr di back " + e.getMessage());
                }
            }
        });

        // The search control does not filter anything. It starts the same two-task refresh as a
        // swipe does.
        layoutSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    refreshItems();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        // A swipe starts the refresh chain. The spinner the swipe shows is cleared only when the
        // address task's onPostExecute runs.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    System.out.println("REFRESHHHHH");
                    refreshItems();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });


    }

    /**
     * Declares ExecutionException and InterruptedException, so both listeners catch them. execute
     * itself returns at once, and the work continues on the AsyncTask background thread.
     */
    private void refreshItems() throws ExecutionException, InterruptedException {
        // A new task object is needed for each refresh, because an AsyncTask instance can be
        // executed only once.
        UpdateVehicle vheicle = new UpdateVehicle(this);
        // Two inputs are passed: the API key arrives as params[0] and the terminal list as
        // params[1] in doInBackground.
        vheicle.execute(MyServiceData.apikey, MyServiceData.listTerminal);
    }

    /**
     * Runs the default back handling, then calls finish again inside a try that only prints any
     * exception message.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            super.finish();
        } catch (Exception e) {
            System.out.println("Errorrrr " + e.getMessage());
        }
    }

    //    ------------------------------ UPDATE VEHICLE DRAWER BACKGROUND-------------------------------------------------
    private class UpdateVehicle extends AsyncTask<String, Void, String> {

        /**
         * result ends as the RESULT text from the reply, or "NO" on a non-200 status or most
         * caught exceptions. jumlah holds the JUMLAH text, which sizes every array below.
         */
        String result, jumlah;
        InputStream is = null;
        JSONObject jObj = null;
        String json = "";
        /**
         * Parallel arrays, all of length JUMLAH. Index i across them holds fields of the i-th
         * element of the DATA array in the reply.
         */
        String[] time;
        String[] time_format;
        String[] terminal;
        String[] longitude;
        String[] latitude;
        String[] address;
        String[] speed;
        String[] direction;
        String[] alarmState;
        String[] state;
        String[] statusCar, statusEngine;
        String[] GPSState;
        String[] mileage;
        String remark;
        /**
         * The "||"-joined terminals, longitudes and latitudes built in the loop. They are handed
         * to the address task. If no vehicle was parsed they stay null and reach that task as
         * null.
         */
        String listTerminal, listLongi, listLati;

        /**
         * Replaced in onPreExecute, so the dialog actually shown is the one built there against
         * the enclosing activity.
         */
        private ProgressDialog dialog;

        /**
         * The dialog made here is overwritten before it is ever shown. The constructor mainly
         * keeps the activity-taking signature.
         */
        public UpdateVehicle(ListVehicle activity) {
            dialog = new ProgressDialog(activity);
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread before doInBackground, so the dialog is visible
            // for the whole request, including the pause further down.
            dialog = new ProgressDialog(ListVehicle.this);
            dialog.setMessage("Refreshing data...");
            dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.setIndeterminate(false);
            // The dialog can be cancelled, which only hides it. The background task keeps running,
            // and onPostExecute still starts the address task.
            dialog.setCancelable(true);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Indexing params[1] throws if fewer than two arguments are passed. That exception
                // falls to the final catch, which sets result to "NO".
                System.out.println("PARAM 1 " + params[1]);
                String linkWebservice = MyServiceData.linkWebservice;

                // Making HTTP request
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(linkWebservice);

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
                        0);

                // The request body is built by string concatenation, so the key, the terminal list
                // and the domain are inserted verbatim between the JSON quotes.
                String stringJson = "{\"CMDTYPE\":\"locateVehicle\",\"APIKEY\":\"" + params[0]
                        + "\",\"TERLIST\":\"" + params[1]
                        + "\",\"DOMAIN\":\"" + MyServiceData.domain + "\"}";

                // The whole JSON text goes to the server as the value of one form field named
                // data.
                nameValuePairs.add(new BasicNameValuePair("data", stringJson));
                // The form is URL-encoded with UTF-8 before it is sent as the POST body.
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                HttpResponse response = httpClient.execute(httpPost);
                // Only status 200 leads to parsing. Any other status skips the database work and
                // sets result to "NO".
                if (response.getStatusLine().getStatusCode() == 200) {
                    is = response.getEntity().getContent();
                    // The reply bytes are decoded as ISO-8859-1, which maps each byte to one
                    // character, through a reader with an 8-character buffer.
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(is, "iso-8859-1"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // readLine strips line terminators, so a multi-line reply is joined into one
                    // string. That does not change how the JSON parses.
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    is.close();
                    json = sb.toString();
                    jObj = new JSONObject(json);
                    // Pauses the background thread for 10000 milliseconds after parsing, while the
                    // progress dialog stays up. An interrupt jumps to the InterruptedException
                    // catch, which leaves result at whatever it held.
                    Thread.sleep(10000);
                    // A missing VEHICLE, RESULT or JUMLAH key throws JSONException. The general
                    // catch turns that into result "NO".
                    result = jObj.getJSONObject("VEHICLE").getString("RESULT");
                    jumlah = jObj.getJSONObject("VEHICLE").getString("JUMLAH");

                    System.out.println(" =============== Dapet getVehicleUpdateDrawer jumlahhh " + json);
                    System.out.println(" =============== Dapet getVehicleUpdateDrawer jumlahhh " + jumlah);
                    // The single & evaluates both sides. A JUMLAH that is not a number therefore
                    // throws NumberFormatException even when RESULT is not OK, and result then
                    // becomes "NO".
                    if (result.trim().equals("OK") & Integer.valueOf(jumlah) > 0) {
                        // Every array is sized from JUMLAH, not from the DATA array. If DATA holds
                        // fewer entries, getJSONObject(i) throws partway through the loop.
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
                        JSONArray array = jObj.getJSONObject("VEHICLE").getJSONArray("DATA");
                        // The database is opened once for the whole loop and closed after it. If
                        // parsing throws inside the loop, the close below is skipped.
                        DatabaseHelper db = new DatabaseHelper(getApplicationContext());
                        db.openDataBase();

                        for (int i = 0; i < Integer.valueOf(jumlah); i++) {
                            JSONObject object = array.getJSONObject(i);
                            time[i] = object.getString("GPSTIME");
                            time_format[i] = object.getString("TIME_FORMAT");
                            terminal[i] = object.getString("TERMINALID");
                            longitude[i] = object.getString("LONGITUDE");
                            latitude[i] = object.getString("LATITUDE");
                            address[i] = object.getString("ADDRESS");
                            speed[i] = object.getString("SPEED");
                            direction[i] = object.getString("DIRECTION");
                            alarmState[i] = object.getString("ALARMSTATE");
                            state[i] = object.getString("CARSTATE");
                            statusCar[i] = object.getString("STATUS");
                            statusEngine[i] = object.getString("STATUS_ENGINE");
                            GPSState[i] = object.getString("GPSSTATE");
                            mileage[i] = object.getString("MILEAGE");
                            // Each row's database update has its own try, so one failed update
                            // only prints a message and the loop goes on to the next vehicle.
                            try {
                                db.updateVehicle(terminal[i], GPSState[i], time[i], time_format[i], longitude[i], latitude[i],
                                        state[i], alarmState[i], direction[i], speed[i], statusCar[i], statusEngine[i], mileage[i]);
                            } catch (Exception e) {
                                System.out.println("Errorr pas update infoVehicle " + e.getMessage());
                            }
                            // terminals and coordinates are joined with "||" for the address request
                            if (Integer.valueOf(jumlah) == 1) {

                                listTerminal = terminal[i];
                                listLongi = longitude[i];
                                listLati = latitude[i];
                            } else {
                                if (i == 0) {

                                    listTerminal = terminal[i];
                                    listLongi = longitude[i];
                                    listLati = latitude[i];
                                } else {
                                    // time.length equals JUMLAH. The last-element branch and the
                                    // middle branch append in the same way, so both produce the
                                    // "||" prefix.
                                    if (i == time.length - 1) {

                                        listTerminal += "||" + terminal[i];
                                        listLongi += "||" + longitude[i];
                                        listLati += "||" + latitude[i];
                                    } else {

                                        listTerminal += "||" + terminal[i];
                                        listLongi += "||" + longitude[i];
                                        listLati += "||" + latitude[i];
                                    }
                                }
                            }
                        }
                        // The database is closed only after every row has been written. This
                        // happens before the address task starts, which opens its own helper.
                        db.close();


                    } else {
                        // When RESULT is not OK or JUMLAH is not positive, the INFO array is kept
                        // as text and printed. The arrays and joined lists stay null.
                        remark = jObj.getJSONObject("VEHICLE").getJSONArray("INFO").toString();
                        System.out.println("Remarkny " + remark);
                    }
                } else {
                    // A non-200 status sets result without reading the body.
                    result = "NO";
                }
            } catch (InterruptedException e1) {
                e1.printStackTrace();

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
            // The return value is always null. onPostExecute does not look at it, and this task's
            // result field is not passed on.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // The dialog is dismissed only if it is still showing, because the user may already
            // have cancelled it.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // The address task is started on every completion, whatever the outcome above. The two
            // network calls always run in sequence and never overlap.
            getUpdateAddressDrawer addressDrawer = new getUpdateAddressDrawer(ListVehicle.this);
            // Positional contract with the address task: params[0] is the latitudes, [1] the
            // longitudes, [2] the terminals, and [3] the marker "kedua".
            addressDrawer.execute(listLati, listLongi, listTerminal, "kedua");
        }
    }

    //--------------------------------- POST GET ADDRESS IN DRAWER-------------------------------------------------------------------
    public class getUpdateAddressDrawer extends AsyncTask<String, Void, String> {

        /**
         * result is the ADDRESS RESULT text, or "NO" on failure, and is returned to onPostExecute.
         * jumlah is the JUMLAH text that the success toast shows.
         */
        String result, jumlah;
        InputStream is = null;
        JSONObject jObj = null;
        String json = "";
        Context con;
        String[] alamat;
        String[] terminal;
        String[] longitude;
        String[] latitude;
        String updateList;
        String listTerminal, remark;
        int jumlahUser;
        private ProgressDialog dialog;

        /**
         * As in UpdateVehicle, this dialog is replaced in onPreExecute before it is shown.
         */
        public getUpdateAddressDrawer(ListVehicle activity) {
            dialog = new ProgressDialog(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Built against the enclosing activity. Any failure to show it is caught below, so
                // the request still runs without a dialog.
                dialog = new ProgressDialog(ListVehicle.this);
                dialog.setMessage("Refreshing Address...");
                dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                dialog.setIndeterminate(false);
                dialog.setCancelable(true);
                dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dialog.show();
            } catch (Exception e) {
                // Only prints the message. doInBackground still runs, but a dialog left unbuilt
                // here makes the dismiss in onPostExecute throw into its own catch.
                System.out.println("Error di MyService data " + e.getMessage());
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                DatabaseHelper db = new DatabaseHelper(con);
                String linkWebservice = MyServiceData.linkWebservice;

                // Making HTTP request
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(linkWebservice);

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
                        0);
                // The fourth argument is kept in updateList. Indexing params[3] throws if fewer
                // than four arguments are passed.
                updateList = params[3];
                // The "||"-joined lists from the first task go in verbatim. A null list appears as
                // the text null, because Java string concatenation renders null that way.
                String stringJson = "{\"CMDTYPE\":\"GETADDRESS\",\"LATITUDE\":\"" + params[0]
                        + "\",\"LONGITUDE\":\"" + params[1]
                        + "\",\"TERMINAL\":\"" + params[2] + "\"}";

                nameValuePairs.add(new BasicNameValuePair("data", stringJson));

                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                HttpResponse response = httpClient.execute(httpPost);
                // As in the first task, only status 200 is parsed. Otherwise the helper is closed
                // and result becomes "NO".
                if (response.getStatusLine().getStatusCode() == 200) {
                    is = response.getEntity().getContent();
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(is, "iso-8859-1"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    is.close();
                    json = sb.toString();
                    jObj = new JSONObject(json);
                    // A missing ADDRESS, RESULT or JUMLAH key throws JSONException, which the
                    // final catch turns into "NO".
                    result = jObj.getJSONObject("ADDRESS").getString("RESULT");
                    jumlah = jObj.getJSONObject("ADDRESS").getString("JUMLAH");
                    System.out.println("JUMLAH ADDRESSS " + jumlah);
                    // Same rule as the locate reply: both conditions are evaluated, and only an OK
                    // result with a positive count leads to database writes.
                    if (result.trim().equals("OK") & Integer.valueOf(jumlah) > 0) {
                        alamat = new String[Integer.valueOf(jumlah)];
                        terminal = new String[Integer.valueOf(jumlah)];
                        longitude = new String[Integer.valueOf(jumlah)];
                        latitude = new String[Integer.valueOf(jumlah)];
                        JSONArray array = jObj.getJSONObject("ADDRESS").getJSONArray("DATA");
                        db.openDataBase();
                        // Iterates JUMLAH times over DATA, so a DATA array shorter than JUMLAH
                        // throws on the first missing index. Rows written before that point remain
                        // stored.
                        for (int i = 0; i < Integer.valueOf(jumlah); i++) {
                            JSONObject object = array.getJSONObject(i);
                            terminal[i] = object.getString("TERMINAL");
                            alamat[i] = object.getString("ALAMAT");

                            // Each returned address is written under its terminal. This is the
                            // step that makes the rebuilt adapter show new addresses.
                            db.updateAddressVehicle(terminal[i], alamat[i]);
                        }
                        db.close();
                    } else {
                        db.close();
                    }
                    // Closing runs here after either branch above, so the helper is closed on
                    // every path that reaches this line.
                    db.close();
                } else {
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
            // Only the exact text "OK" counts as success in onPostExecute. That includes an OK
            // reply with a count of zero.
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            // Cleared first and outside the try, so the swipe spinner always stops even if the
            // rest of this method throws.
            swipeRefreshLayout.setRefreshing(false);
            try {
                // Placed inside the try, so a failure here skips the toast and the adapter rebuild
                // and only prints a message.
                dialog.dismiss();


                // jumlah is the count from the address reply; a failed reply says so instead.
                Toast.makeText(getApplicationContext(), "OK".equals(s) ? "Update Succes \n" + jumlah + " Vehicle" : "Update Failed", Toast.LENGTH_LONG).show();

                // The adapter is rebuilt from the database rather than from the arrays parsed in
                // either task, so rows outside the current selection never appear.
                RVArrayAdapterList adpated = new RVArrayAdapterList(getApplicationContext(), getNameVehicle(), getTimeVehicle(), getStatusVehicle(), getIDVehicle(),
                        getValidLo(), getEngine(), getLatitude(), getLongitude(), getAlarmState(), getSpeed(), getAddress(), getIcon(), getSimCard(), getIDTerminal());
                recyclerView.setAdapter(adpated);

            } catch (Exception e) {
                // Any error during the toast or the rebuild is only printed. The old adapter stays
                // in place.
                System.out.println("Error pas refresh " + e.getMessage());
            }

        }

    }

    //    =============================================== NAMA KENDARAAN + NO POL ===========================================
    @NonNull
    private String[] getNameVehicle() {
        // Each getter below follows the same pattern. It opens its own helper, picks a query from
        // jumlah_kendaraan, copies one cursor column into an array sized to the row count, then
        // closes the cursor and the helper.
        DatabaseHelper handler;
        String[] nameVehical = null;
        Cursor cur = null;
        try {
            handler = new DatabaseHelper(getApplicationContext());
            handler.openDataBase();
            // "semua" selects every vehicle, and "active" or "no active" go to the GSM-state
            // query. Any other value, including an empty string, goes to the status query.
            if (jumlah_kendaraan.equals("semua")) {
                cur = handler.getAllVehicle();
            } else if (jumlah_kendaraan.equals("active") || jumlah_kendaraan.equals("no active")) {
                cur = handler.getVehicleByGSMState(jumlah_kendaraan);
            } else {
                cur = handler.getVehicleByStatus(jumlah_kendaraan);
            }
            // Sized from the cursor's row count, so the do-while below fills every slot exactly
            // once.
            nameVehical = new String[cur.getCount()];

            int i = 0;
            // moveToFirst returns false on an empty result. The loop is then skipped, and an empty
            // array is returned rather than null.
            if (cur.moveToFirst()) {
                do {
                    // Index 2 is a position in the query's column order. Changing the column order
                    // of these queries shifts what every getter reads. This array is the adapter's
                    // first argument.
                    nameVehical[i] = cur.getString(2);
                    System.out.println("Iconnya " + jumlah_kendaraan + " <<>> " + cur.getString(3) + " >> Statusnya " + cur.getString(2));

                    i++;
                } while (
                        cur.moveToNext()
                        ) ;
            }
            // The cursor is closed before the helper. Both closes are reached only if nothing
            // above threw.
            cur.close();
            handler.close();
            return nameVehical;
        } catch (Exception e) {
            System.out.println("Error di list " + e.getMessage());
        }
        // Any exception, such as a null selection string or a failed query, ends here, and the
        // adapter then receives null for this argument.
        return null;
    }

    //    ==================================== GET STATUS VALIDLO =========================================================================
    @NonNull
    private String[] getValidLo() {
        DatabaseHelper handler;
        String[] validLo = null;
        Cursor cur = null;
        try {
            handler = new DatabaseHelper(getApplicationContext());
            handler.openDataBase();
            // Same three-way selection as in getNameVehicle. It must stay identical in every
            // getter so the arrays line up row by row.
            if (jumlah_kendaraan.equals("semua")) {
                cur = handler.getAllVehicle();
            } else if (jumlah_kendaraan.equals("active") || jumlah_kendaraan.equals("no active")) {
                cur = handler.getVehicleByGSMState(jumlah_kendaraan);
            } else {
                cur = handler.getVehicleByStatus(jumlah_kendaraan);
            }
            validLo = new String[cur.getCount()];

            int i = 0;
            if (cur.moveToFirst()) {
                do {
                    // Column index 17 feeds the adapter's fifth argument.
                    validLo[i] = cur.getString(17);

                    i++;
                } while (
                        cur.moveToNext()
                        ) ;
            }
            cur.close();
            handler.close();
            return validLo;
        } catch (Exception e) {
            System.out.println("Error di list " + e.getMessage());
        }
        // Reached only after an exception. The adapter receives null in place of the validLo
        // array.
        return null;
    }

    //    ====================================== GET STATUS ENGINE ========================================================
    @NonNull
    private String[] getEngine() {
        DatabaseHelper handler;
        String[] engine = null;
        Cursor cur = null;
        try {
            handler = new DatabaseHelper(getApplicationContext());
            handler.openDataBase();
            // Same selection as in the other getters, so the row order matches the other arrays.
            if (jumlah_kendaraan.equals("semua")) {
                cur = handler.getAllVehicle();
            } else if (jumlah_kendaraan.equals("active") || jumlah_kendaraan.equals("no active")) {
                cur = handler.getVehicleByGSMState(jumlah_kendaraan);
            } else {
                cur = handler.getVehicleByStatus(jumlah_kendaraan);
            }
            engine = new String[cur.getCount()];

            int i = 0;
            if (cur.moveToFirst()) {
                do {
                    // Column index 14 fills the adapter's sixth argument.
                    engine[i] = cur.getString(14);

                    i++;
                } while (
                        cur.moveToNext()
                        ) ;
            }
            cur.close();
            handler.close();
            return engine;
        } catch (Exception e) {
            System.out.println("Error di list " + e.getMessage());
        }
        return null;
    }


    //    ================================================================== GET LATITUDE ===========================================
    @NonNull
    private String[] getLatitude() {
        DatabaseHelper handler;
        String[] latitude = null;
        Cursor cur = null;
        try {
            handler = new DatabaseHelper(getApplicationContext());
            handler.openDataBase();
            // The selection matches the other getters, so row i here pairs with row i of the
            // longitude array.
            if (jumlah_kendaraan.equals("semua")) {
                cur = handler.getAllVehicle();
            } else if (jumlah_kendaraan.equals("active") || jumlah_kendaraan.equals("no active")) {
                cur = handler.getVehicleByGSMState(jumlah_kendaraan);
            } else {
                cur = handler.getVehicleByStatus(jumlah_kendaraan);
            }
            latitude = new String[cur.getCount()];

            int i = 0;
            if (cur.moveToFirst()) {
                do {
                    // Column index 6 fills the adapter's seventh argument.
                    latitude[i] = cur.getString(6);

                    i++;
                } while (
                        cur.moveToNext()
                        ) ;
            }
            cur.close();
            handler.close();
            return latitude;
        } catch (Exception e) {
            System.out.println("Error di list " + e.getMessage());
        }
        return null;
    }

    //    ========================================================== GET LONGITUDE ===================================================
    @NonNull
    private String[] getLongitude() {
        DatabaseHelper handler;
        String[] longitude = null;
        Cursor cur = null;
        try {
            handler = new DatabaseHelper(getApplicationContext());
            handler.openDataBase();
            if (jumlah_kendaraan.equals("semua")) {
                cur = handler.getAllVehicle();
            } else if (jumlah_kendaraan.equals("active") || jumlah_kendaraan.equals("no active")) {
                cur = handler.getVehicleByGSMState(jumlah_kendaraan);
            } else {
                cur = handler.getVehicleByStatus(jumlah_kendaraan);
            }
            longitude = new String[cur.getCount()];

            int i = 0;
            if (cur.moveToFirst()) {
                do {
                    // Column index 5 fills the adapter's eighth argument. It is the counterpart of
                    // the latitude array built just above.
                    longitude[i] = cur.getString(5);

                    i++;
                } while (
                        cur.moveToNext()
                        ) ;
            }
            cur.close();
            handler.close();
            return longitude;
        } catch (Exception e) {
            System.out.println("Error di list " + e.getMessage());
        }
        return null;
    }

    //    ================================================== GET ALARMSTATE =====================================================
    @NonNull
    private String[] getAlarmState() {
        DatabaseHelper handler;
        String[] alarmstate = null;
        Cursor cur = null;
        try {
            handler = new DatabaseHelper(getApplicationContext());
            handler.openDataBase();
            if (jumlah_kendaraan.equals("semua")) {
                cur = handler.getAllVehicle();
            } else if (jumlah_kendaraan.equals("active") || jumlah_kendaraan.equals("no active")) {
                cur = handler.getVehicleByGSMState(jumlah_kendaraan);
            } else {
                cur = handler.getVehicleByStatus(jumlah_kendaraan);
            }
            alarmstate = new String[cur.getCount()];

            int i = 0;
            if (cur.moveToFirst()) {
                do {
                    // Column index 7 fills the adapter's ninth argument.
                    alarmstate[i] = cur.getString(7);

                    i++;
                } while (
                        cur.moveToNext()
                        ) ;
            }
            cur.close();
            handler.close();
            return alarmstate;
        } catch (Exception e) {
            System.out.println("Error di list " + e.getMessage());
        }
        return null;
    }

    //    ================================================ GET SPEED ===================================================
    @NonNull
    private String[] getSpeed() {
        DatabaseHelper handler;
        String[] speed = null;
        Cursor cur = null;
        try {
            handler = new DatabaseHelper(getApplicationContext());
            handler.openDataBase();
            if (jumlah_kendaraan.equals("semua")) {
                cur = handler.getAllVehicle();
            } else if (jumlah_kendaraan.equals("active") || jumlah_kendaraan.equals("no active")) {
                cur = handler.getVehicleByGSMState(jumlah_kendaraan);
            } else {
                cur = handler.getVehicleByStatus(jumlah_kendaraan);
            }
            speed = new String[cur.getCount()];

            int i = 0;
            if (cur.moveToFirst()) {
                do {
                    // Column index 8 fills the adapter's tenth argument.
                    speed[i] = cur.getString(8);

                    i++;
                } while (
                        cur.moveToNext()
                        ) ;
            }
            cur.close();
            handler.close();
            return speed;
        } catch (Exception e) {
            System.out.println("Error di list " + e.getMessage());
        }
        // Like every getter, this returns null after an exception.
        return null;

    }

    //    ================================= GET Address====================================================================
    @NonNull
    private String[] getAddress() {
        DatabaseHelper handler;
        String[] address = null;
        Cursor cur = null;
        try {
            handler = new DatabaseHelper(getApplicationContext());
            handler.openDataBase();
            if (jumlah_kendaraan.equals("semua")) {
                cur = handler.getAllVehicle();
            } else if (jumlah_kendaraan.equals("active") || jumlah_kendaraan.equals("no active")) {
                cur = handler.getVehicleByGSMState(jumlah_kendaraan);
            } else {
                cur = handler.getVehicleByStatus(jumlah_kendaraan);
            }
            address = new String[cur.getCount()];

            int i = 0;
            if (cur.moveToFirst()) {
                do {
                    // Column index 13 fills the adapter's eleventh argument. Rows here show
                    // whatever the address task last wrote through updateAddressVehicle.
                    address[i] = cur.getString(13);

                    i++;
                } while (
                        cur.moveToNext()
                        ) ;
            }
            cur.close();
            handler.close();
            return address;
        } catch (Exception e) {
            System.out.println("Error di list " + e.getMessage());
        }
        return null;
    }

    //    ============================================ GET TIMEVEHICLE =====================================================================
    @NonNull
    private String[] getTimeVehicle() {
        DatabaseHelper handler;
        String[] time = null;
        Cursor cur = null;
        try {
            handler = new DatabaseHelper(getApplicationContext());
            handler.openDataBase();
            if (jumlah_kendaraan.equals("semua")) {
                cur = handler.getAllVehicle();
            } else if (jumlah_kendaraan.equals("active") || jumlah_kendaraan.equals("no active")) {
                cur = handler.getVehicleByGSMState(jumlah_kendaraan);
            } else {
                cur = handler.getVehicleByStatus(jumlah_kendaraan);
            }
            time = new String[cur.getCount()];

            int i = 0;
            if (cur.moveToFirst()) {
                do {
                    // Column index 15 fills the adapter's second argument. The print after it runs
                    // once per row.
                    time[i] = cur.getString(15);
                    System.out.println(">>>>> TIMIINGGGG >>>> " + time[i]);
                    i++;
                } while (
                        cur.moveToNext()
                        ) ;
            }
            cur.close();
            handler.close();
            return time;
        } catch (Exception e) {
            System.out.println("Error di list " + e.getMessage());
        }
        return null;
    }

    //    STATUS VEHICLE================================ GET STATUS VEHICLE ===========================================================================
    @NonNull
    private String[] getStatusVehicle() {
        DatabaseHelper handler;
        String[] status = null;
        Cursor cur = null;
        try {
            handler = new DatabaseHelper(getApplicationContext());
            handler.openDataBase();
            if (jumlah_kendaraan.equals("semua")) {
                cur = handler.getAllVehicle();
            } else if (jumlah_kendaraan.equals("active") || jumlah_kendaraan.equals("no active")) {
                cur = handler.getVehicleByGSMState(jumlah_kendaraan);
            } else {
                cur = handler.getVehicleByStatus(jumlah_kendaraan);
            }
            status = new String[cur.getCount()];

            int i = 0;
            if (cur.moveToFirst()) {
                do {
                    // Column index 12 fills the adapter's third argument.
                    status[i] = cur.getString(12);

                    i++;
                } while (
                        cur.moveToNext()
                        ) ;
            }
            cur.close();
            handler.close();
            return status;
        } catch (Exception e) {
            System.out.println("Error di list " + e.getMessage());
        }
        return null;
    }

    //======================================IDVEHICLE ============================================
    @NonNull
    private String[] getIDVehicle() {
        DatabaseHelper handler;
        String[] idvehical = null;
        Cursor cur = null;
        try {
            handler = new DatabaseHelper(getApplicationContext());
            handler.openDataBase();
            if (jumlah_kendaraan.equals("semua")) {
                cur = handler.getAllVehicle();
            } else if (jumlah_kendaraan.equals("active") || jumlah_kendaraan.equals("no active")) {
                cur = handler.getVehicleByGSMState(jumlah_kendaraan);
            } else {
                cur = handler.getVehicleByStatus(jumlah_kendaraan);
            }
            idvehical = new String[cur.getCount()];

            int i = 0;
            if (cur.moveToFirst()) {
                do {
                    // Column index 0 fills the adapter's fourth argument.
                    idvehical[i] = cur.getString(0);

                    i++;
                } while (
                        cur.moveToNext()
                        ) ;
            }
            cur.close();
            handler.close();
            return idvehical;
        } catch (Exception e) {
            System.out.println("Error di list " + e.getMessage());
        }
        return null;
    }

    //======================================ID TERMINAL ============================================
    private String[] getIDTerminal() {
        DatabaseHelper handler;
        String[] idterminal = null;
        Cursor cur = null;
        try {
            handler = new DatabaseHelper(getApplicationContext());
            handler.openDataBase();
            if (jumlah_kendaraan.equals("semua")) {
                cur = handler.getAllVehicle();
            } else if (jumlah_kendaraan.equals("active") || jumlah_kendaraan.equals("no active")) {
                cur = handler.getVehicleByGSMState(jumlah_kendaraan);
            } else {
                cur = handler.getVehicleByStatus(jumlah_kendaraan);
            }
            idterminal = new String[cur.getCount()];

            int i = 0;
            if (cur.moveToFirst()) {
                do {
                    // Column index 1 fills the adapter's fourteenth and last argument.
                    idterminal[i] = cur.getString(1);

                    i++;
                } while (
                        cur.moveToNext()
                        ) ;
            }
            cur.close();
            handler.close();
            return idterminal;
        } catch (Exception e) {
            System.out.println("Error di list " + e.getMessage());
        }
        return null;
    }

    //        =============================================== GET ICON ===========================================
    @NonNull
    private String[] getIcon() {
        DatabaseHelper handler;
        String[] icon = null;
        Cursor cur = null;
        try {
            handler = new DatabaseHelper(getApplicationContext());
            handler.openDataBase();
            if (jumlah_kendaraan.equals("semua")) {
                cur = handler.getAllVehicle();
            } else if (jumlah_kendaraan.equals("active") || jumlah_kendaraan.equals("no active")) {
                cur = handler.getVehicleByGSMState(jumlah_kendaraan);
            } else {
                cur = handler.getVehicleByStatus(jumlah_kendaraan);
            }
            icon = new String[cur.getCount()];

            int i = 0;
            if (cur.moveToFirst()) {
                do {
                    // Column index 3 fills the adapter's twelfth argument.
                    icon[i] = cur.getString(3);

                    i++;
                } while (
                        cur.moveToNext()
                        ) ;
            }
            cur.close();
            handler.close();
            return icon;
        } catch (Exception e) {
            System.out.println("Error di list " + e.getMessage());
        }
        return null;
    }

    //        =============================================== GET SIM CARD ===========================================
    @NonNull
    private String[] getSimCard() {
        DatabaseHelper handler;
        String[] simcard = null;
        Cursor cur = null;
        try {
            handler = new DatabaseHelper(getApplicationContext());
            handler.openDataBase();
            if (jumlah_kendaraan.equals("semua")) {
                cur = handler.getAllVehicle();
            } else if (jumlah_kendaraan.equals("active") || jumlah_kendaraan.equals("no active")) {
                cur = handler.getVehicleByGSMState(jumlah_kendaraan);
            } else {
                cur = handler.getVehicleByStatus(jumlah_kendaraan);
            }
            simcard = new String[cur.getCount()];

            int i = 0;
            if (cur.moveToFirst()) {
                do {
                    // Column index 4 fills the adapter's thirteenth argument.
                    simcard[i] = cur.getString(4);

                    i++;
                } while (
                        cur.moveToNext()
                        ) ;
            }
            cur.close();
            handler.close();
            return simcard;
        } catch (Exception e) {
            System.out.println("Error di list " + e.getMessage());
        }
        // Returns null after an exception, just as the other getters do.
        return null;
    }
}
