/*
 * Shows one vehicle on a local HTML map page and keeps it current. The view loads the page into a
 * WebView with JavaScript enabled. When the page finishes loading, a Runnable is posted that runs
 * once a minute: it reads the row for DetailVehicle.ID, fills the text views and calls the page's
 * addMarDetail with the row's fields and a marker image picked from statusCar. The handler and
 * runnable are static, so one schedule is shared by every instance.
 */
package net.ixratix.id_gpstracker.menu.detail_vehicle;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import net.ixratix.id_gpstracker.R;
import net.ixratix.id_gpstracker.database.DatabaseHelper;
import net.ixratix.id_gpstracker.menu.DetailVehicle;

public class VehicleMaps extends Fragment {
	/**
	 * Set in onCreateView and read later by the update runnable, which is why they are fields
	 * rather than locals.
	 */
	TextView textLicense, timeLicense, engineLicense, speedLicense, AddressLicense, trackerStatus;
	WebView webLoadPeta;
	/**
	 * new Handler() binds to the looper of the thread that loads the class, so the posted runnable
	 * runs on that thread.
	 */
	public static Handler handlerAutoUpdate = new Handler();
	public static Runnable pingAutoUpdate = null;

	public VehicleMaps() {
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_vehicle_maps, container, false);
		textLicense = (TextView) rootView.findViewById(R.id.textLicense);
		timeLicense = (TextView) rootView.findViewById(R.id.timeLicense);
		engineLicense = (TextView) rootView.findViewById(R.id.engineLicense);
		speedLicense = (TextView) rootView.findViewById(R.id.speedLicense);
		AddressLicense = (TextView) rootView.findViewById(R.id.AddressLicense);
		trackerStatus = (TextView) rootView.findViewById(R.id.trackerStatus);
		webLoadPeta = (WebView) rootView.findViewById(R.id.webLoadPeta);
		// JavaScript must be on for the javascript: URLs sent by the update loop to run
		// addMarDetail.
		webLoadPeta.getSettings().setJavaScriptEnabled(true);
		webLoadPeta.getSettings().setAllowFileAccess(true);
		webLoadPeta.getSettings().setAppCacheEnabled(true);
		// The custom client starts the update loop only once the page has loaded, so marker calls
		// arrive after the page script is in place.
		webLoadPeta.setWebViewClient(new myWebClient());
		webLoadPeta.loadUrl("file:///android_asset/www/indexDetail.html");

