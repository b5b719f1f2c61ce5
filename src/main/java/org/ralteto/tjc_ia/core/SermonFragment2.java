/*
 * Downloads a list of sermons as JSON and shows it in a searchable RecyclerView. onCreateView sets
 * the context and starts a SermonLoader; the loader shows a blocking progress dialog, fetches the
 * JSON off the UI thread, then builds Sermon objects and installs a new SermonAdapter3 on the
 * list. The refresh button repeats that load with a new task, the search box filters the current
 * adapter, and the playlist button opens PlaylistActivity. onDestroyView cancels the newest loader
 * and closes its dialog.
 */
package org.ralteto.tjc_ia.core;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SearchView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ralteto.tjc_ia.R;

public class SermonFragment2 extends Fragment {
    /**
     * Host activity; set in onCreateView before any loader is built, as the loader's constructor
     * needs it.
     */
    Context context;
    /**
     * Created once per view and set on the list again by each successful parse.
     */
    private LinearLayoutManager layoutManager;
    /**
     * Null until the first successful parse, and replaced by each later one.
     */
    private SermonAdapter3 adapter;
    protected RecyclerView recyclerView;
    SearchView searchView;
    View rootView;
    /**
     * Only the newest task is kept here, so onDestroyView cancels only that one.
     */
    private SermonLoader loader;

    class PlaylistClickListener implements View.OnClickListener {
        private final Intent playlistIntent;

        PlaylistClickListener(Intent intent) {
            this.playlistIntent = intent;
        }

        @Override
        public void onClick(View v) {
            // Marks the button as selected, then opens the playlist with the intent built in
            // onCreateView.
            v.setSelected(true);
            SermonFragment2.this.startActivity(this.playlistIntent);
        }
    }

