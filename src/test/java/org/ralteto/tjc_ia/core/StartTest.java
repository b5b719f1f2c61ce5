/*
 * Checks the launch path and the main menu of cards. The first test writes one favorite and one
 * playlist row through DatabaseHelper before startup. It then expects LibraryStore's static
 * database, favorites and playlist to be filled from them, along with the English title, five
 * visible cards and the settings and info menu items. The second test clicks each card in turn and
 * follows the activity it starts.
 */
package org.ralteto.tjc_ia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralteto.tjc_ia.DatabaseHelper;
import org.ralteto.tjc_ia.R;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        // LibraryStore's fields are static and outlive a single test, so they are reset before
        // each one.
        AppTestSupport.resetStore();
    }

    @Test
    public void startOpensDatabaseLoadsSavedRowsAndShowsFiveCards() {
        DatabaseHelper saved = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // As the asserts below show, the first value is the title and the second the hymn id.
        saved.insertRow("favorites", new String[]{"Rock of Ages", "3", "0"});
        // The third value is read back as the playlist item's author; the space in the audio URL
        // is kept as written.
        saved.insertRow("playlist", new String[]{"101", "Grace of God", "John Lee", "Central Church",
                "5", "0", "http://localhost:8765/audio/grace of god.ogg", "0"});
        // The rows are written and the helper closed before startApp, so the app has to read them
        // back from storage.
        saved.close();

        MainActivity main = AppTestSupport.startApp();

        assertNotNull(LibraryStore.database);
        assertEquals(1, LibraryStore.favorites.size());
        assertEquals("Rock of Ages", LibraryStore.favorites.get(0).getTitle());
        assertEquals("3", LibraryStore.favorites.get(0).getHymnId());
        assertEquals(1, LibraryStore.playlist.size());
        assertEquals("John Lee", LibraryStore.playlist.get(0).author);
        assertEquals("Church Library", main.getTitle().toString());
        for (int id : new int[]{R.id.hymns, R.id.sermons, R.id.testimonies, R.id.biblestudy, R.id.tjc}) {
            // isShown also requires every ancestor to be visible, so a hidden container fails the
            // check.
            assertTrue(main.findViewById(id).isShown());
        }
        Toolbar bar = main.findViewById(android.support.v7.appcompat.R.id.action_bar);
        Menu menu = bar.getMenu();
        assertNotNull(menu.findItem(R.id.action_settings));
        assertNotNull(menu.findItem(R.id.action_info));
    }

    @Test
    public void eachCardOpensItsScreen() {
        MainActivity main = AppTestSupport.startApp();
        // The cards and screens arrays are paired by index, so their order must match.
        int[] cards = {R.id.hymns, R.id.sermons, R.id.testimonies, R.id.biblestudy, R.id.tjc};
        Class<?>[] screens = {HymnsActivity.class, SermonsActivity.class, TestimoniesActivity.class,
                BibleStudyGuidesActivity.class, TJCWebsiteActivity.class};
        for (int i = 0; i < cards.length; i++) {
            View card = main.findViewById(cards[i]);
            card.performClick();
            // asSubclass throws if a class that is not an Activity is put in screens.
            AppTestSupport.follow(main, screens[i].asSubclass(Activity.class));
        }
    }
}
