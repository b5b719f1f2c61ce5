package org.ralteto.tjc_ia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralteto.tjc_ia.R;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mediaserver.MediaServer;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        MediaServer.start();
    }

    @AfterClass
    public static void stopServer() {
        MediaServer.stop();
    }

    @Before
    public void setUp() {
        AppTestSupport.resetStore();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            // as on a device, a call in the wrong state throws IllegalStateException
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            players.add(shadow);
        });
    }

    private static Activity openCard(int card, Class<? extends Activity> screen) {
        MainActivity main = AppTestSupport.startApp();
        main.findViewById(card).performClick();
        return AppTestSupport.follow(main, screen);
    }

    private static RecyclerView loadedList(Activity screen, int listId, int rows) throws Exception {
        AppTestSupport.waitFor(() -> {
            RecyclerView list = screen.findViewById(listId);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == rows
                    && list.getChildCount() == rows;
        });
        return screen.findViewById(listId);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void showTab(Activity screen, int navigation, int tab) {
        ((BottomNavigationView) screen.findViewById(navigation)).setSelectedItemId(tab);
        AppTestSupport.idle();
    }

    @Test
    public void sermonAndTestimonyTabsListTheServersItems() throws Exception {
        Activity sermons = openCard(R.id.sermons, SermonsActivity.class);
        RecyclerView list = loadedList(sermons, R.id.recycleSermon, 3);
        View first = list.getChildAt(0);
        assertEquals("Grace of God", text(first, R.id.textTitle));
        assertEquals("John Lee", text(first, R.id.textAuthor));
        assertEquals("Central Church", text(first, R.id.textChurch));
        assertEquals(R.drawable.ic_headphones,
                shadowOf(((ImageView) first.findViewById(R.id.ivFish)).getDrawable()).getCreatedFromResId());

        showTab(sermons, R.id.bottom_navigation, R.id.action_video);
        Fragment video = ((SermonsActivity) sermons).getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        assertTrue(video instanceof SermonFragment2);
        assertEquals("Light of the World", text(loadedList(sermons, R.id.recycleSermon, 3).getChildAt(0), R.id.textTitle));

        Activity testimonies = openCard(R.id.testimonies, TestimoniesActivity.class);
        assertEquals("Healed by Prayer", text(loadedList(testimonies, R.id.recycleTestimony, 3).getChildAt(0), R.id.textTitle));
        showTab(testimonies, R.id.bottom_navigation2, R.id.action_video);
        assertEquals("Called to Serve", text(loadedList(testimonies, R.id.recycleTestimony, 3).getChildAt(0), R.id.textTitle));
    }

    @Test
    public void searchNarrowsByTitleAuthorOrChurchAndRefreshReloads() throws Exception {
        Activity testimonies = openCard(R.id.testimonies, TestimoniesActivity.class);
        RecyclerView list = loadedList(testimonies, R.id.recycleTestimony, 3);
        SearchView search = testimonies.findViewById(R.id.testimonySearch);
        String[] queries = {"PRAYER", "david", "west"};
        String[] firstTitles = {"Healed by Prayer", "A New Beginning", "Healed by Prayer"};
        for (int i = 0; i < queries.length; i++) {
            search.setQuery(queries[i], false);
            String title = firstTitles[i];
            AppTestSupport.waitFor(() -> ((TestimonyAdapter) list.getAdapter()).items.size() == 1
                    && ((TestimonyAdapter) list.getAdapter()).items.get(0).title.equals(title));
        }
        search.setQuery("", false);
        AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 3);

        RecyclerView.Adapter<?> before = list.getAdapter();
        testimonies.findViewById(R.id.imageBut3).performClick();
        AppTestSupport.waitFor(() -> list.getAdapter() != before);
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void aServerThatIsDownGivesAToast() throws Exception {
        MediaServer.stop();
        try {
            Activity sermons = openCard(R.id.sermons, SermonsActivity.class);
            AppTestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
            assertTrue(ShadowToast.getTextOfLatestToast().contains("JSONException"));
            assertNull(((RecyclerView) sermons.findViewById(R.id.recycleSermon)).getAdapter());
        } finally {
            MediaServer.start();
        }
    }

    @Test
    public void anAudioRowPlaysItsStreamInThePlayer() throws Exception {
        Activity sermons = openCard(R.id.sermons, SermonsActivity.class);
        loadedList(sermons, R.id.recycleSermon, 3).getChildAt(0).performClick();
        PlayaudioActivity player = AppTestSupport.follow(sermons, PlayaudioActivity.class);

        assertEquals("Grace of God", ((TextView) player.findViewById(R.id.titleText)).getText().toString());
        assertEquals("John Lee", ((TextView) player.findViewById(R.id.speakerText)).getText().toString());
        assertEquals("Central Church", ((TextView) player.findViewById(R.id.churchText)).getText().toString());
        assertEquals(player.getString(R.string.streamingRemotely),
                ((TextView) player.findViewById(R.id.sermonStatus)).getText().toString());

        player.findViewById(R.id.playpauseBut).performClick();
        ShadowMediaPlayer stream = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource("http://localhost:8765/audio/grace%20of%20god.ogg"), stream.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, stream.getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(((SeekBar) player.findViewById(R.id.seekBar)).getProgress() >= 10);

        player.findViewById(R.id.playpauseBut).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, stream.getState());
        player.findViewById(R.id.returnBut).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void aVideoRowStartsTheYouTubeAppOrElseTheBrowser() throws Exception {
        Activity sermons = openCard(R.id.sermons, SermonsActivity.class);
        showTab(sermons, R.id.bottom_navigation, R.id.action_video);
        View video = loadedList(sermons, R.id.recycleSermon, 3).getChildAt(0);
        video.performClick();
        Intent app = shadowOf(sermons).getNextStartedActivity();
        assertEquals("com.google.android.youtube", app.getPackage());
        assertEquals("vnd.youtube:vid201", app.getDataString());

        // no app takes the YouTube intent: a toast, then the watch page in a browser
        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=vid201"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(browse, browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        video.performClick();
        assertEquals(sermons.getString(R.string.suggestyouTubeAppMsg), ShadowToast.getTextOfLatestToast());
        assertEquals(browse.getData(), shadowOf(sermons).getNextStartedActivity().getData());
    }

    private static void addToPlaylist(RecyclerView list, int row) {
        AppTestSupport.contextMenu(list.getChildAt(row), 0);
    }

    @Test
    public void longPressAddsToThePlaylistOnceAndItSurvivesARestart() throws Exception {
        Activity sermons = openCard(R.id.sermons, SermonsActivity.class);
        RecyclerView list = loadedList(sermons, R.id.recycleSermon, 3);
        addToPlaylist(list, 1);
        addToPlaylist(list, 1);
        assertEquals(sermons.getString(R.string.alreadinPlaylist), ShadowToast.getTextOfLatestToast());
        assertEquals(1, LibraryStore.playlist.size());
        Cursor row = LibraryStore.database.getAllRows("playlist");
        assertEquals(1, row.getCount());
        row.moveToFirst();
        assertEquals("102", row.getString(0));
        assertEquals("Walking in Faith", row.getString(1));
        assertEquals("http://localhost:8765/audio/faith.ogg", row.getString(6));

        AppTestSupport.resetStore();
        AppTestSupport.startApp();
        assertEquals("Walking in Faith", LibraryStore.playlist.get(0).title);
    }

    private PlaylistActivity playlistWith(int... rows) throws Exception {
        Activity testimonies = openCard(R.id.testimonies, TestimoniesActivity.class);
        RecyclerView list = loadedList(testimonies, R.id.recycleTestimony, 3);
        for (int row : rows) {
            addToPlaylist(list, row);
        }
        testimonies.findViewById(R.id.imageBut2).performClick();
        return AppTestSupport.follow(testimonies, PlaylistActivity.class);
    }

    @Test
    public void playlistDownloadsAudioAfterThePermissionCheckAndPlaysItLocally() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PlaylistActivity playlist = playlistWith(1);
        ListView list = playlist.findViewById(R.id.playList);
        View row = AppTestSupport.row(list, 0);
        View download = row.findViewById(R.id.imageDownload);
        assertEquals(View.VISIBLE, download.getVisibility());

        download.performClick();
        assertNotNull(shadowOf(playlist).getLastRequestedPermission());
        assertEquals("0", LibraryStore.playlist.get(0).downloaded);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        download.performClick();
        Sermon item = LibraryStore.playlist.get(0);
        AppTestSupport.waitFor(() -> item.downloaded.equals("1"));
        File file = new File(Environment.getExternalStorageDirectory(), "tjcia/302.ogg");
        assertEquals(file.getPath(), item.url);
        assertEquals(new File("stubs/mediaserver/data/audio/grace of god.ogg").length(), file.length());
        assertEquals(View.INVISIBLE, download.getVisibility());
        Cursor saved = LibraryStore.database.getAllRows("playlist");
        saved.moveToFirst();
        assertEquals("1", saved.getString(5));
        assertEquals(file.getPath(), saved.getString(6));

        row.findViewById(R.id.imagePlay).performClick();
        PlayaudioActivity player = AppTestSupport.follow(playlist, PlayaudioActivity.class);
        assertEquals(player.getString(R.string.streamingLocally),
                ((TextView) player.findViewById(R.id.sermonStatus)).getText().toString());
        player.findViewById(R.id.playpauseBut).performClick();
        assertEquals(DataSource.toDataSource(file.getPath()), players.get(players.size() - 1).getDataSource());

        // deleting the row deletes its file
        AppTestSupport.contextMenu(AppTestSupport.row(list, 0), 0);
        AppTestSupport.confirm();
        assertFalse(file.exists());
        assertEquals(0, list.getCount());
        assertEquals(0, LibraryStore.database.countRows("playlist"));
    }

    @Test
    public void playlistDeleteOneAndDeleteAllReachTheTable() throws Exception {
        PlaylistActivity playlist = playlistWith(0, 1, 2);
        ListView list = playlist.findViewById(R.id.playList);
        assertEquals(3, list.getCount());

        AppTestSupport.contextMenu(AppTestSupport.row(list, 1), 0);
        AppTestSupport.confirm();
        assertEquals(2, list.getCount());
        assertFalse(LibraryStore.containsSermon(LibraryStore.playlist, "302"));
        assertEquals(0, LibraryStore.database.deleteRow("playlist", "302"));
        assertEquals(2, LibraryStore.database.countRows("playlist"));

        AppTestSupport.contextMenu(AppTestSupport.row(list, 0), 1);
        AppTestSupport.confirm();
        assertEquals(0, list.getCount());
        assertEquals(0, LibraryStore.database.countRows("playlist"));
    }
}
