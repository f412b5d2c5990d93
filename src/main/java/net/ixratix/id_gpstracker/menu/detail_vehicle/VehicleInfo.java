/*
 * Shows the stored details of one vehicle. When its view is created, it inflates a layout, finds
 * the text views, reads the row for DetailVehicle.ID from the local database and writes each
 * column into its view, mostly after a ": " prefix. All of this happens once in onCreateView, and
 * nothing refreshes the values afterwards.
 */
package net.ixratix.id_gpstracker.menu.detail_vehicle;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.ixratix.id_gpstracker.R;
import net.ixratix.id_gpstracker.database.DatabaseHelper;
import net.ixratix.id_gpstracker.menu.DetailVehicle;

public class VehicleInfo extends Fragment {

	public VehicleInfo(){}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.activity_vehicle_info, container, false);
		TextView textLicense = (TextView) rootView.findViewById(R.id.textLicense);
		TextView textLicense2 = (TextView) rootView.findViewById(R.id.textLicense2);
		TextView timeLicense = (TextView) rootView.findViewById(R.id.timeLicense);
		TextView engineLicense = (TextView) rootView.findViewById(R.id.engineLicense);
		// Each view gets the column that matches its id: terminalLicense shows terminalID and
		// simLicense shows sim.
		TextView terminalLicense = (TextView) rootView.findViewById(R.id.terminalLicense);
		TextView simLicense = (TextView) rootView.findViewById(R.id.simLicense);
		TextView owner = (TextView) rootView.findViewById(R.id.ownerLicense);
		TextView ownerAddress = (TextView) rootView.findViewById(R.id.ownerAddressLicense);
		TextView speedLicense = (TextView) rootView.findViewById(R.id.speedLicense);

		DatabaseHelper db;
		try {
			db = new DatabaseHelper(getActivity().getApplicationContext());
			db.openDataBase();
			// The id is read from a static field on DetailVehicle, so that field must hold the
			// wanted vehicle before this fragment builds its view.
			Cursor chek = db.getVehicleByID(DetailVehicle.ID);
			if (chek.moveToFirst()) {
				// Every row writes into the same views, so if the query returns several rows, the
				// last one stays on screen.
				do {
					textLicense.setText(chek.getString(chek.getColumnIndex("lisence")));
					textLicense2.setText(": " + chek.getString(chek.getColumnIndex("lisence")));
					timeLicense.setText(": " + chek.getString(chek.getColumnIndex("time_format")));
					engineLicense.setText(": " + chek.getString(chek.getColumnIndex("statusEngine")));
					terminalLicense.setText(": " + chek.getString(chek.getColumnIndex("terminalID")));
					simLicense.setText(": " + chek.getString(chek.getColumnIndex("sim")));
					owner.setText(": " + chek.getString(chek.getColumnIndex("ownerName")));
					ownerAddress.setText(": " + chek.getString(chek.getColumnIndex("ownerTelp")));
					// Speed is shown as the stored text followed by a unit, so a stored 60 becomes
					// ": 60 km/h".
					speedLicense.setText(": " + chek.getString(chek.getColumnIndex("speed")) + " km/h");
				} while (chek.moveToNext());
			}
			chek.close();
			db.close();
		} catch (Exception e) {
		}
		// Any exception while opening or reading the database is swallowed, and the view is
		// returned with whatever text was set before the failure.
		return rootView;
	}
}
