/*
 * Static helpers for an Android tracker screen. They compute an MD5 hex string, hold one shared
 * request-status string, and convert between dp and px. Most methods are read-only lookups through
 * DatabaseHelper. Each lookup creates its own helper, opens the database, picks a query from a
 * status filter ("semua" for every vehicle, "active" or "no active" for GSM state, any other value
 * as a vehicle status), copies one column per row into an array in cursor order, then closes the
 * cursor and helper. Arrays from different getters called with the same filter match by index only
 * if the query returns rows in the same order on each call. Failures are caught inside each method
 * and turned into a fallback value instead of being thrown.
 */
package net.ixratix.id_gpstracker.device;

import android.content.Context;
import android.database.Cursor;
import android.util.DisplayMetrics;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.ixratix.id_gpstracker.database.DatabaseHelper;

public class StateDevice {
    /**
     * Process-wide value that starts as "no". It is public, so code can change it directly as well
     * as through setStatusRequest, and every caller sees the latest write.
     */
    public static String status_request = "no";

    /**
     * Returns the MD5 of the input's bytes in the platform default charset, as lowercase hex. MD5
     * gives 16 bytes, so the result is always 32 characters long.
     */
    public static String md5(String input) {
        StringBuffer digest = null;

        try {
            //Create MessageDigest object for MD5
            MessageDigest digester = MessageDigest.getInstance("MD5");

            //Update input string in message digest
            digester.update(input.getBytes());
            // digest() also resets the digester, but the digester is local to this call, so no
            // state is carried over.
            byte hash[] = digester.digest();
            digest = new StringBuffer();
            for (int i = 0; i < hash.length; i++) {
                // The mask stops sign extension, because Java bytes are signed. The byte -1 widens
                // to the int -1, and masking gives 255, which is "ff"; without the mask it would
                // print as "ffffffff".
                String hex = Integer.toHexString(0xFF & hash[i]);
                // Single-digit values are padded so every byte takes exactly two characters. For
                // example 0x0A gives "a" and becomes "0a", which keeps the total at 32 characters.
                if (hex.length() < 2) {
                    hex = "0" + hex;
                }
                digest.append(hex);
            }

        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();

        }
        return digest.toString();
    }

    /**
     * Overwrites the shared status_request value seen by all callers.
     */
    public static void setStatusRequest(String stat_request) {

        status_request = stat_request;
    }

    public static String getStatusRequest() {

        return status_request;
    }

