/*
 * Base class for the app's activities. Each subclass gets its context wrapped by LocaleHelper
 * before creation, takes its title from its manifest label in onCreate, and closes when the
 * toolbar home button is pressed.
 */
package org.ralteto.tjc_ia.core;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;

import org.ralteto.tjc_ia.LocaleHelper;

/**
 * Base activity that wraps the base context and sets the title from the manifest label
 */
public abstract class BaseActivity extends AppCompatActivity {

    private void loadActivityTitle() {
        // use the activity's manifest label as its title
        try {
            ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(),
                    PackageManager.GET_META_DATA);
            // A labelRes of 0 means the manifest gives this activity no label resource, so the
            // default title is kept.
            if (info.labelRes != 0) {
                setTitle(info.labelRes);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // This runs before onCreate, so resources the activity loads come through the wrapped
        // context.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
        Log.d("BaseActivity", "attachBaseContext");
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("BaseActivity", "onCreate");
        loadActivityTitle();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home (up) button closes the activity, and returning true marks the event as
            // handled; other items go to the superclass.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
