/*
 * Plays the user's favorite hymns as a playlist: HymnAdapter shows them, and row taps, the play
 * button and the prev and next buttons all drive one PlayerControl. The fields currentIndex,
 * currentItem and playing are the state every handler reads and updates, with playing kept in step
 * with the play button's icon. Each hymn plays from a raw resource found by name, and when one
 * completes the listener clicks next and then play to go on. A long press offers deleting one
 * favorite or all, from LibraryStore.favorites, the adapter and the database table.
 */
package org.ralteto.tjc_ia.core;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import org.ralteto.tjc_ia.R;

public class FavoriteActivity extends BaseActivity {

    private HymnAdapter adapter;
    private PlayerControl player;

    /**
     * True while this screen treats a hymn as playing; the play button uses it to choose between
     * starting and pausing.
     */
    boolean playing = false;
    private boolean isReady = false;

    Button playButton;
    Button prevButton;
    Button nextButton;

    String currentRawName;
    String currentTitle;
    public int rawResourceId;
    Hymn currentItem;

    /**
     * Row of the current hymn in the adapter; prev and next only move it within 0 to count minus
     * 1, and the play handler clamps it after deletes.
     */
    public int currentIndex;

    public View playView = null;
    public View pendingView = null;

    /**
     * Must run before any button or list click, since every handler calls through player; onCreate
     * calls it before wiring them.
     */
    private void initializePlaybackController() {
        MediaPlayerController controller = new MediaPlayerController(this);
        controller.setListener(new FavoritePlaybackListener());
        player = controller;
    }

    public class FavoritePlaybackListener extends PlaybackListener {

        @Override
        public void onStateChanged(int state) {
            // Formats the new state through stateName and hands the text to onMessage.
            onMessage(String.format("onStateChanged(%s)", stateName(state)));
        }

        // Move on to the next favorite when a hymn has finished
        @Override
        public void onCompleted() {
            // The next click moves on and leaves playback stopped if nothing was playing. The play
            // click then starts the new current hymn; after the last favorite nothing more plays.
            int before = currentIndex;
            nextButton.performClick();
            // Example: with three favorites and index 2, the next click only shows the
            // last-favorite toast and leaves the index at 2, so no play click follows.
            if (!playing && currentIndex != before) {
                playButton.performClick();
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Only a playing hymn is released here; onDestroy releases the player in every case.
        if (player.isPlaying())
            player.release();
        finish();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        menu.setHeaderTitle(R.string.favMenu);
        inflater.inflate(R.menu.favorite_context_menu,menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Holds the id, title and list index of the row to delete, filled before the dialog so the
        // OK handler can use them.
        String [] details = new String[3];
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        // Row position of the long-pressed list item, captured by the OK handler below.
        Integer position = info.position;
        switch (item.getItemId()){

            case R.id.delete_id:
                 Hymn selectedItem = (Hymn) adapter.getItem(position);

                 details[0] = selectedItem.getHymnId();
                 details[1] = selectedItem.getTitle();
                 details[2] = Integer.toString(selectedItem.getIndex());

                 AlertDialog.Builder builder = new AlertDialog.Builder(this);

                 builder.setTitle(R.string.deletefavTitle);
                 builder.setMessage(R.string.confirmdelfavMsg);

                 builder.setPositiveButton(R.string.OKText, new DialogInterface.OnClickListener() {

                     public void onClick(DialogInterface dialog, int which) {

                         // Stops a playing hymn before its row is removed, and resets the button
                         // icon and the flag to the stopped state.
                         if (player.isPlaying()){
                             player.release();
                             playButton.setBackgroundResource(android.R.drawable.ic_media_play);
                             playing = false;
                         }

                         // The static list and the adapter are both updated so the screen and
                         // LibraryStore agree before the table row is deleted.
                         LibraryStore.favorites.remove(position);
                         adapter.removeItem((int)position);
                        // Save the changes to the favorites list
                         LibraryStore.database.deleteRow("favorites", details[1]);
                         // Invalidating makes the ListView redraw from the adapter's new contents.
                         adapter.notifyDataSetInvalidated();
                     }
                 });

                 builder.setNegativeButton(R.string.CANCELText, new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int which) {

                     }
                 });

                 builder.show();

                 return true;

            case R.id.deleteall_id:
                 builder = new AlertDialog.Builder(this);
                 builder.setTitle(R.string.delAllTitle);
                 builder.setMessage(R.string.confirmdelallMsg);

                 builder.setPositiveButton(R.string.OKText, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        if (player.isPlaying()){
                            player.release();
                            playButton.setBackgroundResource(android.R.drawable.ic_media_play);
                            playing = false;
                        }

                        // Empties the shared favorites list by removing the head until its size is
                        // zero.
                        while(LibraryStore.favorites.size()!=0)
                            LibraryStore.favorites.remove(0);
                        adapter.removeItem(-1);
                        // Save the changes to the favorites list
                        LibraryStore.database.clearTable("favorites");
                        adapter.notifyDataSetInvalidated();
                    }
                 });

