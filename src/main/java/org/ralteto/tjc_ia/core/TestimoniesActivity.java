/*
 * Holds a frame_layout that shows one of two testimony fragments, switched by the
 * bottom_navigation2 bar: action_audio shows TestimonyFragment and action_video shows
 * TestimonyFragment2. TestimonyFragment is placed when the activity is created.
 */
package org.ralteto.tjc_ia.core;

import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.view.MenuItem;

import org.ralteto.tjc_ia.R;

public class TestimoniesActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.testimonies_activity);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        BottomNavigationView bottomNavigationView = (BottomNavigationView) findViewById(R.id.bottom_navigation2);
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                android.support.v4.app.Fragment selectedFragment = null;
                switch (item.getItemId()) {
                    case R.id.action_audio:
                        selectedFragment = TestimonyFragment.newInstance();
                        break;
                    case R.id.action_video:
                        selectedFragment = TestimonyFragment2.newInstance();
                        break;
                }
                // replace swaps out the fragment in frame_layout without adding to the back stack,
                // so Back leaves the activity rather than the previous tab.
                android.support.v4.app.FragmentTransaction transaction = TestimoniesActivity.this.getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frame_layout, selectedFragment);
                transaction.commit();
                // Returning true marks the tapped item as selected in the bar.
                return true;
            }
        });

        // Runs on every onCreate, so a recreated activity also starts on TestimonyFragment.
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_layout, TestimonyFragment.newInstance());
        transaction.commit();
    }
}
