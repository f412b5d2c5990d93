/*
 * Fetches vehicles from the local SQLite database in the background and hands them to the
 * MenuUtama web view as markers. The background step always runs getVehicleByTerminalID first and
 * keeps that cursor only when the argument is Stop; otherwise it swaps in a status, licence or
 * all-vehicles query. Rows are copied into parallel column arrays that onPostExecute, on the UI
 * thread, turns into one addMar call per row and then one cameraZoom call per row. The cursor and
 * the arrays are the state shared between the two phases.
 */
package net.ixratix.id_gpstracker.asynTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;

import java.io.InputStream;

import net.ixratix.id_gpstracker.MenuUtama;
import net.ixratix.id_gpstracker.database.DatabaseHelper;

import org.json.JSONObject;

public class getVehicleToMapsByTerminal extends AsyncTask<String, Void, String> {

    /**
     * Read by onPostExecute only for its count once the background step has closed it; a null
     * cursor there throws into the catch and no markers are drawn.
     */
    Cursor c;
    DatabaseHelper db;

    /**
     * Parallel arrays, one per column, where a single index picks one vehicle across all of them;
     * they remain null if the cursor has no rows.
     */
    String[] time;
    String[] time_format;
    String remark;
    String[] license;
    String[] terminal;
    String[] type;
    String[] longitude;
    String[] latitude;
    String[] address;
    String[] speed;
    String[] direction;
    String[] alarmState;
    String[] iconId;
    String[] GSM;
    String[] state;
    String[] statusEngine;
    String[] statusCar;
    String[] GPSState;

    String result,arah;
    String jumlah;
    Drawable drawable;

    Context con;

    public getVehicleToMapsByTerminal(Context con) {
        this.con = con;
    }

    /**
     * Quotes the value with JSONObject.quote so it can sit inside a javascript: URL. A null input
     * becomes the literal text null. Percent signs are replaced by a JavaScript escape so URL
     * decoding leaves them intact, and U+2028 and U+2029 are escaped because they would otherwise
     * break the string literal.
     */
    private static String js(String value) {
        return JSONObject.quote(String.valueOf(value))
                .replace("%", "\\u0025")
                .replace(String.valueOf((char) 0x2028), "\\u2028")
                .replace(String.valueOf((char) 0x2029), "\\u2029");
    }

    public static Handler handler = new Handler();
    public static Runnable ping=null;
    public static Handler handler2 = new Handler();
    public static Runnable ping2=null;

    private ProgressDialog pDialog;

    InputStream is = null;
    JSONObject jObj = null;
    String json = "";

    /**
     * Shows the progress view on the UI thread; if the static view is not available, the error is
     * logged and the background work still starts.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Starting ProgressBar before our background process executions.
        try {
            MenuUtama.data_progress2.setVisibility(View.VISIBLE);
        } catch (Exception er) {
            System.out.println("Error di MyService data " + er.getMessage());
        }
    }

    /**
     * Returns null in every case; the database is opened once and closed in the inner finally,
     * even when a query throws.
     */
    @Override
    protected String doInBackground(String... params) {
        try {


            db = new DatabaseHelper(con);
            db.openDataBase();
            System.out.println("Mulai Query ke SQLITE >>> " + params[0]);
            try {
                //for filter by terminal id
                c = db.getVehicleByTerminalID("Stop");

                // Any argument other than "Stop" closes and replaces the terminal-ID cursor. The
                // remaining branches filter the same way as getVehicleToMaps.
                if (!params[0].equals("Stop")) {
                    c.close();
                    // Status names are matched exactly before the length test, so they never reach
                    // the licence search; longer free text such as B1234 searches by licence, and
                    // text of two characters or fewer loads all vehicles.
                    if (params[0].equals("Running")) {
                        c = db.getVehicleByStatus("Running");
                    } else if (params[0].equals("Alarm")) {
                        c = db.getVehicleByStatus("Alarm");
                    } else if (params[0].equals("Lost")) {
                        c = db.getVehicleByStatus("Lost");
                    } else if (params[0].length() > 2) {
                        c = db.getAllVehicleByLicense(params[0]);
                    } else {
                        c = db.getAllVehicle();
                    }
                }

                // getCount sizes every array, so the loop index stays within bounds and ends with
                // one entry per row.
                if (c.getCount() > 0) {
                    time = new String[c.getCount()];
                    time_format = new String[c.getCount()];
                    license = new String[c.getCount()];
                    terminal = new String[c.getCount()];
                    type = new String[c.getCount()];
                    longitude = new String[c.getCount()];
                    latitude = new String[c.getCount()];
                    address = new String[c.getCount()];
                    speed = new String[c.getCount()];
                    direction = new String[c.getCount()];
                    alarmState = new String[c.getCount()];
                    state = new String[c.getCount()];
                    iconId = new String[c.getCount()];
                    GSM = new String[c.getCount()];
                    statusEngine = new String[c.getCount()];
                    statusCar = new String[c.getCount()];
                    GPSState = new String[c.getCount()];

                    int i = 0;
                    if (c.moveToFirst()) {
                        do {
                            // Columns 1 to 17 are read by position and column 0 is ignored, so
                            // each query used above must return its columns in this order.
                            terminal[i] = c.getString(1);
                            license[i] = c.getString(2);
                            iconId[i] = c.getString(3);
                            GSM[i] = c.getString(4);
                            longitude[i] = c.getString(5);
                            latitude[i] = c.getString(6);
                            alarmState[i] = c.getString(7);
                            speed[i] = c.getString(8);
                            time[i] = c.getString(9);
                            direction[i] = c.getString(10);
                            state[i] = c.getString(11);
                            statusCar[i] = c.getString(12);
                            address[i] = c.getString(13);
                            statusEngine[i] = c.getString(14);
                            time_format[i] = c.getString(15);
                            type[i] = c.getString(16);
                            GPSState[i] = c.getString(17);

                            i++;
                        } while (c.moveToNext());
                    }

                }
            }catch(Exception era){
                System.out.println("Error di 3 "+era.getMessage());
                // A null c makes this throw, after the finally below has closed the database.
                System.out.println(" >>>>>>>>>>>>>>>>>>> Masuk ke SEMUA catch Jumlah " + c.getCount());
            }finally{
                // The count is kept after the close, so onPostExecute can still read it.
                if (c != null) c.close();
                db.close();
            }

        }catch(Exception er){
            System.out.println("Error di 2 "+er.getMessage());
        }

        return null;
    }


