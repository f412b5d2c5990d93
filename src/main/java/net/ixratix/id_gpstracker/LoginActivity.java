/*
 * Decides at start whether the user must log in, runs the login request off the main thread and
 * hands a logged-in user on to the main screen. onCreate parses the file from ReadFromFile and,
 * only when LOGIN is YES and a user row with a key exists, sets the static apikey and leaves
 * through openMenuUtama. Any parse or database failure falls through to the form. The button
 * checks the fields and starts LoginAsyncTask, which sends the request through postUser and stores
 * the reply before onPostExecute writes the login file and moves on. UpdateProfile uses postUser
 * for its own command.
 */
package net.ixratix.id_gpstracker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import net.ixratix.id_gpstracker.database.DatabaseHelper;
import net.ixratix.id_gpstracker.device.StateDevice;
import net.ixratix.id_gpstracker.service.MyServiceData;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

/**
 * Login screen. A stored login (key.txt says YES and a user row exists) goes straight on to
 * MenuUtama; otherwise the form posts CMDTYPE login and, on RESULT OK, stores the user row,
 * writes {"LOGIN":"YES"}, starts MyServiceData and opens MenuUtama.
 */
public class LoginActivity extends Activity {

    /**
     * The tracking web service, the same URL the data service uses.
     */
    public static String webservice = MyServiceData.linkWebservice;
    /**
     * The logged-in user's key, set at login and when a stored login is reused.
     */
    public static String apikey;

    EditText username, password;
    Button buttonLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A stored login skips the form.
        try {
            // With no file, ReadFromFile returns "", and JSONObject rejects that, so a first start
            // lands in the catch below and shows the form.
            String login = new JSONObject(ReadFromFile(getApplicationContext())).getString("LOGIN");
            if (login.equals("YES")) {
                String key = null;
                DatabaseHelper db = new DatabaseHelper(getApplicationContext());
                db.openDataBase();
                Cursor c = db.getAllUsername();
                // Only the first row is read; with no rows key stays null and the form is shown
                // even though the file says YES.
                if (c.moveToFirst()) {
                    key = c.getString(c.getColumnIndex("apikey"));
                }
                c.close();
                db.close();
                if (key != null) {
                    apikey = key;
                    openMenuUtama();
                    // Returning before setContentView means the form is never inflated, so
                    // username, password and buttonLogin stay null on this path.
                    return;
                }
            }
        } catch (Exception e) {
            System.out.println("Belum login " + e.getMessage());
        }

