/*
 * Binds the sermons in LibraryStore.playlist, held by reference, to sermon_container rows. Each
 * row shows title, author, church, a type icon, a play icon and, for audio not yet downloaded, a
 * download icon. Tapping play sends a non-audio sermon to the YouTube app, falling back to a watch
 * URL after a toast. An audio sermon goes to PlayaudioActivity with the URL from
 * AudioLinks.toAudioUrl and a "%"-joined info string. Tapping download hands the row's sermon and
 * icons to a DownloadClickListener, which checks this adapter's permissions.
 */
package org.ralteto.tjc_ia.core;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeIntents;

import java.util.ArrayList;

import org.ralteto.tjc_ia.R;

public class SermonAdapter2 extends BaseAdapter  {
	private LayoutInflater inflater;
	Context context;
	private ArrayList<Sermon> sermons;


	SermonAdapter2(Context context){
		this.context = context;
		this.sermons = LibraryStore.playlist;
	}
	
	// -1 clears the whole list
	public void removeItem(int idx){
		// The list is LibraryStore.playlist itself, so removals change it; no database row is
		// deleted here.
		if (idx == -1){
			while (sermons.size()!=0)
				sermons.remove(0);
		}else
			sermons.remove(idx);
		notifyDataSetChanged();
	}
	
	
	@Override
	public int getCount(){
		return sermons.size();
	}
	
	@Override
	public Object getItem(int pos){
		return sermons.get(pos);
	}

	@Override
	public long getItemId(int id){
		return 0;
	}
	
	
	
	/**
	 * Checked by DownloadClickListener before each download; any not granted are requested, and
	 * the download waits for another tap.
	 */
	String [] permissions= new String[]{
		  Manifest.permission.INTERNET,
	      Manifest.permission.READ_EXTERNAL_STORAGE,
	      Manifest.permission.WRITE_EXTERNAL_STORAGE};
	
	
	@Override
	public View getView(int pos, View view, ViewGroup parent){
		if (inflater==null)
			inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if (view==null){
			view = inflater.inflate(R.layout.sermon_container,parent,false);
			// Set once on inflation; recycled views keep it.
			view.setLongClickable(true);
		}
		

		TextView tvTitle 		= (TextView) 	view.findViewById(R.id.textTitle);
		TextView tvAuthor 		= (TextView)	view.findViewById(R.id.textAuthor);		
		TextView tvChurch		= (TextView)	view.findViewById(R.id.textChurch);
		ImageView ivFish		= (ImageView) 	view.findViewById(R.id.ivFish);
		ImageView ivPlay		= (ImageView)	view.findViewById(R.id.imagePlay);
		final ImageView ivDownload		= (ImageView)	view.findViewById(R.id.imageDownload);
		

		final Sermon sermon = sermons.get(pos);

		view.setSelected(true);
		
		tvTitle.setText(sermon.title);
		tvAuthor.setText(sermon.author);
		tvChurch.setText(sermon.church);
		// The play icon is visible for every row, whatever its type or download state.
		ivPlay.setVisibility(View.VISIBLE);
		
		// type "5" is audio; only audio that is not downloaded yet can be downloaded
		if (Integer.parseInt(sermon.downloaded) == 0 && sermon.type.equals("5"))
			ivDownload.setVisibility(View.VISIBLE);
		else {
			ivDownload.setVisibility(View.INVISIBLE);
			ivPlay.setVisibility(View.VISIBLE);
		}

	
		ivPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent intent = null;
				// Any type other than "5" is treated as a YouTube video id.
				if (!sermon.type.equals("5")){ // video
		    		Intent youTubeIntent = YouTubeIntents.createPlayVideoIntentWithOptions(context, sermon.videoId, false, true);
					intent = new Intent(Intent.ACTION_VIEW, 
							Uri.parse("http://www.youtube.com/watch?v="+sermon.videoId));
				    // youTubeIntent is tried first. The watch-URL intent is started only after
				    // ActivityNotFoundException and the toast.
				    try {
				    	context.startActivity(youTubeIntent);
				        return;
				    } catch (ActivityNotFoundException ex) {
				    	Toast.makeText(context, R.string.suggestyouTubeAppMsg,Toast.LENGTH_LONG).show();					
				    }
				}else{ // audio
					String path = AudioLinks.toAudioUrl(sermon.url);
					intent = new Intent(context,PlayaudioActivity.class);

					// Fields are joined with "%", e.g. "T%A%C%1" for title T, author A, church C
					// and downloaded "1".
					String audioInfo = sermon.title+"%";
					audioInfo+=sermon.author+"%";
					audioInfo+=sermon.church;
					audioInfo+="%"+sermon.downloaded;
					
					intent.putExtra("audioURL",path);
					intent.putExtra("audioInfo",audioInfo);
				}
				context.startActivity(intent);
			}
		});

		// A new listener is set on each bind, so a recycled row downloads the sermon it now shows.
		ivDownload.setOnClickListener(new DownloadClickListener(this, sermon, ivPlay, ivDownload));
		
		// Type 5 shows headphones; any other type shows the YouTube icon.
		if (Integer.parseInt(sermon.type) == 5)
			ivFish.setImageResource(R.drawable.ic_headphones);
		else
			ivFish.setImageResource(R.drawable.ic_youtube);
		
		return view;
	
	}

}
