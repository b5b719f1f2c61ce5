/*
 * Holds a frame_layout that shows one of two sermon fragments, switched by a bottom navigation
 * bar: action_audio shows SermonFragment and action_video shows SermonFragment2. SermonFragment is
 * placed when the activity is created.
 */
package org.ralteto.tjc_ia.core;

import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.view.MenuItem;

import org.ralteto.tjc_ia.R;

public class SermonsActivity extends BaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.sermons_activity);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        BottomNavigationView bottomNavigationView = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                android.support.v4.app.Fragment selectedFragment = null;
                switch (item.getItemId()) {
                    case R.id.action_audio:
                        selectedFragment = SermonFragment.newInstance();
                        break;
                    case R.id.action_video:
                        selectedFragment = SermonFragment2.newInstance();
                        break;
                }

                // replace swaps out whatever fragment is in frame_layout, and nothing is added to
                // the back stack, so Back leaves the activity instead of returning to the previous
                // tab.
                android.support.v4.app.FragmentTransaction transaction = SermonsActivity.this.getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frame_layout, selectedFragment);
                transaction.commit();
                // Returning true marks the tapped item as selected in the bar.
                return true;
            }
        });

        // Runs on every onCreate, so a recreated activity also starts on SermonFragment.
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_layout, SermonFragment.newInstance());
        transaction.commit();
    }
}
