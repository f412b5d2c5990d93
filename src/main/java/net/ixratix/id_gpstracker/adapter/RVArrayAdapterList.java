/*
 * Lists vehicles from parallel String arrays, indexed together by position, as rows of the
 * list_vehicle layout. Each row leads to a phone call and to a detail screen. onBindViewHolder
 * fills the row with the name, a relative time from convertToHumanize, the address and two icons.
 * The phone icon dials the SIM number, and a row tap opens DetailVehicle with that vehicle's
 * values as extras. Binding has no try, so a null engine or status entry throws out of
 * onBindViewHolder.
 */
package net.ixratix.id_gpstracker.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;

import net.ixratix.id_gpstracker.R;
import net.ixratix.id_gpstracker.menu.DetailVehicle;

import org.ocpsoft.prettytime.PrettyTime;

public class RVArrayAdapterList extends RecyclerView.Adapter<RVArrayAdapterList.ViewHolder> {

    Context context;
    private String[] VehicleID;
    private String[] TerminalID;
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


    /**
     * Same argument order as the map list adapter, with the terminal ids added last. Every array
     * is kept by reference and read at the same index.
     */
    public RVArrayAdapterList(Context context, String[] vehicleNames, String[] vehicleTimes, String[] vehicleStatuses, String[] vehicleIds, String[] timeLocations, String[] engines, String[] latitudes, String[] longitudes, String[] alarmStates, String[] speeds, String[] addresses, String[] icons, String[] simCards,String[] terminalIds) {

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
        TerminalID=terminalIds;

    }


    /**
     * Caches the row's views once, so binding only sets their contents.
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

        // attachToRoot is false because the RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_vehicle, parent, false);

        return new ViewHolder(v);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.mTextView.setText(VehicleName[position]);
        String time = convertToHumanize(VehicleTime[position]);
        holder.timeVehicle.setText("Last update : " + time);
        // Shown as given, including the literal "unknown".
        holder.textAddressVehicle.setText(Address[position]);

        // Only the exact text "ENGINE ON" shows engine_on.
        if (Engine[position].equals("ENGINE ON")) {
            holder.imageEngine.setImageResource(R.drawable.engine_on);
        } else {
            holder.imageEngine.setImageResource(R.drawable.engine_off);
        }


        // The first match wins, in this order. With no match no icon is set, and a recycled row
        // keeps its previous car image.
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


        // Both listeners use position as captured at bind time.
        holder.imagePhoneCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A number longer than three characters is dialled at once, because
                    // ACTION_CALL places the call itself and needs the CALL_PHONE permission. A
                    // SecurityException when that permission is missing lands in the catch. For
                    // example, "12345" (length 5) becomes tel:12345, and "123" gets the toast.
                    if (SimCard[position].length() > 3) {
                        Intent in = new Intent(Intent.ACTION_CALL);
                        in.setData(Uri.parse("tel:" + SimCard[position]));
                        // Starting an activity from a context that is not an Activity requires a
                        // new task.
                        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(in);
                    } else {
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
                // DetailVehicle must read exactly these keys, "VehileName" included. The status
                // and SIM number are not sent.
                Intent in = new Intent(context, DetailVehicle.class);
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                in.putExtra("ID", VehicleID[position]);
                in.putExtra("Terminal",TerminalID[position]);
                in.putExtra("VehileName", VehicleName[position]);
                in.putExtra("VehicleTime", VehicleTime[position]);
                in.putExtra("timeLocation", TimeLocation[position]);
                in.putExtra("Engine", Engine[position]);
                in.putExtra("Latitude", Latitude[position]);
                in.putExtra("Longitude", Longitude[position]);
                in.putExtra("AlarmState", AlarmState[position]);
                in.putExtra("Speed", Speed[position]);
                in.putExtra("Address", Address[position]);
                in.putExtra("Icon", Icon[position]);
                context.startActivity(in);
            }
        });
    }

    /**
     * Parses dd MMM yyyy HH:mm:ss in the default locale and returns PrettyTime's phrase relative
     * to now. On a parse failure it logs and returns the input unchanged. formatter2 only rebuilds
     * the parsed date for the log line.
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
            java.text.SimpleDateFormat formatter2 = new java.text.SimpleDateFormat("dd MMM yyyy HH:mm:ss");
            System.out.println(string + "  >>>>>  " + convert + " Data to string " + formatter2.format(date));
            string = convert;

        } catch (Exception e) {
            System.out.println("Errorrrr preetyTime " + e.getMessage());
        }
        return string;
    }

    @Override
    public int getItemCount() {
        try {
            // A null names array makes .length throw. The catch reports zero rows instead.
            return VehicleName.length;
        } catch (Exception e) {
            return 0;
        }
    }
}
