/*
 * Shows a map page in a WebView loaded from the app's assets, a list of saved points of interest
 * read from the local database, and a form for adding a new point. The list is built from five
 * parallel column arrays that the get*POI helpers copy out of DatabaseHelper.getAllPoi. Saving a
 * point runs SetPoi in the background. It posts the form values as JSON to the web service, stores
 * the point locally only when the server answers OK, and then rebuilds the list on the UI thread.
 * The icon picker dialog keeps the chosen icon number in statusIcon and passes it to the
 * WebAppInterfacePOI bridge that the page reaches as AndroidPoi.
 */
package net.ixratix.id_gpstracker.menu;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;
import android.widget.Toast;

import butterknife.ButterKnife;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import net.ixratix.id_gpstracker.InterfaceWeb.WebAppInterfacePOI;
import net.ixratix.id_gpstracker.R;
import net.ixratix.id_gpstracker.SimpleDividerItemDecoration;
import net.ixratix.id_gpstracker.adapter.RVArrayAdapterPoi;
import net.ixratix.id_gpstracker.database.DatabaseHelper;
import net.ixratix.id_gpstracker.service.MyServiceData;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The drawer, WebView, coordinate and name fields and the bridge are static, so code outside this
 * instance can reach them without holding the activity. Each onCreate overwrites them with the
 * newest instance's views.
 */
public class MapsPOI extends Activity {

