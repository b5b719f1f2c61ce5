package org.ralteto.tjc_ia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralteto.tjc_ia.R;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class HymnsTest {

    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        AppTestSupport.resetStore();
        // Robolectric's MediaPlayer plays nothing: each source it is given lasts 500 ms here.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    private HymnsActivity openHymns() {
        MainActivity main = AppTestSupport.startApp();
        main.findViewById(R.id.hymns).performClick();
        return AppTestSupport.follow(main, HymnsActivity.class);
    }

    private static ListView list(HymnsActivity hymns) {
        return hymns.findViewById(R.id.searchList);
    }

    private static void search(HymnsActivity hymns, String query, int expected) throws Exception {
        ((SearchView) hymns.findViewById(R.id.searchHymn)).setQuery(query, false);
        AppTestSupport.waitFor(() -> list(hymns).getCount() == expected);
    }

    private PdfViewerActivity openSheet(HymnsActivity hymns, int position) {
        ListView list = list(hymns);
        list.performItemClick(AppTestSupport.row(list, position), position, 0);
        return AppTestSupport.follow(hymns, PdfViewerActivity.class);
    }

    private ShadowMediaPlayer lastPlayer() {
        return players.get(players.size() - 1);
    }

    @Test
    public void hymnListShowsEveryHymnAndSearchNarrowsByTitleOrNumber() throws Exception {
        HymnsActivity hymns = openHymns();
        ListView list = list(hymns);
        assertEquals(5, list.getCount());
        android.view.View first = AppTestSupport.row(list, 0);
        assertEquals("1", ((TextView) first.findViewById(R.id.hymnNum)).getText().toString());
        assertEquals("Amazing Grace", ((TextView) first.findViewById(R.id.hymnText)).getText().toString());

        search(hymns, "gRaCe", 1);
        assertEquals("Amazing Grace", ((Hymn) list.getItemAtPosition(0)).getTitle());
        search(hymns, "4", 1);
        assertEquals("Abide with Me", ((Hymn) list.getItemAtPosition(0)).getTitle());
        search(hymns, "", 5);
    }

    @Test
    public void tappingAFilteredHymnOpensThatHymnsSheet() throws Exception {
        HymnsActivity hymns = openHymns();
        search(hymns, "rock", 1);
        PdfViewerActivity sheet = openSheet(hymns, 0);

        assertEquals("3", sheet.currentItem.getHymnId());
        assertEquals("hymns/3.pdf", sheet.pdfFileName);
        sheet.getAssets().open(sheet.pdfFileName).close();
    }

    @Test
    public void prevAndNextWalkTheListAndToastAtEitherEnd() throws Exception {
        PdfViewerActivity sheet = openSheet(openHymns(), 0);
        sheet.prevButton.performClick();
        assertEquals(sheet.getString(R.string.ffavMsg), ShadowToast.getTextOfLatestToast());
        assertEquals("hymns/1.pdf", sheet.pdfFileName);

        for (int i = 0; i < 4; i++) {
            sheet.nextButton.performClick();
        }
        assertEquals("hymns/5.pdf", sheet.pdfFileName);
        sheet.nextButton.performClick();
        assertEquals(sheet.getString(R.string.lfavMsg), ShadowToast.getTextOfLatestToast());
        assertEquals("5", sheet.currentItem.getHymnId());
    }

    @Test
    public void playPlaysTheHymnsAudioPausesAndGoesOnToTheNextHymn() throws Exception {
        PdfViewerActivity sheet = openSheet(openHymns(), 1);
        sheet.playButton.performClick();
        assertEquals(R.raw.v2, sheet.audioResourceId);
        assertEquals(ShadowMediaPlayer.State.STARTED, lastPlayer().getState());

        sheet.playButton.performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, lastPlayer().getState());
        sheet.playButton.performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, lastPlayer().getState());

        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("3", sheet.currentItem.getHymnId());
        assertEquals(R.raw.v3, sheet.audioResourceId);
        assertEquals(ShadowMediaPlayer.State.STARTED, lastPlayer().getState());
    }

    @Test
    public void favoritesFromListAndSheetAreOneRowShapeAndNoDuplicates() throws Exception {
        HymnsActivity hymns = openHymns();
        AppTestSupport.contextMenu(AppTestSupport.row(list(hymns), 0), 0);
        AppTestSupport.contextMenu(AppTestSupport.row(list(hymns), 0), 0);
        assertEquals(hymns.getString(R.string.alreadyinFav), ShadowToast.getTextOfLatestToast());

        PdfViewerActivity sheet = openSheet(hymns, 1);
        sheet.addButton.performClick();
        sheet.addButton.performClick();
        assertEquals(sheet.getString(R.string.alreadyinFav), ShadowToast.getTextOfLatestToast());

        assertEquals(2, LibraryStore.favorites.size());
        Cursor rows = LibraryStore.database.getAllRows("favorites");
        assertEquals(2, rows.getCount());
        rows.moveToFirst();
        assertEquals("Amazing Grace", rows.getString(0));
        assertEquals("1", rows.getString(1));
        rows.moveToNext();
        assertEquals("Holy, Holy, Holy", rows.getString(0));
        assertEquals("2", rows.getString(1));

        // a restart loads them back from the table
        AppTestSupport.resetStore();
        hymns = openHymns();
        hymns.findViewById(R.id.imageBut).performClick();
        FavoriteActivity favorites = AppTestSupport.follow(hymns, FavoriteActivity.class);
        ListView favoriteList = favorites.findViewById(R.id.favoriteList);
        assertEquals(2, favoriteList.getCount());
        android.view.View second = AppTestSupport.row(favoriteList, 1);
        assertEquals("2", ((TextView) second.findViewById(R.id.hymnNum)).getText().toString());
        assertEquals("Holy, Holy, Holy", ((TextView) second.findViewById(R.id.hymnText)).getText().toString());
    }

    private FavoriteActivity favoritesOf(String... numbers) {
        HymnsActivity hymns = openHymns();
        for (String number : numbers) {
            PdfViewerActivity sheet = openSheet(hymns, Integer.parseInt(number) - 1);
            sheet.addButton.performClick();
        }
        hymns.findViewById(R.id.imageBut).performClick();
        return AppTestSupport.follow(hymns, FavoriteActivity.class);
    }

    @Test
    public void favoritesPlayTheirAudioAndWalkTheList() throws Exception {
        FavoriteActivity favorites = favoritesOf("4", "2");
        ListView list = favorites.findViewById(R.id.favoriteList);
        list.performItemClick(AppTestSupport.row(list, 0), 0, 0);
        assertEquals(R.raw.v4, favorites.rawResourceId);
        assertEquals(ShadowMediaPlayer.State.STARTED, lastPlayer().getState());

        favorites.nextButton.performClick();
        assertEquals(R.raw.v2, favorites.rawResourceId);
        assertEquals(ShadowMediaPlayer.State.STARTED, lastPlayer().getState());
        favorites.nextButton.performClick();
        assertEquals(favorites.getString(R.string.lfavMsg), ShadowToast.getTextOfLatestToast());

        favorites.prevButton.performClick();
        assertEquals(R.raw.v4, favorites.rawResourceId);
        favorites.playButton.performClick();
        assertTrue(favorites.playing);
        // at the end of a track the next favorite plays
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(1, favorites.currentIndex);
        assertEquals(R.raw.v2, favorites.rawResourceId);
        assertEquals(ShadowMediaPlayer.State.STARTED, lastPlayer().getState());
    }

    @Test
    public void deleteOneAndDeleteAllReachTheTable() throws Exception {
        FavoriteActivity favorites = favoritesOf("1", "3", "5");
        ListView list = favorites.findViewById(R.id.favoriteList);

        AppTestSupport.contextMenu(AppTestSupport.row(list, 1), 0);
        AppTestSupport.confirm();
        assertEquals(2, list.getCount());
        assertEquals(2, LibraryStore.database.countRows("favorites"));
        assertFalse(LibraryStore.containsHymn(LibraryStore.favorites, "3"));

        AppTestSupport.contextMenu(AppTestSupport.row(list, 0), 1);
        AppTestSupport.confirm();
        assertEquals(0, list.getCount());
        assertEquals(0, LibraryStore.database.countRows("favorites"));
    }

    @Test
    public void playAfterDeletesKeepsToTheListAndAnEmptyListPlaysNothing() throws Exception {
        FavoriteActivity favorites = favoritesOf("1", "3", "5");
        ListView list = favorites.findViewById(R.id.favoriteList);
        list.performItemClick(AppTestSupport.row(list, 2), 2, 0);
        favorites.playButton.performClick();
        AppTestSupport.contextMenu(AppTestSupport.row(list, 0), 0);
        AppTestSupport.confirm();
        // the current hymn was the third, and two are left
        favorites.playButton.performClick();
        assertEquals(R.raw.v5, favorites.rawResourceId);
        assertEquals(ShadowMediaPlayer.State.STARTED, lastPlayer().getState());

        favorites.playButton.performClick();
        AppTestSupport.contextMenu(AppTestSupport.row(list, 0), 1);
        AppTestSupport.confirm();
        favorites.playButton.performClick();
        assertEquals(0, list.getCount());
    }

    @Test
    public void leavingWhileAHymnPlaysStopsItsProgressThread() throws Exception {
        FavoriteActivity favorites = favoritesOf("2");
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        favorites.playButton.performClick();
        List<Thread> ticking = new ArrayList<>(Thread.getAllStackTraces().keySet());
        ticking.removeAll(before);
        ticking.removeIf(thread -> !thread.getName().matches("pool-\\d+-thread-\\d+"));
        assertNotEquals(0, ticking.size());

        favorites.onBackPressed();
        for (Thread thread : ticking) {
            thread.join(2000);
            assertFalse(thread.isAlive());
        }
    }
}