    class RefreshClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // An AsyncTask can be executed only once, so each refresh needs a new instance; this
            // field then points at the newest task.
            SermonFragment2.this.loader = new SermonLoader();
            SermonFragment2.this.loader.execute(new String[0]);
        }
    }

    /**
     * Raw AsyncTask: onPreExecute runs on the UI thread, then doInBackground on a worker thread,
     * then onPostExecute back on the UI thread with its result.
     */
    public class SermonLoader extends AsyncTask {
        HttpURLConnection connection;
        ProgressDialog progressDialog;
        String urlString;
        URL url;

        public SermonLoader() {
            // Needs the fragment to be attached, as getString and the dialog use its context.
            this.progressDialog = new ProgressDialog(SermonFragment2.this.context);
            this.urlString = SermonFragment2.this.getString(R.string.top50VideoSermonStr);
            this.url = null;
        }

        /**
         * Never throws: it returns either the response body or a text such as an exception
         * message, and parseResponse tells them apart only by whether the text parses as JSON.
         */
        protected String download(String... params) {
            try {
                this.url = new URL(this.urlString);
                try {
                    this.connection = (HttpURLConnection) this.url.openConnection();
                    // Timeouts are in milliseconds: 15 s per read and 10 s to connect; a timeout
                    // ends up as its exception text.
                    this.connection.setReadTimeout(15000);
                    this.connection.setConnectTimeout(10000);
                    this.connection.setRequestMethod("GET");
                    // A request body would turn the GET into a POST on Android's HTTP stack.
                    this.connection.setDoOutput(false);
                    try {
                        if (this.connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            BufferedReader reader = new BufferedReader(new InputStreamReader(this.connection.getInputStream()));
                            StringBuilder builder = new StringBuilder();
                            // readLine drops line breaks, so the lines are joined without them,
                            // which JSON parsing does not need.
                            while (true) {
                                String line = reader.readLine();
                                if (line == null) {
                                    return builder.toString();
                                }
                                builder.append(line);
                            }
                        }
                        // Any status other than 200 returns this text, which is not JSON, so
                        // parseResponse shows a JSONException toast.
                        return "unsuccessful";
                    } catch (IOException e) {
                        e.printStackTrace();
                        return e.toString();
                    } finally {
                        // Runs on every path through the inner try, including the return inside
                        // the read loop.
                        this.connection.disconnect();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return e.toString();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return e.toString();
            }
        }

        protected void parseResponse(String response) {
            this.progressDialog.dismiss();
            List<Sermon> sermons = new ArrayList<>();
            this.progressDialog.dismiss();
            try {
                // A non-JSON result from download fails here, so the list on screen is kept.
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject sermonTxt = jsonArray.getJSONObject(i);
                    Sermon sermon = new Sermon();
                    // getString throws when a key is missing, which aborts the whole parse; no
                    // partial list is shown.
                    sermon.id = sermonTxt.getString("ItemID");
                    sermon.title = sermonTxt.getString("ItemTitle");
                    sermon.url = sermonTxt.getString("CompleteURL");
                    sermon.type = sermonTxt.getString("ItemSubTypeID");
                    // The videoID key is read only for type "7"; other types get "unknown" and
                    // need not have that key.
                    sermon.videoId = sermon.type.equals("7") ? sermonTxt.getString("videoID") : "unknown";
                    sermon.author = sermonTxt.getString("Author");
                    sermon.pubDate = sermonTxt.getString("PubDate");
                    sermon.church = sermonTxt.getString("LocalChurchName");
                    sermons.add(sermon);
                }
                // Each successful parse installs a new adapter, which starts unfiltered whatever
                // text is in the search box.
                SermonFragment2.this.recyclerView = (RecyclerView) SermonFragment2.this.rootView.findViewById(R.id.recycleSermon);
                SermonFragment2.this.adapter = new SermonAdapter3(SermonFragment2.this.context, sermons);
                SermonFragment2.this.recyclerView.setAdapter(SermonFragment2.this.adapter);
                SermonFragment2.this.recyclerView.setLayoutManager(SermonFragment2.this.layoutManager);
                // One divider is enough: a refresh reuses the list and its decoration.
                if (SermonFragment2.this.recyclerView.getItemDecorationCount() == 0)
                    SermonFragment2.this.recyclerView.addItemDecoration(new DividerItemDecoration(SermonFragment2.this.context, SermonFragment2.this.layoutManager.getOrientation()));
            } catch (JSONException e) {
                Toast.makeText(SermonFragment2.this.context, e.toString(), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected Object doInBackground(Object[] args) {
            // execute received an empty String[] as its argument array, so the cast holds;
            // download ignores its parameters.
            return download((String[]) args);
        }

        @Override
        protected void onPostExecute(Object result) {
            // download only ever returns a String, so this cast holds.
            parseResponse((String) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog.setMessage(SermonFragment2.this.getString(R.string.downloadSermonMsg));
            // The dialog cannot be cancelled by the user. parseResponse or onDestroyView closes it.
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }
    }

    /**
     * Creates the fragment without an arguments bundle; all setup happens in onCreateView.
     */
    public static SermonFragment2 newInstance() {
        return new SermonFragment2();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_video_sermon, container, false);
        this.searchView = (SearchView) this.rootView.findViewById(R.id.sermonSearch);
        // Must be set before the SermonLoader is created below.
        this.context = getActivity();
        this.layoutManager = new LinearLayoutManager(this.context);
        this.loader = new SermonLoader();
        // A load starts every time the view is created.
        this.loader.execute(new String[0]);
        ImageButton ibPlaylist = (ImageButton) this.rootView.findViewById(R.id.imageBut2);
        Intent playlist = new Intent(this.context, PlaylistActivity.class);
        ibPlaylist.setOnClickListener(new PlaylistClickListener(playlist));
        ((ImageButton) this.rootView.findViewById(R.id.imageBut3)).setOnClickListener(new RefreshClickListener());
        this.searchView.setQueryHint(getString(R.string.SearchSermonBar));
        this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The adapter only exists once a download has been parsed.
                if (SermonFragment2.this.adapter != null) {
                    // Each change of text runs a new filter pass on the current adapter.
                    SermonFragment2.this.adapter.getFilter().filter(newText);
                }
                return false;
            }
        });
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog is shown in the activity's window, so it closes with the view; a load still
        // running is dropped, as the next view starts its own.
        if (this.loader != null) {
            this.loader.cancel(true);
            this.loader.progressDialog.dismiss();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Adds nothing to the base behaviour.
        super.onActivityCreated(savedInstanceState);
    }
}
