package org.ralteto.tjc_ia.core;

import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.view.MenuItem;

import org.ralteto.tjc_ia.R;

/**
 * Switches between SermonFragment and SermonFragment2 in frame_layout from the bottom navigation.
 */
public class SermonsActivity extends BaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.sermons_activity);

        g().a(true);

        BottomNavigationView bottomNavigationView = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.b() {
            @Override
            public boolean a(MenuItem item) {
                android.support.v4.a.h selectedFragment = null;
                // Only action_audio and action_video assign a fragment.
                switch (item.getItemId()) {
                    case R.id.action_audio:
                        selectedFragment = SermonFragment.newInstance();
                        break;
                    case R.id.action_video:
                        selectedFragment = SermonFragment2.newInstance();
                        break;
                }

                android.support.v4.a.r transaction = SermonsActivity.this.f().a();
                transaction.a(R.id.frame_layout, selectedFragment);
                transaction.b();
                return true;
            }
        });

        // On creation SermonFragment fills frame_layout before any item is picked.
        android.support.v4.a.r transaction = f().a();
        transaction.a(R.id.frame_layout, SermonFragment.newInstance());
        transaction.b();
    }
}