    public static SlidingDrawer bottom;
    public static WebView webloadMapsPoi;
    DatabaseHelper db;
    FloatingActionButton addPoi;
    /**
     * Form mode flag: 0 while the point list is visible, 1 while the add form is shown. The add,
     * cancel and successful-save paths set it.
     */
    int stat = 0;
    /**
     * Number of the selected icon as text, from "0" to "34". It becomes part of the asset file
     * name, is sent as ICONID and is stored with the saved point. It starts at "0" to match the
     * bridge default set in onCreate.
     */
    String statusIcon = "0";
    LinearLayout backscp, formPoi, layoutIconPoi;
    public static EditText editLatitude, editLongitude, editNamaPoi;
    Button poiSave, poiCancel;
    public static WebAppInterfacePOI webAppInterface;
    ImageView iconPoi;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_maps_poi);
        // Plays the slide-in animation for this screen. onBackPressed plays the matching
        // slide-out.
        overridePendingTransition(R.anim.slide_right_to_left, R.anim.slide_do_nothing);
        backscp = (LinearLayout) findViewById(R.id.backscp);
        formPoi = (LinearLayout) findViewById(R.id.formPoi);
        layoutIconPoi = (LinearLayout) findViewById(R.id.layoutIconPoi);
        webloadMapsPoi = (WebView) findViewById(R.id.webloadPOI);
        addPoi = (FloatingActionButton) findViewById(R.id.addPoi);
        bottom = (SlidingDrawer) findViewById(R.id.bottomPOI);
        // Final because the add, cancel and save listeners below capture it. SetPoi cannot see
        // this local, so it looks the view up again by id.
        final RecyclerView listPOI = (RecyclerView) ButterKnife.findById(this, R.id.simpleListPoi);
        editLatitude = (EditText) findViewById(R.id.editLatitudePoi);
        editLongitude = (EditText) findViewById(R.id.editLongitudePoi);
        editNamaPoi = (EditText) findViewById(R.id.editNamaPoi);
        poiSave = (Button) findViewById(R.id.poiSave);
        poiCancel = (Button) findViewById(R.id.poiCancel);
        iconPoi = (ImageView) findViewById(R.id.iconPoi);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        // The list must have a layout manager before it can lay out any rows. Vertical gives one
        // point per row.
        listPOI.setLayoutManager(llm);

        // All five arrays are built before the adapter exists, so the list shows the database as
        // it was when the activity was created. SetPoi builds a new adapter after a saved point.
        listPOI.setAdapter(new RVArrayAdapterPoi(getApplicationContext(), getNamePOI(), getRadiusPOI(), getIconPOI(), getLatitudePOI(), getLongitudePOI()));
        // Draws a separator between rows. It is added once here, and the adapter swap in SetPoi
        // keeps it.
        listPOI.addItemDecoration(new SimpleDividerItemDecoration(
                getApplicationContext()
        ));


        // keep the drawer open whenever it is dragged
        bottom.open();
        // Calling open() at both the start and the end of a drag undoes any attempt to close the
        // drawer, so it always stays fully open.
        bottom.setOnDrawerScrollListener(new SlidingDrawer.OnDrawerScrollListener() {
            @Override
            public void onScrollStarted() {
                bottom.open();
            }

            @Override
            public void onScrollEnded() {
                bottom.open();
            }
        });

        webAppInterface = new WebAppInterfacePOI(MapsPOI.this);
        // Enable Javascript
        WebSettings webSettings = webloadMapsPoi.getSettings();
        // JavaScript must be on for the page's own scripts, for the AndroidPoi bridge, and for the
        // javascript:callZoom() call made when the form opens.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAppCacheEnabled(true);
        // Starts the bridge on icon "0", the same default as statusIcon, so page and form agree
        // before the user picks anything.
        webAppInterface.setStatusPoi("0");
        try {
            // With the default statusIcon this opens "www/poi/icon0.png" from assets. If the file
            // is missing, the IOException is only printed and the ImageView keeps its layout
            // image. Later picks show R.drawable images, not assets.
            InputStream ims = getAssets().open("www/poi/icon" + statusIcon + ".png");
            // load image as Bitmap
            Bitmap bitmap = BitmapFactory.decodeStream(ims);
            // set image to ImageView
            iconPoi.setImageBitmap(bitmap);
            ims.close();
        } catch (IOException ex) {
            System.out.println("Error load froma sset " + ex.getMessage());
        }
        addPoi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entering form mode swaps the list for the form and asks the page, through its
                // own callZoom() function, to zoom the map.
                if (stat == 0) {
                    stat = 1;
                    listPOI.setVisibility(View.GONE);
                    formPoi.setVisibility(View.VISIBLE);
                    webloadMapsPoi.loadUrl("javascript:callZoom()");
                    addPoi.setVisibility(View.GONE);
                } else {
                    stat = 0;
                    listPOI.setVisibility(View.VISIBLE);
                    formPoi.setVisibility(View.GONE);
                    addPoi.setVisibility(View.VISIBLE);

                }
            }
        });
        // Closes the form and shows the list again. Text typed into the form fields stays, so
        // reopening the form shows it again.
        poiCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stat = 0;
                listPOI.setVisibility(View.VISIBLE);
                formPoi.setVisibility(View.GONE);
                addPoi.setVisibility(View.VISIBLE);
            }
        });
        // Reads the three form fields and starts the upload. Latitude and longitude are sent
        // exactly as typed, with no check.
        poiSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String longitude = editLongitude.getText().toString();
                String latitude = editLatitude.getText().toString();
                String poi_name = editNamaPoi.getText().toString();
                // Only the name is checked. A name of "  " trims to length 0 and gets the toast;
                // "Office" goes on to SetPoi.
                if (poi_name.trim().length() > 0) {
                    // The parameter order is fixed by doInBackground: 0 name, 1 latitude, 2
                    // longitude, 3 icon number, 4 radius, 5 username. The radius is always "50".
                    new SetPoi().execute(poi_name,latitude,longitude,statusIcon,"50" ,MyServiceData.username);
                }else {
                    Toast.makeText(getApplicationContext(), "Please insert name", Toast.LENGTH_LONG).show();
                }
            }
        });

        // The page reaches the bridge object under the JavaScript name AndroidPoi.
        webloadMapsPoi.addJavascriptInterface(webAppInterface,
                "AndroidPoi");
        webloadMapsPoi.loadUrl("file:///android_asset/www/directionPoi.html");
        // Builds a new picker dialog on each tap and wires its 35 icon cells, linearIcon0 to
        // linearIcon34, before showing it.
        layoutIconPoi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(MapsPOI.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.layout_pop_poi);
                LinearLayout l0 = (LinearLayout) dialog.findViewById(R.id.linearIcon0);
                LinearLayout l1 = (LinearLayout) dialog.findViewById(R.id.linearIcon1);
                LinearLayout l2 = (LinearLayout) dialog.findViewById(R.id.linearIcon2);
                LinearLayout l3 = (LinearLayout) dialog.findViewById(R.id.linearIcon3);
                LinearLayout l4 = (LinearLayout) dialog.findViewById(R.id.linearIcon4);
                LinearLayout l5 = (LinearLayout) dialog.findViewById(R.id.linearIcon5);
                LinearLayout l6 = (LinearLayout) dialog.findViewById(R.id.linearIcon6);
                LinearLayout l7 = (LinearLayout) dialog.findViewById(R.id.linearIcon7);
                LinearLayout l8 = (LinearLayout) dialog.findViewById(R.id.linearIcon8);
                LinearLayout l9 = (LinearLayout) dialog.findViewById(R.id.linearIcon9);
                LinearLayout l10 = (LinearLayout) dialog.findViewById(R.id.linearIcon10);
                LinearLayout l11 = (LinearLayout) dialog.findViewById(R.id.linearIcon11);
                LinearLayout l12 = (LinearLayout) dialog.findViewById(R.id.linearIcon12);
                LinearLayout l13 = (LinearLayout) dialog.findViewById(R.id.linearIcon13);
                LinearLayout l14 = (LinearLayout) dialog.findViewById(R.id.linearIcon14);
                LinearLayout l15 = (LinearLayout) dialog.findViewById(R.id.linearIcon15);
                LinearLayout l16 = (LinearLayout) dialog.findViewById(R.id.linearIcon16);
                LinearLayout l17 = (LinearLayout) dialog.findViewById(R.id.linearIcon17);
                LinearLayout l18 = (LinearLayout) dialog.findViewById(R.id.linearIcon18);
                LinearLayout l19 = (LinearLayout) dialog.findViewById(R.id.linearIcon19);
                LinearLayout l20 = (LinearLayout) dialog.findViewById(R.id.linearIcon20);
                LinearLayout l21 = (LinearLayout) dialog.findViewById(R.id.linearIcon21);
                LinearLayout l22 = (LinearLayout) dialog.findViewById(R.id.linearIcon22);
                LinearLayout l23 = (LinearLayout) dialog.findViewById(R.id.linearIcon23);
                LinearLayout l24 = (LinearLayout) dialog.findViewById(R.id.linearIcon24);
                LinearLayout l25 = (LinearLayout) dialog.findViewById(R.id.linearIcon25);
                LinearLayout l26 = (LinearLayout) dialog.findViewById(R.id.linearIcon26);
                LinearLayout l27 = (LinearLayout) dialog.findViewById(R.id.linearIcon27);
                LinearLayout l28 = (LinearLayout) dialog.findViewById(R.id.linearIcon28);
                LinearLayout l29 = (LinearLayout) dialog.findViewById(R.id.linearIcon29);
                LinearLayout l30 = (LinearLayout) dialog.findViewById(R.id.linearIcon30);
                LinearLayout l31 = (LinearLayout) dialog.findViewById(R.id.linearIcon31);
                LinearLayout l32 = (LinearLayout) dialog.findViewById(R.id.linearIcon32);
                LinearLayout l33 = (LinearLayout) dialog.findViewById(R.id.linearIcon33);
                LinearLayout l34 = (LinearLayout) dialog.findViewById(R.id.linearIcon34);
                // Every cell handler makes the same four moves, and only its number changes. It
                // closes the dialog, shows drawable iconN in the form, stores "N" in statusIcon,
                // and passes "N" to the bridge. Picking cell 12, for example, stores "12", which a
                // later save sends as ICONID.
                l0.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        iconPoi.setImageResource(R.drawable.icon0);
                        statusIcon = "0";
                        webAppInterface.setStatusPoi(statusIcon);

                    }
                });
                l1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        iconPoi.setImageResource(R.drawable.icon1);
                        statusIcon = "1";
                        webAppInterface.setStatusPoi(statusIcon);

                    }
                });
                l2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        iconPoi.setImageResource(R.drawable.icon2);
                        statusIcon = "2";
                        webAppInterface.setStatusPoi(statusIcon);
                    }
                });
                l3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        iconPoi.setImageResource(R.drawable.icon3);
                        statusIcon = "3";
                        webAppInterface.setStatusPoi(statusIcon);
                    }
                });
                l4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        iconPoi.setImageResource(R.drawable.icon4);
                        statusIcon = "4";
                        webAppInterface.setStatusPoi(statusIcon);
                    }
                });
                l5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        iconPoi.setImageResource(R.drawable.icon5);
                        statusIcon = "5";
                        webAppInterface.setStatusPoi(statusIcon);
                    }
                });
                l6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        iconPoi.setImageResource(R.drawable.icon6);
                        statusIcon = "6";
                        webAppInterface.setStatusPoi(statusIcon);
                    }
                });
                l7.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        iconPoi.setImageResource(R.drawable.icon7);
                        statusIcon = "7";
                        webAppInterface.setStatusPoi(statusIcon);
                    }
                });
                l8.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        iconPoi.setImageResource(R.drawable.icon8);
                        statusIcon = "8";
                        webAppInterface.setStatusPoi(statusIcon);
                    }
                });
                l9.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        iconPoi.setImageResource(R.drawable.icon9);
                        statusIcon = "9";
                        webAppInterface.setStatusPoi(statusIcon);
                    }
                });
                l10.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        iconPoi.setImageResource(R.drawable.icon10);
                        statusIcon = "10";
                        webAppInterface.setStatusPoi(statusIcon);
                    }
                });
                l11.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        iconPoi.setImageResource(R.drawable.icon11);
                        statusIcon = "11";
                        webAppInterface.setStatusPoi(statusIcon);
                    }
                });
                l12.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        iconPoi.setImageResource(R.drawable.icon12);
                        statusIcon = "12";
                        webAppInterface.setStatusPoi(statusIcon);
                    }
                });
                l13.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        iconPoi.setImageResource(R.drawable.icon13);
                        statusIcon = "13";
                        webAppInterface.setStatusPoi(statusIcon);
                    }
                });
                l14.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        iconPoi.setImageResource(R.drawable.icon14);
                        statusIcon = "14";
                        webAppInterface.setStatusPoi(statusIcon);
                    }
                });
                l15.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        iconPoi.setImageResource(R.drawable.icon15);
                        statusIcon = "15";
                        webAppInterface.setStatusPoi(statusIcon);
                    }
                });
                l16.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        iconPoi.setImageResource(R.drawable.icon16);
                        statusIcon = "16";
                        webAppInterface.setStatusPoi(statusIcon);
                    }
                });
                l17.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        iconPoi.setImageResource(R.drawable.icon17);
                        statusIcon = "17";
                        webAppInterface.setStatusPoi(statusIcon);
                    }
                });
                l18.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        iconPoi.setImageResource(R.drawable.icon18);
                        statusIcon = "18";
                        webAppInterface.setStatusPoi(statusIcon);
                    }
                });
                l19.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        iconPoi.setImageResource(R.drawable.icon19);
                        statusIcon = "19";
                        webAppInterface.setStatusPoi(statusIcon);
                    }
                });
                l20.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        iconPoi.setImageResource(R.drawable.icon20);
                        statusIcon = "20";
                        webAppInterface.setStatusPoi(statusIcon);
                    }
                });
                l21.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        iconPoi.setImageResource(R.drawable.icon21);
                        statusIcon = "21";
                        webAppInterface.setStatusPoi(statusIcon);
                    }
                });
                l22.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        iconPoi.setImageResource(R.drawable.icon22);
                        statusIcon = "22";
                        webAppInterface.setStatusPoi(statusIcon);
                    }
                });
                l23.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        iconPoi.setImageResource(R.drawable.icon23);
                        statusIcon = "23";
                        webAppInterface.setStatusPoi(statusIcon);
                    }
                });
                l24.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        iconPoi.setImageResource(R.drawable.icon24);
                        statusIcon = "24";
                        webAppInterface.setStatusPoi(statusIcon);
                    }
                });
                l25.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        iconPoi.setImageResource(R.drawable.icon25);
                        statusIcon = "25";
                        webAppInterface.setStatusPoi(statusIcon);
                    }
                });
                l26.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        iconPoi.setImageResource(R.drawable.icon26);
                        statusIcon = "26";
                        webAppInterface.setStatusPoi(statusIcon);
                    }
                });
                l27.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        iconPoi.setImageResource(R.drawable.icon27);
                        statusIcon = "27";
                        webAppInterface.setStatusPoi(statusIcon);
                    }
                });
                l28.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        iconPoi.setImageResource(R.drawable.icon28);
                        statusIcon = "28";
                        webAppInterface.setStatusPoi(statusIcon);
                    }
                });
                l29.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        iconPoi.setImageResource(R.drawable.icon29);
                        statusIcon = "29";
                        webAppInterface.setStatusPoi(statusIcon);
                    }
                });
                l30.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        iconPoi.setImageResource(R.drawable.icon30);
                        statusIcon = "30";
                        webAppInterface.setStatusPoi(statusIcon);
                    }
                });
                l31.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        iconPoi.setImageResource(R.drawable.icon31);
                        statusIcon = "31";
                        webAppInterface.setStatusPoi(statusIcon);
                    }
                });
                l32.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        iconPoi.setImageResource(R.drawable.icon32);
                        statusIcon = "32";
                        webAppInterface.setStatusPoi(statusIcon);
                    }
                });
                l33.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        iconPoi.setImageResource(R.drawable.icon33);
                        statusIcon = "33";
                        webAppInterface.setStatusPoi(statusIcon);
                    }
                });
                l34.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        iconPoi.setImageResource(R.drawable.icon34);
                        statusIcon = "34";
                        webAppInterface.setStatusPoi(statusIcon);
                    }
                });
                // Shown only after all 35 listeners are set, so no cell can be tapped while it is
                // still unwired.
                dialog.show();
            }
        });

        // The on-screen back control goes through onBackPressed, so it gets the same exit
        // animation as the system back key.
        backscp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    /**
     * Returns the name column (index 0) of every stored point. Each of the five get*POI helpers
     * opens its own DatabaseHelper and runs getAllPoi again. The adapter treats the arrays as
     * parallel by row position, so they line up only while getAllPoi returns rows in the same
     * order on each call.
     */
    private String[] getNamePOI() {
        try {
            DatabaseHelper db = new DatabaseHelper(getApplicationContext());
            db.openDataBase();
            Cursor cur = db.getAllPoi();
            System.out.println("Jumlah dari cursoe " + cur.getCount());
            // The array is sized by the cursor's row count. With no stored points this gives a
            // zero-length array, not null.
            String[] namePoi = new String[cur.getCount()];
            int i = 0;
            // moveToFirst() is false on an empty cursor, so the loop body never runs and the empty
            // array is returned.
            if (cur.moveToFirst()) {
                do {
                    namePoi[i] = cur.getString(0);
                    System.out.println("POI > " + namePoi[i]);
                    i++;
                } while (cur.moveToNext());

            }
            cur.close();
            db.close();
            return namePoi;
        } catch (Exception ex) {
            System.out.println("Error di list " + ex.getMessage());
        }
        return null;
    }

    /**
     * Copies column 4 and formats it for display. A stored "50" becomes "radius 50 m".
     */
    private String[] getRadiusPOI() {
        try {
            DatabaseHelper db = new DatabaseHelper(getApplicationContext());
            db.openDataBase();
            Cursor cur = db.getAllPoi();
            String[] value = new String[cur.getCount()];
            int i = 0;
            if (cur.moveToFirst()) {
                do {
                    value[i] = "radius " + cur.getString(4) + " m";
                    System.out.println("RADIUS > " + value[i]);
                    i++;
                } while (cur.moveToNext());

            }
            cur.close();
            db.close();
            return value;
        } catch (Exception ex) {
            System.out.println("Error di list " + ex.getMessage());
        }
        return null;
    }

    /**
     * Copies column 3, the icon number that was stored when the point was saved.
     */
    private String[] getIconPOI() {
        try {
            DatabaseHelper db = new DatabaseHelper(getApplicationContext());
            db.openDataBase();
            Cursor cur = db.getAllPoi();
            String[] value = new String[cur.getCount()];
            int i = 0;
            if (cur.moveToFirst()) {
                do {
                    value[i] = cur.getString(3);
                    i++;
                } while (cur.moveToNext());

            }
            cur.close();
            db.close();
            return value;
        } catch (Exception ex) {
            System.out.println("Error di list " + ex.getMessage());
        }
        return null;
    }

    /**
     * Copies column 2 as the latitude.
     */
    private String[] getLatitudePOI() {
        try {
            DatabaseHelper db = new DatabaseHelper(getApplicationContext());
            db.openDataBase();
            Cursor cur = db.getAllPoi();
            String[] value = new String[cur.getCount()];
            int i = 0;
            if (cur.moveToFirst()) {
                do {
                    value[i] = cur.getString(2);
                    i++;
                } while (cur.moveToNext());

            }
            cur.close();
            db.close();
            return value;
        } catch (Exception ex) {
            System.out.println("Error di list " + ex.getMessage());
        }
        return null;
    }

    /**
     * Copies column 1 as the longitude.
     */
    private String[] getLongitudePOI() {
        try {
            DatabaseHelper db = new DatabaseHelper(getApplicationContext());
            db.openDataBase();
            Cursor cur = db.getAllPoi();
            String[] value = new String[cur.getCount()];
            int i = 0;
            if (cur.moveToFirst()) {
                do {
                    value[i] = cur.getString(1);
                    i++;
                } while (cur.moveToNext());

            }
            cur.close();
            db.close();
            return value;
        } catch (Exception ex) {
            System.out.println("Error di list " + ex.getMessage());
        }
        return null;
    }

    /**
     * Background upload of one new point. The request runs off the UI thread. The outcome goes
     * back to onPostExecute in the result and remark fields, not in the return value. It is an
     * inner class, so it reads statusIcon, stat and the views of the activity that started it.
     */
    public class SetPoi extends AsyncTask<String, Void, String> {
        DatabaseHelper db;
        /**
         * Server outcome. It is set to "OK" from the response, to "NO" when the status is not 200
         * or an exception is caught, and read by onPostExecute.
         */
        String result;
          /**
           * Holds the server's failure message when RESULT is not OK. onPostExecute shows it in
           * the toast.
           */
          String remark, jumlah;
        int jumlahUser;
        String[] ioType, areaName, radius, latitude_left, longitude_left, latitude_right, longitude_right, latitude_poi, longitude_poi, iconID, poiName,terminal;
        String listTerminal;
        ProgressDialog pDialog;
        InputStream is = null;
        JSONObject jObj = null;
        String json = "";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                pDialog = new ProgressDialog(MapsPOI.this);
                pDialog.setMessage("Save data to server");
                pDialog.getWindow().setLayout(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
                pDialog.setIndeterminate(false);
                // Not cancelable, so the user cannot dismiss the spinner and tap save again while
                // the request is still running.
                pDialog.setCancelable(false);
                pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pDialog.show();
            } catch (Exception ex) {
                System.out.println("Error di MyService data " + ex.getMessage());
            }

        }

        @Override
        protected String doInBackground(String... param) {
            try {
                // The endpoint is read from MyServiceData each time a point is saved, not stored
                // in this task.
                String linkWebservice = MyServiceData.linkWebservice;
                HttpClient httpclient = new DefaultHttpClient();
                // Prepare a request object
                HttpPost httpPost= new HttpPost(linkWebservice);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(0);
                // values are quoted so that user input cannot break the JSON structure
                String nilaiPost = "{\"CMDTYPE\":\"SetPoi\",\"POINAME\":"+JSONObject.quote(param[0])+",\"LATITUDE\":"+JSONObject.quote(param[1])+",\"LONGITUDE\":"+JSONObject.quote(param[2])+",\"ICONID\":"+JSONObject.quote(param[3])+",\"RADIUS\":"+JSONObject.quote(param[4])+",\"USERNAME\":"+JSONObject.quote(param[5])+",\"DOMAIN\":\""+MyServiceData.domain+"\"}";

                System.out.println("SEt POI " + nilaiPost);
                // The whole JSON text travels as one form field named "data", URL-encoded as UTF-8
                // by the entity.
                nameValuePairs.add(new BasicNameValuePair("data", nilaiPost));
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                HttpResponse httpResponse = httpclient.execute(httpPost);
                HttpEntity httpEntity = null;
                // Only status 200 gets its body read. Any other status skips parsing and reports
                // "NO".
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    httpEntity = httpResponse.getEntity();
                    is = httpEntity.getContent();
                    // The body is decoded as ISO-8859-1 and read line by line. readLine drops the
                    // line breaks, so the lines are joined with nothing between them before
                    // parsing.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            is, "iso-8859-1"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    is.close();
                    json = sb.toString();
                    // A body that is not valid JSON throws here, outside the inner try. The outer
                    // catch-all then sets result to "NO".
                    jObj = new JSONObject(json);
                    try {
                        // A reply without POILIST or RESULT throws JSONException into the inner
                        // catch, which leaves result unset.
                        result = jObj.getJSONObject("POILIST").getString("RESULT");

                            // Trimming means a RESULT of " OK " also counts as success. Any other
                            // text takes the failure branch.
                            if (result.trim().equals("OK")) {

                                    try {
                                        db = new DatabaseHelper(getApplicationContext());
                                        db.openDataBase();
                                        // The local row is written only after the server accepted
                                        // the point. The arguments go name, longitude, latitude,
                                        // which swaps param[1] and param[2]. The icon comes from
                                        // the statusIcon field, not param[3]; the two match unless
                                        // the icon changed after execute.
                                        db.insertPoi(param[0],param[2],param[1],statusIcon,"50");
                                    }catch (Exception ex){
                                        System.out.println("Error inset to sqlite "+ex.getMessage());
                                    }
                                    db.close();

                            } else {
                                // On a rejection the message is taken from USER.INFO.INFO. If that
                                // path is missing, the JSONException lands in the catch below and
                                // remark stays null.
                                remark = jObj.getJSONObject("USER").getJSONObject("INFO").getString("INFO");
                            }



                    } catch (JSONException e) {
                        e.printStackTrace();
                        // db is set only on the OK path, so it is closed here only if that path
                        // opened it.
                        if (db != null) {
                            db.close();
                        }
                    }

                } else {
                    result = "NO";
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                db.close();
                result ="NO";
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                result ="NO";
            } catch (Exception e) {
                e.printStackTrace();
                result ="NO";
            }
            // Always returns null. onPostExecute reads the task's result field instead of its
            // parameter.
            return  null;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                pDialog.dismiss();
                // this.result is the field filled by doInBackground. The parameter named result is
                // always null here.
                if (this.result.trim().equals("OK")) {
                    // On success the form closes and the list is rebuilt with the saved point.
                    stat = 0;
                    // The RecyclerView from onCreate is a local there, so it is looked up again by
                    // id. The new adapter re-reads all five columns, including the row just
                    // inserted.
                    RecyclerView listPOI = (RecyclerView) findViewById(R.id.simpleListPoi);
                    listPOI.setAdapter(new RVArrayAdapterPoi(getApplicationContext(), getNamePOI(), getRadiusPOI(), getIconPOI(), getLatitudePOI(), getLongitudePOI()));
                    listPOI.setVisibility(View.VISIBLE);
                    formPoi.setVisibility(View.GONE);
                    addPoi.setVisibility(View.VISIBLE);
                } else {
                    // Shows the server's own message when one was read, otherwise "Save failed".
                    // Failed saves leave the form open with its text, so the user can try again.
                    Toast.makeText(getApplicationContext(), remark != null ? remark : "Save failed", Toast.LENGTH_LONG).show();
                }
            }catch (Exception ex){
                System.out.println("error karena "+ex.getMessage());
            }

        }
    }


    private class HelloWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * The exit animation is set after super.onBackPressed() so that it applies to the transition
     * started by finishing this activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_do_nothing, R.anim.slide_left_to_right);
    }
}
