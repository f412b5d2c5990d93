/*
 * Lets a WebView map page on the POI screen read a status string set from Java, and send a picked
 * coordinate back into the screen's latitude and longitude fields.
 */
package net.ixratix.id_gpstracker.InterfaceWeb;

import android.webkit.JavascriptInterface;

import java.util.Date;

import net.ixratix.id_gpstracker.menu.MapsPOI;

public class WebAppInterfacePOI {
    public final MapsPOI drawer;
    public static int jumlah=0;
    /**
     * Static, so shared across instances; it is null until setStatusPoi runs.
     */
    public static String statusIconPoi;
    Date dateNow;
    long timeNowMiliseconds;

    /** Instantiate the interface and set the context */
    public WebAppInterfacePOI(MapsPOI drawer ) {
        this.drawer = drawer;

    }

    public void setStatusPoi(String data){
        statusIconPoi=data;
    }

    @JavascriptInterface
    public String getStatusPoi(){
        return statusIconPoi;}

    @JavascriptInterface
    public void savePoi(final String Longitude, final String Latitude){
        System.out.println(Longitude+" >>>>>> "+Latitude);
        try {
            // JavascriptInterface calls arrive on a WebView background thread, so the text fields
            // are updated on the UI thread instead.
            drawer.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // String concatenation turns a null argument into the text "null" rather than
                    // throwing.
                    MapsPOI.editLatitude.setText(""+Latitude);
                    MapsPOI.editLongitude.setText(""+Longitude);
                }
            });
        }catch (Exception e){
            System.out.println("Errorr knpa "+e.getMessage());
        }
    }


}
