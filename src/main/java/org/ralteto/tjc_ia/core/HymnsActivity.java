/*
 * Lists all hymns with a search box that filters the list as the user types, and opens the chosen
 * hymn in PdfViewerActivity by its place in the full list. A long press offers to add the hymn to
 * the favorites, which are kept both in LibraryStore.favorites and in the database table, and an
 * image button opens FavoriteActivity.
 */
package org.ralteto.tjc_ia.core;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import org.ralteto.tjc_ia.R;

public class HymnsActivity extends BaseActivity {

    private ListView listView;
    private SearchView searchView;
    Intent pdfIntent;
    FilterableHymnAdapter adapter;
    Hymn selectedItem;

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        String [] details = new String[3];

        // Position of the long-pressed row, which the selected_id case uses to find the hymn.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        switch (item.getItemId()){
            case R.id.selected_id:
                Hymn selectedItem = (Hymn) adapter.getItem(info.position);
                // Read before the add below, so a new favorite's index equals the count it joins,
                // e.g. 4 when four favorites already exist.
                details[2] = ""+LibraryStore.favorites.size();
                // The same row as PdfViewerActivity writes: name, hymnid, idx.
                details[0] = selectedItem.getTitle();
                details[1] = selectedItem.getHymnId();

                // Duplicates are checked by hymn id; a hymn already present only gets the
                // already-in-favorites toast.
                if (!LibraryStore.containsHymn(LibraryStore.favorites, selectedItem.getHymnId())){
                       Toast.makeText(this, this.getString(R.string.thishymnText) + selectedItem.getTitle() + " " +
                        selectedItem.getHymnId() + " " + this.getString(R.string.willaddFavorite), Toast.LENGTH_LONG).show();
                       //Add the hymn to favorites list
                       LibraryStore.favorites.add(selectedItem);
                      //Save the hymn in the favorites table
                       LibraryStore.database.insertRow("favorites", details);
                }

                else {
                    Toast.makeText(this, R.string.alreadyinFav, Toast.LENGTH_LONG).show();
                }

                return true;

            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hymns_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ImageButton imageButton = (ImageButton)  findViewById(R.id.imageBut);
        // Built once and reused for every press of the favorites button.
        final Intent favoritesIntent = new Intent(this, FavoriteActivity.class);
        imageButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                v.setSelected(true);
        	    startActivity(favoritesIntent);
            }
        });

        listView = (ListView)findViewById(R.id.searchList);
        searchView = (SearchView) findViewById(R.id.searchHymn);
        adapter = new FilterableHymnAdapter(this);
        listView.setAdapter(adapter);
        registerForContextMenu(listView);
        // Reused for every row tap, and each tap overwrites its Position extra.
        pdfIntent = new Intent(this, PdfViewerActivity.class);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // The position is a row in the adapter's current, possibly filtered, contents.
                selectedItem = (Hymn) adapter.getItem(position);

                // The hymn's place in the full list is sent under "Position", not the row position.
                pdfIntent.putExtra("Position", selectedItem.getIndex());
                view.setSelected(true);
                // Clears the search text without submitting it before the viewer opens.
                searchView.setQuery("", false);
                //Launch PdfViewActivity
                startActivity(pdfIntent);
            }
        });

        searchView.performClick();
        // Enter text to search for hymns by title
        searchView.setQueryHint(getString(R.string.search_hymns));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) { return false; }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each change in the text refilters the adapter, and returning false keeps
                // SearchView's default handling as well.
                adapter.getFilter().filter(newText);
                return false;
            }
        });
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        menu.setHeaderTitle(R.string.favMenuTitle);
        // Builds the long-press menu for the list registered in onCreate.
        inflater.inflate(R.menu.hymn_context_menu, menu);
    }
}
