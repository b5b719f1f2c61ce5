/*
 * Handles taps on a sermon row's download icon. Once the adapter's permissions are granted, it
 * runs a DownloadTask that fetches the sermon's audio over HTTP into a tjcia folder on external
 * storage, naming the file from the sermon id plus the URL's extension. Back on the UI thread,
 * onPostExecute marks the sermon downloaded and points its url at the local file. It then shows
 * the play icon, hides the download icon and saves the sermon as a playlist row. A progress dialog
 * shown in onPreExecute covers the screen until onPostExecute dismisses it.
 */
package org.ralteto.tjc_ia.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.ralteto.tjc_ia.R;

class DownloadClickListener implements View.OnClickListener {

    /**
     * Supplies the context for dialogs, toasts and permission requests, plus the permission list
     * to check; its context is cast to Activity, so it must be one.
     */
    final SermonAdapter2 adapter;

    /**
     * Changed in place on success: downloaded becomes "1" and url becomes the local file path.
     */
    final Sermon sermon;

    /**
     * Row icons swapped on success: play is shown and made clickable, download is hidden.
     */
    final ImageView playIcon;

    final ImageView downloadIcon;

    DownloadClickListener(SermonAdapter2 adapter, Sermon sermon, final ImageView playIcon, final ImageView downloadIcon) {
        this.adapter = adapter;
        this.sermon = sermon;
        this.playIcon = playIcon;
        this.downloadIcon = downloadIcon;
    }

	// requests any missing permission and returns false if one was missing
	private boolean checkPermissions() {
		List<String> allNeededPermissions = new ArrayList<>();
		for (String permission : adapter.permissions) {
			if (ContextCompat.checkSelfPermission(adapter.context, permission) != PackageManager.PERMISSION_GRANTED) {
				allNeededPermissions.add(permission);
			}
		}

		// Request code 100 goes to the activity's permission result callback; this click then
		// starts nothing, so the user taps again after granting.
		if (!allNeededPermissions.isEmpty()) {
			ActivityCompat.requestPermissions((Activity) adapter.context, allNeededPermissions.toArray(new String[allNeededPermissions.size()]), 100);
			return false;
		}

		return true;
	}

	/**
	 * Writes the sermon as a playlist row keyed by its id; the eight values follow the fixed slot
	 * order that saveRow receives, and an empty videoId is stored as "0", Sermon's default.
	 */
	public void savePlaylistEntry(Sermon source) { //Save playlist entry
		String [] playlistEntries = new String[8];
		playlistEntries[0] = source.id;
		playlistEntries[1] = source.title;
		playlistEntries[2] = source.author;
		playlistEntries[3] = source.church;
		playlistEntries[4] = source.type;
		playlistEntries[5] = source.downloaded;

		playlistEntries[6] = source.url;
		playlistEntries[7] = source.videoId;
		if (playlistEntries[7].isEmpty())
			playlistEntries[7] = "0";
		LibraryStore.database.saveRow("playlist", source.id,playlistEntries);
	}

	@Override
	public void onClick(View v) {
		if (checkPermissions()) {
			new DownloadTask().execute();
		}
	}

	/**
	 * Runs the download off the main thread; onPreExecute and onPostExecute run on the UI thread
	 * before and after doInBackground.
	 */
	class DownloadTask extends AsyncTask<Void, Void, Void>{

