/*
 * Keeps a local SQLite file for the tracker app. It copies a bundled asset database into an
 * ID-GPSTracker folder under the app's files directory, then opens that copy read-write. It also
 * gives insert, query, update and delete helpers for the domain, username, user, vehicle,
 * historiDetailCar, poi, area, ssc and alert tables. Callers are expected to run createDataBase
 * with the target file name, then openDataBase, then any table method, then close. Every table
 * method goes through the shared myDataBase handle, which stays null until openDataBase succeeds.
 * Many failures are printed to standard output instead of thrown, so callers often see a null
 * cursor, a false result or no effect rather than an exception.
 */
package net.ixratix.id_gpstracker.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.ixratix.id_gpstracker.device.StateDevice;

/**
 * Uses SQLiteOpenHelper only loosely. The helper's own database, named DB_NAME at version 1, is
 * touched only by getReadableDatabase and close. The working data lives in a separate file that is
 * opened directly with SQLiteDatabase.openDatabase.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Passed to SQLiteOpenHelper in the constructor. Because it is static and not final, a change
     * affects only helpers constructed afterwards.
     */
    public static String DB_NAME = "id-gpstracker.db";

    /**
     * This field is static, so every DatabaseHelper shares the last non-null context given to a
     * constructor. Storing the application context keeps a shorter-lived context, such as an
     * Activity, from being held here. A null context leaves the earlier value in place. If no
     * context was ever set, checkDataBase throws NullPointerException, and the other path-building
     * methods print the error.
     */
    private static Context myContext;

    /**
     * This is the working handle used by every table method. It stays null until openDataBase
     * succeeds, so any method without its own try block throws NullPointerException if it is
     * called earlier.
     */
    public SQLiteDatabase myDataBase;

    /**
     * Constructing opens and creates nothing; SQLiteOpenHelper waits until getReadableDatabase or
     * getWritableDatabase is called.
     */
    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, 1);
        if (context != null) {
            myContext = context.getApplicationContext();
        }
    }


    /**
     * Copies only when checkDataBase cannot open the named file, so an existing copy, including
     * one the app has since written to, is never overwritten. Despite the throws clause, the
     * methods it calls catch their own failures, so a failed copy still returns normally.
     */
    public void createDataBase(String namaDb) throws IOException {
        boolean dbExist = checkDataBase(namaDb);
        if (!dbExist) {
            System.out.println("copy DB");
            createDataBaseSqlite(namaDb);
        }
    }

    /**
     * Checks again, this time by plain file existence. A file that exists but will not open as a
     * database makes checkDataBase return false, yet this check then skips the copy. Any
     * exception, including one from a null myContext, is printed and swallowed.
     */
    public void createDataBaseSqlite(String db) throws IOException {
        try {
            String dbLoc = myContext.getFilesDir().toString()
                    + "/ID-GPSTracker/" + db;

            System.out.println("MMMMMMMMMMMM " + dbLoc);
            File isiFile = new File(dbLoc);
            if (!isiFile.exists()) {
                System.out.println("FILE BLEUM ADA");
                try {
                    // getReadableDatabase makes SQLiteOpenHelper create or open its own DB_NAME
                    // database in the app's standard databases folder, running onCreate on first
                    // use. This is a side effect separate from the file copied next. If it throws,
                    // copyDataBase is skipped.
                    this.getReadableDatabase();
                    copyDataBase(db);
                    System.out.println("Mulai copy File to sqlite");
                } catch (Exception es) {
                    System.out.println("ex: " + es);
                }
            } else {
                System.out.println("FILE EXIST..!!");
            }
        } catch (Exception e) {

            System.out.println("Errror read CSV file " + e.getMessage());

        }
    }


    /**
     * Reports whether the file opens as a SQLite database in read-only mode. A missing or
     * unopenable file raises SQLiteException, which is swallowed and gives false. The handle is
     * closed straight away, so the check leaves nothing open.
     */
    public boolean checkDataBase(String namaDb) {
        boolean result = false;
        SQLiteDatabase checkDB = null;

        try {
            String myPath = myContext.getFilesDir().toString()
                    + "/ID-GPSTracker/" + namaDb;

            checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
        }

        if (checkDB != null) {
            checkDB.close();
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Always reads the asset named id-gpstracker.db, whatever namaDb is; namaDb only names the
     * destination file. For example, namaDb "abc.db" writes the asset's bytes to
     * <filesDir>/ID-GPSTracker/abc.db. Failures are printed, not thrown.
     */
    private void copyDataBase(String namaDb) throws IOException {

        try {
            InputStream databaseInput = myContext.getAssets().open("id-gpstracker.db");
            String databaseName = myContext.getFilesDir().toString()
                    + "/ID-GPSTracker/" + namaDb;
            String outfileNamePath = myContext.getFilesDir().toString()
                    + "/ID-GPSTracker";
            // The folder must exist before the FileOutputStream below is created, because
            // FileOutputStream does not create missing parent directories; mkdirs creates every
            // missing level. If mkdirs fails, opening the stream throws and the copy is abandoned.
            File cek = new File(outfileNamePath);
            if (cek.exists()) {
                System.out.println("Path yang di maksud sudah ada");
            } else {
                System.out.println(outfileNamePath + ">> Path TIDAK ada");
                cek.mkdirs();
            }
            System.out.println(databaseName);
            Log.e("cdb", databaseName);
            OutputStream databaseOutput = new FileOutputStream(databaseName);
            // Copies in 1024-byte chunks until read returns -1 at end of stream. For example, a
            // 2500-byte asset is written as 1024, 1024 and 452 bytes.
            byte[] buffer = new byte[1024];
            int length;
            while ((length = databaseInput.read(buffer)) > 0) {
                databaseOutput.write(buffer, 0, length);
            }
            databaseOutput.flush();
            databaseOutput.close();
            databaseInput.close();
            System.out.println("COPY DATA BASE BERHASIL");
        } catch (Exception e) {

            System.out.println("Errro copy to database " + e.getMessage());

        }
    }

    /**
     * Opens the working database read-write from <filesDir>/ID-GPSTracker/, naming the file with
     * whatever StateDevice.md5 returns for a fixed label. For this to find the copy,
     * createDataBase must have been given that same name. The existence check only prints, and
     * opening goes ahead either way. Any failure is printed and leaves myDataBase unchanged, which
     * means still null on first use.
     */
    public void openDataBase() throws SQLException {
        try {
            String NAMA_FILE = StateDevice.md5(
                    "ID-GPSTRACKER V1.0");

            String myPath = myContext.getFilesDir().toString()
                    + "/ID-GPSTracker/" + NAMA_FILE;
            File dbFile = new File(myPath);
            if (dbFile.exists()) {
                System.out.println("FIle ada");
            } else {
                System.out.println("FIle TIDAK ADA");
            }
            myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
        } catch (Exception ex) {
            System.out.println("Galalu open DB karen " + ex.getMessage());
        }
    }

    /**
     * Closes the working handle, then lets SQLiteOpenHelper close the DB_NAME database it may have
     * opened in createDataBaseSqlite. After this, myDataBase still points to a closed database, so
     * table methods must wait until openDataBase runs again.
     */
    @Override
    public synchronized void close() {
        if (myDataBase != null) {
            myDataBase.close();
        }
        super.close();
    }

    /**
     * Creates no tables. The tables used below come from the copied asset file, not from this
     * helper's own database.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * Not reached while the version passed to the constructor stays 1. The copied file is opened
     * outside the helper, so its schema is not versioned here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Returns true only when the table exists and holds at least one row. An empty table gives
     * count 0 and false; a missing table, or a null myDataBase, makes the query throw, which is
     * caught as false. The name goes straight into the SQL text, so it must be a plain table name.
     */
    public boolean doesTblExist(String tbl) {

        int result = 0;
        Cursor c = null;
        try {
            c = myDataBase.rawQuery("SELECT * FROM " + tbl, null);
            // getCount makes the cursor step through the whole result to count it, so a large
            // table costs a full scan.
            result = c.getCount();
            System.out.println("Hasilnya CEK TABLE " + tbl + " >>>>>> " + result);

            if (result > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            return false;
        } finally {
            // the query fails (and c stays null) when the table does not exist
            if (c != null) {
                c.close();
            }
        }

    }

    /**
     * insert returns the new row id, or -1 when the row is rejected; here, as in the other insert
     * methods, that value is discarded. With no try block, a null myDataBase throws
     * NullPointerException to the caller.
     */
    public void insertDomains(String client, String domain) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("client", client);
        contentValues.put("domain", domain);

        myDataBase.insert("domain", null, contentValues);
    }

    /**
     * The caller owns the returned cursor and must close it. No sort order is given, so rows come
     * in whatever order SQLite returns them.
     */
    public Cursor getAllDomain() {

        String[] columns = new String[]{"client", "domain"};

        return myDataBase.query("domain", columns, null, null, null, null, null);
    }

    /**
     * String.valueOf turns a null client into the text "null", so a null argument matches rows
     * whose client is that literal text instead of throwing. On a query error the catch returns
     * the still-null cursor, so callers must check for null.
     */
    public Cursor getDomainByClient(String client) {
        Cursor c = null;

        try {
            String[] columns = new String[]{"client", "domain"};
            c = myDataBase.query("domain", columns, "client=?",
                    new String[]{String.valueOf(client)}, null, null, null);
            return c;
        } catch (Exception e) {
            System.out.println("Error get karena " + e.getMessage());
            return c;
        }
    }

    /**
     * A null where clause removes every row. Failures, such as an unopened database, are printed
     * instead of thrown, and the other delete methods below follow the same pattern.
     */
    public void deleteAllDomain() {
        try {
            myDataBase.delete("domain", null, null);
            System.out.println("Berhasil delete");
        } catch (Exception e) {
            System.out.println("Gagal delet  " + e.getMessage());
        }
    }


    /**
     * Unlike insertDomains, any exception here, such as one from a null myDataBase, is caught and
     * printed. second goes to secondDat, time to tanggal and timeEnd to tanggalEnd.
     */
    public void insertCarHistory(String second, String time, String status, String timeEnd) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("secondDat", second);
            contentValues.put("tanggal", time);
            contentValues.put("status", status);
            contentValues.put("tanggalEnd", timeEnd);
            myDataBase.insert("historiDetailCar", null, contentValues);
        } catch (Exception ex) {
            System.out.println(" Error insert history " + ex.getMessage());
        }
    }

    /**
     * Rows are sorted ascending by secondDat, and the caller closes the returned cursor.
     */
    public Cursor getCarHistory() {

        String[] columns = new String[]{"secondDat", "tanggal", "status", "tanggalEnd"};
        String sortOrder = "secondDat ASC";
        return myDataBase.query("historiDetailCar", columns, null, null, null, null, sortOrder);
    }

    public void deleteAllHistoryCar() {
        try {
            myDataBase.delete("historiDetailCar", null, null);
            System.out.println("Berhasil delete historiDetailCar");
        } catch (Exception e) {
            System.out.println("Gagal delet  " + e.getMessage());
        }
    }

    /**
     * Argument and column names differ in places: clientId is stored in the domain column and
     * tWarning in timing. remember is stored, but getAllUsername does not read it back.
     */
    public void insertUserName(String username, String password, String fullname, String company,
                               String address, String email, String telp, String remark,
                               String privilage, String apikey, String remember, String photo,
                               String clientId, String tWarning) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("user", username);
        contentValues.put("password", password);
        contentValues.put("fullname", fullname);
        contentValues.put("companyname", company);
        contentValues.put("companyaddress", address);
        contentValues.put("email", email);
        contentValues.put("telp", telp);
        contentValues.put("remark", remark);
        contentValues.put("privilage", privilage);
        contentValues.put("apikey", apikey);
        contentValues.put("remember", remember);
        contentValues.put("photo", photo);
        contentValues.put("domain", clientId);
        contentValues.put("timing", tWarning);

        myDataBase.insert("username", null, contentValues);
    }

    public void deleteUserName() {
        try {
            myDataBase.delete("username", null, null);
            System.out.println("Berhasil delete");
        } catch (Exception e) {
            System.out.println("Gagal delet  " + e.getMessage());
        }
    }

    /**
     * The projection leaves out remember, so that column cannot be read through this cursor.
     */
    public Cursor getAllUsername() {

        String[] columns = new String[]{"user", "password", "fullname", "companyname",
                "companyaddress", "email", "telp", "remark", "privilage", "apikey", "photo", "domain",
                "timing"};

        return myDataBase.query("username", columns, null, null, null, null, null);
    }

    /**
     * Finds rows by apikey and rewrites eight profile columns, including user and password.
     * privilage, remark, remember, domain, timing and apikey itself keep their values. Returns
     * true when at least one row changed, and false when no row has that apikey.
     */
    public boolean updateUsername(String name, String passwd, String fullname, String company,
                                  String alamat, String email, String telp, String apiKey,
                                  String photo) {

        ContentValues contentValues = new ContentValues();
        contentValues.put("user", name);
        contentValues.put("password", passwd);
        contentValues.put("fullname", fullname);
        contentValues.put("companyname", company);
        contentValues.put("companyaddress", alamat);
        contentValues.put("email", email);
        contentValues.put("telp", telp);
        contentValues.put("photo", photo);

        return myDataBase.update("username", contentValues, "apikey= ?",
                new String[]{String.valueOf(apiKey)}) > 0;
    }


    /**
     * Changes only timing on rows whose user equals name. Returns false when no row matches.
     */
    public boolean updateTimingUsername(String name, String timing) {

        ContentValues contentValues = new ContentValues();
        contentValues.put("timing", timing);

        return myDataBase.update("username", contentValues, "user= ?",
                new String[]{String.valueOf(name)}) > 0;
    }

    /**
     * Sets only the user column. ID is not set here, so the ID that getAllUser reads comes from
     * the table definition in the copied file.
     */
    public void insertUser(String username) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("user", username);

        myDataBase.insert("user", null, contentValues);
    }

    public Cursor getAllUser() {

        String[] columns = new String[]{"ID", "user"};

        return myDataBase.query("user", columns, null, null, null, null, null);
    }

    /**
     * Stores each of the 23 arguments in its own vehicle column: timeFormat goes to time_format
     * and gpsState to GPSState. The ID column is left to the table.
     */
    public void insertVehicle(String terminalID, String lisence, String icon, String sim,
                              String longitude, String latitude, String alarm, String speed,
                              String time, String rotasi, String state, String statusCar,
                              String alamat, String timeFormat, String statusEngine, String type,
                              String gpsState, String owner, String mileage, String ownerName,
                              String ownerTelp, String expDate, String stateGSM) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("terminalID", terminalID);
        contentValues.put("lisence", lisence);
        contentValues.put("icon", icon);
        contentValues.put("sim", sim);
        contentValues.put("longitude", longitude);
        contentValues.put("latitude", latitude);
        contentValues.put("alarm", alarm);
        contentValues.put("speed", speed);
        contentValues.put("time", time);
        contentValues.put("rotasi", rotasi);
        contentValues.put("state", state);
        contentValues.put("statusCar", statusCar);
        contentValues.put("alamat", alamat);
        contentValues.put("statusEngine", statusEngine);

        contentValues.put("time_format", timeFormat);
        contentValues.put("type", type);
        contentValues.put("GPSState", gpsState);
        contentValues.put("owner", owner);
        contentValues.put("mileage", mileage);
        contentValues.put("ownerName", ownerName);
        contentValues.put("ownerTelp", ownerTelp);
        contentValues.put("expDate", expDate);
        contentValues.put("stateGSM", stateGSM);
        myDataBase.insert("vehicle", null, contentValues);
    }

    /**
     * Returns rows newest first by the time column. The projection has 23 columns and leaves out
     * expDate, which only the lookups below that list it return.
     */
    public Cursor getAllVehicle() {

        String[] columns = new String[]{"ID", "terminalID", "lisence", "icon", "sim", "longitude",
                "latitude", "alarm", "speed", "time", "rotasi", "state", "statusCar", "alamat",
                "statusEngine", "time_format", "type", "GPSState", "owner", "mileage", "ownerName",
                "ownerTelp", "stateGSM"};

        String ord = "time DESC";

        return myDataBase.query("vehicle", columns, null, null, null, null, ord);
    }

    /**
     * Exact match on lisence with no ordering. As in getDomainByClient, a null license becomes the
     * text "null" through String.valueOf.
     */
    public Cursor getAllVehicleByLicense(String license) {

        String[] columns = new String[]{"ID", "terminalID", "lisence", "icon", "sim", "longitude",
                "latitude", "alarm", "speed", "time", "rotasi", "state", "statusCar", "alamat",
                "statusEngine", "time_format", "type", "GPSState", "owner", "mileage", "ownerName",
                "ownerTelp", "stateGSM", "expDate"};

        return myDataBase.query("vehicle", columns, "lisence=?",
                new String[]{String.valueOf(license)}, null, null, null);
    }

    public Cursor getVehicleByTerminale(String terminal) {

        String[] columns = new String[]{"ID", "terminalID", "lisence", "icon", "sim", "longitude",
                "latitude", "alarm", "speed", "time", "rotasi", "state", "statusCar", "alamat",
                "statusEngine", "time_format", "type", "GPSState", "owner", "mileage", "ownerName",
                "ownerTelp", "stateGSM", "expDate"};

        return myDataBase.query("vehicle", columns, "terminalID=?",
                new String[]{String.valueOf(terminal)}, null, null, null);
    }

    /**
     * Filters by an exact stateGSM value and orders newest first like getAllVehicle, but unlike it
     * also returns expDate.
     */
    public Cursor getVehicleByGSMState(String gsmState) {

        String[] columns = new String[]{"ID", "terminalID", "lisence", "icon", "sim", "longitude",
                "latitude", "alarm", "speed", "time", "rotasi", "state", "statusCar", "alamat",
                "statusEngine", "time_format", "type", "GPSState", "owner", "mileage", "ownerName",
                "ownerTelp", "stateGSM", "expDate"};
        String ord = "time DESC"; // ORDER BY DESC

        return myDataBase.query("vehicle", columns, "stateGSM=?",
                new String[]{String.valueOf(gsmState)}, null, null, ord);
    }


    public Cursor getVehicleByID(String id) {

        String[] columns = new String[]{"ID", "terminalID", "lisence", "icon", "sim", "longitude",
                "latitude", "alarm", "speed", "time", "rotasi", "state", "statusCar", "alamat",
                "statusEngine", "time_format", "type", "GPSState", "owner", "mileage", "ownerName",
                "ownerTelp", "stateGSM", "expDate"};

        return myDataBase.query("vehicle", columns, "ID=?",
                new String[]{String.valueOf(id)}, null, null, null);
    }

    /**
     * Matches substrings: the argument is wrapped in %, so "ali" matches the owners "ali",
     * "budi,ali" and "khalid". Any % or _ inside user also works as a LIKE wildcard, SQLite's
     * default LIKE ignores ASCII case, and a null user becomes "%null%".
     */
    public Cursor getAllVehicleByUser(String user) {

        String[] columns = new String[]{"ID", "terminalID", "lisence", "icon", "sim", "longitude",
                "latitude", "alarm", "speed", "time", "rotasi", "state", "statusCar", "alamat",
                "statusEngine", "time_format", "type", "GPSState", "owner", "mileage", "ownerName",
                "ownerTelp", "stateGSM", "expDate"};

        return myDataBase.query("vehicle", columns, "owner LIKE ?",
                new String[]{"%" + user + "%"}, null, null, null);
    }

    /**
     * Replaces owner on every row with the given licence rather than adding to it, so
     * getAllVehicleByUser then finds those rows only by the new value. Returns true if any row
     * changed.
     */
    public boolean updateVehicleByUser(String license, String user) {

        ContentValues contentValues = new ContentValues();
        contentValues.put("owner", user);

        return myDataBase.update("vehicle", contentValues, "lisence= ?",
                new String[]{String.valueOf(license)}) > 0;
    }

    public void deleteVehicle() {
        try {
            myDataBase.delete("vehicle", null, null);
            System.out.println("Berhasil delete");
        } catch (Exception e) {
            System.out.println("Gagal delet  " + e.getMessage());
        }
    }


    /**
     * Refreshes the position and status columns of rows with the given terminalID: gpsSatelit goes
     * to GPSState and engineStatus to statusEngine. lisence, icon, sim, type, owner, ownerName,
     * ownerTelp, expDate, stateGSM and alamat stay unchanged; alamat is changed only by
     * updateAddressVehicle. Returns false when no row has that terminal.
     */
    public boolean updateVehicle(String terminal, String gpsSatelit, String time, String timeFormat,
                                 String longitude, String latitude, String state, String alarm,
                                 String rotasi, String speed, String statusCar, String engineStatus,
                                 String mileage) {

        ContentValues contentValues = new ContentValues();
        contentValues.put("longitude", longitude);
        contentValues.put("latitude", latitude);
        contentValues.put("alarm", alarm);
        contentValues.put("speed", speed);
        contentValues.put("time", time);
        contentValues.put("rotasi", rotasi);
        contentValues.put("state", state);
        contentValues.put("statusCar", statusCar);
        contentValues.put("statusEngine", engineStatus);

        contentValues.put("time_format", timeFormat);
        contentValues.put("GPSState", gpsSatelit);
        contentValues.put("mileage", mileage);
        return myDataBase.update("vehicle", contentValues, "terminalID= ?",
                new String[]{String.valueOf(terminal)}) > 0;
    }

    public boolean updateAddressVehicle(String terminal, String alamat) {

        ContentValues contentValues = new ContentValues();
        contentValues.put("alamat", alamat);
        return myDataBase.update("vehicle", contentValues, "terminalID= ?",
                new String[]{String.valueOf(terminal)}) > 0;
    }


    /**
     * Trims the argument, matches it as a substring of statusCar and orders newest first. For
     * example, " on " becomes %on%, which matches both "on" and "online". A null status makes trim
     * throw NullPointerException, which is caught, so null is returned. The projection leaves out
     * expDate.
     */
    public Cursor getVehicleByStatus(String status) {

        Cursor c = null;
        try {
            String[] columns = new String[]{"ID", "terminalID", "lisence", "icon", "sim",
                    "longitude", "latitude", "alarm", "speed", "time", "rotasi", "state", "statusCar",
                    "alamat", "statusEngine", "time_format", "type", "GPSState", "owner", "mileage",
                    "ownerName", "ownerTelp", "stateGSM"};
            String ord = "time DESC"; // ORDER BY DESC

            c = myDataBase.query("vehicle", columns, " statusCar LIKE ?",
                    new String[]{"%" + status.trim() + "%"},
                    null, null, ord);
            return c;
        } catch (Exception e) {
            System.out.println("Error get karena " + e.getMessage());
            return c;
        }
    }


    /**
     * Uses the same exact terminalID filter as getVehicleByTerminale, but orders newest first and
     * leaves out expDate. It returns null only if the query throws.
     */
    public Cursor getVehicleByTerminalID(String key) {
        Cursor c = null;
        try {
            String[] columns = new String[]{"ID", "terminalID", "lisence", "icon", "sim",
                    "longitude", "latitude", "alarm", "speed", "time", "rotasi", "state", "statusCar",
                    "alamat", "statusEngine", "time_format", "type", "GPSState", "owner", "mileage",
                    "ownerName", "ownerTelp", "stateGSM"};
            String ord = "time DESC"; // ORDER BY DESC
            c = myDataBase.query("vehicle", columns, " terminalID = ?",
                    new String[]{String.valueOf(key)},
                    null, null, ord);
            return c;
        } catch (Exception e) {
            System.out.println("Error get karena " + e.getMessage());
            return c;
        }
    }


    /**
     * Stores one poi row, with poiName going to poi_name and iconId to icon_id. As in
     * insertDomains, a null myDataBase throws to the caller.
     */
    public void insertPoi(String poiName, String longitude, String latitude, String iconId,
                          String radius) {

        ContentValues contentValues = new ContentValues();
        contentValues.put("poi_name", poiName);
        contentValues.put("longitude", longitude);
        contentValues.put("latitude", latitude);
        contentValues.put("icon_id", iconId);
        contentValues.put("radius", radius);
        myDataBase.insert("poi", null, contentValues);
    }

    public Cursor getAllPoi() {

        String[] columns = new String[]{"poi_name", "longitude", "latitude", "icon_id", "radius"};

        return myDataBase.query("poi", columns, null, null, null, null, null);
    }

    /**
     * Exact match on poi_name, with null becoming the text "null".
     */
    public Cursor getPoiByName(String poiName) {

        String[] columns = new String[]{"poi_name", "longitude", "latitude", "icon_id", "radius"};

        return myDataBase.query("poi", columns, "poi_name=?",
                new String[]{String.valueOf(poiName)}, null, null, null);
    }

    public void deletePoi() {
        try {
            myDataBase.delete("poi", null, null);
            System.out.println("Berhasil delete");
        } catch (Exception e) {
            System.out.println("Gagal delet  " + e.getMessage());
        }
    }

    /**
     * Stores one area for a terminal as two coordinate pairs, the left and the right, along with
     * io_type. Any exception is printed and swallowed.
     */
    public void insertArea(String terminal, String areaName, String ioType, String longitudeLeft,
                           String latitudeLeft, String longitudeRight, String latitudeRight) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("terminal", terminal);
            contentValues.put("area_name", areaName);
            contentValues.put("io_type", ioType);
            contentValues.put("longitude_left", longitudeLeft);
            contentValues.put("latitude_left", latitudeLeft);
            contentValues.put("longitude_right", longitudeRight);
            contentValues.put("latitude_right", latitudeRight);
            myDataBase.insert("area", null, contentValues);
        } catch (Exception e) {
            System.out.println("Error knpa " + e.getMessage());
        }
    }

    public Cursor getAllArea() {

        String[] columns = new String[]{"terminal", "area_name", "io_type", "longitude_left",
                "latitude_left", "longitude_right", "latitude_right"};

        return myDataBase.query("area", columns, null, null, null, null, null);
    }

    public void deleteArea() {
        try {
            myDataBase.delete("area", null, null);
            System.out.println("Berhasil delete");
        } catch (Exception e) {
            System.out.println("Gagal delet  " + e.getMessage());
        }
    }


    /**
     * The caller supplies id, unlike vehicle, where ID is left to the table. latSSC goes to
     * latitudeSSC and longSSC to longitudeSSC, and errors are printed.
     */
    public void insertSSC(String id, String namaSSC, String alamatSSC, String emailSSC,
                          String telpSSC, String latSSC, String longSSC) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("id", id);
            contentValues.put("namaSSC", namaSSC);
            contentValues.put("alamatSSC", alamatSSC);
            contentValues.put("emailSSC", emailSSC);
            contentValues.put("telpSSC", telpSSC);
            contentValues.put("latitudeSSC", latSSC);
            contentValues.put("longitudeSSC", longSSC);
            myDataBase.insert("ssc", null, contentValues);
        } catch (Exception e) {
            System.out.println("Error knpa " + e.getMessage());
        }
    }

    public Cursor getAllSSC() {

        String[] columns = new String[]{"id", "namaSSC", "alamatSSC", "emailSSC", "telpSSC",
                "latitudeSSC", "longitudeSSC"};

        return myDataBase.query("ssc", columns, null, null, null, null, null);
    }


    /**
     * Adds a row without checking for an existing one for this terminal. Unless the table
     * definition forbids it, calling this twice for one terminal leaves two rows, and every update
     * method below then changes both.
     */
    public void insertAlert(String terminal, String timingLicense, String timingAlertShowAgain,
                            String status, String statusRead) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("terminal", terminal);
            contentValues.put("timing_license", timingLicense);
            contentValues.put("timing_alert_show_again", timingAlertShowAgain);
            contentValues.put("alert_status", status);
            contentValues.put("status_read", statusRead);
            myDataBase.insert("alert", null, contentValues);
        } catch (Exception e) {
            System.out.println("Error knpa " + e.getMessage());
        }
    }


    /**
     * Sets new timing values and resets status_read to "no", so an alert already marked by
     * updateStatusReadAlert counts as unread again. Applies to every row for the terminal and
     * returns true if any row changed.
     */
    public boolean updateAlert(String terminal, String timingLicense, String timingAlertShowAgain) {

        ContentValues contentValues = new ContentValues();
        contentValues.put("timing_license", timingLicense);
        contentValues.put("status_read", "no");
        contentValues.put("timing_alert_show_again", timingAlertShowAgain);
        return myDataBase.update("alert", contentValues, "terminal= ?",
                new String[]{String.valueOf(terminal)}) > 0;
    }

    /**
     * Writes the literal "no" into timing_alert_show_again for every row of the terminal, and
     * returns false when none exist.
     */
    public boolean updateTimingShowAlert(String terminal) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("timing_alert_show_again", "no");
        return myDataBase.update("alert", contentValues, "terminal= ?",
                new String[]{String.valueOf(terminal)}) > 0;
    }

    /**
     * Sets status_read to the literal "read"; updateAlert is the only method shown that sets it
     * back to "no".
     */
    public boolean updateStatusReadAlert(String terminal) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("status_read", "read");
        return myDataBase.update("alert", contentValues, "terminal= ?",
                new String[]{String.valueOf(terminal)}) > 0;
    }


    public Cursor getAllAlert() {

        String[] columns = new String[]{"terminal", "timing_license", "timing_alert_show_again",
                "alert_status", "status_read"};
        return myDataBase.query("alert", columns, null, null, null, null, null);
    }

    /**
     * Exact match on terminal. With duplicate rows from insertAlert, the cursor holds more than
     * one row.
     */
    public Cursor getAlertByTerminal(String terminal) {

        String[] columns = new String[]{"terminal", "timing_license", "timing_alert_show_again",
                "alert_status", "status_read"};
        return myDataBase.query("alert", columns, "terminal=?",
                new String[]{String.valueOf(terminal)}, null, null, null);
    }


    /**
     * Removes every alert row, for every terminal.
     */
    public void deleteAlert() {
        try {
            myDataBase.delete("alert", null, null);
            System.out.println("Berhasil delete alert");
        } catch (Exception e) {
            System.out.println("Gagal delet  " + e.getMessage());
        }
    }


}
