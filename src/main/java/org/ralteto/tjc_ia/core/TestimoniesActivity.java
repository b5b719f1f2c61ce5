package org.ralteto.tjc_ia.core;

import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.view.MenuItem;

import org.ralteto.tjc_ia.R;

/**
 * Switches between TestimonyFragment and TestimonyFragment2 in frame_layout from the bottom
 * navigation.
 */
public class TestimoniesActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.testimonies_activity);

        g().a(true);

        BottomNavigationView bottomNavigationView = (BottomNavigationView) findViewById(R.id.bottom_navigation2);
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.b() {
            @Override
            public boolean a(MenuItem item) {
                android.support.v4.a.h selectedFragment = null;
                // Only action_audio and action_video assign a fragment.
                switch (item.getItemId()) {
                    case R.id.action_audio:
                        selectedFragment = TestimonyFragment.newInstance();
                        break;
                    case R.id.action_video:
                        selectedFragment = TestimonyFragment2.newInstance();
                        break;
                }
                android.support.v4.a.r transaction = TestimoniesActivity.this.f().a();
                transaction.a(R.id.frame_layout, selectedFragment);
                transaction.b();
                return true;
            }
        });

        // On creation TestimonyFragment fills frame_layout before any item is picked.
        android.support.v4.a.r transaction = f().a();
        transaction.a(R.id.frame_layout, TestimonyFragment.newInstance());
        transaction.b();
    }
}
