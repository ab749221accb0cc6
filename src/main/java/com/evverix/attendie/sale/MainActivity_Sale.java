/*
 * Entry screen of the sale section, gated on a version check. checkVersion keeps a live listener
 * on the database's "version" value and calls startApp only when that value equals app_ver;
 * otherwise the status text asks for an update or reports missing data. startApp attaches four
 * fragments to one container and hides all but the first. The bottom navigation then switches
 * between them by showing one and hiding the rest, so each fragment keeps its state. onDestroy
 * removes the version listener.
 */
package com.evverix.attendie.sale;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.evverix.attendie.R;

public class MainActivity_Sale extends AppCompatActivity {
    BottomNavigationView bottomNavigationView;
    /**
     * Compared as a string with the database's "version" value; any difference blocks the rest of
     * the screen.
     */
    String app_ver = "1.3";
    String database_ver = null;
    TextView textView;
    ValueEventListener versionListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_sale);
        textView = findViewById(R.id.update_noti_text);
        textView.setText("wait we are loading....");
        getSupportActionBar().setTitle("Attendie-Cart");
        bottomNavigationView = findViewById(R.id.bottomNavigationView);
        try {
            checkVersion();
        } catch (Exception e) {
        }
    }
    private void startApp() {
        SharedPreferences sp = getSharedPreferences("mypref", Context.MODE_PRIVATE);
        final String username = sp.getString("username", null);

        // The fragments that the manager restored when the screen turned, or that an earlier call
        // added, are used again.
        FragmentManager fm = getSupportFragmentManager();
        // Tag 1 holds a Main_Home_Fragment with no user and 0, tag 2 one with the stored username
        // and 1, tag 3 the add form in mode 2, and tag 4 the Demand_Fragment. Looking them up
        // first means a repeated startApp call, e.g. after the version value fires again, does not
        // stack duplicate fragments.
        Fragment main_home_frag = fm.findFragmentByTag("1") != null ? fm.findFragmentByTag("1") : new Main_Home_Fragment(null,0);
        Fragment my_home_frag = fm.findFragmentByTag("2") != null ? fm.findFragmentByTag("2") : new Main_Home_Fragment(username,1);
        Fragment demand_frag = fm.findFragmentByTag("4") != null ? fm.findFragmentByTag("4") : new Demand_Fragment();
        Fragment add_product_details = fm.findFragmentByTag("3") != null ? fm.findFragmentByTag("3") : new Add_Product_Details(null,2);

        // Only the first fragment is checked: all four are added together, so if it is attached
        // the others are too.
        if (!main_home_frag.isAdded()) {
            fm.beginTransaction().add(R.id.sale_framelayout, main_home_frag,"1").commit();
            fm.beginTransaction().add(R.id.sale_framelayout, my_home_frag,"2").hide(my_home_frag).commit();
            fm.beginTransaction().add(R.id.sale_framelayout, add_product_details,"3").hide(add_product_details).commit();
            fm.beginTransaction().add(R.id.sale_framelayout, demand_frag,"4").hide(demand_frag).commit();
        }

        // Replaced on each startApp call; the selected fragment is shown and the other three
        // hidden, each change in its own transaction.
        bottomNavigationView.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()){
                    case R.id.home_nav:
                        fm.beginTransaction().show(main_home_frag).commit();
                        fm.beginTransaction().hide(my_home_frag).commit();
                        fm.beginTransaction().hide(add_product_details).commit();
                        fm.beginTransaction().hide(demand_frag).commit();
                        break;
                    case R.id.cart_nav:
                        fm.beginTransaction().hide(main_home_frag).commit();
                        fm.beginTransaction().show(my_home_frag).commit();
                        fm.beginTransaction().hide(add_product_details).commit();
                        fm.beginTransaction().hide(demand_frag).commit();
                        break;
                    case R.id.add_item:
                        fm.beginTransaction().hide(main_home_frag).commit();
                        fm.beginTransaction().hide(my_home_frag).commit();
                        fm.beginTransaction().show(add_product_details).commit();
                        fm.beginTransaction().hide(demand_frag).commit();
                        break;
                    case R.id.demand_nav:
                        fm.beginTransaction().hide(main_home_frag).commit();
                        fm.beginTransaction().hide(my_home_frag).commit();
                        fm.beginTransaction().hide(add_product_details).commit();
                        fm.beginTransaction().show(demand_frag).commit();
                        break;
                }
                // Returning true marks the tapped item as selected.
                return true;
            }
        });
    }

    private void checkVersion() {
        try {
            // Disk persistence must be enabled before any other use of the database instance, and
            // a later call throws; the empty catch lets a second checkVersion in the same process
            // continue.
            FirebaseDatabase.getInstance().setPersistenceEnabled(true);
        } catch (Exception e) {}
        // Live listener: each later change of the version value reruns this check, updating the
        // status text again, and a matching value calls startApp each time.
        versionListener = FirebaseDatabase.getInstance().getReference().child("version").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    database_ver = snapshot.getValue().toString();
                    if (app_ver.equals(database_ver)) {
                        textView.setVisibility(View.INVISIBLE);
                        startApp();
                    } else {
                        textView.setText("This version not available...Please update your apk");
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    textView.setText("Data not available");
                    textView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // A cancelled or denied read shows the same message as a missing value, and
                // startApp is not called.
                textView.setText("Data not available");
                textView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches from the same "version" path, so the callback no longer touches the destroyed
        // activity's views.
        if (versionListener != null) {
            FirebaseDatabase.getInstance().getReference().child("version").removeEventListener(versionListener);
        }
    }
}
