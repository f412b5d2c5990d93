/*
 * Shows a list of vehicles, each a DataObjectVehicle from a list shared with the caller, as rows
 * of the list_vehicle layout. onBindViewHolder fills each row with the name, a relative
 * last-update time, the address, an engine icon and a car icon picked by status text. It also sets
 * two tap handlers: the phone icon checks the SIM number, and the row layout records the vehicle
 * name in MenuUtama.listVehicleKlik and then asks MenuUtama to show that vehicle on the map. Taps
 * on a holder's root view go to the static MyClickListener. addItem, updateItem and deleteItem
 * change the list first and then notify the RecyclerView.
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

import java.util.ArrayList;
import java.util.Date;

import net.ixratix.id_gpstracker.MenuUtama;
import net.ixratix.id_gpstracker.R;
import net.ixratix.id_gpstracker.object.DataObjectVehicle;

import org.ocpsoft.prettytime.PrettyTime;

public class MyRecyclerViewAdapterVehicle extends RecyclerView.Adapter<MyRecyclerViewAdapterVehicle.DataObjectHolder> {
    private static String LOG_TAG = "MyRecyclerViewAdapter";
    /**
     * Stored by reference, not copied, so the caller's list and this adapter see the same changes.
     * Any change made outside the methods below needs its own notify call to keep the rows in
     * step.
     */
    private ArrayList<DataObjectVehicle> mDataset;
    /**
     * Static, so the listener set through any instance is the one that every DataObjectHolder of
     * every instance calls. DataObjectHolder.onClick calls it directly, so it must be set before
     * the first row tap.
     */
    private static MyClickListener myClickListener;
    Context context;

    public void setOnItemClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    /**
     * Looks up the row's views once, when the holder is created, so binding only sets their
     * contents. A tap on the root view is passed on with the row's current adapter position.
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView mTextView;
        public ImageView img, imageEngine, imagePhoneCall;
        public TextView timeVehicle, textAddressVehicle;
        LinearLayout layout;

        public DataObjectHolder(View itemView) {
            super(itemView);
            mTextView = (TextView) itemView.findViewById(R.id.textListVehicle);
            timeVehicle = (TextView) itemView.findViewById(R.id.textTimeVehicle);
            textAddressVehicle = (TextView) itemView.findViewById(R.id.textAddressVehicle);
            img = (ImageView) itemView.findViewById(R.id.imageListVehicle);
            imageEngine = (ImageView) itemView.findViewById(R.id.imageEngine);
            imagePhoneCall = (ImageView) itemView.findViewById(R.id.imagePhoneCall);
            layout = (LinearLayout) itemView.findViewById(R.id.layoutList);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is RecyclerView.NO_POSITION (-1) while the row is being removed,
            // and the listener receives that value as is.
            myClickListener.onItemClick(getAdapterPosition(), v);
        }
    }

    /**
     * context is used later for the SIM toast and is passed to MenuUtama.showingOnMaps.
     */
    public MyRecyclerViewAdapterVehicle(Context context, ArrayList<DataObjectVehicle> myDataset) {
        this.context = context;
        mDataset = myDataset;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent,
                                               int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; parent only
        // supplies the layout params.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_vehicle, parent, false);
        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {
        // Any exception, such as a null status on the item, stops binding at that point. The
        // remaining views keep what the recycled row last showed.
        try {
            holder.mTextView.setText(mDataset.get(position).getNameVehicle());
            // convertToHumanize returns the raw text when it can't parse it, so the row then shows
            // the server's string.
            String time = convertToHumanize(mDataset.get(position).getTimeVehicle());
            holder.timeVehicle.setText("Last update : " + time);
            System.out.println("Address from server " + mDataset.get(position).getAddressVehicle());
            // Comparing from the constant means a null address goes to the else branch instead of
            // throwing. The literal "unknown" becomes an empty line.
            if ("unknown".equals(mDataset.get(position).getAddressVehicle())) {
                holder.textAddressVehicle.setText("");
            } else {
                holder.textAddressVehicle.setText(mDataset.get(position).getAddressVehicle());
            }

            // Only the exact text "ENGINE ON" shows engine_on. Any other casing, any other text or
            // null shows engine_off.
            if ("ENGINE ON".equals(mDataset.get(position).getEngineVehicle())) {
                holder.imageEngine.setImageResource(R.drawable.engine_on);
            } else {
                holder.imageEngine.setImageResource(R.drawable.engine_off);
            }


            // Checked in this order and the first substring found wins, so a status holding both
            // "Stop" and "Alarm" gets car_abu. With no match it gets car_abu too.
            if (mDataset.get(position).getStatusVehicle().contains("Stop")) {
                holder.img.setImageResource(R.mipmap.car_abu);
            } else if (mDataset.get(position).getStatusVehicle().contains("Parking")) {
                holder.img.setImageResource(R.mipmap.car_abu);
            } else if (mDataset.get(position).getStatusVehicle().contains("Running")) {
                holder.img.setImageResource(R.mipmap.car_biru);
            } else if (mDataset.get(position).getStatusVehicle().contains("Lost")) {
                holder.img.setImageResource(R.mipmap.car_kuning);
            } else if (mDataset.get(position).getStatusVehicle().contains("Alarm")) {
                holder.img.setImageResource(R.mipmap.car_merah);
            } else {
                holder.img.setImageResource(R.mipmap.car_abu);
            }

            // Listeners are set again on every bind, which replaces the ones left from the
            // recycled row's previous item.
            holder.imagePhoneCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's current place: items added or removed since binding shift it.
                    int position = holder.getAdapterPosition();
                    try {
                        // A number of three characters or fewer gets a toast, and a longer one
                        // gets no action here. With NO_POSITION (-1), get throws and the catch
                        // only logs it.
                        if (mDataset.get(position).getSimCard().length() <= 3) {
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
                    int position = holder.getAdapterPosition();
                    // NO_POSITION: the row is being removed and has no vehicle any more.
                    if (position == RecyclerView.NO_POSITION) return;
                    try {
                        // Each name is kept once. A name already in the list only prints the list,
                        // and a new name is appended.
                        if (MenuUtama.listVehicleKlik.contains(mDataset.get(position).getNameVehicle())) {
                            System.out.println("SUDAH adaa dalam LIst Array");
                            for (int i = 0; i < MenuUtama.listVehicleKlik.size(); i++) {
                                System.out.println(i + " ." + MenuUtama.listVehicleKlik.get(i));
                            }
                        } else {
                            System.out.println("Belum adaa dalam List Array");
                            MenuUtama.listVehicleKlik.add(mDataset.get(position).getNameVehicle());
                            System.out.println("Selesai Add");
                        }
                    } catch (Exception e) {
                        System.out.println("Errorrrr di klik " + e.getMessage());
                    }

                    // Placed after the try, so the map is asked for even when updating
                    // listVehicleKlik failed.
                    System.out.println("Panggil class Query >>>> " + mDataset.get(position).getNameVehicle());

                    MenuUtama.showingOnMaps(mDataset.get(position).getNameVehicle(), context);

                }
            });

        } catch (Exception e) {
            System.out.println("Errorrr di Reacycle " + e.getMessage());
        }
    }

    /**
     * index must be in 0..size. ArrayList.add shifts later items up by one, so with 3 items index
     * 3 appends and index 0 moves the others to 1..3. notifyItemInserted then updates only that
     * row.
     */
    public void addItem(DataObjectVehicle dataObj, int index) {
        mDataset.add(index, dataObj);
        notifyItemInserted(index);
    }

    /**
     * Replaces the item in place. notifyDataSetChanged rebinds every visible row, not just index.
     */
    public void updateItem(DataObjectVehicle dataObj, int index) {
        mDataset.set(index, dataObj);
        notifyDataSetChanged();
    }



    /**
     * Only tells the RecyclerView that a row moved; mDataset is not reordered here. The caller
     * must already have moved the item in the shared list, or rows are bound in the old order.
     */
    public void changePosition(int position, int Topostion) {
        notifyItemMoved(position, Topostion);

    }

    /**
     * Removes first and then notifies, so getItemCount already reports the smaller size when the
     * RecyclerView reacts.
     */
    public void deleteItem(int index) {
        mDataset.remove(index);
        notifyItemRemoved(index);
    }

    /**
     * Parses the server time with the pattern dd MMM yyyy HH:mm:ss in the device's default locale
     * and time zone, and then lets PrettyTime phrase it against the current time, for example "5
     * minutes ago". On any failure it logs and returns the input unchanged.
     */
    private String convertToHumanize(String string) {
        PrettyTime prettyTime;
        java.text.SimpleDateFormat formatter;
        try {
            prettyTime = new PrettyTime();
            System.out.println("PRETTY TIME " + string);
            formatter = new java.text.SimpleDateFormat("dd MMM yyyy HH:mm:ss");
            Date date;
            date = formatter.parse(string);
            long time = date.getTime();
            System.out.println(string + ">>>>>> " + time);

            // Converting the Date to millis and back gives the same instant. formatter2 only feeds
            // the log line.
            String convert = prettyTime.format(new Date(time));
            java.text.SimpleDateFormat formatter2 = new java.text.SimpleDateFormat("dd MMM yyyy HH:mm:ss");
            System.out.println("  >>>>>  " + convert + " Data to string " + formatter2.format(date));
            string = convert;

        } catch (Exception e) {
            System.out.println("Errorrrr preetyTime " + e.getMessage());
        }
        return string;
    }

    /**
     * Implemented by whoever wants row taps. position can be NO_POSITION for a row that is being
     * removed.
     */
    public interface MyClickListener {
        public void onItemClick(int position, View v);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
