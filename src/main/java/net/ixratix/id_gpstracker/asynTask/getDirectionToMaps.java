/*
 * Asks the web service for the recorded track of one terminal between two times and draws it on
 * the main map. doInBackground posts the request and parses the reply into per-point arrays and
 * two joined coordinate strings, leaving everything in fields. onPostExecute then reads those
 * fields on the UI thread, hides MenuUtama.data_progress2 and calls garisPolyline in
 * MenuUtama.webLoad. The params are API key, terminal, start time, end time and licence, in that
 * order, and since an AsyncTask runs only once, each request needs a new instance.
 */
package net.ixratix.id_gpstracker.asynTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import net.ixratix.id_gpstracker.MenuUtama;
import net.ixratix.id_gpstracker.service.MyServiceData;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Posts a trackVehicle request and draws the returned route as a polyline. It then starts
 * getVehicleToMaps with the licence, params[4].
 */
public class getDirectionToMaps extends AsyncTask<String, Void, String> {

    InputStream is = null;
    JSONObject jObj = null;
    String json = "";
    ProgressDialog pDialog ;
    /**
     * result, jumlah and the joined strings are written in the background step and read in
     * onPostExecute; jumlah stays null when the request or parsing fails before COUNT is read.
     */
    String result;
    String jumlah;
    String[] time;
    String[] terminal;
    String[] longitude;
    String[] latitude;
    String[] speed;
    String[] direction;
    String[] alarmState;
    String[] state;
    String lisence;
    String latitudeNgumpul;
    String longitudeNgumpul;
    Context context;

    public getDirectionToMaps(Context con){
        context = con;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {

        try{
            String getServer = MyServiceData.linkWebservice;
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(getServer);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(0);
            // The command is assembled by concatenation, so each param lands in the JSON text
            // exactly as given; CONDITION is always "0".
            String data = "{\"CMDTYPE\":\"trackVehicle\",\"APIKEY\":\""+params[0]+"\",\"TERMINAL\":\""+params[1]+"\","+"\"CONDITION\":\""+0+"\",\"GPSSTART\":\""+params[2]+"\",\"GPSEND\":\""+params[3]+"\"}";
            // The licence (params[4]) is kept here and later passed on to getVehicleToMaps.
            lisence = params[4];
            // The whole JSON text is sent as the single form field "data", URL-encoded as UTF-8.
            nameValuePairs.add(new BasicNameValuePair("data", data));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity httpEntity = response.getEntity();
            is = httpEntity.getContent();

            try{
                // The reply is decoded as ISO-8859-1, and its lines are joined with nothing
                // between them.
                BufferedReader reader = new BufferedReader(new InputStreamReader(is,"iso-8859-1"),8);
                StringBuilder sb = new StringBuilder();
                String response_line = null;
                while ((response_line = reader.readLine()) != null){
                    sb.append(response_line);
                }
                json = sb.toString();
                jObj = new JSONObject(json);
                result = jObj.getJSONObject("VEHICLE").getString("RESULT");
                jumlah = jObj.getJSONObject("VEHICLE").getString("COUNT");
                // The single & evaluates both sides, so COUNT is parsed even when RESULT is not
                // OK; a non-numeric COUNT throws into the catch below before any array is made.
                boolean hasil = result.trim().equals("OK") & (Integer.valueOf(jumlah) > 0);
                if(hasil){
                    time = new String[Integer.valueOf(jumlah)];
                    terminal = new String[Integer.valueOf(jumlah)];
                    longitude = new String[Integer.valueOf(jumlah)];
                    latitude = new String[Integer.valueOf(jumlah)];
                    speed = new String[Integer.valueOf(jumlah)];
                    direction = new String[Integer.valueOf(jumlah)];
                    alarmState = new String[Integer.valueOf(jumlah)];
                    state = new String[Integer.valueOf(jumlah)];

                    if(Integer.valueOf(jumlah) > 0){
                        JSONArray jsonArray = jObj.getJSONObject("VEHICLE").getJSONArray("DATA");

                        // Exactly COUNT entries of DATA are read; if DATA is shorter,
                        // getJSONObject throws partway and the arrays and joined strings keep only
                        // the points read so far.
                        for(int i = 0; i < Integer.valueOf(jumlah);i++){

                            JSONObject jsonObjects = jsonArray.getJSONObject(i);

                            time[i] = jsonObjects.getString("TIME");
                            terminal[i] = jsonObjects.getString("TEUID");
                            longitude[i] = jsonObjects.getString("LON");
                            latitude[i] = jsonObjects.getString("LAT");
                            speed[i] = jsonObjects.getString("SPEED");
                            direction[i] = jsonObjects.getString("DIRECTION");
                            alarmState[i] = jsonObjects.getString("ALARMSTATE");
                            state[i] = jsonObjects.getString("CARSTATE");

                            // coordinates are joined with "||" for the map script
                            if(i == 0){
                                latitudeNgumpul = latitude[i]+"||";
                                longitudeNgumpul = longitude[i]+"||";
                            }else{
                                // Every coordinate keeps a trailing separator, so latitudes 1.1
                                // and 1.2 give "1.1||1.2||".
                                latitudeNgumpul = latitudeNgumpul+ latitude[i]+"||";
                                longitudeNgumpul = longitudeNgumpul+longitude[i]+"||";
                            }
                        }


                    }
                }



            }catch (Exception e){
                Log.e("Buffer Error", "Error converting result " + e.toString());
            }finally{
                // Reached only once the stream is open, so is is non-null here; the client's
                // connections are shut down whatever the parsing outcome.
                is.close();
                httpClient.getConnectionManager().shutdown();
            }
        }catch (Exception e){
            System.out.println("Error Direction request "+e.getMessage());
        }
        // The outcome reaches onPostExecute through the fields, not through this return value.
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        try{
            // The progress view is hidden first, whatever the outcome. If the request failed,
            // jumlah is null and Integer.valueOf throws, so nothing is drawn.
            MenuUtama.data_progress2.setVisibility(View.GONE);
            // A COUNT of "0" draws nothing and does not start getVehicleToMaps.
            if(Integer.valueOf(jumlah) > 0){
                try{
                    System.out.println(latitudeNgumpul);
                    System.out.println(longitudeNgumpul);
                    MenuUtama.webLoad.loadUrl("javascript:garisPolyline(\"" + jsLiteral(latitudeNgumpul) + "\",\"" + jsLiteral(longitudeNgumpul) + "\")");
                    // getVehicleToMaps starts only after the polyline call has returned without
                    // throwing.
                    new getVehicleToMaps(context).execute(lisence);
                }catch (Exception e){
                    System.out.println("Error direction er "+e.getMessage());
                }

            }
        }catch (Exception e){
        System.out.println("Error Direction to Maps "+e.getMessage());}
    }

    private static String jsLiteral(String value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '.' || c == ',' || c == '-' || c == '_' || c == ':' || c == '|' || c == ' ') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

}
