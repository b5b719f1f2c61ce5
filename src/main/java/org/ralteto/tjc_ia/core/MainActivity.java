/*
 * Serves as the home screen: five cards open the hymns, sermons, testimonies, bible study and
 * church website screens, and the action bar opens settings and information. On creation it opens
 * the database and loads the favorites into LibraryStore only the first time, so the hymn and
 * favorite screens find both ready.
 */
package org.ralteto.tjc_ia.core;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import org.ralteto.tjc_ia.DatabaseHelper;
import org.ralteto.tjc_ia.R;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Kept as fields, though each is used only in onCreate to attach the click listener.
     */
    private CardView hymnsCard;
    private CardView sermonsCard;
    private CardView testimoniesCard;
    private CardView bibleStudyCard;
    private CardView tjcCard;

    @Override
    public void onClick(View v) {
        // One handler serves all five cards by view id; a view with any other id does nothing.
        switch (v.getId()) {

            case R.id.hymns:
                Intent hymns = new Intent (this, HymnsActivity.class);
                startActivity(hymns);
                break;

            case R.id.sermons:
                Intent sermons = new Intent (this, SermonsActivity.class);
                startActivity(sermons);
                break;

            case R.id.testimonies:
                Intent testimonies = new Intent (this, TestimoniesActivity.class);
                startActivity(testimonies);
                break;

            case R.id.biblestudy:
                Intent biblestudyguides = new Intent (this, BibleStudyGuidesActivity.class);
                startActivity(biblestudyguides);
                break;

            case R.id.tjc:
                Intent tjcwebsite = new Intent (this, TJCWebsiteActivity.class);
                startActivity(tjcwebsite);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        // Create, open database, and load favorites
        if (LibraryStore.database == null) {
            // The null check makes this run once per process, because the static field keeps the
            // helper when the activity is created again, such as after a rotation.
            LibraryStore.database = new DatabaseHelper(this);
            LibraryStore.loadFromDatabase(LibraryStore.database);
        }

        hymnsCard = (CardView)findViewById(R.id.hymns);
        sermonsCard = (CardView)findViewById(R.id.sermons);
        testimoniesCard = (CardView)findViewById(R.id.testimonies);
        bibleStudyCard = (CardView)findViewById(R.id.biblestudy);
        tjcCard = (CardView)findViewById(R.id.tjc);

        // Registering this activity as the listener routes every card tap into onClick above.
        hymnsCard.setOnClickListener(this);
        sermonsCard.setOnClickListener(this);
        testimoniesCard.setOnClickListener(this);
        bibleStudyCard.setOnClickListener(this);
        tjcCard.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        int id = item.getItemId();

        // Settings and information are handled here and consumed; any other item goes to the
        // superclass.
        if (id == R.id.action_settings) {
            intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
            return true;
        }
        if (id == R.id.action_info) {
            intent = new Intent(this, InformationActivity.class);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
