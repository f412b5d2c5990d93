/*
 * Tests the profile screen and profile editing. The first test opens the screen from the
 * navigation drawer. It checks each field against fixed server values or the stored user row,
 * checks the two vehicle-licence counts, and waits for the photo download to replace the default
 * image. The second test logs in as an account whose screen keeps the default image. It shows that
 * a blank full name is refused before anything is sent, and that a real name is stored and shown
 * when the profile screen opens again.
 */
package net.ixratix.id_gpstracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import net.ixratix.id_gpstracker.database.DatabaseHelper;
import net.ixratix.id_gpstracker.menu.ProfileActivity;
import net.ixratix.id_gpstracker.menu.UpdateProfile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The profile screen, and editing the profile (as sari). */
public class ProfileActivityTest extends AppTestBase {

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if it is not
     * in the layout.
     */
    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Reads from the first row of getAllUsername; the result of moveToFirst is not checked, so at
     * least one user row must exist.
     */
    static String storedUser(String column) {
        DatabaseHelper db = openDb();
        android.database.Cursor c = db.getAllUsername();
        c.moveToFirst();
        String name = c.getString(c.getColumnIndex(column));
        db.close();
        return name;
    }

    @Test
    public void showsUserLicenceCountsAndPhoto() throws Exception {
        loginAndSync();
        MenuUtama menu = Robolectric.buildActivity(MenuUtama.class).setup().get();
        NavigationView nav = (NavigationView) menu.findViewById(R.id.nav_view);
        // Calls the listener directly instead of clicking through the drawer.
        menu.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_account));
        final ProfileActivity profile = follow(menu, ProfileActivity.class);

        assertEquals("Budi Santoso", text(profile, R.id.flName));
        assertEquals("budi", text(profile, R.id.userna));
        assertEquals("0214891234", text(profile, R.id.phoneU));
        assertEquals("PT Angkut Nusantara", text(profile, R.id.nameCom));
        assertEquals("budi@angkut.example", text(profile, R.id.EmailUS));
        // The address is read back from the database instead of written into the test.
        assertEquals(storedUser("companyaddress"), text(profile, R.id.alamat));
        assertEquals("1 License not update", text(profile, R.id.textKendaraanLost));
        assertEquals("5 License update", text(profile, R.id.textKendaraanAktif));
        final ImageView photo = (ImageView) profile.findViewById(R.id.profile_image);
        // The width tells the downloaded image (64) apart from the default (96). The cast assumes
        // the view holds a BitmapDrawable.
        waitUntil("budi.png (64 x 64, no_profile is 96) from the photo server",
                () -> ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 64);
    }

    @Test
    public void editSavesTheFullNameAndRefusesAnEmptyOne() throws Exception {
        grantAll();
        prepareStorage();
        final LoginActivity login = submitLogin("sari", "sari456");
        waitUntil("login", () -> login.isFinishing());
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        Drawable none = ((ImageView) profile.findViewById(R.id.profile_image)).getDrawable();
        // The drawable still comes from the default resource, so no photo was applied for this
        // account.
        assertEquals(R.drawable.no_profile, shadowOf(none).getCreatedFromResId());

        profile.findViewById(R.id.edit).performClick();
        final UpdateProfile update = follow(profile, UpdateProfile.class);
        EditText fullname = (EditText) update.findViewById(R.id.editFullname);
        assertEquals(storedUser("fullname"), fullname.getText().toString());
        assertEquals("sari@kurirkilat.example", ((EditText) update.findViewById(R.id.editEmail)).getText().toString());

        // A save that goes ahead would show a new dialog, so an unchanged latest dialog means no
        // request was made.
        Dialog before = ShadowDialog.getLatestDialog();
        // A name of only spaces counts as empty.
        fullname.setText("  ");
        update.findViewById(R.id.buttonSave).performClick();
        assertEquals("Please insert full name", ShadowToast.getTextOfLatestToast());
        assertSame("nothing sent", before, ShadowDialog.getLatestDialog());
        assertFalse(update.isFinishing());

        // The timestamp makes the name differ from anything an earlier run stored, so equality
        // proves this save.
        String name = "Sari Wulandari " + System.currentTimeMillis();
        fullname.setText(name);
        update.findViewById(R.id.buttonSave).performClick();
        waitUntil("save", () -> update.isFinishing());
        assertEquals(name, storedUser("fullname"));
        // The reopened profile screen must show the new name, not only the database.
        assertEquals(name, text(follow(update, ProfileActivity.class), R.id.flName));
    }
}