    /**
     * Scales by the screen's physical horizontal dpi over the 160-dpi baseline, not by the logical
     * density bucket. With an xdpi of 320, 10 dp becomes 10 × 2.0 = 20 px.
     */
    public static int dpToPx(Context context, int dp ){
        return Math.round(dp*(context.getResources().getDisplayMetrics().xdpi/ DisplayMetrics.DENSITY_DEFAULT));
    }
    /**
     * Inverse of dpToPx, with float division because xdpi is a float. Rounding on both sides can
     * make a round trip drift. At an xdpi of 240 (factor 1.5), 1 dp rounds to 2 px, and 2 px
     * converts back to 1.33, which rounds to 1.
     */
    public static int pxToDp(Context context, int px ){
        return Math.round(px/(context.getResources().getDisplayMetrics().xdpi/ DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Reads column 9 from the rows returned by getAllUsername. It returns null when the query has
     * no rows or when any exception is thrown, because the empty catch leaves key at its initial
     * null.
     */
    public static String getApiKeyUsername(Context context) {
        String key = null;
        try {
            DatabaseHelper db = new DatabaseHelper(context);
            String apiKey = null;
        /*
         * READ DATABASE
         */
            db.openDataBase();

            Cursor c = db.getAllUsername();
            if (c.moveToFirst()) {
                do {
                    // Each pass overwrites apiKey, so with several rows the last one wins.
                    apiKey = c.getString(9);
                } while (c.moveToNext());

            }
            c.close();
            db.close();
            // key is set only after both closes succeed. If a close throws, the method still
            // returns null even though a value was read.
            key = apiKey;
        }
        catch (Exception e) {

        }
        return key;

    }

    /**
     * Picks one overall vehicle level by priority: Alarm, then Running, then Stop, then Lost. Lost
     * is returned only when the other three queries are all empty. If a query throws, the initial
     * "Stop" is returned.
     */
    public static String getLevelZoomKendaraan(Context context) {
        String level = "Stop";
    /*
     * AMBIL SEMUA STATUS KENDARAAN
     */
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        // openDataBase runs outside the try, so a failure to open is passed up to the caller
        // instead of being swallowed.
        dbHelper.openDataBase();
        try {
            Cursor cAlarm = dbHelper.getVehicleByStatus("Alarm");
            dbHelper.getVehicleByStatus("Lost").close();
            Cursor cOn = dbHelper.getVehicleByStatus("Running");
            Cursor cOff = dbHelper.getVehicleByStatus("Stop");

            // Only emptiness is tested, not the counts. With no Alarm rows and 2 Running rows the
            // result is "Running", however many Stop rows exist.
            if (cAlarm.getCount() > 0) {
                level = "Alarm";
            } else if (cOn.getCount() > 0) {
                level = "Running";
            } else if (cOff.getCount() > 0) {
                level = "Stop";
            } else {
                level = "Lost";
            }
            cAlarm.close();
            cOn.close();
            cOff.close();
        }
        catch (Exception e) {

        }
        // Placed after the try/catch so the helper is closed even when a query or getCount inside
        // the try threw.
        dbHelper.close();
        return level;
    }
    /**
     * Returns column 2 of each vehicle row that matches stat. It returns null on any exception,
     * and a null stat also reaches the catch through the equals call.
     */
    public static String[] getNameVehicle(Context context,String stat) {
        String[] list = null;

        try {

            DatabaseHelper dbHelper = new DatabaseHelper(context);
            dbHelper.openDataBase();
            Cursor c;
            // The filter is compared exactly and with case, so "Semua" or "Active" falls through
            // to getVehicleByStatus as a status value. The same three-way choice is repeated in
            // every array getter below.
            if (stat.equals("semua"))
                c = dbHelper.getAllVehicle();
            else if (stat.equals("active") || stat.equals("no active")) {

                c = dbHelper.getVehicleByGSMState(stat);

            } else
                c = dbHelper.getVehicleByStatus(stat);

            // Sizing the array from getCount keeps i inside its bounds. An empty result gives a
            // zero-length array, not null, so null means only that an error occurred.
            list = new String[c.getCount()];
            int i = 0;
            if (c.moveToFirst()) {
                do {
                    list[i++] = c.getString(2);
                } while (c.moveToNext());

            }
            c.close();
            dbHelper.close();

        } catch (Exception e) {
            System.out.println("Error di list " + e.getMessage());
            return null;
        }

        return list;
    }
    /**
     * Returns how many rows match stat, using the same filter rules as getNameVehicle. It returns
     * 0 on failure, so an error and an empty result look the same to the caller.
     */
    public static int getJumlahKendaraan(Context context,String stat) {
        String[] list = null;
        int count = 0;
        try {

            DatabaseHelper dbHelper = new DatabaseHelper(context);
            dbHelper.openDataBase();
            Cursor c;
            if (stat.equals("semua"))
                c = dbHelper.getAllVehicle();
            else if (stat.equals("active") || stat.equals("no active")) {

                c = dbHelper.getVehicleByGSMState(stat);

            } else
                c = dbHelper.getVehicleByStatus(stat);

            list = new String[c.getCount()];
            // count is set before the row loop, so an exception while reading rows still returns
            // the full count.
            count = c.getCount();
            int i = 0;
            if (c.moveToFirst()) {
                do {
                    list[i++] = c.getString(2);
                } while (c.moveToNext());
            }
            c.close();
            dbHelper.close();

        } catch (Exception e) {
            System.out.println("Error di list " + e.getMessage());
        }

        return count;
    }
    /**
     * Returns column 2 of the last row from getAllUsername. It returns "" when there are no rows
     * and null when any exception is thrown.
     */
    public static String getFullname(Context context) {
        String name = "";
        try {
            DatabaseHelper db = new DatabaseHelper(context);

        /*
         * READ DATABASE
         */
            db.openDataBase();

            Cursor c = db.getAllUsername();
            // Logs the user row count to standard output on every call.
            System.out.println("jumalh data " + c.getCount());
            if (c.moveToFirst()) {
                do {
                    // Each pass overwrites name, so with several user rows only the last one is
                    // kept.
                    name = c.getString(2);
                } while (c.moveToNext());

            }
            c.close();
            db.close();
        }catch (Exception e) {
            System.out.println("Error di list " + e.getMessage());
            return null;
        }

        return name;

    }
    /**
     * Same filter and error handling as getNameVehicle, but it collects column 17.
     */
    public static String[] getValidLo(Context context,String stat) {
        String[] list = null;

        try {

            DatabaseHelper dbHelper = new DatabaseHelper(context);
            dbHelper.openDataBase();
            Cursor c;
            if (stat.equals("semua"))
                c = dbHelper.getAllVehicle();
            else if (stat.equals("active") || stat.equals("no active")) {

                c = dbHelper.getVehicleByGSMState(stat);

            } else
                c = dbHelper.getVehicleByStatus(stat);

            list = new String[c.getCount()];
            int i = 0;
            if (c.moveToFirst()) {
                do {
                    // Column 17 is read as a string whatever its stored type.
                    list[i++] = c.getString(17);
                } while (c.moveToNext());

            }
            c.close();
            dbHelper.close();

        } catch (Exception e) {
            System.out.println("Error di list " + e.getMessage());
            return null;
        }

        return list;
    }
    /**
     * Same pattern as getNameVehicle, collecting column 14 for each matching vehicle.
     */
    public static String[] getEngine(Context context,String stat) {
        String[] list = null;

        try {

            DatabaseHelper dbHelper = new DatabaseHelper(context);
            dbHelper.openDataBase();
            Cursor c;
            if (stat.equals("semua"))
                c = dbHelper.getAllVehicle();
            else if (stat.equals("active") || stat.equals("no active")) {

                c = dbHelper.getVehicleByGSMState(stat);

            } else
                c = dbHelper.getVehicleByStatus(stat);

            list = new String[c.getCount()];
            int i = 0;
            if (c.moveToFirst()) {
                do {
                    list[i++] = c.getString(14);
                } while (c.moveToNext());

            }
            c.close();
            dbHelper.close();

        } catch (Exception e) {
            System.out.println("Error di list " + e.getMessage());
            return null;
        }

        return list;
    }
    /**
     * Same pattern, collecting column 6. getLongitude reads the neighbouring column 5, so swapping
     * the two indexes would swap the coordinates on every caller.
     */
    public static String[] getLatitude(Context context,String stat) {
        String[] list = null;

        try {

            DatabaseHelper dbHelper = new DatabaseHelper(context);
            dbHelper.openDataBase();
            Cursor c;
            if (stat.equals("semua"))
                c = dbHelper.getAllVehicle();
            else if (stat.equals("active") || stat.equals("no active")) {

                c = dbHelper.getVehicleByGSMState(stat);

            } else
                c = dbHelper.getVehicleByStatus(stat);

            list = new String[c.getCount()];
            int i = 0;
            if (c.moveToFirst()) {
                do {
                    list[i++] = c.getString(6);
                } while (c.moveToNext());

            }
            c.close();
            dbHelper.close();

        } catch (Exception e) {
            System.out.println("Error di list " + e.getMessage());
            return null;
        }

        return list;

    }
    /**
     * Same pattern, collecting column 5. Its index i matches getLatitude's array only when both
     * calls use the same stat and the rows come back in the same order.
     */
    public static String[] getLongitude(Context context,String stat) {
        String[] list = null;

        try {

            DatabaseHelper dbHelper = new DatabaseHelper(context);
            dbHelper.openDataBase();
            Cursor c;
            if (stat.equals("semua"))
                c = dbHelper.getAllVehicle();
            else if (stat.equals("active") || stat.equals("no active")) {

                c = dbHelper.getVehicleByGSMState(stat);

            } else
                c = dbHelper.getVehicleByStatus(stat);

            list = new String[c.getCount()];
            int i = 0;
            if (c.moveToFirst()) {
                do {
                    list[i++] = c.getString(5);
                } while (c.moveToNext());

            }
            c.close();
            dbHelper.close();

        } catch (Exception e) {
            System.out.println("Error di list " + e.getMessage());
            return null;
        }

        return list;
    }
    /**
     * Same pattern, collecting column 7 for each matching vehicle.
     */
    public static String[] getAlarmState(Context context,String stat) {
        String[] list = null;

        try {

            DatabaseHelper dbHelper = new DatabaseHelper(context);
            dbHelper.openDataBase();
            Cursor c;
            if (stat.equals("semua"))
                c = dbHelper.getAllVehicle();
            else if (stat.equals("active") || stat.equals("no active")) {

                c = dbHelper.getVehicleByGSMState(stat);

            } else
                c = dbHelper.getVehicleByStatus(stat);

            list = new String[c.getCount()];
            int i = 0;
            if (c.moveToFirst()) {
                do {
                    list[i++] = c.getString(7);
                } while (c.moveToNext());

            }
            c.close();
            dbHelper.close();

        } catch (Exception e) {
            System.out.println("Error di list " + e.getMessage());
            return null;
        }

        return list;
    }
    /**
     * Same pattern, collecting column 8. The values are returned as strings, so callers must parse
     * them to get numbers.
     */
    public static String[] getSpeed(Context context,String stat) {
        String[] list = null;

        try {

            DatabaseHelper dbHelper = new DatabaseHelper(context);
            dbHelper.openDataBase();
            Cursor c;
            if (stat.equals("semua"))
                c = dbHelper.getAllVehicle();
            else if (stat.equals("active") || stat.equals("no active")) {

                c = dbHelper.getVehicleByGSMState(stat);

            } else
                c = dbHelper.getVehicleByStatus(stat);

            list = new String[c.getCount()];
            int i = 0;
            if (c.moveToFirst()) {
                do {
                    list[i++] = c.getString(8);
                } while (c.moveToNext());

            }
            c.close();
            dbHelper.close();

        } catch (Exception e) {
            System.out.println("Error di list " + e.getMessage());
            return null;
        }

        return list;
    }
    /**
     * Same pattern, collecting column 13 for each matching vehicle.
     */
    public static String[] getAddress(Context context,String stat) {
        String[] list = null;

        try {

            DatabaseHelper dbHelper = new DatabaseHelper(context);
            dbHelper.openDataBase();
            Cursor c;
            if (stat.equals("semua"))
                c = dbHelper.getAllVehicle();
            else if (stat.equals("active") || stat.equals("no active")) {

                c = dbHelper.getVehicleByGSMState(stat);

            } else
                c = dbHelper.getVehicleByStatus(stat);

            list = new String[c.getCount()];
            int i = 0;
            if (c.moveToFirst()) {
                do {
                    list[i++] = c.getString(13);
                } while (c.moveToNext());

            }
            c.close();
            dbHelper.close();

        } catch (Exception e) {
            System.out.println("Error di list " + e.getMessage());
            return null;
        }

        return list;
    }
    /**
     * Same pattern, collecting column 15 for each matching vehicle.
     */
    public static String[] getTimeVehicle(Context context,String stat) {
        String[] list = null;

        try {

            DatabaseHelper dbHelper = new DatabaseHelper(context);
            dbHelper.openDataBase();
            Cursor c;
            if (stat.equals("semua"))
                c = dbHelper.getAllVehicle();
            else if (stat.equals("active") || stat.equals("no active")) {

                c = dbHelper.getVehicleByGSMState(stat);

            } else
                c = dbHelper.getVehicleByStatus(stat);

            list = new String[c.getCount()];
            int i = 0;
            if (c.moveToFirst()) {
                do {
                    list[i++] = c.getString(15);
                } while (c.moveToNext());

            }
            c.close();
            dbHelper.close();

        } catch (Exception e) {
            System.out.println("Error di list " + e.getMessage());
            return null;
        }

        return list;
    }
    /**
     * Same pattern, collecting column 12 for each matching vehicle.
     */
    public static String[] getStatusVehicle(Context context,String stat) {
        String[] list = null;

        try {

            DatabaseHelper dbHelper = new DatabaseHelper(context);
            dbHelper.openDataBase();
            Cursor c;
            if (stat.equals("semua"))
                c = dbHelper.getAllVehicle();
            else if (stat.equals("active") || stat.equals("no active")) {

                c = dbHelper.getVehicleByGSMState(stat);

            } else
                c = dbHelper.getVehicleByStatus(stat);

            list = new String[c.getCount()];
            int i = 0;
            if (c.moveToFirst()) {
                do {
                    list[i++] = c.getString(12);
                } while (c.moveToNext());

            }
            c.close();
            dbHelper.close();

        } catch (Exception e) {
            System.out.println("Error di list " + e.getMessage());
            return null;
        }

        return list;
    }
    /**
     * Same pattern, collecting column 0. Callers can use this array as the index key when they
     * line it up with the other per-vehicle arrays from the same stat.
     */
    public static String[] getIDVehicle(Context context,String stat) {
        String[] list = null;

        try {

            DatabaseHelper dbHelper = new DatabaseHelper(context);
            dbHelper.openDataBase();
            Cursor c;
            if (stat.equals("semua"))
                c = dbHelper.getAllVehicle();
            else if (stat.equals("active") || stat.equals("no active")) {

                c = dbHelper.getVehicleByGSMState(stat);

            } else
                c = dbHelper.getVehicleByStatus(stat);

            list = new String[c.getCount()];
            int i = 0;
            if (c.moveToFirst()) {
                do {
                    list[i++] = c.getString(0);
                } while (c.moveToNext());

            }
            c.close();
            dbHelper.close();

        } catch (Exception e) {
            System.out.println("Error di list " + e.getMessage());
            return null;
        }

        return list;
    }
    /**
     * Same pattern, collecting column 3 for each matching vehicle.
     */
    public static String[] getIcon(Context context,String stat) {
        String[] list = null;

        try {

            DatabaseHelper dbHelper = new DatabaseHelper(context);
            dbHelper.openDataBase();
            Cursor c;
            if (stat.equals("semua"))
                c = dbHelper.getAllVehicle();
            else if (stat.equals("active") || stat.equals("no active")) {

                c = dbHelper.getVehicleByGSMState(stat);

            } else
                c = dbHelper.getVehicleByStatus(stat);

            list = new String[c.getCount()];
            int i = 0;
            if (c.moveToFirst()) {
                do {
                    list[i++] = c.getString(3);
                } while (c.moveToNext());

            }
            c.close();
            dbHelper.close();

        } catch (Exception e) {
            System.out.println("Error di list " + e.getMessage());
            return null;
        }

        return list;
    }
    /**
     * Same pattern, collecting column 4 for each matching vehicle.
     */
    public static String[] getSimCard(Context context,String stat) {
        String[] list = null;

        try {

            DatabaseHelper dbHelper = new DatabaseHelper(context);
            dbHelper.openDataBase();
            Cursor c;
            if (stat.equals("semua"))
                c = dbHelper.getAllVehicle();
            else if (stat.equals("active") || stat.equals("no active")) {

                c = dbHelper.getVehicleByGSMState(stat);

            } else
                c = dbHelper.getVehicleByStatus(stat);

            list = new String[c.getCount()];
            int i = 0;
            if (c.moveToFirst()) {
                do {
                    list[i++] = c.getString(4);
                } while (c.moveToNext());

            }
            c.close();
            dbHelper.close();

        } catch (Exception e) {
            System.out.println("Error di list " + e.getMessage());
            return null;
        }

        return list;
    }
    /**
     * Replaces the app-private file "key.txt" with data. MODE_PRIVATE truncates any earlier
     * content instead of appending. Failures are only printed, so the caller cannot tell whether
     * the write succeeded.
     */
    public static void WriteToFile(String data,Context context) {
        System.out.println(">>>>>>>>>>>> WRIITTEEEEEEE");

        try {
            FileOutputStream fOut = context.openFileOutput("key.txt",Context.MODE_PRIVATE);
            // The writer uses the platform default charset, so a reader of this file must decode
            // it the same way.
            OutputStreamWriter osw = new OutputStreamWriter(fOut);
            osw.write(data);

            // Closing the writer flushes its buffer and closes fOut. Until this call, the written
            // text may not have reached the file.
            osw.close();
        }

        catch (Exception e) {
            e.printStackTrace();
            System.out.println("Errorr inserting "+e.getMessage());
        }
    }

}
