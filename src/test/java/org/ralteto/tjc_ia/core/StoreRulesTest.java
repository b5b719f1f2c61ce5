/*
 * Checks DatabaseHelper's keyed writes and AudioLinks' URL rule. saveRow("1") over an existing id
 * 1 replaces that row, leaving a count of one with title "Renamed". A new key "2" adds a row.
 * deleteRow returns how many rows it removed: 1, then 0 for the same key. toAudioUrl turns spaces
 * into %20 in http links but leaves local paths as they are.
 */
package org.ralteto.tjc_ia.core;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralteto.tjc_ia.DatabaseHelper;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules under the favorites and playlist jobs: keyed rows and audio links. */
@RunWith(RobolectricTestRunner.class)
public class StoreRulesTest {

    /**
     * An eight-value playlist row with the id first and the title second, which titleOf reads at
     * column 1.
     */
    private static String[] item(String id, String title) {
        return new String[]{id, title, "author", "church", "5", "0", "http://localhost/a.ogg", "0"};
    }

    private static String titleOf(DatabaseHelper db, int row) {
        Cursor rows = db.getAllRows("playlist");
        // Relies on getAllRows order; after deleting id 1, "Second" is expected at position 0.
        rows.moveToPosition(row);
        return rows.getString(1);
    }

    @Test
    public void saveRowUpdatesTheKeyedRowOrAddsOneAndDeleteRowTakesOnlyThatKey() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.insertRow("playlist", item("1", "First"));
        db.close();

        db.saveRow("playlist", "1", item("1", "Renamed"));
        assertEquals(1, db.countRows("playlist"));
        assertEquals("Renamed", titleOf(db, 0));
        db.saveRow("playlist", "2", item("2", "Second"));
        assertEquals(2, db.countRows("playlist"));

        assertEquals(1, db.deleteRow("playlist", "1"));
        assertEquals(0, db.deleteRow("playlist", "1"));
        assertEquals("Second", titleOf(db, 0));
    }

    @Test
    public void audioLinksEncodeSpacesOfWebLinksAndLeaveLocalPaths() {
        assertEquals("http://localhost:8765/audio/grace%20of%20god.ogg",
                AudioLinks.toAudioUrl("http://localhost:8765/audio/grace of god.ogg"));
        assertEquals("/sdcard/tjcia/my talk.ogg", AudioLinks.toAudioUrl("/sdcard/tjcia/my talk.ogg"));
    }
}