    /**
     * Runs on the UI thread once doInBackground finishes; the result parameter is always null and
     * is ignored.
     */
    @Override
    protected void onPostExecute(String result) {
        try {

            MenuUtama.data_progress2.setVisibility(View.GONE);
            // Zero rows ends the method here with the progress view hidden and no script sent.
            if (c.getCount() <= 0) {
                return;
            }

            try {
                MenuUtama.data_progress2.setVisibility(View.GONE);
            } catch (Exception ce) {
            }
            for(int q=0;q<license.length;q++){
                System.out.println("Data sudah dapet dari DB "+license[q]);
                String img="";
                // Checks run in order and the first match wins: a status holding both Running and
                // SOS is drawn blue, and anything unmatched is drawn grey.
                if(statusCar[q].contains("Stop")) img="car-flat/car_abu.png";
                else if(statusCar[q].contains("Running")) img="car-flat/car_biru.png";
                else if(statusCar[q].contains("Lost")) img="car-flat/car_kuning.png";
                else if(statusCar[q].contains("Power Cut") ||
                        statusCar[q].contains("SOS") ||
                        statusCar[q].contains("Over Speed") ||
                        statusCar[q].contains("In Geofence") ||
                        statusCar[q].contains("Out Geofence"))
                    img="car-flat/car_merah.png";
                else {
                    img="car-flat/car_abu.png";
                }

                // Called ahead of each marker; failures are swallowed so they never stop addMar.
                try {
                    MenuUtama.webLoad.loadUrl("javascript:hidePopup()");
                } catch (Exception he) {
                }
                // Blank, null or the text "null" becomes heading 0, as in getVehicleToMaps.
                if(direction[q] == null || direction[q].isEmpty() || direction[q].equals("null")) {
                    direction[q]="0";
                }
                // map the heading in degrees to the nearest marker rotation
                double angle = Integer.valueOf(direction[q]);
                // Rounds the heading to the nearest multiple of 45: 200 lies between 157.5 and
                // 202.5 and gives 180, and 340 gives 0. Text that Integer.valueOf cannot parse,
                // such as 90.5, throws to the outer catch, which returns before cameraZoom runs.
                if (angle >= 0 && angle <= 22.5) {
                    arah="0";
                } else if (angle > 22.5 && angle <= 67.5) {
                    arah="45";
                } else if (angle > 67.5 && angle <= 112.5) {
                    arah="90";
                } else if (angle > 112.5 && angle <= 157.5) {
                    arah="135";
                } else if (angle > 157.5 && angle <= 202.5) {
                    arah="180";
                } else if (angle > 202.5 && angle <= 247.5) {
                    arah="225";
                } else if (angle > 247.5 && angle <= 292.5) {
                    arah="270";
                } else if (angle > 292.5 && angle <= 337.5) {
                    arah="315";
                } else if (angle > 337.5 && angle <= 359.5) {
                    arah="0";
                }
                System.out.println("Load fungsi JS dari DB "+license[q]);
                // All values are quoted by js so quotes in an address cannot end the literal
                // early; the order must line up with the parameters of the page's addMar.
                String script = "javascript:addMar("+js(time_format[q])+","+js(statusCar[q])+","+js(statusEngine[q])+","+js(latitude[q])+","+js(longitude[q])+","+js(alarmState[q])+","+js(speed[q])+","+js(address[q])+","+js(license[q])+","+js(img)+","+js(terminal[q])+","+js(arah)+",\"kedua\")";
                System.out.println(script);
                MenuUtama.webLoad.loadUrl(script);
            }
        }catch (Exception e){
            System.out.println("Error send to JS "+e.getMessage());
            return;
        }
        try{MenuUtama.data_progress2.setVisibility(View.GONE);}catch(Exception e){}
        // Runs only when every addMar call succeeded; cameraZoom receives each vehicle's
        // coordinates in row order, ending with the last row.
        try{
            for(int z=0;z<license.length;z++){
                MenuUtama.webLoad.loadUrl("javascript:cameraZoom("+js(latitude[z])+","+js(longitude[z])+")");
            }
        }catch(Exception er){
            System.out.println("Error send to JS "+er.getMessage());
        }
    }

}