		return rootView;
	}

	// Escapes a value for use inside a double-quoted JavaScript string literal
	static String jsString(String value) {
		// A null column becomes the word null, which the caller wraps in quotes, so JavaScript
		// receives the string "null" rather than a null value.
		if (value == null) {
			return "null";
		}
		// Backslashes are doubled first so the backslashes added by the later replacements are not
		// escaped again; for example a"b becomes a\"b.
		return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
	}

	public class myWebClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			System.out.println("Page Started....");
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every navigation is loaded in this same WebView, and returning true tells the
			// WebView that the app handled it.
			view.loadUrl(url);
			System.out.println("Page Ovveriding....");
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			System.out.println("Page Finished....");

			try {
				// inisiasi autoUpdate
				pingAutoUpdate = new Runnable() {
					public void run() {
						int delay = 1000 * 60; // repeat every minute
						// Rescheduling comes before the database work, so an exception below does
						// not end the cycle. The field is posted rather than this object, so
						// whichever runnable the field holds at that moment is the one that runs.
						handlerAutoUpdate.postDelayed(pingAutoUpdate, delay);
						DatabaseHelper db;
						try {

							db = new DatabaseHelper(getActivity().getApplicationContext());
							db.openDataBase();
							Cursor chek = db.getVehicleByID(DetailVehicle.ID);
							if (chek.moveToFirst()) {
								do {
									textLicense.setText(chek.getString(chek.getColumnIndex("lisence")));
									AddressLicense.setText(": " + chek.getString(chek.getColumnIndex("alamat")));
									timeLicense.setText(": " + chek.getString(chek.getColumnIndex("time_format")));
									engineLicense.setText(": " + chek.getString(chek.getColumnIndex("statusEngine")));
									speedLicense.setText(": " + chek.getString(chek.getColumnIndex("speed")) + " km/h");
									trackerStatus.setText(": " + "Valid Location");

									try {
										String markerImage = "car-flat/car_abu.png";
										String time = chek.getString(chek.getColumnIndex("time_format"));
										String GPSState = chek.getString(chek.getColumnIndex("GPSState"));
										String engineStatus = chek.getString(chek.getColumnIndex("statusEngine"));
										String latitude = chek.getString(chek.getColumnIndex("latitude"));
										String longitude = chek.getString(chek.getColumnIndex("longitude"));
										String statusCar = chek.getString(chek.getColumnIndex("statusCar"));
										String alarm = chek.getString(chek.getColumnIndex("alarm"));
										String lisence = chek.getString(chek.getColumnIndex("lisence"));
										String speed = chek.getString(chek.getColumnIndex("speed"));
										String alamat = chek.getString(chek.getColumnIndex("alamat"));

										// The first substring found wins, in this order: Stop
										// picks car_abu, Running car_biru, Lost car_kuning, and
										// Power Cut, SOS, Over Speed, In Geofence or Out Geofence
										// car_merah; anything else keeps the car_abu default. For
										// example, "Running Over Speed" picks car_biru. A null
										// statusCar throws here, and the inner catch skips the
										// marker for that row.
										boolean deadcar = statusCar.contains("Stop");
										if (deadcar == true) {
											markerImage = "car-flat/car_abu.png";
										} else {
											boolean runningcar = statusCar.contains("Running");
											if (runningcar == true) {
												markerImage = "car-flat/car_biru.png";
											} else {
												boolean lostcar = statusCar.contains("Lost");
												if (lostcar == true) {
													markerImage = "car-flat/car_kuning.png";
												} else {
													boolean powercut = statusCar.contains("Power Cut");
													if (powercut == true) {
														markerImage = "car-flat/car_merah.png";
													} else {
														boolean sos = (statusCar.contains("SOS"));
														if (sos == true) {
															markerImage = "car-flat/car_merah.png";
														} else {
															boolean ov = (statusCar.contains("Over Speed"));
															if (ov == true) {
																markerImage = "car-flat/car_merah.png";
															} else {
																boolean ingeo = (statusCar.contains("In Geofence"));
																if (ingeo == true) {
																	markerImage = "car-flat/car_merah.png";
																} else {
																	boolean outgeo = (statusCar.contains("Out Geofence"));
																	if (outgeo == true) {
																		markerImage = "car-flat/car_merah.png";
																	}
																}

															}
														}

													}
												}
											}
										}
										// The ten arguments go in a fixed order as quoted strings;
										// markerImage is not escaped because it is always one of
										// the constant paths above.
										webLoadPeta.loadUrl("javascript:addMarDetail(\""+jsString(time)+"\",\""+jsString(GPSState)+"\",\""+jsString(engineStatus)+"\",\""+jsString(latitude)+"\",\""+jsString(longitude)+"\",\""+jsString(alarm)+"\",\""+jsString(speed)+"\",\""+jsString(alamat)+"\",\""+jsString(lisence)+"\",\""+markerImage+"\")");


									} catch (Exception e) {
										System.out.println("Erro marker vehicle to maps open layer "
												+ e.getMessage());
									}
								} while (chek.moveToNext());
							}
							chek.close();
							db.close();
						} catch (Exception e) {
							System.out.println("Errorrr karena ");
						}
					}
				};

				// memulai autoUpdate Maps
				handlerAutoUpdate.post(pingAutoUpdate);
			} catch (Exception e) {

				System.out.println("Errorrr mapss " + e.getMessage());
			}
		}
	}
}
