/*
 * Shows two charts of one vehicle's activity for the current day, each in a WebView fed by a
 * JavaScript bridge. onCreateView starts two background tasks. Each task POSTs a JSON command for
 * DetailVehicle.TerminalID to LoginActivity.webservice, covering midnight to now, and parses the
 * reply into fields of this fragment as "||"-joined strings. When a task finishes, it registers a
 * bridge object on its WebView and loads a local chart page, and the page reads those fields
 * through the bridge getters. DailyReport feeds dailyChart.html through status_vehicle, start_time
 * and end_time. DailySpeedReport feeds speedChart.html through the five speed fields.
 */
package net.ixratix.id_gpstracker.menu.detail_vehicle;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.ixratix.id_gpstracker.LoginActivity;
import net.ixratix.id_gpstracker.R;
import net.ixratix.id_gpstracker.menu.DetailVehicle;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehicleReport extends Fragment {

	/**
	 * webview1 holds the moving-periods chart and webview2 the speed chart; both are looked up in
	 * onCreateView and configured only in the tasks' onPostExecute.
	 */
	WebView webview1,webview2;
	
	/**
	 * Written by DailySpeedReport.doInBackground with one value per data point, joined by "||".
	 * They stay null when the request fails or DATA is "null", and the bridge getters then hand
	 * null to the page.
	 */
	String time_format,longi,lati,speed_chart,address_chart,direction_marker,status_car;
	
	/**
	 * The value "kosong" marks that nothing has been appended yet. DailyReport.onPostExecute
	 * resets these three strings to it and rebuilds them, so with no periods the page receives the
	 * marker itself.
	 */
	String status_vehicle = "kosong";
	String start_time = "kosong";
	String end_time = "kosong";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// If the layout lacks either WebView id, the field is null and the NullPointerException in
		// onPostExecute is swallowed by its empty catch, so that chart never loads.
		View v = inflater.inflate(R.layout.activity_vehicle_report, container, false);

      webview1 = (WebView)v.findViewById(R.id.webview1);
      webview2 = (WebView)v.findViewById(R.id.webview2);

		System.out.println("LINK to CHART ");
		
        // Both tasks start again on every onCreateView, so a recreated view fetches again. Since
        // Android 3.0, AsyncTask.execute runs tasks one after another on a single thread, so the
        // speed request starts after the daily one ends.
        new DailyReport().execute();
        
        new DailySpeedReport().execute();

		return v;
	}
	
	/**
	 * Exposed to speedChart.html under the name "VehicleSpeed". Each getter returns one joined
	 * field as is, so the page has to split on "||" and match entries across the fields by
	 * position.
	 */
	public class WebAppInterfaceSpeed {
        @JavascriptInterface
        public String getTime() {
            return time_format ;
        }
        @JavascriptInterface
        public String getLongi() {
            return longi;
        }
        @JavascriptInterface
        public String getLati() {
        	return lati;
        }
        @JavascriptInterface
        public String getSpeed() {
        	return speed_chart;
        }
        @JavascriptInterface
        public String getAddress() {
        	return address_chart;
        }
    }
	
	/**
	 * Exposed to dailyChart.html under the name "Android". The getters return the strings that
	 * DailyReport.onPostExecute builds.
	 */
	public class WebAppInterface {
        @JavascriptInterface
        public String getState() {
            return status_vehicle ;
        }
        @JavascriptInterface
        public String getStart() {
            return start_time;
        }
        @JavascriptInterface
        public String getEnd() {
        	return end_time;
        }

	}
	
	/**
	 * doInBackground fetches the moveVehicle reply into this task's arrays off the UI thread.
	 * onPostExecute then turns name, start and end into the fragment strings on the UI thread.
	 */
	private class DailyReport extends AsyncTask<String, Void, String> { 		
		
        /**
         * These are Unix seconds. If the date step throws, both stay 0 and the request goes out
         * with GPSSTART and GPSEND as "0".
         */
        long timeNowSeconds,midnightSeconds;
		InputStream is = null;
		JSONObject jObj = null;
		String json = "";
		
		String result,remark;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... params) {
			try {
				try {
					SimpleDateFormat dateTime =new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                    // The digits in this pattern are not pattern letters, so they print as they
                    // stand; formatting then parsing gives midnight today in the device time zone.
                    // At 14:30:15 on a given day, `now` is 14:30:15 and `midnight` is 00:00:00 of
                    // that day, so GPSSTART covers the day so far.
                    SimpleDateFormat dateTime1 =new SimpleDateFormat("dd-MM-yyyy 00:00:00");
                    
                    String timeNow = dateTime.format(new Date()).toString();
                    String timeMidnight = dateTime1.format(new Date()).toString();

                    Date now = dateTime.parse(timeNow);
                    Date midnight = dateTime1.parse(timeMidnight);

                    // Dividing Date.getTime() by 1000 turns milliseconds into the whole seconds
                    // that the service takes.
                    timeNowSeconds = now.getTime()/1000;
                    midnightSeconds = midnight.getTime()/1000;
				} catch (Exception e) {
					System.out.println("Error when getTime");
				}
				
					// The whole command goes in one form field named "data" that holds JSON text,
					// and the form body is URL-encoded as UTF-8.
					String GetDataKendaraan = LoginActivity.webservice;
					DefaultHttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost(GetDataKendaraan);

					List<NameValuePair> postParams = new ArrayList<NameValuePair>(0);

					// The API key, terminal and both second counts are concatenated into the JSON
					// verbatim, each as a quoted string.
					String convertPostParams = "{\"CMDTYPE\":\"moveVehicle\",\"APIKEY\":\""+LoginActivity.apikey+"\",\"TERMINAL\":\""+ DetailVehicle.TerminalID+"\",\"GPSSTART\":\""+midnightSeconds+"\",\"GPSEND\":\""+timeNowSeconds+"\"}";
					
					postParams.add(new BasicNameValuePair("data", convertPostParams));

					httppost.setEntity(new UrlEncodedFormEntity(postParams,HTTP.UTF_8));
					
					HttpResponse response = httpclient.execute(httppost);
					HttpEntity entity = response.getEntity();

					is = entity.getContent();
				try {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(is, "UTF-8"), 8);
					StringBuilder sb = new StringBuilder();
					String line = null;
					// readLine drops line breaks, so json is the body on one line. JSON parsing
					// does not need them.
					while ((line = reader.readLine()) != null) {
						sb.append(line);
					}
					is.close();
					json = sb.toString();
				} catch (Exception e) {
					Log.e("Buffer Error", "Error converting result "+ e.toString());
				}
				// Also frees the connection when reading failed before is.close().
				httpclient.getConnectionManager().shutdown();

				try {
					// If reading failed, json is still "" and this throws, leaving jObj null. The
					// next getJSONObject then raises NullPointerException, which only the
					// outermost catch handles, so the task ends with nothing parsed.
					jObj = new JSONObject(json);
				} catch (JSONException e) {
					Log.e("JSON Parser","Error parsing data " + e.toString());
				}
				try {
					result = jObj.getJSONObject("VEHICLE").getString("RESULT");

					// Only the text "OK", after trimming, counts as success. Any other RESULT goes
					// to the remark branch.
					if (result.trim().equals("OK")) {
						// the service sends the text "null" when there is no data
						String kondisi = jObj.getJSONObject("VEHICLE").getString("DATA");
						if (kondisi.equals("null"))
						{
							return null;
						}
						JSONArray data = jObj.getJSONObject("VEHICLE").getJSONArray("DATA");
						 		 
							 if (data.length() > 0) {
								// Each array is sized to the DATA length. Every entry is labelled
								// "MOVING", and START and END are kept as the service sends them.
								name = new String[Integer.valueOf(data.length())];
								 start = new String[Integer.valueOf(data.length())];
								 end = new String[Integer.valueOf(data.length())];
								 date1 = new Date[Integer.valueOf(data.length())];
								  date2 = new Date[Integer.valueOf(data.length())];
								  SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss"); 
			                        for (int i = 0; i < data.length(); i++) {
			                            JSONObject d = data.getJSONObject(i);
			                            
			                            name[i] = "MOVING";
			                            start[i] = d.getString("START");
			                            end[i] = d.getString("END");
			                            date12 = formatter.parse(d.getString("START"));
			                        }
			                  }

							 	// A DATA_ENGINE of "null" skips the engine arrays. Any other value
							 	// that is not an array throws JSONException, which is caught
							 	// below, and the alarm step is then skipped.
							 	String kondisiEngine = jObj.getJSONObject("VEHICLE").getString("DATA_ENGINE").toString();
								
								if (!kondisiEngine.equals("null"))
								{
									 	JSONArray data_engine = jObj.getJSONObject("VEHICLE").getJSONArray("DATA_ENGINE");

									 		jumlahEngine = data_engine.length();
									 		
									 	 if (data_engine.length() > 0) {
									 		time_engine = new String[Integer.valueOf(data_engine.length())];
									 		long_engine = new String[Integer.valueOf(data_engine.length())];
									 		lat_engine = new String[Integer.valueOf(data_engine.length())];
			                             for (int i = 0; i < data_engine.length(); i++) {
			                                 JSONObject d = data_engine.getJSONObject(i);
			                                 time_engine[i] = d.getString("TIME_ENGINE");
			                                 long_engine[i] = d.getString("LONGITUDE_ENGINE");
			                                 lat_engine[i] = d.getString("LATITUDE_ENGINE");
			                             }
								 	 }
								}

								try{
									
									// This has its own try so that an alarm failure returns at
									// once. That is the same as the normal exit, because
									// doInBackground returns null on every path and onPostExecute
									// ignores its argument.
									String kondisiAlarm = jObj.getJSONObject("VEHICLE").getString("DATA_ALARM").toString();
									
									if (kondisiAlarm.equals("null"))
									{
										return null;
									}

								 	JSONArray data_alarm = jObj.getJSONObject("VEHICLE").getJSONArray("DATA_ALARM");
								 		jumlahAlarm = data_alarm.length();
								 	 if (data_alarm.length() > 0) {
										time_alarm = new String[Integer.valueOf(data_alarm.length())];
								 		long_alarm = new String[Integer.valueOf(data_alarm.length())];
								 		lat_alarm = new String[Integer.valueOf(data_alarm.length())];
		                             for (int i = 0; i < data_alarm.length(); i++) {
		                                 JSONObject d = data_alarm.getJSONObject(i);
		                                 
		                                 time_alarm[i] = d.getString("TIME_ALARM");
		                                 long_alarm[i] = d.getString("LONGITUDE_ALARM");
		                                 lat_alarm[i] = d.getString("LATITUDE_ALARM");
		                                 
		                             }
							 	 }
								}
								catch(Exception e)
								{
									return null;
								}
								
					}

					// result is not OK
					else {
						try {
							// On a non-OK reply the message is read from USER.INFO.INFO and kept
							// only in remark. A missing path is logged, not thrown.
							remark = jObj.getJSONObject("USER").getJSONObject("INFO").getString("INFO");
						} catch (Exception ue) {
							System.out.println("Error Remark in Service data "+ ue.getMessage());
						}

					}
					
				} catch (JSONException e) {
					e.printStackTrace();

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
				}
		/**
		 * These counts are set only when the matching DATA_ENGINE or DATA_ALARM array is present.
		 */
		int jumlahEngine, jumlahAlarm;

		 String [] name,start,end,time_engine,time_alarm,long_engine,lat_engine,long_alarm,lat_alarm;
         Date [] date1;
		 Date date12;
		 Date[] date2;
		
		 @Override
			protected void onPostExecute(String result) {
				
				// For two periods (s1,e1) and (s2,e2), this loop yields status_vehicle
				// "MOVING||STOP||MOVING||STOP||", start_time "s1||e1||s2||e2||" and end_time
				// "e1||s2||e2||".
				try {
					// A new run on the same fragment starts from the marker value, not from the
					// earlier run's text.
					status_vehicle = start_time = end_time = "kosong";
					// When DATA was "null" or the request failed, name stays null: no periods are
					// added and dailyChart.html still loads.
					for (int i = 0;name != null && i<name.length; i++)
					{
						// The marker value means nothing has been appended yet.
						if (status_vehicle.equals("kosong"))
						{
							status_vehicle = name[i]+"||STOP||";
						}
						else status_vehicle = status_vehicle+name[i]+ "||STOP||";
						
						try{
							if (start_time.equals("kosong"))
							{
								start_time = start[i]+"||"+end[i]+"||";
							}
							else start_time = start_time+start[i]+"||"+end[i]+"||";
						}
						catch(Exception e)
						{
							if(start_time.equals("kosong"))
							{
								start_time = start[i]+"||";
							}
							else start_time = start_time+start[i]+"||";
						}
						
						// the last entry has no following start, so it falls back to the end only
						try{
							// end_time pairs each period's end with the next period's start, which
							// spans the stop between them. On the last entry start[i+1] throws
							// ArrayIndexOutOfBoundsException, so only the end is appended.
							if (end_time.equals("kosong"))
							{
								end_time = end[i]+"||"+start[i+1]+"||";
							}
							else end_time = end_time+end[i]+"||"+start[i+1]+"||";
						}
						catch(Exception e)
						{
							if(end_time.equals("kosong"))
							{
								end_time = end[i]+"||";
							}
							else end_time = end_time+end[i]+"||";
						}
					}

					// The bridge is registered before loadUrl because addJavascriptInterface takes
					// effect only on the next page load. Registering it after the load would leave
					// the page without the "Android" object.
					webview1.addJavascriptInterface(new WebAppInterface(), "Android");
			        webview1.getSettings().setJavaScriptEnabled(true);
			        webview1.getSettings().setBuiltInZoomControls(true);
			        webview1.loadUrl("file:///android_asset/www/dailyChart.html");
			
				} catch (Exception e) {
				}
			}
	}
	
	/**
	 * Sends the same request as DailyReport but with the speedVehicle command, and stores the
	 * speed points in the fragment fields that WebAppInterfaceSpeed reads.
	 */
	private class DailySpeedReport extends AsyncTask<String, Void, String> { 		
		
        long timeNowSeconds,midnightSeconds;
		InputStream is = null;
		JSONObject jObj = null;
		String json = "";
		
		String result,remark;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... params) {
			try {
				try {
					SimpleDateFormat dateTime =new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                    SimpleDateFormat dateTime1 =new SimpleDateFormat("dd-MM-yyyy 00:00:00");
                    
                    String timeNow = dateTime.format(new Date()).toString();
                    String timeMidnight = dateTime1.format(new Date()).toString();

                    Date now = dateTime.parse(timeNow);
                    Date midnight = dateTime1.parse(timeMidnight);

                    timeNowSeconds = now.getTime()/1000;
                    midnightSeconds = midnight.getTime()/1000;
				} catch (Exception e) {
					System.out.println("Error when getTime");
				}
					String GetDataKendaraan = LoginActivity.webservice;
					DefaultHttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost(GetDataKendaraan);

					List<NameValuePair> postParams = new ArrayList<NameValuePair>(0);

					String convertPostParams = "{\"CMDTYPE\":\"speedVehicle\",\"APIKEY\":\""+LoginActivity.apikey+"\",\"TERMINAL\":\""+ DetailVehicle.TerminalID+"\",\"GPSSTART\":\""+midnightSeconds+"\",\"GPSEND\":\""+timeNowSeconds+"\"}";
					
					postParams.add(new BasicNameValuePair("data", convertPostParams));

					httppost.setEntity(new UrlEncodedFormEntity(postParams,HTTP.UTF_8));
					
					HttpResponse response = httpclient.execute(httppost);
					HttpEntity entity = response.getEntity();

					is = entity.getContent();
				try {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(is, "UTF-8"), 8);
					StringBuilder sb = new StringBuilder();
					String line = null;
					while ((line = reader.readLine()) != null) {
						sb.append(line);
					}
					is.close();
					json = sb.toString();
				} catch (Exception e) {
					Log.e("Buffer Error", "Error converting result "+ e.toString());
				}
				// Also frees the connection when reading failed before is.close().
				httpclient.getConnectionManager().shutdown();

				try {
					jObj = new JSONObject(json);
				} catch (JSONException e) {
					Log.e("JSON Parser","Error parsing data " + e.toString());
				}
				try {
					result = jObj.getJSONObject("VEHICLE").getString("RESULT");

					// the service sends the text "null" when there is no data
					String kondisi = jObj.getJSONObject("VEHICLE").getString("DATA");
					if (kondisi.equals("null"))
					{
						return null;
					}
					JSONArray data = jObj.getJSONObject("VEHICLE").getJSONArray("DATA");

					// The non-short-circuit & evaluates both sides, but both values are already
					// computed, so the outcome is the same as &&.
					if (result.trim().equals("OK") & data.length() > 0) {
								System.out.println("HASILNYA "+ result+ " Dtanya "+data);
			                        if (data != null){
			                        for (int i = 0; i < data.length(); i++) {
			                            JSONObject d = data.getJSONObject(i);
			                            // The first and middle points get a trailing "||" and the
			                            // last gets none. For speeds 10, 20 and 30 the result is
			                            // "10||20||30". With a single point only this branch runs,
			                            // so the result is "10||".
			                            if (i == 0) {
											time_format = d.getString("TIME_FORMAT")+ "||";
											longi = d.getString("LON") + "||";
											lati = d.getString("LAT") + "||";
											speed_chart = d.getString("SPEED") + "||";
											address_chart = d.getString("ADDRESS") + "||";
										} else if (i == data.length()-1) {
											time_format = time_format	+ d.getString("TIME_FORMAT");
											longi = longi + d.getString("LON");
											lati = lati + d.getString("LAT");
											speed_chart = speed_chart + d.getString("SPEED");
											address_chart = address_chart + d.getString("ADDRESS"); 
										} else {
										
											time_format = time_format + d.getString("TIME_FORMAT")+ "||";
											longi = longi + d.getString("LON") + "||";
											lati = lati + d.getString("LAT") + "||";
											speed_chart = speed_chart + d.getString("SPEED") + "||";
											address_chart= address_chart + d.getString("ADDRESS") + "||";
										}
			                        }
							 	}
			                }
					else 
					{
						try{
							// Unlike DailyReport, the message is read from VEHICLE.INFO.INFO, and
							// it is kept only in remark.
							remark = jObj.getJSONObject("VEHICLE").getJSONObject("INFO").getString("INFO");
						} catch (Exception ue) {
							System.out.println("Error Remark in Service data "+ ue.getMessage());
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		    @Override
			protected void onPostExecute(String result) {
			
				try {
					// The bridge is registered before the page loads, as in DailyReport.
					// speedChart.html loads even when the fields are still null.
					webview2.addJavascriptInterface(new WebAppInterfaceSpeed(), "VehicleSpeed");
			        webview2.getSettings().setJavaScriptEnabled(true);
			        webview2.getSettings().setBuiltInZoomControls(true);
			        webview2.loadUrl("file:///android_asset/www/speedChart.html");
			       
				} catch (Exception e) {
				}
			}
		    
	}	
	
}