                 builder.setNegativeButton(R.string.CANCELText, new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int which) {

                     }
                 });

                 builder.show();
                 return true;

            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorites_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final ListView listView = (ListView) findViewById(R.id.favoriteList);
        adapter = new HymnAdapter(this);
        listView.setAdapter(adapter);
        registerForContextMenu(listView);

        initializePlaybackController();

        // Keep screen on while List is in view
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Now add the click listener for to play audio
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Records the tapped row as the current hymn, then lets the play click decide from the
            // playing flag whether to start or pause.
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                currentItem = (Hymn) adapter.getItem(position);
                currentIndex = position;
                currentTitle = currentItem.getTitle();
                view.setSelected(true);
                playButton.performClick();
            }
        });

        // This is code for prevButton on click event
        prevButton = (Button) findViewById(R.id.prevButton);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At the first favorite the index stays put, a toast is shown and playback is
                // stopped.
                if (currentIndex > 0) {
                    currentIndex--;
                    currentItem = (Hymn) adapter.getItem(currentIndex);
                    currentTitle = currentItem.getTitle().trim();
                    // The raw resource is named "v" plus the hymn id, as in PdfViewerActivity,
                    // e.g. id "12" gives "v12". getIdentifier returns 0 when no such resource
                    // exists.
                    currentRawName = "v" + currentItem.getHymnId().toLowerCase();

                    rawResourceId = getResources().getIdentifier(currentRawName, "raw", getPackageName());
                    // Switching while a hymn plays loads and starts the new one; otherwise the
                    // player is released and stays stopped on the new index until play is pressed.
                    if (player.isPlaying()) {
                        player.release();
                        playButton.setBackgroundResource(android.R.drawable.ic_media_pause);
                        playing = true;
                        player.load(rawResourceId);
                        player.play();
                    } else {
                        player.release();
                        playButton.setBackgroundResource(android.R.drawable.ic_media_play);
                        playing = false;
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.ffavMsg, Toast.LENGTH_LONG).show();
                    player.release();
                    playButton.setBackgroundResource(android.R.drawable.ic_media_play);
                    playing = false;
                }
            }
        });

        // This is code for nextButton on click event
        nextButton = (Button) findViewById(R.id.nextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with five favorites the index can advance up to 4; at 4 the
                // last-favorite toast shows and playback stops.
                if (currentIndex < adapter.getCount() - 1) {
                    currentIndex++;
                    currentItem = (Hymn) adapter.getItem(currentIndex);
                    currentTitle = currentItem.getTitle();
                    // Scrolls to the new row and marks it checked so the list shows which hymn is
                    // current.
                    listView.setSelection(currentIndex);
                    listView.setItemChecked(currentIndex, true);
                    currentRawName = "v" + currentItem.getHymnId().toLowerCase();

                    rawResourceId = getResources().getIdentifier(currentRawName, "raw", getPackageName());
                    if (player.isPlaying()) {
                        player.release();
                        playButton.setBackgroundResource(android.R.drawable.ic_media_pause);
                        playing = true;
                        player.load(rawResourceId);
                        player.play();
                    } else {
                        player.release();
                        playButton.setBackgroundResource(android.R.drawable.ic_media_play);
                        playing = false;
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.lfavMsg, Toast.LENGTH_LONG).show();
                    player.release();
                    playButton.setBackgroundResource(android.R.drawable.ic_media_play);
                    playing = false;
                }
            }
        });

        // This is code for playButton on click event
        playButton = (Button) findViewById(R.id.playButton);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no favorites there is nothing to play; after deletes the index stays on
                // the list.
                if (adapter.getCount() == 0)
                    return;
                // Example: index 2 in a list left with one favorite after deletes is clamped to 0.
                currentIndex = Math.min(currentIndex, adapter.getCount() - 1);
                currentItem = (Hymn) adapter.getItem(currentIndex);
                currentTitle = currentItem.getTitle();
                v.setSelected(true);
                playView = v;
                if (!playing) { // Starts the current hymn from the beginning
                    // Releases whatever the player held before loading the current hymn.
                    player.release();
                    currentRawName = "v" + currentItem.getHymnId().toLowerCase();

                    rawResourceId = getResources().getIdentifier(currentRawName, "raw", getPackageName());
                    playButton.setBackgroundResource(android.R.drawable.ic_media_pause);
                    playing = true;
                    player.load(rawResourceId);
                    player.play();
                } else {
                    // Pause keeps the hymn loaded, but the next press takes the branch above,
                    // which releases and reloads, so play after pause starts the hymn over.
                    player.pause();
                    playButton.setBackgroundResource(android.R.drawable.ic_media_play);
                    playing = false;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A paused player is not playing, so only this frees it when the screen goes.
        player.release();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every menu item, including the up arrow enabled in onCreate, stops a playing hymn and
        // ends this screen.
        if (player.isPlaying())
            player.release();
        finish();
        return super.onOptionsItemSelected(item);
    }
}
