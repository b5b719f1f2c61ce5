/*
 * Binds a list of Sermon records to RecyclerView rows and filters them by text. The constructor
 * stores one list as both allItems, the full set, and items, the shown set. SermonFilter searches
 * allItems, points items at the matches and redraws. Each SermonHolder keeps the bound row's
 * fields: a tap on a type "5" row opens PlayaudioActivity, and its long-press menu adds the row to
 * LibraryStore's playlist, both in memory and in the database.
 */
package org.ralteto.tjc_ia.core;

import android.content.Context;
import android.content.Intent;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.ralteto.tjc_ia.R;

public class SermonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        Filterable {

    private LayoutInflater inflater;
    private Context context;
    /**
     * This is the full list given to the constructor. Filtering reads it but never replaces it, so
     * an empty query can bring back every row.
     */
    List<Sermon> allItems = Collections.emptyList();
    /**
     * These are the rows currently shown. getItemCount and each position lookup use this list, and
     * the filter replaces it.
     */
    List<Sermon> items = Collections.emptyList();
    /**
     * currentItem and position are overwritten on each bind, so after scrolling they describe the
     * last row bound, not the row a user touches.
     */
    Sermon currentItem;
    int position = 0;
    private SermonFilter filter;

    public SermonAdapter(Context context, List<Sermon> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.allItems = items;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.sermon_container, parent, false);
        SermonHolder holder = new SermonHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SermonHolder myHolder = (SermonHolder) holder;
        // position indexes items, the filtered list, not allItems.
        currentItem = items.get(position);
        this.position = position;
        myHolder.titleView.setText(currentItem.title);
        myHolder.authorView.setText(currentItem.author);
        myHolder.videoId = currentItem.videoId;
        myHolder.subType = currentItem.type;
        myHolder.audioUrl = currentItem.url;
        myHolder.itemId = currentItem.id;
        // An empty church name clears churchView, which a recycled row may still fill.
        if (currentItem.church.length() > 0) {
            myHolder.churchView.setText(currentItem.church);
        } else {
            myHolder.churchView.setText("");
        }
        // type must be a numeric string, or Integer.parseInt throws NumberFormatException; rows of
        // type 5 get the headphones icon, other rows the video icon.
        if (Integer.parseInt(currentItem.type) == 5) {
            myHolder.icon.setImageResource(R.drawable.ic_headphones);
        } else {
            myHolder.icon.setImageResource(R.drawable.ic_youtube);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Filter getFilter() {
        // The filter is created once and reused, so successive queries go through the same Filter
        // instance.
        if(filter == null)
        {
            filter = new SermonFilter();
        }
        return filter;
    }

    private class SermonFilter extends Filter{

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();
            // check for empty strings
            if(constraint.length() == 0)
            {
                results.values = allItems;
                results.count = allItems.size();
                return results;
            }else {
                //Filter for matches
                List<Sermon> filteredList = new ArrayList<>();
                for (int i = 0; i < allItems.size(); i++) {
                    if (allItems.get(i).title.toUpperCase().contains(constraint.toString().toUpperCase())
                            || allItems.get(i).author.toUpperCase().contains(constraint.toString().toUpperCase())
                            || allItems.get(i).church.toUpperCase().contains(constraint.toString().toUpperCase())) {
                        filteredList.add(allItems.get(i));
                    }
                }
                results.count = filteredList.size();
                results.values = filteredList;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            items = (List<Sermon>) results.values;
            notifyDataSetChanged();
        }
    }

    /**
     * Row view holder. Its string fields are refreshed by onBindViewHolder each time the row is
     * reused for another item.
     */
    class SermonHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {

        String videoId;
        String subType;
        String audioUrl;
        String itemId;
        TextView titleView;
        TextView authorView;
        TextView churchView;
        ImageView icon;

        public SermonHolder(View itemView) {
            super(itemView);
            // Registering here makes a long press on the row build the menu in
            // onCreateContextMenu.
            itemView.setOnCreateContextMenuListener(this);
            titleView = (TextView) itemView.findViewById(R.id.textTitle);
            authorView = (TextView) itemView.findViewById(R.id.textAuthor);
            churchView = (TextView) itemView.findViewById(R.id.textChurch);
            icon = (ImageView) itemView.findViewById(R.id.ivFish);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // only audio items (sub type 5) are played here
                    if (subType.equals("5")) {
                        String link = AudioLinks.toAudioUrl(audioUrl);
                        Intent intent = new Intent(context, PlayaudioActivity.class);
                        // The adapter-wide position field holds whichever row was bound last, so
                        // the tapped row's index is read from getAdapterPosition instead.
                        position = getAdapterPosition();
                        // audioInfo joins title, author and church with "%" and ends with "0"; for
                        // example, "Hope%Speaker%Hall%0".
                        String info = items.get(position).title + "%";
                        info += items.get(position).author + "%";
                        info += items.get(position).church + "%";
                        info += "0";

                        intent.putExtra("audioURL", link);
                        intent.putExtra("audioInfo", info);
                        context.startActivity(intent);
                    }
                }
            });
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

            menu.setHeaderTitle(R.string.playlistMenu);

            // Set context menu click functions
            menu.add(R.string.addText).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    Sermon wantedPlaylist = items.get(getAdapterPosition());
                    // Duplicates are detected by id only. An id already in LibraryStore.playlist
                    // gets the already-in-playlist toast and no insert.
                    if (!LibraryStore.containsSermon(LibraryStore.playlist, wantedPlaylist.id)) {
                        String customSertmon = context.getString(R.string.thissertmonText) + wantedPlaylist.title + " "
                                + context.getString(R.string.willaddPlaylist);
                        Toast.makeText(context, customSertmon, Toast.LENGTH_LONG).show();
                        LibraryStore.playlist.add(wantedPlaylist);
                        // The playlist table row has eight columns in this fixed order. The
                        // in-memory add above and this insert are done together, so both stores
                        // gain the item.
                        String value[] = new String[8];
                        value[0] = wantedPlaylist.id;
                        value[1] = wantedPlaylist.title;
                        value[2] = wantedPlaylist.author;
                        value[3] = wantedPlaylist.church;
                        value[4] = wantedPlaylist.type;
                        value[5] = wantedPlaylist.downloaded;
                        value[6] = wantedPlaylist.url;
                        // An empty videoId is stored as "0", so this column never receives an
                        // empty string.
                        value[7] = wantedPlaylist.videoId.isEmpty() ? "0" : wantedPlaylist.videoId;
                        LibraryStore.database.insertRow("playlist", value);
                    } else {
                        Toast.makeText(context, R.string.alreadinPlaylist, Toast.LENGTH_LONG).show();
                    }
                    // Returning true consumes the click, so no further menu handling runs.
                    return true;
                }
            });
        }
    }
}
