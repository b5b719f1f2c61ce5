/*
 * Switches the app language. Tapping the en or zh view stores that locale through LocaleHelper and
 * restarts MainActivity, and a long press does the same and then ends the process.
 */
package org.ralteto.tjc_ia.core;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import org.ralteto.tjc_ia.LocaleHelper;
import org.ralteto.tjc_ia.R;

public class SettingsActivity extends BaseActivity {

    private boolean restartWithLanguage (String language, boolean forceExit) {
        LocaleHelper.setLocale(this, language);
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK drops every activity in the task, so all screens are rebuilt
        // under the new locale.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        if (forceExit) {
            // The process ends right after the start request; without forceExit a toast confirms
            // the restart instead.
            System.exit(0);
        }else{
            Toast.makeText(this, R.string.activity_restarted, Toast.LENGTH_SHORT).show();
        }
        // The long-click listener returns this true, which consumes the press so no click follows
        // it.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        findViewById(R.id.en).setOnClickListener(v -> restartWithLanguage("en", false));
        findViewById(R.id.en).setOnLongClickListener(v -> restartWithLanguage("en", true));
        findViewById(R.id.zh).setOnClickListener(v -> restartWithLanguage("zh", false));
        findViewById(R.id.zh).setOnLongClickListener(v -> restartWithLanguage("zh", true));
    }
}
