/*
 * Lists English hymns as number and title rows and narrows them by a typed query. The constructor
 * parses each string-array entry into a Hymn; allHymns keeps that full list while hymns holds what
 * is shown. HymnFilter builds a new list in performFiltering, and publishResults swaps it into
 * hymns and refreshes the view. allHymns is never changed, so an empty query restores every hymn.
 */
package org.ralteto.tjc_ia.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;

import org.ralteto.tjc_ia.R;

public class FilterableHymnAdapter extends BaseAdapter implements Filterable{
	private LayoutInflater inflater;
	private Context context;
	private HymnFilter filter;
	private ArrayList<Hymn> hymns;
	private ArrayList<Hymn> allHymns;
	
	FilterableHymnAdapter(Context context){
		this.context = context;
		hymns = new ArrayList<Hymn>();
		
		// each entry is "<hymn number> <title>"
		String [] temp = context.getResources().getStringArray(R.array.EnglishHymnTitle);
		for (int i = 0; i < temp.length; i++){
			// For "12 Holy Night" the id is "12" and the title "Holy Night"; index i keeps the
			// entry's position in the resource array.
			String hymnID 	= temp[i].split(" ")[0].trim(); 
			String title 	= temp[i].substring(hymnID.length()).trim();
			hymns.add(new Hymn(title,hymnID,i));
		}
		allHymns = hymns;
	}
	
	
	@Override
	public int getCount(){
		return hymns.size();
	}
	
	@Override
	public Filter getFilter() {
		if (filter == null){
			filter = new HymnFilter();
		}
		return filter;
	}
	
	@Override
	public Object getItem(int pos){
		return hymns.get(pos);
	}

	@Override
	public long getItemId(int id){
		return 0;
	}
	
	@Override
	public View getView(int pos, View view, ViewGroup parent){
		if (inflater==null)
			inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Reuses a recycled row view when the list passes one.
		if (view==null)
			view = inflater.inflate(R.layout.single_row,parent,false);
		
		TextView hymnText 	= (TextView) view.findViewById(R.id.hymnText);
		TextView hymnNum 	= (TextView) view.findViewById(R.id.hymnNum);
		
		Hymn hymn = hymns.get(pos);
		
		hymnNum.setText(hymn.getHymnId());
		hymnText.setText(hymn.getTitle());
		return view;
	}
	
	
	private class HymnFilter extends Filter{

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			if (constraint != null && constraint.length()>0){
				ArrayList<Hymn> filterList = new ArrayList<Hymn>();
				for (int i = 0; i < allHymns.size(); i++){
					// The title match ignores case; the id match is a plain substring test, so
					// query "2" matches ids "2", "12" and "20".
					if (allHymns.get(i).getTitle().toUpperCase().contains(constraint.toString().toUpperCase()) || allHymns.get(i).getHymnId().contains(constraint))
						filterList.add(new Hymn(allHymns.get(i).getTitle(),allHymns.get(i).getHymnId(),allHymns.get(i).getIndex()));
				}
				results.count = filterList.size();
				results.values = filterList;
			}else{
				// A null or empty query returns allHymns itself, not a copy.
				results.count = allHymns.size();
				results.values = allHymns;
			}
			return results;
			
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			hymns = (ArrayList<Hymn>) results.values;
			notifyDataSetChanged();
		}
		
	}
}
