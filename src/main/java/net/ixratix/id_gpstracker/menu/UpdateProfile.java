/*
 * Lets the logged-in user edit the profile in the local user row, sending the change to the web
 * service before saving it locally. onCreate fills the form, plus user, apikey, photo and
 * passwordStored, from the first row. Save checks the full name and passes six values to
 * UpdateProfileAsyncTask. Its doInBackground posts a request built around the stored apikey
 * through LoginActivity.postUser and writes the row only on RESULT OK. onPostExecute then either
 * reopens ProfileActivity or shows why saving failed.
 */
package net.ixratix.id_gpstracker.menu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import net.ixratix.id_gpstracker.LoginActivity;
import net.ixratix.id_gpstracker.R;
import net.ixratix.id_gpstracker.database.DatabaseHelper;

import org.json.JSONObject;

/**
 * Edits the stored user's profile: the form starts from the user row, Save posts CMDTYPE
 * updateProfile and, on RESULT OK, writes the row with updateUsername and reopens the profile.
 */
public class UpdateProfile extends Activity {

    EditText editFullname, editCompany, editAddress, editEmail, editPhone, editPassword;
    Button buttonSave;
    // Kept as stored: the row's key, user name, photo and password (an empty password field
    // leaves the password unchanged).
    String user, apikey, photo, passwordStored;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_profile);

        editFullname = (EditText) findViewById(R.id.editFullname);
        editCompany = (EditText) findViewById(R.id.editCompany);
        editAddress = (EditText) findViewById(R.id.editAddress);
        editEmail = (EditText) findViewById(R.id.editEmail);
        editPhone = (EditText) findViewById(R.id.editPhone);
        editPassword = (EditText) findViewById(R.id.editPassword);
        buttonSave = (Button) findViewById(R.id.buttonSave);

        // With no user row the form stays empty and the four kept fields stay null, yet Save still
        // sends a request.
        try {
            DatabaseHelper db = new DatabaseHelper(getApplicationContext());
            db.openDataBase();
            Cursor c = db.getAllUsername();
            if (c.moveToFirst()) {
                user = c.getString(c.getColumnIndex("user"));
                apikey = c.getString(c.getColumnIndex("apikey"));
                photo = c.getString(c.getColumnIndex("photo"));
                passwordStored = c.getString(c.getColumnIndex("password"));
                editFullname.setText(c.getString(c.getColumnIndex("fullname")));
                editCompany.setText(c.getString(c.getColumnIndex("companyname")));
                editAddress.setText(c.getString(c.getColumnIndex("companyaddress")));
                editEmail.setText(c.getString(c.getColumnIndex("email")));
                editPhone.setText(c.getString(c.getColumnIndex("telp")));
                // The password field starts with the stored password, so leaving it untouched
                // resends the same value.
                editPassword.setText(c.getString(c.getColumnIndex("password")));
            }
            c.close();
            db.close();
        } catch (Exception e) {
            System.out.println("Error load profile " + e.getMessage());
        }

        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fullname = editFullname.getText().toString().trim();
                // Only the full name is required; the other fields may be empty and are sent as
                // empty strings.
                if (fullname.length() == 0) {
                    Toast.makeText(UpdateProfile.this, "Please insert full name", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The password is passed untrimmed, unlike every other field.
                new UpdateProfileAsyncTask().execute(fullname,
                        editCompany.getText().toString().trim(),
                        editAddress.getText().toString().trim(),
                        editEmail.getText().toString().trim(),
                        editPhone.getText().toString().trim(),
                        editPassword.getText().toString());
            }
        });
    }

    /**
     * params: fullname, company, address, email, phone, password.
     */
    public class UpdateProfileAsyncTask extends AsyncTask<String, Void, String> {
        ProgressDialog pDialog;
        String result, remark;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                pDialog = new ProgressDialog(UpdateProfile.this);
                pDialog.setMessage("Save data to server");
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(false);
                pDialog.show();
            } catch (Exception ex) {
                System.out.println("Error dialog profile " + ex.getMessage());
            }
        }

        @Override
        protected String doInBackground(String... p) {
            try {
                // Every value goes through JSONObject.quote, so quotes or backslashes typed in the
                // form cannot break the request's JSON.
                String data = "{\"CMDTYPE\":\"updateProfile\",\"APIKEY\":" + JSONObject.quote(apikey)
                        + ",\"FULLNAME\":" + JSONObject.quote(p[0])
                        + ",\"COMPANYNAME\":" + JSONObject.quote(p[1])
                        + ",\"COMPANYADDRESS\":" + JSONObject.quote(p[2])
                        + ",\"EMAIL\":" + JSONObject.quote(p[3])
                        + ",\"TELP\":" + JSONObject.quote(p[4])
                        + ",\"PASSWORD\":" + JSONObject.quote(p[5]) + "}";
                JSONObject userReply = LoginActivity.postUser(data);
                result = userReply.getString("RESULT");
                if (result.trim().equals("OK")) {
                    DatabaseHelper db = new DatabaseHelper(getApplicationContext());
                    db.openDataBase();
                    // With p[5] equal to "", the row keeps passwordStored; any other value, spaces
                    // included, replaces it.
                    String pass = p[5].length() == 0 ? passwordStored : p[5];
                    // user, apikey and photo are written back as loaded in onCreate, so only the
                    // form's values change.
                    db.updateUsername(user, pass, p[0], p[1], p[2], p[3], p[4], apikey, photo);
                    db.close();
                } else {
                    // A refusal without INFO.INFO throws into the catch, so remark stays null and
                    // the generic message appears.
                    remark = userReply.getJSONObject("INFO").getString("INFO");
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failure before the OK check leaves the row as it was, since the write happens
                // only after that check.
                result = "NO";
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                pDialog.dismiss();
            } catch (Exception ex) {
                System.out.println("error karena " + ex.getMessage());
            }
            if (result != null && result.trim().equals("OK")) {
                Toast.makeText(UpdateProfile.this, "Profile saved", Toast.LENGTH_SHORT).show();
                // CLEAR_TOP replaces the profile under this screen, so it reads the new row.
                Intent i = new Intent(UpdateProfile.this, ProfileActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                finish();
            } else {
                Toast.makeText(UpdateProfile.this, remark != null ? remark : "Save failed, check the connection",
                        Toast.LENGTH_LONG).show();
            }
        }
    }
}
