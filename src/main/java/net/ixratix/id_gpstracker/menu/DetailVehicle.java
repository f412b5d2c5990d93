package net.ixratix.id_gpstracker.menu;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import net.ixratix.id_gpstracker.R;
import net.ixratix.id_gpstracker.menu.detail_vehicle.VehicleInfo;
import net.ixratix.id_gpstracker.menu.detail_vehicle.VehicleMaps;
import net.ixratix.id_gpstracker.menu.detail_vehicle.VehicleReport;

/**
 * One vehicle in three tabs: Info, Map and Report. The tabs read the vehicle from the statics
 * ID (the vehicle row) and TerminalID, set here from the extras "ID" and "Terminal".
 */
public class DetailVehicle extends AppCompatActivity {

    public static String ID;
    public static String TerminalID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before the tabs are built, since their views read them.
        ID = getIntent().getStringExtra("ID");
        TerminalID = getIntent().getStringExtra("Terminal");
        System.out.println("Detail vehicle " + ID + " terminal " + TerminalID);

        setContentView(R.layout.activity_detail_vehicle);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        String name = getIntent().getStringExtra("VehileName");
        setTitle(name);
        toolbar.setTitle(name);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        // Keeps all three tabs alive, so the map and the report load once.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new TabAdapter(getSupportFragmentManager()));
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void onDestroy() {
        // The map tab reschedules itself every minute; stop it with the screen.
        try {
            VehicleMaps.handlerAutoUpdate.removeCallbacks(VehicleMaps.pingAutoUpdate);
        } catch (Exception e) {
            System.out.println("Error stop update " + e.getMessage());
        }
        super.onDestroy();
    }

    class TabAdapter extends FragmentPagerAdapter {
        String[] titles = {"Info", "Map", "Report"};

        TabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return new VehicleInfo();
            } else if (position == 1) {
                return new VehicleMaps();
            }
            return new VehicleReport();
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
