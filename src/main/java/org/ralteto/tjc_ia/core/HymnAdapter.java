/*
 * Shows the favorite hymns as number and title rows and lets callers remove them. The adapter
 * holds the same list object as LibraryStore.favorites, so removeItem changes that shared list,
 * not a copy.
 */
package org.ralteto.tjc_ia.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.ralteto.tjc_ia.R;

public class HymnAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private Context context;
	private ArrayList<Hymn> hymns;
	
	HymnAdapter(Context context){
		this.context = context;
		this.hymns = LibraryStore.favorites;		
	}
	
	// -1 clears the whole list
	public void removeItem(int idx){
		// Any index other than -1 must be in range, or ArrayList.remove throws
		// IndexOutOfBoundsException; only the in-memory list changes here.
		if (idx == -1){
			while (hymns.size()!=0)
				hymns.remove(0);
		}else
			hymns.remove(idx);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount(){
		return hymns.size();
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
		
		// Inflates a row only when no recycled view is passed in.
		if (view==null){
			view = inflater.inflate(R.layout.single_row,parent,false);
		}

		TextView hymnText 	= (TextView) 	view.findViewById(R.id.hymnText);
		TextView hymnNum 	= (TextView) 	view.findViewById(R.id.hymnNum);

		Hymn hymn = hymns.get(pos);

		
		hymnNum.setText(hymn.getHymnId());
		hymnText.setText(hymn.getTitle());
		return view;
	
	}
}