		HttpURLConnection conn;
		ProgressDialog pDialog = new ProgressDialog(adapter.context);
		URL url = null;
		File cacheDir = null,outputFile = null;
		/**
		 * Holds the file name (id plus extension) until a 200 response, then the absolute local
		 * path that onPostExecute stores into sermon.url.
		 */
		String path = "";
		String ext = ".mp3";
		String spath = "TJC";
		@Override
		protected Void doInBackground(Void... params) {
			try {
				String u = AudioLinks.toAudioUrl(sermon.url);

				url = new URL(u);
				String quick_url = url.getPath();
				// Example: path "/audio/talk.mp3" gives ext ".mp3", so the file for sermon id 42
				// is named "42.mp3". A path without a dot keeps the default ".mp3".
				if (quick_url.lastIndexOf(".") >= 0)
					ext = quick_url.substring(quick_url.lastIndexOf("."));
				path = sermon.id+ext;
				Log.e("DownloadAudio Task", path);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				// Nothing to fetch: outputFile stays null, so onPostExecute changes nothing.
				return null;
			}

			try {
				conn = (HttpURLConnection) url.openConnection();
				// Both timeouts are in milliseconds; exceeding either raises an IOException
				// handled below.
				conn.setReadTimeout(15000);
				conn.setConnectTimeout(10000);
				conn.setRequestMethod("GET");
				conn.connect();

				// Only HTTP 200 writes a file; any other status leaves outputFile null, so
				// onPostExecute only dismisses the dialog.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					Log.e("DownloadAudio Task","Server returned HTTP " + conn.getResponseCode()+ " " + conn.getResponseMessage());

					if (AudioLinks.isSdCardAvailable()) {
						cacheDir = new File(Environment.getExternalStorageDirectory() + "/tjcia/");
					} else{
						// A toast needs the main thread; with no storage there is nowhere to save.
						((Activity) adapter.context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(adapter.context, R.string.noSDCardMsg,Toast.LENGTH_SHORT).show();
							}
						});
						return null;
					}
					if (!cacheDir.exists()) {
						cacheDir.mkdirs();
						Log.e("DownloadAudio Task", "Directory Created.");
					}

					outputFile = new File(cacheDir, path);
					Log.e("DownloadAudio Task", "outputFile created");
					// An existing file of the same name is not kept: the FileOutputStream below
					// truncates it before writing.
					if (!outputFile.exists()) {
						outputFile.createNewFile();
						Log.e("DownloadAudio Task", "File Created");
					}
					path = Environment.getExternalStorageDirectory() + "/tjcia/" +path;

					// Try-with-resources closes both streams even when a read fails; that
					// IOException then reaches the outer catch, which deletes the file.
					try (FileOutputStream fos = new FileOutputStream(outputFile);
						 InputStream inputStream = conn.getInputStream()) {
						// Copies in 1024-byte chunks until read returns -1, writing only the bytes
						// each read filled.
						byte[] buffer = new byte[1024];
						int bufferLength = 0;
						while ((bufferLength = inputStream.read(buffer)) != -1) {
							fos.write(buffer, 0, bufferLength);
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				// A download that breaks off leaves no partial file and the row not downloaded.
				if (outputFile != null) {
					outputFile.delete();
					outputFile = null;
				}
			} finally {
				conn.disconnect();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			try {
				// Runs on the UI thread, so the row icons can be changed here; outputFile is
				// non-null only after a full copy.
				if (outputFile != null) {
					Log.e("DownloadAudio Task","Download Completed");
					pDialog.dismiss();

					sermon.downloaded = "1";
					sermon.url = path;
					playIcon.setVisibility(View.VISIBLE);
					playIcon.setClickable(true);
					downloadIcon.setVisibility(View.INVISIBLE);

					savePlaylistEntry(sermon);

				}
			}catch(Exception e) {
				e.printStackTrace();

				pDialog.dismiss();

				if(outputFile.exists()) outputFile.delete();

				Log.e("DownloadAudio Task", "Download Failed with Exception - " + e.getLocalizedMessage());

			}
			// Dismisses on every path, including when outputFile is null.
			pDialog.dismiss();
			super.onPostExecute(v);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Not cancelable, so the dialog stays until onPostExecute dismisses it.
			pDialog.setMessage(adapter.context.getString(R.string.downloadAudioMsg));
			pDialog.setCancelable(false);
			pDialog.show();
		}
	}
}
