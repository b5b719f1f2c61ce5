/*
 * Shows a list of testimony records, held as Sermon objects, as rows that can be played and saved.
 * items holds the rows on screen and allItems the complete list searched by each filter pass; both
 * start as the list given to the constructor, and the filter later replaces items with a subset.
 * Tapping a row opens the audio player for type "5" or otherwise tries YouTube; a long-press menu
 * puts the record into LibraryStore's in-memory playlist and its "playlist" table.
 * onBindViewHolder stores each record's fields in the holder for these listeners.
 */
package org.ralteto.tjc_ia.core;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeIntents;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.ralteto.tjc_ia.R;

public class TestimonyAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * Complete list from the constructor; each filter pass searches it, and filtering never alters
     * it.
     */
    List<Sermon> allItems = Collections.emptyList();
    /**
     * Replaced on each bind, so it refers only to the record bound most recently, not to a tapped
     * row.
     */
    Sermon currentItem;
    /**
     * Rows on screen: allItems itself or a filtered copy set by publishResults; getItemCount and
     * both listeners index into it.
     */
    List<Sermon> items = Collections.emptyList();
    /**
     * Written by every bind and every audio tap; the audio branch takes it from getAdapterPosition
     * before reading items, so bind order does not matter there.
     */
    int position = 0;
    private Context context;
    private TestimonyFilter filter;
    private LayoutInflater inflater;

    /**
     * A row view that keeps the bound record's type, URL, video id and id, because its listeners
     * run long after the bind.
     */
    class TestimonyHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {
        String completeUrl;
        String subType;
        String videoId;
        String itemId;
        TextView titleView;
        TextView authorView;
        TextView churchView;
        ImageView thumbnailView;

        class ItemClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                Intent intent;
                // Sub-type "5" is an audio item; anything else is a YouTube video.
                if (TestimonyHolder.this.subType.equals("5")) {
                    // AudioLinks produces the player's URL from the stored complete URL; the
                    // result goes out as the audioURL extra.
                    String audioUrl = AudioLinks.toAudioUrl(TestimonyHolder.this.completeUrl);
                    intent = new Intent(TestimonyAdapter2.this.context, PlayaudioActivity.class);
                    // getAdapterPosition is the row's current index in items, so after a search
                    // the record comes from the filtered list. Example: title "Healing", author
                    // "Elder", church "East" gives "Healing%Elder%East%0".
                    TestimonyAdapter2.this.position = TestimonyHolder.this.getAdapterPosition();
                    // Player info is passed as "title%author%church%0".
                    String audioInfo = TestimonyAdapter2.this.items.get(TestimonyAdapter2.this.position).title + "%"
                            + TestimonyAdapter2.this.items.get(TestimonyAdapter2.this.position).author + "%"
                            + TestimonyAdapter2.this.items.get(TestimonyAdapter2.this.position).church + "%0";
                    intent.putExtra("audioURL", audioUrl);
                    intent.putExtra("audioInfo", audioInfo);
                } else {
                    // The intent from YouTubeIntents is attempted first. The VIEW intent for the watch URL
                    // is the fallback, started only if the first one throws
                    // ActivityNotFoundException.
                    Intent youTubeIntent = YouTubeIntents.createPlayVideoIntentWithOptions(TestimonyAdapter2.this.context, TestimonyHolder.this.videoId, false, true);
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + TestimonyHolder.this.videoId));
                    try {
                        TestimonyAdapter2.this.context.startActivity(youTubeIntent);
                        // The return skips the startActivity at the end, so just one activity
                        // opens when the YouTube app handles the intent.
                        return;
                    } catch (ActivityNotFoundException e) {
                        // No YouTube app: suggest it and fall back to the browser.
                        Toast.makeText(TestimonyAdapter2.this.context, R.string.suggestyouTubeAppMsg, Toast.LENGTH_LONG).show();
                    }
                }
                // Runs for the audio branch, and for the video branch once the YouTube intent has
                // failed.
                TestimonyAdapter2.this.context.startActivity(intent);
            }
        }

        /**
         * Handles the single context menu item; checking the id first stops the same record being
         * added twice to the list or the table.
         */
        class AddToPlaylistListener implements MenuItem.OnMenuItemClickListener {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The index is the row's place in items, so a filtered row adds the record it
                // shows.
                Sermon sermon = TestimonyAdapter2.this.items.get(TestimonyHolder.this.getAdapterPosition());
                if (LibraryStore.containsSermon(LibraryStore.playlist, sermon.id)) {
                    Toast.makeText(TestimonyAdapter2.this.context, R.string.alreadinPlaylist, Toast.LENGTH_LONG).show();
                } else {
                    String message = TestimonyAdapter2.this.context.getString(R.string.thissertmonText) + sermon.title + " " + TestimonyAdapter2.this.context.getString(R.string.willaddPlaylist);
                    Toast.makeText(TestimonyAdapter2.this.context, message, Toast.LENGTH_LONG).show();
                    // List and table change together; containsSermon checks this list next time.
                    LibraryStore.playlist.add(sermon);
                    // insertRow takes these by position: id, title, author, church, type,
                    // downloaded, url, videoId.
                    String[] sermonSpecs = new String[8];
                    sermonSpecs[0] = sermon.id;
                    sermonSpecs[1] = sermon.title;
                    sermonSpecs[2] = sermon.author;
                    sermonSpecs[3] = sermon.church;
                    sermonSpecs[4] = sermon.type;
                    sermonSpecs[5] = sermon.downloaded;
                    sermonSpecs[6] = sermon.url;
                    // An empty videoId becomes "0"; any other value, "unknown" included, is stored
                    // unchanged.
                    sermonSpecs[7] = sermon.videoId.isEmpty() ? "0" : sermon.videoId;
                    LibraryStore.database.insertRow("playlist", sermonSpecs);
                }
                // true tells the menu the click was handled.
                return true;
            }
        }

        /**
         * Listeners are attached once per inflated view; the values they use come from later
         * binds.
         */
        public TestimonyHolder(View itemView) {
            super(itemView);
            itemView.setOnCreateContextMenuListener(this);
            this.titleView = (TextView) itemView.findViewById(R.id.textTitle);
            this.authorView = (TextView) itemView.findViewById(R.id.textAuthor);
            this.churchView = (TextView) itemView.findViewById(R.id.textChurch);
            this.thumbnailView = (ImageView) itemView.findViewById(R.id.ivFish);
            itemView.setOnClickListener(new ItemClickListener());
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            menu.setHeaderTitle(R.string.playlistMenu);
            menu.add(R.string.addText).setOnMenuItemClickListener(new AddToPlaylistListener());
        }
    }

    /**
     * performFiltering runs on the Filter's worker thread; publishResults then runs on the UI
     * thread.
     */
    private class TestimonyFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults result = new FilterResults();
            // An empty query brings back the whole set, as allItems itself rather than a copy.
            if (constraint.length() == 0) {
                result.values = TestimonyAdapter2.this.allItems;
                result.count = TestimonyAdapter2.this.allItems.size();
            } else {
                List<Sermon> sermonFiltered = new ArrayList<>();
                // Upper-casing both sides makes matching case-insensitive: "hope" becomes "HOPE"
                // and matches a church named "Hope Valley".
                String filterString = constraint.toString().toUpperCase();
                for (int i = 0; i < TestimonyAdapter2.this.allItems.size(); i++) {
                    // A record stays if title, author or church contains the text; survivors keep
                    // allItems order.
                    if (TestimonyAdapter2.this.allItems.get(i).title.toUpperCase().contains(filterString) || TestimonyAdapter2.this.allItems.get(i).author.toUpperCase().contains(filterString) || TestimonyAdapter2.this.allItems.get(i).church.toUpperCase().contains(filterString)) {
                        sermonFiltered.add(TestimonyAdapter2.this.allItems.get(i));
                    }
                }
                result.count = sermonFiltered.size();
                result.values = sermonFiltered;
            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Only items changes, so later queries still search allItems; notifyDataSetChanged
            // redraws all rows.
            TestimonyAdapter2.this.items = (List<Sermon>) results.values;
            TestimonyAdapter2.this.notifyDataSetChanged();
        }
    }

    public TestimonyAdapter2(Context context, List<Sermon> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.allItems = items;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false since RecyclerView attaches the row; the parent still provides
        // layout parameters.
        return new TestimonyHolder(this.inflater.inflate(R.layout.sermon_container, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder creates only TestimonyHolder, so the cast holds.
        TestimonyHolder myHolder = (TestimonyHolder) holder;
        this.currentItem = this.items.get(position);
        this.position = position;
        myHolder.titleView.setText(this.currentItem.title);
        myHolder.authorView.setText(this.currentItem.author);
        myHolder.videoId = this.currentItem.videoId;
        myHolder.subType = this.currentItem.type;
        myHolder.completeUrl = this.currentItem.url;
        myHolder.itemId = this.currentItem.id;
        // churchView is emptied for an empty church name, since holders are reused.
        if (this.currentItem.church.length() > 0) {
            myHolder.churchView.setText(this.currentItem.church);
        } else {
            myHolder.churchView.setText("");
        }
        // type has to be numeric, or parseInt throws NumberFormatException; 5 gets the headphones
        // icon, any other number such as 7 the YouTube one.
        if (Integer.parseInt(this.currentItem.type) == 5) {
            myHolder.thumbnailView.setImageResource(R.drawable.ic_headphones);
        } else {
            myHolder.thumbnailView.setImageResource(R.drawable.ic_youtube);
        }
    }

    @Override
    public Filter getFilter() {
        // Built on first use and reused; calling filter again on it drops earlier requests that
        // have not started.
        if (this.filter == null) {
            this.filter = new TestimonyFilter();
        }
        return this.filter;
    }
}
