/*
 * Reads the device's last known coordinates once, in the constructor, and returns them through two
 * getters. Providers are tried in order and the first non-null fix is kept; a failure on one
 * provider is logged and the next one is tried, while a failure getting the LocationManager itself
 * is caught by the outer handler.
 */
package net.ixratix.id_gpstracker;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known position, read once when built: GPS first, then network. Both stay 0
 * when there is no fix or the location permission is missing.
 */
public class GPSTracker {

    double latitude = 0;
    double longitude = 0;

    public GPSTracker(Context context) {
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
            for (String provider : providers) {
                Location location = null;
                try {
                    location = locationManager.getLastKnownLocation(provider);
                } catch (SecurityException e) {
                    System.out.println("No permission location " + e.getMessage());
                } catch (Exception e) {
                    System.out.println("Error provider " + provider + " " + e.getMessage());
                }
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    // Stops at the first provider with a fix, so a GPS fix is kept even when the
                    // network one is newer, because no times are compared.
                    break;
                }
            }
        } catch (Exception e) {
            System.out.println("Error GPSTracker " + e.getMessage());
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
