package org.ralteto.tjc_ia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import android.view.MotionEvent;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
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
        SeekBar bar = player.findViewById(R.id.seekBar);
        assertTrue(bar.getProgress() >= 10);
        // a touch at a quarter of the bar, let go at three quarters: the stream goes there
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() * 0.25f, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, bar.getWidth() * 0.75f, 1, 0));
        AppTestSupport.idle();
        assertEquals(7500, stream.getCurrentPositionRaw(), 300);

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

    private static Sermon item(String type, String church) {
        Sermon item = new Sermon();
        item.id = "9";
        item.title = "Title";
        item.author = "Author";
        item.church = church;
        item.type = type;
        item.url = "http://localhost:8765/audio/faith.ogg";
        return item;
    }

    @Test
    public void aRecycledRowShowsOnlyItsOwnIconAndChurch() {
        Context context = RuntimeEnvironment.getApplication();
        List<Sermon> items = Arrays.asList(item("5", "Central Church"), item("7", ""));
        android.widget.FrameLayout parent = new android.widget.FrameLayout(context);
        RecyclerView.Adapter<?>[] adapters = {new SermonAdapter(context, items), new TestimonyAdapter(context, items),
                new SermonAdapter3(context, items), new TestimonyAdapter2(context, items)};
        for (RecyclerView.Adapter<?> adapter : adapters) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(parent, 0);
            ((RecyclerView.Adapter<RecyclerView.ViewHolder>) adapter).bindViewHolder(row, 0);
            ((RecyclerView.Adapter<RecyclerView.ViewHolder>) adapter).bindViewHolder(row, 1);
            assertEquals("", text(row.itemView, R.id.textChurch));
            assertEquals(R.drawable.ic_youtube,
                    shadowOf(((ImageView) row.itemView.findViewById(R.id.ivFish)).getDrawable()).getCreatedFromResId());
        }
    }

    private static void finishLoads(List<Runnable> loads) {
        loads.forEach(Runnable::run);
        loads.clear();
        AppTestSupport.idle();
    }

    @Test
    public void leavingWhileAListLoadsClosesItsDialogAndDropsTheLoad() {
        List<Runnable> loads = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        List<Class<? extends Activity>> screens = Arrays.asList(SermonsActivity.class, TestimoniesActivity.class);
        int[][] ids = {{R.id.bottom_navigation, R.id.recycleSermon}, {R.id.bottom_navigation2, R.id.recycleTestimony}};
        for (int i = 0; i < screens.size(); i++) {
            for (boolean videoTab : new boolean[]{false, true}) {
                ActivityController<? extends Activity> screen = Robolectric.buildActivity(screens.get(i)).setup();
                if (videoTab) {
                    finishLoads(loads);
                    showTab(screen.get(), ids[i][0], R.id.action_video);
                }
                RecyclerView list = screen.get().findViewById(ids[i][1]);
                Dialog loading = ShadowDialog.getLatestDialog();
                assertTrue(loading.isShowing());

                // rotated or closed by the system while the list loads
                screen.pause().stop().destroy();
                assertFalse(loading.isShowing());
                finishLoads(loads);
                assertNull(list.getAdapter());
            }
        }
    }

    private static ActivityController<PlayaudioActivity> playerFor(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayaudioActivity.class)
                .putExtra("audioURL", url).putExtra("audioInfo", "Title%Speaker%Church%0");
        return Robolectric.buildActivity(PlayaudioActivity.class, intent).setup();
    }

    @Test
    public void aStreamThatWontOpenPlaysNothingAndAClosedPlayerIsFreed() throws Exception {
        String missing = "http://localhost:8765/audio/missing.ogg";
        ShadowMediaPlayer.addException(DataSource.toDataSource(missing), new IOException("not found"));
        View play = playerFor(missing).get().findViewById(R.id.playpauseBut);
        play.performClick();
        assertEquals(ShadowMediaPlayer.State.IDLE, players.get(players.size() - 1).getState());
        assertEquals(R.drawable.ic_circle_play, shadowOf(play.getBackground()).getCreatedFromResId());

        // closed by the system or a rotation, not by back or return
        ActivityController<PlayaudioActivity> screen = playerFor("http://localhost:8765/audio/faith.ogg");
        screen.get().findViewById(R.id.playpauseBut).performClick();
        ShadowMediaPlayer stream = players.get(players.size() - 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, stream.getState());
        screen.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, stream.getState());
    }

    /** Clicks download and waits for its dialog to close. */
    private static void download(PlaylistActivity playlist, View button) throws Exception {
        button.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        AppTestSupport.waitFor(() -> !dialog.isShowing());
    }

    @Test
    public void aDownloadWithoutStorageOrLinkOrWholeBodySavesNothingAndAnExistingFileIsReplaced() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PlaylistActivity playlist = playlistWith(1);
        View button = AppTestSupport.row(playlist.findViewById(R.id.playList), 0).findViewById(R.id.imageDownload);
        Sermon item = LibraryStore.playlist.get(0);
        String link = item.url;
        File file = new File(Environment.getExternalStorageDirectory(), "tjcia/302.ogg");

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        download(playlist, button);
        assertEquals(playlist.getString(R.string.noSDCardMsg), ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        item.url = "no link";
        download(playlist, button);

        // the connection drops after 1 KiB of 100 KiB
        try (ServerSocket broken = new ServerSocket(0, 1, InetAddress.getByName("localhost"))) {
            new Thread(() -> {
                try (Socket client = broken.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
                    while (!request.readLine().isEmpty()) {
                    }
                    OutputStream out = client.getOutputStream();
                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 102400\r\n\r\n".getBytes());
                    out.write(new byte[1024]);
                    out.flush();
                    Thread.sleep(300);
                    client.setSoLinger(true, 0);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }).start();
            item.url = "http://localhost:" + broken.getLocalPort() + "/talk.ogg";
            download(playlist, button);
        }
        assertEquals("0", item.downloaded);
        assertFalse(file.exists());

        // a file left from before is written over, and the row keeps its full path
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        item.url = link;
        download(playlist, button);
        assertEquals("1", item.downloaded);
        assertEquals(file.getPath(), item.url);
        assertEquals(new File("stubs/mediaserver/data/audio/grace of god.ogg").length(), file.length());
    }
}
