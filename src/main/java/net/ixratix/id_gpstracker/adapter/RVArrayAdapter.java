/*
 * Shows vehicles from parallel String arrays as rows of the list_vehicle layout. The entries at
 * one index in every array describe one vehicle. The row count is the length of the names array,
 * so every array read during binding needs at least that many entries. Tapping a row drops the
 * pending ping and ping2 posts on the getVehicleToMaps handlers, records the name in
 * MenuUtama.listVehicleKlik and starts a new getVehicleToMaps task for that name. The phone icon
 * only checks the SIM number.
 */
package net.ixratix.id_gpstracker.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;

import net.ixratix.id_gpstracker.MenuUtama;
import net.ixratix.id_gpstracker.R;
import net.ixratix.id_gpstracker.asynTask.getVehicleToMaps;

import org.ocpsoft.prettytime.PrettyTime;

public class RVArrayAdapter extends RecyclerView.Adapter<RVArrayAdapter.ViewHolder> {

    private String[] VehicleID;
    private String[] VehicleName;
    private String[] VehicleTime;
    private String[] VehicleStatus;
    private String[] Latitude;
    private String[] Longitude;
    private String[] Speed;
    private String[] Engine;
    private String[] AlarmState;
    private String[] Icon;
    private String[] Address;
    private String[] TimeLocation;
    private String[] SimCard;

    Context context;

    /**
     * The parameter order differs from the field order. Callers must pass names, times, statuses,
     * ids, time locations, engines, latitudes, longitudes, alarm states, speeds, addresses, icons
     * and SIM numbers in exactly that order. The arrays are kept by reference.
     */
    public RVArrayAdapter(Context context, String[] vehicleNames, String[] vehicleTimes, String[] vehicleStatuses, String[] vehicleIds, String[] timeLocations, String[] engines, String[] latitudes, String[] longitudes, String[] alarmStates, String[] speeds, String[] addresses, String[] icons, String[] simCards) {

        VehicleName = vehicleNames;
        VehicleTime = vehicleTimes;
        VehicleStatus = vehicleStatuses;
        VehicleID = vehicleIds;
        TimeLocation = timeLocations;
        Engine = engines;
        Latitude = latitudes;
        Longitude = longitudes;
        AlarmState = alarmStates;
        Speed = speeds;
        Address = addresses;
        Icon = icons;
        SimCard = simCards;
        this.context = context;

    }

