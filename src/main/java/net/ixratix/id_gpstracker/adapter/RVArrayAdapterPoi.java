/*
 * Shows a list of points of interest in a RecyclerView, where row i is built from index i of the
 * parallel string arrays given to the constructor. Each bound row gets an icon looked up by name
 * among the drawable resources. It also gets the distance from the device's current GPS position
 * to the POI, shown in metres or whole kilometres. Tapping a row looks the name up in the local
 * database and sends each matching record to the map WebView held by MapsPOI through a JavaScript
 * call, with every value escaped by jsLiteral first.
 */
package net.ixratix.id_gpstracker.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.ixratix.id_gpstracker.GPSTracker;
import net.ixratix.id_gpstracker.R;
import net.ixratix.id_gpstracker.database.DatabaseHelper;
import net.ixratix.id_gpstracker.menu.MapsPOI;

public class RVArrayAdapterPoi extends RecyclerView.Adapter<RVArrayAdapterPoi.ViewHolder> {
    /**
     * Static, so each new adapter replaces the array that every row's click handler reads at tap
     * time; the other arrays belong to the instance and must be at least as long as poiName, since
     * getItemCount takes its length.
     */
    public static String[] poiName;
    public String[] radius;
    public String[] iconId;
    public String[] lati;
    public String[] longi;
    public static boolean[] checkBoxState;

    Context context;

    public RVArrayAdapterPoi(Context context,String[] poiName,
                             String[] radius
                                , String[] iconId, String[] lati,
                             String[] longi){
        // poiName must be non-null here, because its length is read before anything else.
        System.out.println("Masuk ke dalam Adapter jumlah poi name "+poiName.length);
        this.poiName = poiName;
        this.radius = radius;
        this.iconId = iconId;
        this.lati = lati;
        this.longi = longi;
        this.context = context;
        System.out.println("Masuk ke  "+poiName.length);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView poiName;
        public TextView radius;
        public ImageView iconListPOI;
        public LinearLayout layoutLineUtama;
        public CheckBox checkBoxPilih;
        public ViewHolder(View itemView) {
            super(itemView);
            poiName = (TextView) itemView.findViewById(R.id.textPoiName);
            radius = (TextView) itemView.findViewById(R.id.textRadiuPoi);
            iconListPOI = (ImageView) itemView.findViewById(R.id.iconListPOI);
            layoutLineUtama = (LinearLayout) itemView.findViewById(R.id.layoutLineUtama);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cutom_list_poi, parent, false);
        System.out.println("Masuk ke Layout Custom ");
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.poiName.setText(poiName[position]);

        // For iconId "3" the name is "icon3"; an unknown name makes getIdentifier return 0,
        // getDrawable then throws, and the catch leaves the image as it was, which on a recycled
        // view is an earlier row's icon.
        String img = "icon"+iconId[position];
        try {

            int resId= context.getResources().getIdentifier(img, "drawable",
                    context.getPackageName());
            Drawable res  = context.getResources().getDrawable(resId);
            holder.iconListPOI.setImageDrawable(res);
        } catch (Exception e) {
            System.out.println("Errorrr "+e.getMessage());
        }

        try{
            String jarak = "";
            // A new GPSTracker is created on every bind, and the distance runs from the position
            // it reports to this row's lati and longi.
            GPSTracker gps = new GPSTracker(context);
            double longitude = gps.getLongitude();
            double latitude = gps.getLatitude();
            jarak = String.valueOf(getMileageFrom2Point(String.valueOf(latitude),String.valueOf(longitude),lati[position],longi[position]));
            // distanceTo gives metres as a float; cutting at the first dot drops the fraction, so
            // 1534.7 becomes "1534" and shows as "1 km" because the integer division truncates,
            // while 845.2 shows as "845 m".
            jarak = jarak.substring(0,jarak.indexOf("."));
            int jarakTotal = Integer.valueOf(jarak);
            if(jarakTotal > 999){
                int jarakFinal = jarakTotal / 1000;
                jarak = jarakFinal +" km";
            }else{
                jarak = jarakTotal+" m";
            }
            holder.radius.setText(jarak);
        }catch (Exception e){}

        holder.layoutLineUtama.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the static array when the row is tapped, at the position captured when it
                // was bound.
                String poiOn = RVArrayAdapterPoi.poiName[position];
                System.out.println("  >> "+poiOn);

                DatabaseHelper myDbHelper = new DatabaseHelper(context);
                myDbHelper.openDataBase();
                // Several records may share a name; each one is passed to addPoi as columns 1, 2,
                // 0 and 3, in that order.
                Cursor cursor = myDbHelper.getPoiByName(poiOn);
                // show every matching POI on the map
                if (cursor.moveToFirst()) {
                    do {
                       MapsPOI.webloadMapsPoi.loadUrl("javascript:addPoi(\"" + jsLiteral(cursor.getString(1)) + "\",\"" + jsLiteral(cursor.getString(2)) + "\",\"" + jsLiteral(cursor.getString(0)) + "\",\""+jsLiteral(cursor.getString(3))+"\")");
                    } while (cursor.moveToNext());
                }
                cursor.close();
                myDbHelper.close();
            }
        });

    }



    @Override
    public int getItemCount() {
        // Stays 0 when poiName is null, since the resulting exception is caught.
        int count = 0;
        try{
            count = poiName.length;
        }catch (Exception e){
            System.out.println("Errorrrr kaerenaaa "+e.getMessage());
        }

        return count;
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

    /**
     * Parses all four strings as doubles, so a non-numeric one throws NumberFormatException to the
     * caller; the result is metres from point 1 to point 2 as given by Location.distanceTo.
     */
    public Float getMileageFrom2Point(String lat1, String lon1, String lat2, String lon2){
        Double LatPointA = Double.valueOf(lat1);
        Double LonPointA = Double.valueOf(lon1);
        Double LatPointb = Double.valueOf(lat2);
        Double LonPointb = Double.valueOf(lon2);
        Location locationA = new Location("point A");
        locationA.setLatitude(LatPointA);
        locationA.setLongitude(LonPointA);
        Location locationB = new Location("point B");
        locationB.setLatitude(LatPointb);
        locationB.setLongitude(LonPointb);
        return locationA.distanceTo(locationB);
    }
}
