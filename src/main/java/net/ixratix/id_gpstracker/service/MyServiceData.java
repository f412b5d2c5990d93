/*
 * Runs as a started Android service that loads a vehicle list for the stored session from a web
 * API and keeps it refreshed in the local SQLite database and on the main screen's list. Each
 * request posts one form field, "data", holding a JSON command, and reads a JSON reply. onStart
 * reads the session row and starts VehicleAsyncTask. Once its reply is OK, that task stores new
 * vehicles, joins their terminals and coordinates into "||" lists, starts the address, POI/area
 * and SSC downloads, and posts a repeating runnable on the static handler. Each tick of that
 * runnable starts VehicleInfoAsyncTask, which updates positions, records alarm states and chains
 * VehicleAddressAsyncTask to redraw the list. Static fields carry the session values, the terminal
 * list, the handler and the current runnable between tasks, and onDestroy removes the pending
 * tick.
 */
package net.ixratix.id_gpstracker.service;

import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.ixratix.id_gpstracker.MenuUtama;
import net.ixratix.id_gpstracker.adapter.MyRecyclerViewAdapterVehicle;
import net.ixratix.id_gpstracker.adapter.RVArrayAdapter;
import net.ixratix.id_gpstracker.database.DatabaseHelper;
import net.ixratix.id_gpstracker.device.StateDevice;
import net.ixratix.id_gpstracker.object.DataObjectVehicle;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyServiceData extends Service {

    //URL of the PHP API
    public static String linkWebservice = "http://obd.tracker.example/engine/newversion/GPS.php";
    /**
     * Joined terminal ids such as "A||B||C", written by VehicleAsyncTask.onPostExecute and read by
     * the refresh runnable and the POI request. getSSC, ListPoiandArea and both address tasks
     * declare their own listTerminal field, and so does VehicleInfoAsyncTask, so that name means
     * this static only inside VehicleAsyncTask and its runnable.
     */
    public static String listTerminal;
    /**
     * Filled by onStart from session columns 0, 9, 11 and 2. They keep the values from an earlier
     * start if a later read fails, and stay null if no start has filled them.
     */
    public static String username, apikey, fullname, domain;

    /**
     * One handler shared by every instance of the service, because it is static. It carries the
     * refresh runnable, and onDestroy and each new loop remove that runnable from it.
     */
    public static Handler handler = new Handler(); //Initilize the handler
    /**
     * The refresh runnable that is posted now. It is replaced each time VehicleAsyncTask gets an
     * OK reply, so the handler carries only the newest loop.
     */
    public static Runnable ping = null; //Initiaze the runnable


    /**
     * Posts the fixed command {"CMDTYPE":"SSC"} and reads POILIST.DATA_SSC into the local SSC
     * table. It writes only when the local table holds fewer rows than the server array. It takes
     * no parameters, and its outcome is kept in result, not in the return value.
     */
    public class getSSC extends AsyncTask<String, Void, String> {


        private ProgressDialog pDialog;
        InputStream is = null;
        JSONObject jObj = null;
        String json = "";

        int jumlahUser;
        String result, remark, jumlah, listTerminal;
        DatabaseHelper db;

        /**
         * Parallel arrays: index i of each holds one field of entry i of DATA_SSC.
         */
        String[] id;
        String[] nama_ssc;
        String[] alamat_ssc;
        String[] email_ssc;
        String[] telp_ssc;
        String[] latitude_ssc;
        String[] longitude_ssc;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        /**
         * Runs on a worker thread. Any exception from the HTTP call or the JSON parse outside the
         * inner try reaches the catches at the end, which set result to "NO".
         */
        @Override
        protected String doInBackground(String... params) {

            try {
                // Building post parameters
                // key and value pair
                DefaultHttpClient httpClient = new DefaultHttpClient();
                // This task ignores linkWebservice, so changing that field does not move this
                // request.
                HttpPost httpPost = new HttpPost("http://obd.tracker.example/alt_engine/GPS.php");

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(0);
                // The server expects the command as a JSON string inside a form field named
                // "data", not as a raw JSON body.
                nameValuePairs.add(new BasicNameValuePair("data", "{\"CMDTYPE\":\"SSC\"}"));

                // The form is URL-encoded as UTF-8, so quotes and braces in the JSON reach the
                // server escaped as %22, %7B and so on.
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

                HttpResponse httpResponse = httpClient.execute(httpPost);

                StatusLine statusLine = httpResponse.getStatusLine();

                int statusCode = statusLine.getStatusCode();
                System.out.println("CODE SSC "+statusCode);
                // Only HTTP 200 is read. Any other status, for example 500, sets result to "NO"
                // without reading the body.
                if (statusCode == 200) {
                    HttpEntity entity = httpResponse.getEntity();

                    is = entity.getContent();
                    // The body is decoded as ISO-8859-1, so each byte maps to one char. The lines
                    // are joined with no separator, which is harmless for JSON because line breaks
                    // between tokens carry no meaning.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            is, "iso-8859-1"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;

                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }

                    is.close();
                    json = sb.toString();

                    // Malformed JSON throws here, outside the inner try, so the final catch
                    // (Exception) sets result to "NO".
                    jObj = new JSONObject(json);
                    try {

                        // Expected shape: {"POILIST":{"RESULT":"OK","DATA_SSC":[{...}]}}. A
                        // missing POILIST or RESULT throws JSONException, which the handler at the
                        // end of this block catches.
                        result = jObj.getJSONObject("POILIST").getString("RESULT");
                        if (result.trim().equals("OK")) {
                            try {
                                db = new DatabaseHelper(getApplicationContext());
                                db.openDataBase();
                                Cursor cursor = db.getAllSSC();
                                JSONArray sscArray = jObj.getJSONObject("POILIST").getJSONArray("DATA_SSC");

                                // Only the counts are compared. With 5 rows stored and 7 entries
                                // received, all 7 entries are passed to insertSSC. With 7 stored
                                // and 7 received, nothing is written and the "already complete"
                                // line is printed.
                                if (cursor.getCount() < sscArray.length()) {
                                    id = new String[sscArray.length()];
                                    nama_ssc = new String[sscArray.length()];
                                    alamat_ssc = new String[sscArray.length()];
                                    email_ssc = new String[sscArray.length()];
                                    telp_ssc = new String[sscArray.length()];


                                    latitude_ssc = new String[sscArray.length()];
                                    longitude_ssc = new String[sscArray.length()];

                                    for (int i = 0; i < sscArray.length(); i++) {
                                        JSONObject c = sscArray.getJSONObject(i);

                                        id[i] = c.getString("id");
                                        nama_ssc[i] = c.getString("nama_ssc");
                                        alamat_ssc[i] = c.getString("alamat_ssc");
                                        email_ssc[i] = c.getString("email_ssc");
                                        telp_ssc[i] = c.getString("telp_ssc");
                                        latitude_ssc[i] = c.getString("latitude_ssc");
                                        longitude_ssc[i] = c.getString("longitude_ssc");

                                        // Each insert has its own try, so one failing row is
                                        // logged and the loop goes on with the next entry.
                                        try {
                                            db.insertSSC(id[i], nama_ssc[i], alamat_ssc[i], email_ssc[i],
                                                    telp_ssc[i], latitude_ssc[i], longitude_ssc[i]);
                                        } catch (Exception e) {
                                            System.out.println("Erro when insert inserArea " + e.getMessage());
                                        }

                                    }
                                } else {
                                    System.out.println("SSC SUDAH ADA SEMUA ");
                                }
                                db.close();
                            } catch (Exception e) {
                                System.out.println("Error poi list "+e.getMessage());
                            }
                        } else {
                            // When RESULT is not "OK", its text is kept in remark.
                            remark = jObj.getJSONObject("POILIST").getString("RESULT");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        db.close();
                    }
                } else {
                    result = "NO";
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                db.close();
                result = "NO";
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                result = "NO";
            } catch (Exception e) {
                e.printStackTrace();
                result = "NO";
            }

            // The return value is always null. onPostExecute reads the result field instead.
            return null;
        }

        /**
         * Runs on the UI thread. The OK branch does nothing. If result was left null because
         * RESULT could not be read, trim() throws and the catch only logs it.
         */
        @Override
        protected void onPostExecute(String s) {
            try {
                if (result.trim().equals("OK")) {


                }
            } catch (Exception e) {
                System.out.println("error karena " + e.getMessage());
            }
        }

    }

    /**
     * Sends the "poiList" command with the API key in params[0], the joined terminals in params[1]
     * and the static domain. Each POI whose name is not already stored locally is inserted. The
     * area entries are parsed into this task's arrays.
     */
    public class ListPoiandArea extends AsyncTask<String, Void, String> {


        private ProgressDialog pDialog;
        InputStream is = null;
        JSONObject jObj = null;
        String json = "";

        int jumlahUser;
        String result, remark, jumlah, listTerminal;
        DatabaseHelper db;

        /**
         * Parallel arrays for DATA_POI, sized from the array's real length rather than from
         * JUMLAH_POI.
         */
        String[] poiName;
        String[] longitude_poi;
        String[] latitude_poi;
        String[] iconID;
        String[] radius;


        /**
         * Parallel arrays for DATA_AREA: one terminal, area name, IO type and two corner
         * coordinates per entry.
         */
        String[] terminal;
        String[] areaName;
        String[] ioType;
        String[] longitude_left;
        String[] latitude_left;
        String[] longitude_right;
        String[] latitude_right;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected String doInBackground(String... params) {

            try {
                // Building post parameters
                // key and value pair
                String url = linkWebservice;
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(url);

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(0);

                // Built by string concatenation. With params ("K", "A||B"), data is
                // {"CMDTYPE":"poiList","APIKEY":"K","TERMINAL":"A||B","DOMAIN":"<domain>"}. A null
                // domain becomes the text null, because Java concatenation writes null that way.
                String data = "{\"CMDTYPE\":\"poiList\",\"APIKEY\":\"" + params[0] + "\"," +
                        "\"TERMINAL\":\"" + params[1] + "\",\"DOMAIN\":\"" + domain + "\"}";
                nameValuePairs.add(new BasicNameValuePair("data", data));

                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

                HttpResponse httpResponse = httpClient.execute(httpPost);

                StatusLine statusLine = httpResponse.getStatusLine();

                int statusCode = statusLine.getStatusCode();

                if (statusCode == 200) {
                    HttpEntity entity = httpResponse.getEntity();

                    is = entity.getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            is, "iso-8859-1"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;

                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }

                    is.close();
                    json = sb.toString();
                    // Prints the raw reply to standard output, under a label unrelated to this
                    // task.
                    System.out.println("Hasil LoginActivity " + json);
                    jObj = new JSONObject(json);
                    try {

                        result = jObj.getJSONObject("POILIST").getString("RESULT");
                        if (result.trim().equals("OK")) {
                            try {
                                // JUMLAH_POI comes as a string. A value that is not a number
                                // throws NumberFormatException, which the empty catch below
                                // swallows. Area parsing still runs after that.
                                int jumlahPoi = Integer.valueOf(jObj.getJSONObject("POILIST").getString("JUMLAH_POI"));
                                // JUMLAH_POI only gates the block. The loop below walks every
                                // element of DATA_POI, whatever number JUMLAH_POI states.
                                if (jumlahPoi > 0) {
                                    JSONArray poiArray = jObj.getJSONObject("POILIST").getJSONArray("DATA_POI");

                                    poiName = new String[poiArray.length()];
                                    longitude_poi = new String[poiArray.length()];
                                    latitude_poi = new String[poiArray.length()];
                                    iconID = new String[poiArray.length()];
                                    radius = new String[poiArray.length()];
                                    // The database is opened only when there are POIs to store,
                                    // and it is closed after the loop.
                                    db = new DatabaseHelper(getApplicationContext());
                                    db.openDataBase();
                                    for (int i = 0; i < poiArray.length(); i++) {
                                        JSONObject c = poiArray.getJSONObject(i);

                                        poiName[i] = c.getString("POINAME");
                                        longitude_poi[i] = c.getString("LONGITUDE");
                                        latitude_poi[i] = c.getString("LATITUDE");
                                        iconID[i] = c.getString("ICONID");
                                        radius[i] = c.getString("RADIUS");

                                        try {
                                            // POIs are matched by name. A name that is already
                                            // stored is skipped, so a POI whose coordinates
                                            // changed on the server keeps its old local values.
                                            Cursor cursor = db.getPoiByName(poiName[i]);
                                            if (cursor.getCount() == 0) {
                                                db.insertPoi(poiName[i], longitude_poi[i], latitude_poi[i],
                                                        iconID[i], radius[i]);
                                            }
                                            // The lookup cursor is closed on each pass, so the
                                            // loop does not hold one cursor per POI.
                                            cursor.close();
                                        } catch (Exception e) {
                                            System.out.println("Erro when insert inserArea " + e.getMessage());
                                        }

                                    }
                                    db.close();
                                }
                            } catch (Exception e) {}

                            try {
                                // Parsed the same way as JUMLAH_POI. A missing key or a value that
                                // is not a number lands in the catch below and is logged.
                                int jumlahArea = Integer.valueOf(jObj.getJSONObject("POILIST").getString("JUMLAH_AREA"));

                                if (jumlahArea > 0) {
                                    JSONArray areaArray = jObj.getJSONObject("POILIST").getJSONArray("DATA_AREA");

                                    terminal = new String[areaArray.length()];
                                    areaName = new String[areaArray.length()];
                                    ioType = new String[areaArray.length()];
                                    longitude_left = new String[areaArray.length()];
                                    latitude_left = new String[areaArray.length()];
                                    longitude_right = new String[areaArray.length()];
                                    latitude_right = new String[areaArray.length()];


                                    // Fills the area arrays in this task only. No database call is
                                    // made in this loop.
                                    for (int i = 0; i < areaArray.length(); i++) {
                                        JSONObject c = areaArray.getJSONObject(i);

                                        terminal[i] = c.getString("TERMINAL");
                                        areaName[i] = c.getString("AREANAME");
                                        ioType[i] = c.getString("IOTYPE");
                                        longitude_left[i] = c.getString("LONGITUDE_LEFT");
                                        latitude_left[i] = c.getString("LATITUDE_LEFT");
                                        longitude_right[i] = c.getString("LONGITUDE_RIGHT");
                                        latitude_right[i] = c.getString("LATITUDE_RIGHT");

                                    }
                                }
                            } catch (Exception e) {
                                System.out.println("Error poi list "+e.getMessage());
                            }
                        } else {
                            // For a reply that is not OK, remark is read from USER.INFO.INFO, not
                            // from POILIST. If that path is absent, the JSONException handler
                            // below runs.
                            remark = jObj.getJSONObject("USER").getJSONObject("INFO").getString("INFO");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        db.close();
                    }
                } else {
                    result = "NO";
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                db.close();
                result = "NO";
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                result = "NO";
            } catch (Exception e) {
                e.printStackTrace();
                result = "NO";
            }

            // Always returns null. The outcome is carried by result.
            return null;
        }

        /**
         * Same empty OK branch as getSSC. A null result is caught and logged.
         */
        @Override
        protected void onPostExecute(String s) {
            try {
                if (result.trim().equals("OK")) {


                }
            } catch (Exception e) {
                System.out.println("error karena " + e.getMessage());
            }
        }

    }

    /**
     * Column arrays held by the service, one entry per vehicle. Each onPostExecute refills them
     * from SQLite through StateDevice and passes them to RVArrayAdapter as parallel columns.
     */
    String[] NameVehivle, TimeVehicle, StatusVehicle, IdVehicle, ValidLo, Engine,
            Latitude, Longitude, AlarmState, Speed, Address, Icon, SimCard;

    /**
     * Entry task, started by onStart with the API key. doInBackground parses the "getVehicle"
     * reply into per-vehicle arrays. onPostExecute runs on the UI thread: it stores unseen
     * terminals, starts the follow-up tasks, redraws the list and replaces the refresh loop.
     */
    private class VehicleAsyncTask extends AsyncTask<String, Void, String> {


        private ProgressDialog pDialog;
        InputStream is = null;
        JSONObject jObj = null;
        String json = "";

        int jumlahUser;
        /**
         * Refresh delay in milliseconds for handler.postDelayed, re-read from the "timing" column
         * on every tick. A value of "30000" means one tick every 30 seconds.
         */
        int waktuRefresh;
        String result, remark, jumlah;

        /**
         * Per-vehicle arrays. All are sized from the COUNT string, so index i in each refers to
         * the same vehicle.
         */
        String[] time, time_format, license, terminal, type, longitude, latitude, address,
                speed, direction, alarmState, state, iconId, GSM, statusEngine, statusCar, GPSState, mileage, ownerName, ownerTelp;
        /**
         * Read by the user-assignment loop in onPostExecute: user[j] is a user name and
         * array_kendaraan[j] is that user's licenses joined with "=".
         */
        String[] array_kendaraan, user;
        /**
         * Joined coordinate lists built beside the static listTerminal. listTerminal is not
         * declared in this class, so writes to it here reach the service's static field.
         */
        String listLongi, listLati;

        String[] expDate, stateGSM;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected String doInBackground(String... params) {

            try {
                // Building post parameters
                // key and value pair
                String url = linkWebservice;
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(url);

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(0);

                // Only the API key is sent. A null apikey is written as the text null inside the
                // JSON string.
                String data = "{\"CMDTYPE\":\"getVehicle\",\"APIKEY\":\"" + params[0] + "\"}";
                System.out.println(">>>>>>>>> GET VEHICLE");

                nameValuePairs.add(new BasicNameValuePair("data", data));

                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

                HttpResponse httpResponse = httpClient.execute(httpPost);

                StatusLine statusLine = httpResponse.getStatusLine();

                int statusCode = statusLine.getStatusCode();

                if (statusCode == 200) {
                    HttpEntity entity = httpResponse.getEntity();

                    is = entity.getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            is, "iso-8859-1"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;

                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }

                    is.close();
                    json = sb.toString();
                    System.out.println("HASIL GET VEHICLE " + json);
                    jObj = new JSONObject(json);
                    try {

                        result = jObj.getJSONObject("VEHICLE").getString("RESULT");
                        try {
                            // COUNT is read in its own try. If COUNT is missing, jumlah stays null
                            // and Integer.valueOf on the next line throws NumberFormatException.
                            // That exception is not a JSONException, so the final catch sets
                            // result to "NO".
                            jumlah = jObj.getJSONObject("VEHICLE").getString("COUNT");
                        } catch (Exception e) {
                            System.out.println("Error di COUNT " + e.getMessage());
                        }
                        // The single & evaluates both sides, so COUNT is parsed even when RESULT
                        // is not "OK". A reply with RESULT "OK" and COUNT "0" takes the else
                        // branch.
                        if (result.trim().equals("OK") & Integer.valueOf(jumlah) > 0) {
                            time = new String[Integer.valueOf(jumlah)];
                            time_format = new String[Integer.valueOf(jumlah)];
                            license = new String[Integer.valueOf(jumlah)];
                            terminal = new String[Integer.valueOf(jumlah)];
                            type = new String[Integer.valueOf(jumlah)];
                            longitude = new String[Integer.valueOf(jumlah)];
                            latitude = new String[Integer.valueOf(jumlah)];
                            address = new String[Integer.valueOf(jumlah)];
                            speed = new String[Integer.valueOf(jumlah)];
                            direction = new String[Integer.valueOf(jumlah)];
                            alarmState = new String[Integer.valueOf(jumlah)];
                            state = new String[Integer.valueOf(jumlah)];

                            iconId = new String[Integer.valueOf(jumlah)];
                            GSM = new String[Integer.valueOf(jumlah)];
                            statusEngine = new String[Integer.valueOf(jumlah)];
                            statusCar = new String[Integer.valueOf(jumlah)];
                            GPSState = new String[Integer.valueOf(jumlah)];
                            mileage = new String[Integer.valueOf(jumlah)];
                            ownerName = new String[Integer.valueOf(jumlah)];
                            ownerTelp = new String[Integer.valueOf(jumlah)];
                            expDate = new String[Integer.valueOf(jumlah)];
                            stateGSM = new String[Integer.valueOf(jumlah)];

                            // The loop below runs COUNT times, not DATA.length(). If DATA holds
                            // fewer entries than COUNT, getJSONObject throws and result becomes
                            // "NO". Entries beyond COUNT are ignored.
                            JSONArray vehicleArray = jObj.getJSONObject("VEHICLE").getJSONArray("DATA");
                            for (int i = 0; i < Integer.valueOf(jumlah); i++) {
                                JSONObject c = vehicleArray.getJSONObject(i);

                                time[i] = c.getString("TIME");
                                time_format[i] = c.getString("TIME_FORMAT");
                                license[i] = c.getString("LICENSE");
                                terminal[i] = c.getString("TERMINAL");
                                type[i] = c.getString("TYPE");
                                longitude[i] = c.getString("LONGITUDE");
                                latitude[i] = c.getString("LATITUDE");
                                address[i] = c.getString("ADDRESS");
                                speed[i] = c.getString("SPEED");
                                direction[i] = c.getString("DIRECTION");
                                alarmState[i] = c.getString("ALARMSTATE");
                                state[i] = c.getString("CARSTATE");

                                // An icon id of "undefined" is stored as "0", so the image name
                                // built later becomes icon_0_large_<status>.
                                if (c.getString("ICONID").trim().equals("undefined")){
                                    iconId[i] = "0";
                                }else{
                                    iconId[i] = c.getString("ICONID");
                                }
                                GSM[i] = c.getString("GSM");
                                statusCar[i] = c.getString("STATUS");

                                statusEngine[i] = c.getString("STATUS_ENGINE");
                                GPSState[i] = c.getString("GPSSTATE");
                                mileage[i] = c.getString("MILEAGE");

                                ownerName[i] = c.getString("OWNERNAME");
                                ownerTelp[i] = c.getString("OWNERTELP");

                                stateGSM[i] = c.getString("STATUS_EXP");

                                try {
                                    // Expiry dates of three characters or fewer, and a missing
                                    // EXP_DATE key, are stored as the empty string.
                                    if (c.getString("EXP_DATE").length() > 3) {
                                        expDate[i] = c.getString("EXP_DATE");
                                    } else {
                                        expDate[i] = "";
                                    }
                                } catch (Exception e) {
                                    expDate[i] = "";
                                }

                                // A single space in the owner phone or owner name is replaced by
                                // the marker "empty".
                                if (ownerTelp[i].equals(" ")) {
                                    ownerTelp[i] = "empty";
                                }

                                if (ownerName[i].equals(" ")) {
                                    ownerName[i] = "empty";
                                }
                            }
                        } else {
                            // Forces "NO" so onPostExecute skips storage, follow-up tasks and the
                            // refresh loop when RESULT is not OK or COUNT is 0.
                            try {
                                result = "NO";
                            } catch (Exception e) {
                                System.out.println("Error Remark in Service data "+e.getMessage());
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        result = "NO";
                    }
                } else {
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

        /**
         * Runs on the UI thread, so every SQLite write and read below happens on the main thread.
         */
        @Override
        protected void onPostExecute(String s) {
            try {
                if (result.trim().equals("OK")) {
                    try {
                        /**INSERT DATA TO SQLITE*/
                        DatabaseHelper db = new DatabaseHelper(getApplicationContext());
                        db.openDataBase();
                        db.doesTblExist("vehicle");
                        // time.length equals COUNT, because every array was allocated with that
                        // size.
                        for (int i = 0; i < time.length; i++) {

                            // Joins terminals and coordinates with "||" and no trailing separator.
                            // For terminals A, B, C: i=0 gives "A", i=1 gives "A||B", i=2 gives
                            // "A||B||C". The last-element branch and the middle branch do the same
                            // thing. A single vehicle gives just "A".
                            if (i == 0) {
                                listTerminal = terminal[i];
                                listLongi = longitude[i];
                                listLati = latitude[i];
                            } else if (i == time.length - 1) {
                                listTerminal = listTerminal + "||" + terminal[i];
                                listLongi = listLongi + "||" + longitude[i];
                                listLati = listLati + "||" + latitude[i];
                            } else {
                                listTerminal = listTerminal + "||" + terminal[i];
                                listLongi = listLongi + "||" + longitude[i];
                                listLati = listLati + "||" + latitude[i];
                            }


                            String imageName = "";

                            // Maps the server status by substring, tested in this order: Running
                            // gives "driver", Stop gives "stop", Alarm gives "alarm", Lost gives
                            // "lost". Anything else stays "stop". A text that contains both Stop
                            // and Alarm maps to "stop" because Stop is tested first.
                            String Status = "stop";
                            if (statusCar[i].contains("Running")) {
                                Status = "driver";
                            } else if (statusCar[i].contains("Stop")) {
                                Status = "stop";
                            } else if (statusCar[i].contains("Alarm")) {
                                Status = "alarm";
                            } else if (statusCar[i].contains("Lost")) {
                                Status = "lost";
                            }

                            System.out.println(" "+longitude[i]);
                            System.out.println(" "+latitude[i]);

                            // Example: icon id "3" with a status containing "Running" gives
                            // "icon_3_large_driver".
                            imageName = "icon_" + iconId[i] + "_large_" + Status;

                            // Only terminals not yet stored are inserted, and existing rows are
                            // left as they are here. The owner column starts as "kosong", the
                            // marker the user loop below tests.
                            Cursor cekVehicle = db.getVehicleByTerminale(terminal[i]);
                            if (cekVehicle.getCount() == 0) {

                                /** JIKA TERMINAL ID BELUM ADA */
                                db.insertVehicle(terminal[i], license[i], imageName, GSM[i], longitude[i],
                                        latitude[i], alarmState[i], speed[i], time[i], direction[i],
                                        state[i], statusCar[i], address[i], time_format[i],
                                        statusEngine[i], type[i], GPSState[i], "kosong",
                                        mileage[i], ownerName[i], ownerTelp[i], expDate[i],
                                        stateGSM[i]);
                            }
                            cekVehicle.close();
                        }

                        try {
                            System.out.println("GET ADDRESS PERTAMA");
                            // The address lookup receives the joined latitude, longitude and
                            // terminal lists in that order, plus the mode label "pertama". Tasks
                            // started with execute() share AsyncTask's default serial executor, so
                            // this task, the POI task and the SSC task run one after another.
                            VehicleAddressPertamaAsyncTask task = new VehicleAddressPertamaAsyncTask();
                            task.execute(listLati, listLongi, listTerminal, "pertama");

                        } catch (Exception e) {
                            System.out.println("Erro ruuning Get Address " + e.getMessage());
                        }
                        // Uses the static apikey and the freshly joined static listTerminal.
                        new ListPoiandArea().execute(apikey, listTerminal);
                        new getSSC().execute();

                        // The user rows are written only when doesTblExist returns false for
                        // "user". The session's full name is inserted first, then each user listed
                        // in user[].
                        if (!db.doesTblExist("user")) {
                            db.insertUser(fullname);
                            if (jumlahUser > 0) {
                                for (int j = 0; j < jumlahUser; j++) {
                                    db.insertUser(user[j]);
                                    // Each user's license string is split on "=". For example
                                    // "B1=B2" gives two licenses, and each is looked up in the
                                    // vehicle table.
                                    String[] ListKendaraan = array_kendaraan[j].toString().split("=");

                                    for (int k = 0; k < ListKendaraan.length; k++) {
                                        try {
                                            Cursor cariKendarann = db.getAllVehicleByLicense(ListKendaraan[k]);
                                            if (cariKendarann.moveToFirst()) {

                                                do {
                                                    // Column 18 holds the owner list. "kosong" is
                                                    // replaced by the user. Otherwise the user is put in
                                                    // front: stored "u1" plus user "u2" becomes "u2,u1".
                                                    if (cariKendarann.getString(18).equals("kosong")) {
                                                        db.updateVehicleByUser(ListKendaraan[k], user[j]);
                                                    } else {
                                                        String owners = user[j] + "," + cariKendarann.getString(18);
                                                        db.updateVehicleByUser(ListKendaraan[k], owners);
                                                    }

                                                } while (cariKendarann.moveToNext());
                                            }
                                        } catch (Exception e) {
                                            System.out.println("Erro upete gabung " + e.getMessage());
                                        }

                                    }
                                }
                            }
                        } else {
                            System.out.println("table not exist for USER");
                        }
                        // The database is closed before the StateDevice reads below.
                        db.close();

                        try {
                            /** AMBIL DATA DARI SQLITE*/
                            NameVehivle = StateDevice.getNameVehicle(getApplicationContext(), "semua");
                            TimeVehicle = StateDevice.getTimeVehicle(getApplicationContext(), "semua");
                            StatusVehicle = StateDevice.getStatusVehicle(getApplicationContext(), "semua");
                            IdVehicle = StateDevice.getIDVehicle(getApplicationContext(), "semua");
                            ValidLo = StateDevice.getValidLo(getApplicationContext(), "semua");
                            Engine = StateDevice.getEngine(getApplicationContext(), "semua");
                            Latitude = StateDevice.getLatitude(getApplicationContext(), "semua");
                            Longitude = StateDevice.getLongitude(getApplicationContext(), "semua");
                            AlarmState = StateDevice.getAlarmState(getApplicationContext(), "semua");
                            Speed = StateDevice.getSpeed(getApplicationContext(), "semua");
                            Address = StateDevice.getAddress(getApplicationContext(), "semua");
                            Icon = StateDevice.getIcon(getApplicationContext(), "semua");
                            SimCard = StateDevice.getSimCard(getApplicationContext(), "semua");


                            RVArrayAdapter rvArrayAdapter = new RVArrayAdapter(getApplicationContext(), NameVehivle, TimeVehicle,
                                    StatusVehicle, IdVehicle, ValidLo, Engine, Latitude, Longitude,
                                    AlarmState, Speed, Address, Icon, SimCard);
                            // recyclerView is a static field of MenuUtama. If it is not available,
                            // the exception is swallowed by the empty catch below.
                            MenuUtama.recyclerView.setAdapter(rvArrayAdapter);
                        } catch (Exception e) {
                        }

                        try {
                            // a new start replaces the refresh loop of the one before
                            handler.removeCallbacks(ping);
                            // Each tick reads the interval, posts itself again with that delay,
                            // then starts a location update. If anything before postDelayed
                            // throws, the catch logs it and no next tick is scheduled.
                            ping = new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        /** AMBIL DATA DARI SQLITE*/
                                        DatabaseHelper db = new DatabaseHelper(getApplicationContext());
                                        db.openDataBase();
                                        Cursor getRefresh = db.getAllUsername();
                                        if (getRefresh.moveToFirst()) {
                                            do {
                                                // If several session rows exist, the last row's
                                                // timing wins. A value that is not a number throws
                                                // before the reschedule.
                                                waktuRefresh = Integer.valueOf(getRefresh.getString(getRefresh.getColumnIndex("timing")));

                                            } while (getRefresh.moveToNext());
                                        }
                                        getRefresh.close();
                                        db.close();
                                        // The next tick is scheduled before the update task is
                                        // started. The task runs on its own thread, so the gap
                                        // between ticks does not wait for the network.
                                        handler.postDelayed(ping, waktuRefresh);

                                        // Sends the static apikey and the static terminal list.
                                        // VehicleInfoAsyncTask keeps its own joined list and does
                                        // not change the static one.
                                        new VehicleInfoAsyncTask().execute(apikey, listTerminal);


                                        // Current time with minute precision in yyyy/MM/dd HH:mm.
                                        // Adding 0 hours leaves the calendar unchanged.
                                        DateFormat dft = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                                        Calendar calendar = Calendar.getInstance();
                                        calendar.add(calendar.HOUR, 0);

                                        String timeNow = dft.format(calendar.getTime());

                                        DatabaseHelper db1 = new DatabaseHelper(getApplicationContext());
                                        db1.openDataBase();
                                        // Alert rows are read by position: column 4 is the read
                                        // flag and column 2 is a time value.
                                        Cursor aletCur = db1.getAllAlert();
                                        if (aletCur.moveToFirst()) {
                                            do {
                                                String statusRead = aletCur.getString(4);
                                                String timingAlertShowAgain = aletCur.getString(2);

                                                if (!statusRead.equals("no")) {
                                                    timingAlertShowAgain.equals(timeNow);
                                                }


                                            } while (aletCur.moveToNext());
                                        }
                                        aletCur.close();
                                        db1.close();

                                    } catch (Exception e) {
                                        System.out.println("ERRRORRRR " + e.getMessage());

                                    }
                                }
                            };
                            // post runs the first tick as soon as the handler's looper reaches it.
                            // Later ticks follow through postDelayed.
                            handler.post(ping);

                        } catch (Exception e) {
                            System.out.println("Error runable di Service data "+e.getMessage());
                        }
                    } catch (Exception e) {
                        System.out.println("Error Inser to Sqlite");
                    }
                }
            } catch (Exception e) {
                System.out.println("error karena " + e.getMessage());
            }
        }
    }

    /**
     * First address fill after the vehicle list is loaded. It shows the progress view, asks the
     * server for addresses of all joined terminals, writes them by terminal, then hides the view.
     * On OK it rebuilds the list with the "semua" filter.
     */
    public class VehicleAddressPertamaAsyncTask extends AsyncTask<String, Void, String> {


        private ProgressDialog pDialog;
        InputStream is = null;
        JSONObject jObj = null;
        String json = "";

        int jumlahUser;
        String result, remark, jumlah, updateList, listLati2, ListTer2, listLongi2, listTerminal;

        String[] alamat;
        String[] terminal;
        String[] longitude;
        String[] latitude;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
               // data_progress2 is a static view of MenuUtama. If it is not available, the
               // exception is only logged and the request still runs.
               MenuUtama.data_progress2.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                System.out.println("Error di MyService data "+e.getMessage());
            }
        }


        @Override
        protected String doInBackground(String... params) {

            try {
                DatabaseHelper db;
                // Building post parameters
                // key and value pair
                db = new DatabaseHelper(getApplicationContext());
                String url = linkWebservice;
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(url);

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(0);

                // params[3] is only stored and printed. It does not change the request.
                updateList = params[3];
                // With params ("1.1||2.2", "3.3||4.4", "A||B", "pertama") the payload is
                // {"CMDTYPE":"GETADDRESS","LATITUDE":"1.1||2.2","LONGITUDE":"3.3||4.4","TERMINAL":"A||B"}.
                String data2 = "{\"CMDTYPE\":\"GETADDRESS\",\"LATITUDE\":\"" + params[0] + "\"," +
                        "\"LONGITUDE\":\"" + params[1] + "\"," +
                        "\"TERMINAL\":\"" + params[2] + "\"}";

                listLati2 = params[0];
                listLongi2 = params[1];
                ListTer2 = params[2];
                System.out.print(params[3]+" <<<<<Update ADRESS PERTAMA " + data2);
                nameValuePairs.add(new BasicNameValuePair("data", data2));
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

                HttpResponse httpResponse = httpClient.execute(httpPost);

                StatusLine statusLine = httpResponse.getStatusLine();

                int statusCode = statusLine.getStatusCode();

                if (statusCode == 200) {
                    HttpEntity entity = httpResponse.getEntity();

                    is = entity.getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            is, "iso-8859-1"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;

                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }

                    is.close();
                    json = sb.toString();

                    jObj = new JSONObject(json);

                    // A missing ADDRESS, RESULT or JUMLAH throws before the database is opened,
                    // and the final catch sets result to "NO".
                    result = jObj.getJSONObject("ADDRESS").getString("RESULT");
                    jumlah = jObj.getJSONObject("ADDRESS").getString("JUMLAH");

                    // Both sides are evaluated. A JUMLAH that is not a number throws
                    // NumberFormatException, and the reply is treated as "NO".
                    if (result.trim().equals("OK") & Integer.valueOf(jumlah) > 0) {

                        alamat = new String[Integer.valueOf(jumlah)];
                        terminal = new String[Integer.valueOf(jumlah)];
                        longitude = new String[Integer.valueOf(jumlah)];
                        latitude = new String[Integer.valueOf(jumlah)];


                        JSONArray addressArray = jObj.getJSONObject("ADDRESS").getJSONArray("DATA");
                        db.openDataBase();
                        // Loops JUMLAH times over DATA. Each row's address is written to the
                        // stored vehicle with that terminal, and the update's return value is
                        // printed.
                        for (int i = 0; i < Integer.valueOf(jumlah); i++) {
                            JSONObject c = addressArray.getJSONObject(i);

                            terminal[i] = c.getString("TERMINAL");

                            alamat[i] = c.getString("ALAMAT");

                            boolean update= db.updateAddressVehicle(terminal[i],alamat[i]);
                            System.out.println(update+"  <<>>> "+terminal[i]+" Insert " + alamat[i]);
                        }
                        db.close();
                    } else {
                        db.close();
                    }
                    db.close();
                } else {
                    result = "NO";
                    db.close();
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
        protected void onPostExecute(String s) {
            System.out.println("Selesai get Addresss PERTAMA "+result);
            try {
               // Runs before the result check, so the progress view is hidden on both success and
               // failure.
               MenuUtama.data_progress2.setVisibility(View.GONE);
            } catch (Exception e) {
            }
            // result is always set by doInBackground, either from RESULT or to "NO". Unlike the
            // other tasks, it is compared without trim().
            if (result.equals("OK")) {
                try {
                    NameVehivle = StateDevice.getNameVehicle(getApplicationContext(), "semua");
                    TimeVehicle    = StateDevice.getTimeVehicle(getApplicationContext(),"semua");
                    StatusVehicle  = StateDevice.getStatusVehicle(getApplicationContext(),"semua");
                    IdVehicle      = StateDevice.getIDVehicle(getApplicationContext(),"semua");
                    ValidLo        = StateDevice.getValidLo(getApplicationContext(),"semua");
                    Engine         = StateDevice.getEngine(getApplicationContext(),"semua");
                    Latitude       = StateDevice.getLatitude(getApplicationContext(),"semua");
                    Longitude      = StateDevice.getLongitude(getApplicationContext(),"semua");
                    AlarmState     = StateDevice.getAlarmState(getApplicationContext(),"semua");
                    Speed          = StateDevice.getSpeed(getApplicationContext(),"semua");
                    Address        = StateDevice.getAddress(getApplicationContext(),"semua");
                    Icon           = StateDevice.getIcon(getApplicationContext(),"semua");
                    SimCard        = StateDevice.getSimCard(getApplicationContext(),"semua");

                    System.out.println("Update List Address completye ");
                    RVArrayAdapter rvArrayAdapter = new RVArrayAdapter(getApplicationContext(), NameVehivle, TimeVehicle,
                            StatusVehicle, IdVehicle, ValidLo, Engine, Latitude, Longitude,
                            AlarmState, Speed, Address, Icon, SimCard);
                    MenuUtama.recyclerView.setAdapter(rvArrayAdapter);



                }catch (Exception e){
                    System.out.println("Error update address on botton list");
                }
            }
        }
    }

    /**
     * The same GETADDRESS request used on the refresh path with the mode "kedua". On completion it
     * redraws the list with the filter currently selected in MenuUtama, QueryStatusKendaraan,
     * rather than "semua".
     */
    public class VehicleAddressAsyncTask extends AsyncTask<String, Void, String> {


        private ProgressDialog pDialog;
        InputStream is = null;
        JSONObject jObj = null;
        String json = "";

        int jumlahUser;
        String result, remark, jumlah,updateList, listTerminal;

        String[] alamat;
        String[] terminal;
        String[] longitude;
        String[] latitude;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected String doInBackground(String... params) {

            try {
                DatabaseHelper db;
                // Building post parameters
                // key and value pair
                db = new DatabaseHelper(getApplicationContext());
                String url = linkWebservice;
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(url);

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(0);

                // params[3] is kept only in updateList. The request uses params 0 to 2 as
                // latitude, longitude and terminal lists.
                updateList = params[3];
                String data2 = "{\"CMDTYPE\":\"GETADDRESS\",\"LATITUDE\":\"" + params[0] + "\"," +
                        "\"LONGITUDE\":\"" + params[1] + "\"," +
                        "\"TERMINAL\":\"" + params[2] + "\"}";

                System.out.println("< Update ADRESS KEDUA " + data2);
                nameValuePairs.add(new BasicNameValuePair("data", data2));
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

                HttpResponse httpResponse = httpClient.execute(httpPost);

                StatusLine statusLine = httpResponse.getStatusLine();

                int statusCode = statusLine.getStatusCode();

                if (statusCode == 200) {
                    HttpEntity entity = httpResponse.getEntity();

                    is = entity.getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            is, "iso-8859-1"), 8);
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

                    if (result.trim().equals("OK") & Integer.valueOf(jumlah) > 0) {

                        alamat = new String[Integer.valueOf(jumlah)];
                        terminal = new String[Integer.valueOf(jumlah)];
                        longitude = new String[Integer.valueOf(jumlah)];
                        latitude = new String[Integer.valueOf(jumlah)];


                        JSONArray addressArray = jObj.getJSONObject("ADDRESS").getJSONArray("DATA");
                        db.openDataBase();
                        for (int i = 0; i < Integer.valueOf(jumlah); i++) {
                            JSONObject c = addressArray.getJSONObject(i);

                            terminal[i] = c.getString("TERMINAL");

                            alamat[i] = c.getString("ALAMAT");

                            // Writes each returned address to the stored vehicle with the same
                            // terminal. Terminals with no stored row are not added here.
                            db.updateAddressVehicle(terminal[i],alamat[i]);
                        }
                        db.close();
                    } else {
                        db.close();
                    }
                    db.close();
                } else {
                    result = "NO";
                    db.close();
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

        /**
         * The whole body runs in one try with an empty catch, so any failure leaves the list as it
         * was, with no log.
         */
        @Override
        protected void onPostExecute(String s) {
            System.out.println("Selesai get Addresss BIASA");

            try {

                // Number of vehicles under the current filter. It bounds the loop below, so each
                // StateDevice array must hold at least this many entries, or the catch ends the
                // update.
                int jumlahKendaraan = StateDevice.getJumlahKendaraan(getApplicationContext(), MenuUtama.QueryStatusKendaraan);
                NameVehivle = StateDevice.getNameVehicle(getApplicationContext(), MenuUtama.QueryStatusKendaraan);
                TimeVehicle    = StateDevice.getTimeVehicle(getApplicationContext(),MenuUtama.QueryStatusKendaraan);
                StatusVehicle  = StateDevice.getStatusVehicle(getApplicationContext(),MenuUtama.QueryStatusKendaraan);
                IdVehicle      = StateDevice.getIDVehicle(getApplicationContext(),MenuUtama.QueryStatusKendaraan);
                ValidLo        = StateDevice.getValidLo(getApplicationContext(),MenuUtama.QueryStatusKendaraan);
                Engine         = StateDevice.getEngine(getApplicationContext(),MenuUtama.QueryStatusKendaraan);
                Latitude       = StateDevice.getLatitude(getApplicationContext(),MenuUtama.QueryStatusKendaraan);
                Longitude      = StateDevice.getLongitude(getApplicationContext(),MenuUtama.QueryStatusKendaraan);
                AlarmState     = StateDevice.getAlarmState(getApplicationContext(),MenuUtama.QueryStatusKendaraan);
                Speed          = StateDevice.getSpeed(getApplicationContext(),MenuUtama.QueryStatusKendaraan);
                Address        = StateDevice.getAddress(getApplicationContext(),MenuUtama.QueryStatusKendaraan);
                Icon           = StateDevice.getIcon(getApplicationContext(),MenuUtama.QueryStatusKendaraan);
                SimCard        = StateDevice.getSimCard(getApplicationContext(),MenuUtama.QueryStatusKendaraan);

                System.out.println("Update List Address completye ");
                RVArrayAdapter rvArrayAdapter = new RVArrayAdapter(getApplicationContext(), NameVehivle, TimeVehicle,
                        StatusVehicle, IdVehicle, ValidLo, Engine, Latitude, Longitude,
                        AlarmState, Speed, Address, Icon, SimCard);
                MenuUtama.recyclerView.setAdapter(rvArrayAdapter);

                ArrayList<DataObjectVehicle> results = new ArrayList<DataObjectVehicle>();
                DataObjectVehicle obj ;
                // Builds one DataObjectVehicle per row from the parallel arrays and pushes each to
                // MenuUtama.mAdapter at the same index.
                for (int i = 0; i < jumlahKendaraan; i++) {
                    obj = new DataObjectVehicle(NameVehivle[i], TimeVehicle[i],
                            StatusVehicle[i], IdVehicle[i], ValidLo[i], Engine[i],
                            Latitude[i], Longitude[i], AlarmState[i], Speed[i],
                            Address[i], Icon[i], SimCard[i]);
                    results.add(i, obj);

                    MenuUtama.mAdapter.updateItem(obj, i);
                }
                // This adapter is set last, so it replaces the RVArrayAdapter set a few lines
                // above and is the one the view keeps.
                MyRecyclerViewAdapterVehicle adapter = new MyRecyclerViewAdapterVehicle(getApplicationContext(), results);
                MenuUtama.recyclerView.setAdapter(adapter);



            }catch (Exception e){
            }
        }
    }

    /**
     * Refresh task started on each tick. It sends "locateVehicle" with the API key and joined
     * terminals, updates each stored vehicle's position and status, joins the returned terminals
     * and coordinates, then chains an address lookup and records alarm states in the alert table.
     */
    public class VehicleInfoAsyncTask extends AsyncTask<String, Void, String> {


        private ProgressDialog pDialog;
        InputStream is = null;
        JSONObject jObj = null;
        String json = "";

        int jumlahUser;
        /**
         * listTerminal, listLongi and listLati here belong to this task only. They hold the joined
         * lists built from this reply.
         */
        String result, remark, jumlah, listTerminal, LicenseNotif, listLongi, listLati;

        String[] time, time_format, terminal, longitude, latitude, address,
                speed, direction, alarmState, state, statusEngine, statusCar, GPSState, mileage;



        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected String doInBackground(String... params) {

            try {
                // Building post parameters
                // key and value pair
                String url = linkWebservice;
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(url);

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(0);

                // The terminal list goes in the key TERLIST, not TERMINAL as in the POI request.
                String data = "{\"CMDTYPE\":\"locateVehicle\",\"APIKEY\":\"" + params[0] + "\"," +
                        "\"TERLIST\":\"" + params[1] + "\"}";

                System.out.println("DATA json Update vehicle " + params[1]);
                nameValuePairs.add(new BasicNameValuePair("data", data));
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

                HttpResponse httpResponse = httpClient.execute(httpPost);

                StatusLine statusLine = httpResponse.getStatusLine();

                int statusCode = statusLine.getStatusCode();

                if (statusCode == 200) {
                    HttpEntity entity = httpResponse.getEntity();

                    is = entity.getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            is, "iso-8859-1"), 8);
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
                    // This reply's count key is JUMLAH, whereas getVehicle uses COUNT.
                    jumlah = jObj.getJSONObject("VEHICLE").getString("JUMLAH");

                    // When RESULT is not OK or JUMLAH is 0, result is forced to "NO", so
                    // onPostExecute does nothing.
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

                        JSONArray vehicleArray = jObj.getJSONObject("VEHICLE").getJSONArray("DATA");
                        DatabaseHelper db;
                        db = new DatabaseHelper(getApplicationContext());
                        db.openDataBase();

                        for (int i = 0; i < Integer.valueOf(jumlah); i++) {
                            JSONObject c = vehicleArray.getJSONObject(i);

                            // Key names differ from getVehicle: GPSTIME instead of TIME, and
                            // TERMINALID instead of TERMINAL.
                            time[i] = c.getString("GPSTIME");
                            time_format[i] = c.getString("TIME_FORMAT");

                            terminal[i] = c.getString("TERMINALID");
                            longitude[i] = c.getString("LONGITUDE");
                            latitude[i] = c.getString("LATITUDE");
                            address[i] = c.getString("ADDRESS");
                            speed[i] = c.getString("SPEED");
                            direction[i] = c.getString("DIRECTION");
                            alarmState[i] = c.getString("ALARMSTATE");
                            state[i] = c.getString("CARSTATE");
                            statusCar[i] = c.getString("STATUS");

                            statusEngine[i] = c.getString("STATUS_ENGINE");
                            GPSState[i] = c.getString("GPSSTATE");
                            mileage[i] = c.getString("MILEAGE");


                            /**INSERT DATA TO SQLITE*/

                            try {

                                // Updates the row whose terminal matches. A failure on one vehicle
                                // is logged and the loop continues.
                                db.updateVehicle(terminal[i],  GPSState[i], time[i], time_format[i], longitude[i],
                                        latitude[i], state[i], alarmState[i], direction[i],
                                        speed[i], statusCar[i], statusEngine[i],
                                        mileage[i]);

                            } catch (Exception e) {
                                System.out.println("Errorr pas update infoVehicle " + e.getMessage());
                            }

                            // The join puts the separator after every element but the last.
                            // Terminals A, B, C give "A||", then "A||B||", then "A||B||C". A
                            // single terminal gives "A". The format matches the one built in
                            // VehicleAsyncTask.
                            if (Integer.valueOf(jumlah) == 1) {
                                listTerminal = terminal[i];
                                listLongi = longitude[i];
                                listLati = latitude[i];
                            } else {
                                if (i == 0) {
                                    listTerminal = terminal[i] + "||";
                                    listLongi = longitude[i] + "||";
                                    listLati = latitude[i] + "||";
                                } else if (i == time.length - 1) {
                                    listTerminal = listTerminal + terminal[i];
                                    listLongi = listLongi + longitude[i];
                                    listLati = listLati + latitude[i];
                                } else {
                                    listTerminal = listTerminal + terminal[i] + "||";
                                    listLongi = listLongi + longitude[i] + "||";
                                    listLati = listLati + latitude[i] + "||";
                                }
                            }
                        }

                        // Closed after the loop. The database is opened only on the OK path.
                        db.close();
                    } else {
                        result = "NO";
                    }
                } else {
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
        protected void onPostExecute(String s) {
            try {
                if (result.trim().equals("OK")) {
                    // The address lookup uses the lists joined from this reply, with the mode
                    // "kedua".
                    VehicleAddressAsyncTask task = new VehicleAddressAsyncTask();
                    task.execute(listLati, listLongi, listTerminal, "kedua");

                    try {
                        for (int i = 0; i < time.length; i++) {
                            // Records a vehicle only if its status contains neither Running nor
                            // Stop, and then only if it contains Alarm or equals "Power Cut",
                            // "SOS" or "Over Speed". For example "Over Speed" is recorded and
                            // "Lost" is not.
                            if (!statusCar[i].contains("Running") && !statusCar[i].contains("Stop")) {
                                // alarm-type states are recorded in the alert table
                                if (statusCar[i].contains("Alarm") || statusCar[i].equals("Power Cut")
                                        || statusCar[i].equals("SOS") || statusCar[i].equals("Over Speed")) {
                                    DatabaseHelper db1;
                                    db1 = new DatabaseHelper(getApplicationContext());
                                    db1.openDataBase();

                                    Cursor aletCur = db1.getAlertByTerminal(terminal[i]);

                                    // A terminal with no alert row gets a new one, with both flags
                                    // set to "no". Otherwise each existing row is compared, and it
                                    // is updated only when its timing_license differs from this
                                    // reading's time, so the same reading seen twice leaves the
                                    // row unchanged.
                                    if (aletCur.getCount() == 0) {
                                        db1.insertAlert(terminal[i], time[i], "no", statusCar[i], "no");
                                    } else {
                                        if (aletCur.moveToFirst())
                                            do {
                                                String timingLicense = aletCur.getString(aletCur.getColumnIndex("timing_license"));

                                                if (!timingLicense.equals(time[i])) {
                                                    db1.updateAlert(terminal[i], time[i], statusCar[i]);
                                                }

                                            } while (aletCur.moveToNext());
                                    }
                                    aletCur.close();
                                    db1.close();
                                }
                            }
                        }
                    } catch (Exception e) {
                        System.out.println("Errorr di " + e.getMessage());
                    }
                }
            } catch (Exception e) {
                System.out.println("error karena " + e.getMessage());
            }
        }

    }



    /**
     * Throws on any bind request, so the service can only be used through startService.
     */
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Called by the platform's default onStartCommand on every start. Each start reads the session
     * again and launches a new VehicleAsyncTask.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        System.out.println("Masuk ke SERVICE..!!");
        try {
            DatabaseHelper db; //Initiate database helper

            db = new DatabaseHelper(getApplicationContext());

            db.openDataBase(); //Database setup
            Cursor sessionCursor = db.getAllUsername(); //Query all from the database


            //Get session records and store to the correspondence variables
            if (sessionCursor.moveToFirst()) {
                do {
                    // The session fields are read by column position. If several rows exist, the
                    // values from the last row are kept.
                    username = sessionCursor.getString(0);
                    apikey = sessionCursor.getString(9);
                    domain = sessionCursor.getString(11);
                    fullname = sessionCursor.getString(2);
                } while (sessionCursor.moveToNext());
            }
            // Any failure here is swallowed. The static fields then keep their earlier values, or
            // stay null on a first start.
            db.close();
        } catch (Exception e) {
        }


        // A successful reply replaces any refresh loop from an earlier start, because
        // onPostExecute removes the old runnable before it posts a new one.
        VehicleAsyncTask vehicleAsyncTask = new VehicleAsyncTask();
        vehicleAsyncTask.execute(apikey);
    }

    @Override
    public void onDestroy() {
        // the refresh loop ends with the service; the next start posts a new one
        handler.removeCallbacks(ping);
        super.onDestroy();
    }
}