    /**
     * Non-static, so each holder keeps a reference to its adapter. It only caches the row's views.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mTextView;
        public ImageView img, imageEngine, imagePhoneCall;
        public TextView timeVehicle, textAddressVehicle;
        LinearLayout layout;

        public ViewHolder(View itemView) {
            super(itemView);
            mTextView = (TextView) itemView.findViewById(R.id.textListVehicle);
            timeVehicle = (TextView) itemView.findViewById(R.id.textTimeVehicle);
            textAddressVehicle = (TextView) itemView.findViewById(R.id.textAddressVehicle);
            img = (ImageView) itemView.findViewById(R.id.imageListVehicle);
            imageEngine = (ImageView) itemView.findViewById(R.id.imageEngine);
            imagePhoneCall = (ImageView) itemView.findViewById(R.id.imagePhoneCall);
            layout = (LinearLayout) itemView.findViewById(R.id.layoutList);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {

        try {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_vehicle, parent, false);

            return new ViewHolder(v);
        } catch (Exception e) {
            System.out.println("Errorr knpa ya?? " + e.getMessage());
            return null;
        }
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The whole body sits in one try with an empty catch. A null or too-short array entry
        // stops binding without a trace, and the rest of the row keeps what a recycled row showed
        // before.
        try {
            holder.mTextView.setText(VehicleName[position]);
            String time = convertToHumanize(VehicleTime[position]);
            holder.timeVehicle.setText("Last update : " + time);
            // equals is called on the array entry, so a null address throws into the empty catch.
            // The literal "unknown" is shown as an empty line.
            if (Address[position].equals("unknown")) {
                holder.textAddressVehicle.setText("");
            } else {
                holder.textAddressVehicle.setText(Address[position]);
            }

            // Only the exact text "ENGINE ON" shows engine_on, and everything else shows
            // engine_off.
            if (Engine[position].equals("ENGINE ON")) {
                holder.imageEngine.setImageResource(R.drawable.engine_on);
            } else {
                holder.imageEngine.setImageResource(R.drawable.engine_off);
            }


            // The first match wins, in this order. A status with none of these words sets no icon,
            // so a recycled row keeps its previous car image.
            if (VehicleStatus[position].contains("Stop")) {
                holder.img.setImageResource(R.mipmap.car_abu);
            } else if (VehicleStatus[position].contains("Parking")) {
                holder.img.setImageResource(R.mipmap.car_abu);
            } else if (VehicleStatus[position].contains("Running")) {
                holder.img.setImageResource(R.mipmap.car_biru);
            } else if (VehicleStatus[position].contains("Lost")) {
                holder.img.setImageResource(R.mipmap.car_kuning);
            } else if (VehicleStatus[position].contains("Alarm")) {
                holder.img.setImageResource(R.mipmap.car_merah);
            }


            // position is the value captured when the row was bound, not the row's current adapter
            // position.
            holder.imagePhoneCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // A SIM number of three characters or fewer gets a toast, and a longer one
                        // does nothing here.
                        if (SimCard[position].length() <= 3) {
                            Toast.makeText(context.getApplicationContext(), "number not valid", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        System.out.println("Errorr when clik phone call " + e.getMessage());
                    }


                }
            });


            holder.layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // Drops any pending posts of ping and ping2 before the new task starts. A
                        // failure here is only logged, and the tap carries on.
                        getVehicleToMaps.handler.removeCallbacks(getVehicleToMaps.ping);
                        getVehicleToMaps.handler2.removeCallbacks(getVehicleToMaps.ping2);
                    } catch (Exception e) {
                        System.out.println("Errorr pas caalling " + e.getMessage());
                    }

                    try {

                        // Each name is kept once. A name already present only prints the list, and
                        // a new name is appended.
                        if (MenuUtama.listVehicleKlik.contains(VehicleName[position])) {
                            System.out.println("SUDAH adaa dalam LIst Array");
                            for (int i = 0; i < MenuUtama.listVehicleKlik.size(); i++) {
                                System.out.println(i + " ." + MenuUtama.listVehicleKlik.get(i));
                            }
                        } else {
                            System.out.println("Belum adaa dalam List Array");
                            MenuUtama.listVehicleKlik.add(VehicleName[position]);
                            System.out.println("Selesai Add");
                        }
                    } catch (Exception e) {
                        System.out.println("Errorr diklikkkk to maps " + e.getMessage());
                    }

                    System.out.println("Panggil class Query");
                    // Runs outside the list try, so the task starts even if recording the name
                    // failed. It gets the application context, not the row's context.
                    new getVehicleToMaps(context.getApplicationContext()).execute(VehicleName[position]);

                }
            });
        } catch (Exception e) {
        }
    }


    /**
     * Returns PrettyTime's phrase relative to now, such as "2 hours ago", for text in the pattern
     * dd MMM yyyy HH:mm:ss in the default locale. Text it can't parse is returned unchanged.
     */
    private String convertToHumanize(String string) {
        PrettyTime prettyTime;
        java.text.SimpleDateFormat formatter;
        try {
            prettyTime = new PrettyTime();

            formatter = new java.text.SimpleDateFormat("dd MMM yyyy HH:mm:ss");
            Date date;
            date = formatter.parse(string);
            long time = date.getTime();


            String convert = prettyTime.format(new Date(time));
            string = convert;

        } catch (Exception e) {
            System.out.println("Errorrrr preetyTime " + e.getMessage());
        }
        return string;
    }

    @Override
    public int getItemCount() {
        // A null names array makes .length throw a NullPointerException. The catch turns that into
        // zero rows.
        try {
            return VehicleName.length;
        } catch (Exception e) {
            return 0;
        }
    }
}
