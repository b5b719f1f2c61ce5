/*
 * Shows the saved sermon playlist in a list backed by SermonAdapter2, and a long press on a row
 * opens a context menu with two actions: delete one sermon or delete all. Each action asks for
 * confirmation in a dialog, and the work runs only in that dialog's OK listener. A confirmed
 * delete updates the adapter and LibraryStore, removes the sermon's local audio file when it was
 * downloaded, and deletes the matching rows from the playlist table. Cancel changes nothing.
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
import android.widget.ListView;

import java.io.File;

import org.ralteto.tjc_ia.R;

public class PlaylistActivity extends BaseActivity {
    private ListView playlistView;
    private SermonAdapter2 playlistAdapter;

    /**
     * Called when an item in the context menu is selected.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu info gives the adapter position of the long-pressed row; the menu is attached
        // to the list in onCreate.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        final Integer position = info.position;
        switch (item.getItemId()) {
            case R.id.delete_id: {
                // The sermon's id, path and downloaded flag are read now, before the dialog opens,
                // so the OK listener acts on the row that was pressed.
                final Sermon sermon = (Sermon) playlistAdapter.getItem(position);
                final String code = sermon.id;
                final String filePath = sermon.url;
                final String downloaded = sermon.downloaded;
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.deleteSermonTitle);
                builder.setMessage(R.string.confirmdelSermonMsg)
                        .setPositiveButton(R.string.OKText, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                LibraryStore.playlist.remove(position);
                                playlistAdapter.removeItem(position);
                                // Only when downloaded is "1" is url treated as a local file path,
                                // and the file is deleted if it exists.
                                if (downloaded.equals("1")) {
                                    File toDelete = new File (filePath);
                                    if (toDelete.exists()) {
                                        toDelete.delete();
                                    }
                                }
                                // The database row is found by the sermon id, not by list
                                // position.
                                LibraryStore.database.deleteRow("playlist", code);
                                // Signals the list that its data changed, so it rebuilds its rows
                                // without the deleted one.
                                playlistAdapter.notifyDataSetInvalidated();
                            }
                        })
                        .setNegativeButton(R.string.CANCELText, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel
                            }
                        });
                builder.show();
                return true;
            }
            case R.id.deleteall_id: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.deleteAllTitle);
                builder.setMessage(R.string.confirmdelAllsermonMsg)
                        .setPositiveButton(R.string.OKText, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Always takes index 0 and removes it, so the loop ends when the
                                // list is empty, and an already empty playlist skips it entirely.
                                while (LibraryStore.playlist.size() != 0) { //if not an empty data set
                                    Sermon sermon = LibraryStore.playlist.get(0);
                                    if (sermon.downloaded.equals("1")) {
                                        String filePath = sermon.url;
                                        File toDelete = new File (filePath);
                                        if (toDelete.exists()) {
                                            toDelete.delete();
                                        }
                                    }
                                    LibraryStore.playlist.remove(0);
                                }
                                // The adapter is cleared with one call after the loop, passing -1
                                // rather than a row position.
                                playlistAdapter.removeItem(-1);
                                // A single clearTable call removes every playlist row in the
                                // database.
                                LibraryStore.database.clearTable("playlist");
                                playlistAdapter.notifyDataSetInvalidated();
                            }
                        })
                        .setNegativeButton(R.string.CANCELText, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel
                            }
                        });
                builder.show();
                return true;
            }
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflate the layout and set up the playlist view.
        setContentView(R.layout.playlist_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getWindow().addFlags (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        playlistView = (ListView) findViewById(R.id.playList);
        playlistAdapter = new SermonAdapter2(this);

        playlistView.setAdapter(playlistAdapter);
        // After this, long-pressing a row calls onCreateContextMenu and then
        // onContextItemSelected.
        registerForContextMenu( playlistView );
    }

    /**
     * Called right before the context menu is shown to inflate the context menu
     * @param menu
     * @param view
     * @param menuInfo
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu( menu, view, menuInfo );
        MenuInflater inflater = getMenuInflater();
        menu.setHeaderTitle( R.string.playlistMenu );
        // The menu comes from favorite_context_menu; its delete_id and deleteall_id items are the
        // cases handled in onContextItemSelected, and any other item goes to the superclass.
        inflater.inflate( R.menu.favorite_context_menu, menu );
    }
}
