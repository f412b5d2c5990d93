/*
 * Shows the signed-in user's stored profile and two vehicle counts, read once from the local
 * database when the screen is created. Text fields are filled from the user rows. A photo name
 * other than "kosong" starts an ImageLoader task that downloads the picture in the background and
 * sets it on the round image view. The back tile returns to the previous screen and the edit tile
 * opens UpdateProfile.
 */
package net.ixratix.id_gpstracker.menu;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import net.ixratix.id_gpstracker.R;
import net.ixratix.id_gpstracker.database.DatabaseHelper;

public class ProfileActivity extends Activity {

    LinearLayout backscp,edit;
    CircleImageView profile_image;
    TextView flName, userna, password, FLName2, phoneU, nameCom, alamat, EmailUS, textKendaraanAktif, textKendaraanLost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");

        backscp = (LinearLayout) findViewById(R.id.backscp);
        edit = (LinearLayout) findViewById(R.id.edit);
        profile_image = (CircleImageView) findViewById(R.id.profile_image);

        flName = (TextView) findViewById(R.id.flName);
        userna = (TextView) findViewById(R.id.userna);
        password = (TextView) findViewById(R.id.password);
        FLName2 = (TextView) findViewById(R.id.FLName2);
        phoneU = (TextView) findViewById(R.id.phoneU);
        nameCom = (TextView) findViewById(R.id.nameCom);
        alamat = (TextView) findViewById(R.id.alamat);
        EmailUS = (TextView) findViewById(R.id.EmailUS);

        textKendaraanAktif = (TextView) findViewById(R.id.textKendaraanAktif);
        textKendaraanLost = (TextView) findViewById(R.id.textKendaraanLost);

        // Any database error is printed and leaves the views with their layout defaults.
        try{
            DatabaseHelper database= new DatabaseHelper(getApplicationContext());
            database.openDataBase();
            final Cursor lostVehicle=database.getVehicleByStatus("Lost");
            final Cursor allVehicle=database.getAllVehicle();

            System.out.println("LOSSSTTT "+lostVehicle.getCount());
            System.out.println("ALL "+allVehicle.getCount());

            textKendaraanLost.setText(lostVehicle.getCount() + " License not update");
            // Subtraction binds before the string append because both operators evaluate left to
            // right. For example, 10 vehicles with 3 lost show "3 License not update" and "7
            // License update".
            textKendaraanAktif.setText(allVehicle.getCount()-lostVehicle.getCount() +" License update");

            Cursor allUsername = database.getAllUsername();
            // Every row overwrites the same views, so the last row is what stays on screen. A
            // download starts for each row whose photo is not "kosong".
            if (allUsername.moveToFirst()) {
                do {

                    //callprofileImage
                    if(!allUsername.getString(allUsername.getColumnIndex("photo")).equals("kosong")) {
                        new ImageLoader().execute(allUsername.getString(allUsername.getColumnIndex("photo")));
                    }
                    // callName
                    flName.setText(allUsername.getString(allUsername.getColumnIndex("fullname")));
                    FLName2.setText(allUsername.getString(allUsername.getColumnIndex("fullname")));
                    // callUsername
                    userna.setText(allUsername.getString(allUsername.getColumnIndex("user")));
                    password.setText(allUsername.getString(allUsername.getColumnIndex("password")));
                    phoneU.setText(allUsername.getString(allUsername.getColumnIndex("telp")));
                    nameCom.setText(allUsername.getString(allUsername.getColumnIndex("companyname")));
                    alamat.setText(allUsername.getString(allUsername.getColumnIndex("companyaddress")));
                    EmailUS.setText(allUsername.getString(allUsername.getColumnIndex("email")));

                } while (allUsername.moveToNext());
            }

            // Closed only on success; after an exception the cursors and database stay as they
            // were.
            lostVehicle.close();
            allVehicle.close();
            allUsername.close();
            database.close();
        }
        catch(Exception e){
            System.out.println("Error profile " + e.getMessage());
        }




        backscp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(ProfileActivity.this, UpdateProfile.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });

    }

    // ASYNCTASK PROFILE IMAGE
    public class ImageLoader extends AsyncTask<String, Void, String> {
        /**
         * The full address is set in doInBackground and kept for logging.
         */
        String image_url;
        /**
         * Carries the decoded picture from the background thread to onPostExecute; the String
         * result is always null.
         */
        Bitmap bimp;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... url) {
            try {
                image_url = "http://tracker.example/engine/photo/" + url[0];
                System.out.println("URLNY FOTONYA " + image_url);

                URL imageUrl = new URL(image_url);
                URLConnection con = imageUrl.openConnection();
                InputStream input = con.getInputStream();
                // decodeStream returns null when the data is not a decodable image, so no picture
                // is set.
                bimp = BitmapFactory.decodeStream(input);
                input.close();

            } catch (Exception e) {
                System.out.println("Error karena " + e.getMessage() + " >>>>> ");
            }
            return null;
        }

        @Override
        protected void onPostExecute(String r) {
            try {


                if (bimp != null) {
                    profile_image.setImageBitmap(bimp);
                }

            } catch (Exception e) {
                profile_image.setImageResource(R.drawable.no_profile);
                System.out.println("error karena " + e.getMessage());

            }

        }

    }

}
