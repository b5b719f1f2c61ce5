/*
 * Binds a list of testimony records, held as Sermon objects, to RecyclerView rows and filters them
 * by text. allItems keeps the list given to the constructor. TestimonyFilter builds a match list
 * from it and swaps it into items, which drives the row count and binding. Each TestimonyHolder
 * remembers its row's fields: a tap on a type "5" row starts PlayaudioActivity, and a long press
 * offers to add the row to LibraryStore's playlist and its database table.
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

public class TestimonyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        Filterable {

    private LayoutInflater inflater;
    private Context context;
    /**
     * This is the unfiltered list from the constructor. It is never reassigned, which is what lets
     * an empty query restore every row.
     */
    List<Sermon> allItems = Collections.emptyList();
    /**
     * This is the visible list. The filter replaces it, and positions from the RecyclerView index
     * into it.
     */
    List<Sermon> items = Collections.emptyList();
    /**
     * currentItem and position change on every bind, so they reflect the last row drawn rather
     * than one the user picked.
     */
    Sermon currentItem;
    int position = 0;
    private TestimonyFilter filter;

    public TestimonyAdapter(Context context, List<Sermon> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.allItems = items;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.sermon_container, parent, false);
        TestimonyHolder holder = new TestimonyHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TestimonyHolder myHolder = (TestimonyHolder) holder;
        // position indexes items, the possibly filtered list, not allItems.
        currentItem = items.get(position);
        this.position = position;
        myHolder.titleView.setText(currentItem.title);
        myHolder.authorView.setText(currentItem.author);
        myHolder.videoId = currentItem.videoId;
        myHolder.subType = currentItem.type;
        myHolder.audioUrl = currentItem.url;
        myHolder.itemId = currentItem.id;
        // If the church name is empty, churchView is cleared of an earlier row's text.
        if (currentItem.church.length() > 0) {
            myHolder.churchView.setText(currentItem.church);
        } else {
            myHolder.churchView.setText("");
        }
        // Integer.parseInt throws NumberFormatException if type is not numeric; type 5 shows the
        // headphones icon, any other type the video icon.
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
        // The filter is built lazily on first use and reused for every later query.
        if(filter == null)
        {
            filter = new TestimonyFilter();
        }
        return filter;
    }

    private class TestimonyFilter extends Filter{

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
     * Holder for one row. Its strings are reassigned by onBindViewHolder whenever the row is
     * recycled.
     */
    class TestimonyHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {

        String videoId;
        String subType;
        String audioUrl;
        String itemId;
        TextView titleView;
        TextView authorView;
        TextView churchView;
        ImageView icon;

        public TestimonyHolder(View itemView) {
            super(itemView);
            // This lets a long press on the row call onCreateContextMenu below.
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
                        // The shared position field may belong to another row bound later, so the
                        // tapped row's index comes from getAdapterPosition.
                        position = getAdapterPosition();
                        // audioInfo joins title, author and church with "%" and ends with "0"; for
                        // example, "Trust%Speaker%Hall%0".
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
                    // The playlist is checked by id alone. A repeat id shows the
                    // already-in-playlist toast and adds nothing.
                    if (!LibraryStore.containsSermon(LibraryStore.playlist, wantedPlaylist.id)) {
                        String customSertmon = context.getString(R.string.thissertmonText) + wantedPlaylist.title + " "
                                + context.getString(R.string.willaddPlaylist);
                        Toast.makeText(context, customSertmon, Toast.LENGTH_LONG).show();
                        LibraryStore.playlist.add(wantedPlaylist);
                        // The eight values follow the playlist table's column order. The memory
                        // list above and the database both receive the item in the same click.
                        String value[] = new String[8];
                        value[0] = wantedPlaylist.id;
                        value[1] = wantedPlaylist.title;
                        value[2] = wantedPlaylist.author;
                        value[3] = wantedPlaylist.church;
                        value[4] = wantedPlaylist.type;
                        value[5] = wantedPlaylist.downloaded;
                        value[6] = wantedPlaylist.url;
                        // An empty videoId is written as "0", so this column is never stored
                        // empty.
                        value[7] = wantedPlaylist.videoId.isEmpty() ? "0" : wantedPlaylist.videoId;
                        LibraryStore.database.insertRow("playlist", value);
                    } else {
                        Toast.makeText(context, R.string.alreadinPlaylist, Toast.LENGTH_LONG).show();
                    }
                    // Returning true reports the menu click as handled.
                    return true;
                }
            });
        }
    }
}
