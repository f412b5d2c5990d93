/*
 * Fetches the parking stops of one terminal between two times from the web service and marks them
 * on the main map. doInBackground posts a parkVehicle command and parses each DATA entry into
 * parallel arrays. It then folds each column into one "||"-separated string field. onPostExecute,
 * on the UI thread, passes those six strings to addParking in MenuUtama.webLoad. The fields carry
 * all state between the two steps, and the entry count comes from the length of DATA rather than
 * from a COUNT field.
 */
package net.ixratix.id_gpstracker.asynTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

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

public class getPointParkingToMaps extends AsyncTask<String, Void, String> {

    InputStream is = null;
    JSONObject jObj = null;
    String json = "";
    ProgressDialog pDialog ;
    String result;
    String jumlah;
    String[] timeStart;
    String[] timeEnd;
    String[] timePark;
    String[] terminal;
    String[] longitude;
    String[] latitude;
    String lisence;
    String latitudeNgumpul;
    String longitudeNgumpul;
    /**
     * One string per column, built so that entry i of each belongs to the same stop; all stay null
     * when the reply is not OK or DATA is empty.
     */
    String arrTimeStart;
    String arrTimeEnd;
    String arrTerminal;
    String arrLongitude;
    String arrLatitude;
    String arrTimePark;
    Context context;

    public getPointParkingToMaps(Context con){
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
            // Same request shape as the track query but with CMDTYPE parkVehicle; the params are
            // placed in the JSON text as given, and CONDITION is always "0".
            String data = "{\"CMDTYPE\":\"parkVehicle\",\"APIKEY\":\""+params[0]+"\",\"TERMINAL\":\""+params[1]+"\","+"\"CONDITION\":\""+0+"\",\"GPSSTART\":\""+params[2]+"\",\"GPSEND\":\""+params[3]+"\"}";
            lisence = params[3];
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
                // Any RESULT other than OK, after trimming, leaves every array and joined string
                // unset.
                if(result.trim().equals("OK")){
                    JSONArray jsonArray = jObj.getJSONObject("VEHICLE").getJSONArray("DATA");
                    // Taken from the array itself, so the loop never reads past DATA; an empty
                    // array gives "0" and the loop is skipped.
                    jumlah = String.valueOf(jsonArray.length());
                    timeStart = new String[Integer.valueOf(jumlah)];
                    terminal = new String[Integer.valueOf(jumlah)];
                    longitude = new String[Integer.valueOf(jumlah)];
                    latitude = new String[Integer.valueOf(jumlah)];
                    timeEnd = new String[Integer.valueOf(jumlah)];
                    timePark = new String[Integer.valueOf(jumlah)];
                    for(int i = 0; i < Integer.valueOf(jumlah);i++){
                        JSONObject jsonObjects = jsonArray.getJSONObject(i);
                        timeStart[i] = jsonObjects.getString("START");
                        terminal[i] = jsonObjects.getString("TEUID");
                        longitude[i] = jsonObjects.getString("LON");
                        latitude[i] = jsonObjects.getString("LAT");
                        timeEnd[i] = jsonObjects.getString("END");
                        timePark[i] = jsonObjects.getString("PARKTIME");
                        // One stop gives bare values with no separator; for three stops A, B and C
                        // the start string grows as "A||", then "A||B||", then "A||B||C".
                        if(Integer.valueOf(jumlah) == 1){
                            arrTimeStart = timeStart[i];
                            arrTimeEnd = timeEnd[i];
                            arrTerminal = terminal[i];
                            arrLongitude = longitude[i];
                            arrLatitude = latitude[i];
                            arrTimePark = timePark[i];
                        }else{

                            // values are joined with "||", without a separator after the last one
                            if(i == 0){
                                arrTimeStart = timeStart[i]+"||";
                                arrTimeEnd = timeEnd[i]+"||";
                                arrTerminal = terminal[i]+"||";
                                arrLongitude = longitude[i]+"||";
                                arrLatitude = latitude[i]+"||";
                                arrTimePark = timePark[i]+"||";
                            }else if(i == timeStart.length-1){
                                arrTimeStart = arrTimeStart+timeStart[i];
                                arrTimeEnd = arrTimeEnd+timeEnd[i];
                                arrTerminal = arrTerminal+terminal[i];
                                arrLongitude = arrLongitude+longitude[i];
                                arrLatitude = arrLatitude+latitude[i];
                                arrTimePark = arrTimePark+timePark[i];
                            }else{
                                arrTimeStart = arrTimeStart+timeStart[i]+"||";
                                arrTimeEnd = arrTimeEnd+timeEnd[i]+"||";
                                arrTerminal = arrTerminal+terminal[i]+"||";
                                arrLongitude = arrLongitude+longitude[i]+"||";
                                arrLatitude = arrLatitude+latitude[i]+"||";
                                arrTimePark = arrTimePark+timePark[i]+"||";
                            }
                        }


                    }


                }


            }catch (Exception e){
                Log.e("Buffer Error", "Error converting result " + e.toString());
            }finally{
                // Closes the reply stream however parsing ends; this block is reached only after
                // the stream was opened.
                is.close();
            }
        }catch (Exception e){
            System.out.println("Error Parkir request "+e.getMessage());
        }
        // Results reach onPostExecute through the fields, not through this return value.
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        try{
            // Called even when nothing was parsed, in which case the null strings arrive through
            // jsLiteral as the text "null"; the | separators survive escaping.
            MenuUtama.webLoad.loadUrl("javascript:addParking(\"" + jsLiteral(arrTimeStart) + "\",\"" + jsLiteral(arrTimeEnd) + "\",\"" + jsLiteral(arrTerminal) + "\",\"" + jsLiteral(arrLongitude) + "\",\"" + jsLiteral(arrLatitude) + "\",\"" + jsLiteral(arrTimePark) + "\")");
            System.out.println("arrTimeStart >> "+arrTimeStart);
        }catch (Exception e){
            System.out.println("Error direction Parkir er "+e.getMessage());
        }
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
