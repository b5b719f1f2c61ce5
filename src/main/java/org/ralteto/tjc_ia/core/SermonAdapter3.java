/*
 * Shows a list of sermon records as rows and makes each row playable and saveable. items is the
 * list the rows show and allItems is the full list every search runs against; the constructor
 * points both at the same list and the filter later swaps items for a matching subset. A tap on a
 * row opens the audio player for type "5" or else tries YouTube, and a long-press menu adds the
 * row's sermon to LibraryStore's in-memory playlist and its "playlist" table. onBindViewHolder
 * copies each sermon's fields into the holder so that these listeners can read them later.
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

public class SermonAdapter3 extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * Full, unfiltered list given to the constructor; every filter pass searches this list, and
     * filtering never changes it.
     */
    List<Sermon> allItems = Collections.emptyList();
    /**
     * Overwritten on every bind, so it only holds the sermon bound last, not the one a user taps.
     */
    Sermon currentItem;
    /**
     * List the rows show: either allItems itself or a filtered copy from publishResults;
     * getItemCount and the listeners index into it.
     */
    List<Sermon> items = Collections.emptyList();
    /**
     * Set by each bind and by each audio tap; the audio branch reassigns it from
     * getAdapterPosition before reading items, so that lookup does not depend on which row was
     * bound last.
     */
    int position = 0;
    private Context context;
    private SermonFilter filter;
    private LayoutInflater inflater;

    /**
     * One row view; the bound sermon's type, URL, video id and id are kept in fields because the
     * listeners run long after binding.
     */
    class SermonHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {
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
                if (SermonHolder.this.subType.equals("5")) {
                    // AudioLinks derives the player's URL from the stored complete URL, and that
                    // result is sent as the audioURL extra.
                    String audioUrl = AudioLinks.toAudioUrl(SermonHolder.this.completeUrl);
                    intent = new Intent(SermonAdapter3.this.context, PlayaudioActivity.class);
                    // getAdapterPosition gives the row's current index in items, so after a search
                    // the sermon is read from the filtered list. Example: title "Faith", author
                    // "Elder", church "North" yields "Faith%Elder%North%0".
                    SermonAdapter3.this.position = SermonHolder.this.getAdapterPosition();
                    // Player info is passed as "title%author%church%0".
                    String audioInfo = SermonAdapter3.this.items.get(SermonAdapter3.this.position).title + "%"
                            + SermonAdapter3.this.items.get(SermonAdapter3.this.position).author + "%"
                            + SermonAdapter3.this.items.get(SermonAdapter3.this.position).church + "%0";
                    intent.putExtra("audioURL", audioUrl);
                    intent.putExtra("audioInfo", audioInfo);
                } else {
                    // Two intents are prepared. The one from YouTubeIntents is started first. The plain
                    // VIEW of the watch URL is used only if that start throws
                    // ActivityNotFoundException.
                    Intent youTubeIntent = YouTubeIntents.createPlayVideoIntentWithOptions(SermonAdapter3.this.context, SermonHolder.this.videoId, false, true);
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + SermonHolder.this.videoId));
                    try {
                        SermonAdapter3.this.context.startActivity(youTubeIntent);
                        // Returning here skips the shared startActivity below, so only one
                        // activity is opened when the YouTube intent works.
                        return;
                    } catch (ActivityNotFoundException e) {
                        // No YouTube app: suggest it and fall back to the browser.
                        Toast.makeText(SermonAdapter3.this.context, R.string.suggestyouTubeAppMsg, Toast.LENGTH_LONG).show();
                    }
                }
                // Reached by the audio branch, or by the video branch after the YouTube intent
                // failed.
                SermonAdapter3.this.context.startActivity(intent);
            }
        }

        /**
         * Handles the context menu's single item; the check on id keeps a sermon from being added
         * twice to either the list or the table.
         */
        class AddToPlaylistListener implements MenuItem.OnMenuItemClickListener {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // getAdapterPosition indexes items, so the sermon taken is the one shown in that
                // row, even after a search.
                Sermon sermon = SermonAdapter3.this.items.get(SermonHolder.this.getAdapterPosition());
                if (LibraryStore.containsSermon(LibraryStore.playlist, sermon.id)) {
                    Toast.makeText(SermonAdapter3.this.context, R.string.alreadinPlaylist, Toast.LENGTH_LONG).show();
                } else {
                    String message = SermonAdapter3.this.context.getString(R.string.thissertmonText) + sermon.title + " " + SermonAdapter3.this.context.getString(R.string.willaddPlaylist);
                    Toast.makeText(SermonAdapter3.this.context, message, Toast.LENGTH_LONG).show();
                    // The in-memory list and the table are updated together; containsSermon reads
                    // this list on the next attempt.
                    LibraryStore.playlist.add(sermon);
                    // Values go to insertRow by position: id, title, author, church, type,
                    // downloaded, url, videoId.
                    String[] sermonSpecs = new String[8];
                    sermonSpecs[0] = sermon.id;
                    sermonSpecs[1] = sermon.title;
                    sermonSpecs[2] = sermon.author;
                    sermonSpecs[3] = sermon.church;
                    sermonSpecs[4] = sermon.type;
                    sermonSpecs[5] = sermon.downloaded;
                    sermonSpecs[6] = sermon.url;
                    // An empty videoId is stored as "0"; any other value, such as "unknown", is
                    // stored as it is.
                    sermonSpecs[7] = sermon.videoId.isEmpty() ? "0" : sermon.videoId;
                    LibraryStore.database.insertRow("playlist", sermonSpecs);
                }
                // Returning true marks the menu click as handled.
                return true;
            }
        }

        /**
         * Listeners are set once per inflated view; the data they read comes from later binds.
         */
        public SermonHolder(View itemView) {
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
     * Filter runs performFiltering on a worker thread and then publishResults on the UI thread.
     */
    private class SermonFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults result = new FilterResults();
            // An empty query restores the whole set by handing back allItems itself, not a copy.
            if (constraint.length() == 0) {
                result.values = SermonAdapter3.this.allItems;
                result.count = SermonAdapter3.this.allItems.size();
            } else {
                List<Sermon> sermonFiltered = new ArrayList<>();
                // Query and fields are both upper-cased, which makes the match case-insensitive:
                // "grace" becomes "GRACE" and matches the title "Amazing Grace".
                String filterString = constraint.toString().toUpperCase();
                for (int i = 0; i < SermonAdapter3.this.allItems.size(); i++) {
                    // A hit in any of title, author or church keeps the sermon; matches keep their
                    // order from allItems.
                    if (SermonAdapter3.this.allItems.get(i).title.toUpperCase().contains(filterString) || SermonAdapter3.this.allItems.get(i).author.toUpperCase().contains(filterString) || SermonAdapter3.this.allItems.get(i).church.toUpperCase().contains(filterString)) {
                        sermonFiltered.add(SermonAdapter3.this.allItems.get(i));
                    }
                }
                result.count = sermonFiltered.size();
                result.values = sermonFiltered;
            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Only items is replaced, so each later query still searches allItems;
            // notifyDataSetChanged redraws every row.
            SermonAdapter3.this.items = (List<Sermon>) results.values;
            SermonAdapter3.this.notifyDataSetChanged();
        }
    }

    public SermonAdapter3(Context context, List<Sermon> items) {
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
        // attachToRoot is false because RecyclerView attaches the row itself; the parent still
        // supplies the layout parameters.
        return new SermonHolder(this.inflater.inflate(R.layout.sermon_container, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only creates SermonHolder, so this cast holds.
        SermonHolder myHolder = (SermonHolder) holder;
        this.currentItem = this.items.get(position);
        this.position = position;
        myHolder.titleView.setText(this.currentItem.title);
        myHolder.authorView.setText(this.currentItem.author);
        myHolder.videoId = this.currentItem.videoId;
        myHolder.subType = this.currentItem.type;
        myHolder.completeUrl = this.currentItem.url;
        myHolder.itemId = this.currentItem.id;
        // churchView is cleared when the church name is empty, as the holder may be recycled.
        if (this.currentItem.church.length() > 0) {
            myHolder.churchView.setText(this.currentItem.church);
        } else {
            myHolder.churchView.setText("");
        }
        // type must be a numeric string, or parseInt throws NumberFormatException; "5" shows
        // headphones and any other number, such as "7", the YouTube icon.
        if (Integer.parseInt(this.currentItem.type) == 5) {
            myHolder.thumbnailView.setImageResource(R.drawable.ic_headphones);
        } else {
            myHolder.thumbnailView.setImageResource(R.drawable.ic_youtube);
        }
    }

    @Override
    public Filter getFilter() {
        // One filter is created on first use and reused; a new filter call on it drops earlier
        // requests not yet started.
        if (this.filter == null) {
            this.filter = new SermonFilter();
        }
        return this.filter;
    }
}