        setContentView(R.layout.activity_login);
        username = (EditText) findViewById(R.id.username);
        password = (EditText) findViewById(R.id.password);
        buttonLogin = (Button) findViewById(R.id.buttonLogin);

        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user name is trimmed but the password is not, so a password of only spaces
                // passes the empty check and is sent as typed.
                String user = username.getText().toString().trim();
                String pass = password.getText().toString();
                if (user.length() == 0) {
                    Toast.makeText(LoginActivity.this, "Please insert username", Toast.LENGTH_SHORT).show();
                } else if (pass.length() == 0) {
                    Toast.makeText(LoginActivity.this, "Please insert password", Toast.LENGTH_SHORT).show();
                } else {
                    // The two values reach doInBackground as params[0] and params[1].
                    new LoginAsyncTask().execute(user, pass);
                }
            }
        });
    }

    /**
     * Starts the data service and opens the main screen in place of this one.
     */
    void openMenuUtama() {
        // On the login path the user row is already written in doInBackground before this runs, so
        // the service can read it.
        startService(new Intent(this, MyServiceData.class));
        Intent menu = new Intent(LoginActivity.this, MenuUtama.class);
        startActivity(menu);
        // finish takes the login screen off the back stack, so Back from MenuUtama does not return
        // here.
        finish();
    }

    /**
     * Reads the login file that StateDevice.WriteToFile writes (key.txt in the app's files
     * directory); "" when there is none.
     */
    static String ReadFromFile(Context context) {
        StringBuilder sb = new StringBuilder();
        try {
            // openFileInput throws when key.txt has never been written, and the catch turns that
            // into an empty result.
            InputStream in = context.openFileInput("key.txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined with no separator, which is enough for the single JSON object
                // the file holds.
                sb.append(line);
            }
            reader.close();
        } catch (Exception e) {
            System.out.println("Error read key " + e.getMessage());
        }
        return sb.toString();
    }

    /**
     * Posts one request to the service as the form field "data" and returns the reply's USER
     * object. A status other than 200 throws, like a failed request.
     */
    public static JSONObject postUser(String data) throws Exception {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(webservice);
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(0);
        nameValuePairs.add(new BasicNameValuePair("data", data));
        // The whole JSON request travels as one URL-encoded UTF-8 form field named data.
        httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

        // The request blocks the calling thread, so in this code it is only called from
        // doInBackground.
        HttpResponse httpResponse = httpClient.execute(httpPost);
        if (httpResponse.getStatusLine().getStatusCode() != 200) {
            throw new Exception("HTTP " + httpResponse.getStatusLine().getStatusCode());
        }
        InputStream is = httpResponse.getEntity().getContent();
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        is.close();
        System.out.println("Hasil " + sb.toString());
        // A reply without a USER object throws JSONException, which callers handle like any other
        // failed request.
        return new JSONObject(sb.toString()).getJSONObject("USER");
    }

    /**
     * params: username, password. On RESULT OK the user row is replaced before onPostExecute
     * starts the service, which reads it.
     */
    public class LoginAsyncTask extends AsyncTask<String, Void, String> {
        ProgressDialog pDialog;
        String result, remark, key;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                pDialog = new ProgressDialog(LoginActivity.this);
                pDialog.setMessage("Login...");
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(false);
                pDialog.show();
            } catch (Exception ex) {
                System.out.println("Error dialog login " + ex.getMessage());
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // JSONObject.quote escapes quotes and backslashes, so a password typed as a"b
                // gives valid JSON, {"CMDTYPE":"login","USERNAME":"x","PASSWORD":"a\"b"}.
                String data = "{\"CMDTYPE\":\"login\",\"USERNAME\":" + JSONObject.quote(params[0])
                        + ",\"PASSWORD\":" + JSONObject.quote(params[1]) + "}";
                JSONObject user = postUser(data);
                result = user.getString("RESULT");
                if (result.trim().equals("OK")) {
                    key = user.getString("APIKEY");
                    // A missing, blank or literal "null" photo is stored as kosong; for example,
                    // PHOTO " " becomes kosong.
                    String photo = user.optString("PHOTO", "kosong");
                    if (photo.trim().length() == 0 || photo.equals("null")) {
                        photo = "kosong";
                    }
                    DatabaseHelper db = new DatabaseHelper(getApplicationContext());
                    db.openDataBase();
                    db.deleteUserName();
                    // The reply's USERNAME is used over what was typed when both exist, and TIMING
                    // defaults to "60000" when the reply lacks it.
                    db.insertUserName(user.optString("USERNAME", params[0]), params[1],
                            user.optString("FULLNAME"), user.optString("COMPANYNAME"),
                            user.optString("COMPANYADDRESS"), user.optString("EMAIL"),
                            user.optString("TELP"), user.optString("REMARK"),
                            user.optString("PRIVILAGE"), key, "yes", photo,
                            user.optString("DOMAIN"), user.optString("TIMING", "60000"));
                    db.close();
                } else {
                    // If INFO.INFO is missing, this throws, the catch sets result to NO, and
                    // remark stays null, so the generic message is shown.
                    remark = user.getJSONObject("INFO").getString("INFO");
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any network, HTTP status or JSON failure ends here, including one thrown after
                // the row was written.
                result = "NO";
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                // A dismiss failure is only logged, so the result is still handled.
                pDialog.dismiss();
            } catch (Exception ex) {
                System.out.println("error karena " + ex.getMessage());
            }
            if (result != null && result.trim().equals("OK")) {
                // The file is written only on success, so a failed attempt leaves the earlier
                // login state as it was.
                StateDevice.WriteToFile("{\"LOGIN\":\"YES\"}", getApplicationContext());
                // apikey is set before openMenuUtama so the screens opened next find it.
                apikey = key;
                openMenuUtama();
            } else {
                Toast.makeText(LoginActivity.this, remark != null ? remark : "Login failed, check the connection",
                        Toast.LENGTH_LONG).show();
            }
        }
    }
}
