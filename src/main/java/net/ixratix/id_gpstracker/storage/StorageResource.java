/*
 * Makes sure an ID-GPSTracker folder exists directly under external storage and reports whether it
 * is there. A missing folder is created with a single-level mkdir, then its existence is checked
 * again. Any exception is printed and gives false. The permission check is only logged.
 */
package net.ixratix.id_gpstracker.storage;

import android.os.Build;
import android.os.Environment;

import java.io.File;

public class StorageResource {
    public static boolean Storage() {
        try {
            String totalPath = Environment.getExternalStorageDirectory().toString() + "/ID-GPSTracker";
            boolean storageAvailable = false;


            System.out.println("path yang di maksd " + totalPath);

            System.out.println("canMake PERMIISION " + usesRuntimePermissions());


            File Folder = new File(totalPath);
            if (!Folder.exists()) {
                System.out.println("Maka di buatlah Folder");
                File filedire = new File(
                        Environment.getExternalStorageDirectory().getAbsolutePath()
                                + "/ID-GPSTracker");
                filedire.mkdir();

                System.out.println("PATH yang baru " + filedire.getPath());
            }

            File dir = new File(totalPath);

            // Only this recheck sets the result to true, so true means the folder was already
            // there or was just created; after a failed mkdir, another is tried but false is
            // returned.
            if (dir.exists()) {
                System.out.println("masuk ke folder yangsudah ada ");
                storageAvailable = true;
            } else {
                System.out.println("masuk ke YANG FOLDER GA JADI ");
                dir.mkdir();

            }
            return storageAvailable;
        } catch (Exception e) {
            System.out.println("Errror create folder " + e.getMessage());
        }

        return false;

    }

    /**
     * True on API level 23 and above, where storage permission is granted at runtime.
     */
    private static boolean usesRuntimePermissions() {
        return (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }
}
