/*
 * Fetches a JSON list of testimonies and shows it in a RecyclerView with a search box.
 * onCreateView sets the context and runs a TestimonyLoader, which shows a progress dialog that
 * cannot be cancelled, downloads on a worker thread, then turns the JSON into Sermon objects and
 * sets a new TestimonyAdapter2 on the list. The refresh button runs the same load again with a new
 * task, search text filters the current adapter, and the playlist button opens PlaylistActivity.
 * onDestroyView cancels the latest loader and closes its dialog.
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

public class TestimonyFragment2 extends Fragment {
    /**
     * Host activity, assigned in onCreateView ahead of the first loader, whose constructor reads
     * it.
     */
    Context context;
    /**
     * Made once per view and set on the list again after each successful parse.
     */
    private LinearLayoutManager layoutManager;
    /**
     * Stays null until a parse succeeds; every later parse replaces it.
     */
    private TestimonyAdapter2 adapter;
    protected RecyclerView recyclerView;
    SearchView searchView;
    View rootView;
    /**
     * Holds only the latest task, which is the one onDestroyView cancels.
     */
    private TestimonyLoader loader;

    class PlaylistClickListener implements View.OnClickListener {
        private final Intent playlistIntent;

        PlaylistClickListener(Intent intent) {
            this.playlistIntent = intent;
        }

        @Override
        public void onClick(View v) {
            // Puts the button in its selected state, then starts the playlist intent built in
            // onCreateView.
            v.setSelected(true);
            TestimonyFragment2.this.startActivity(this.playlistIntent);
        }
    }

    class RefreshClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A given AsyncTask runs only once, so a refresh makes a new one and stores it here as
            // the latest.
            TestimonyFragment2.this.loader = new TestimonyLoader();
            TestimonyFragment2.this.loader.execute(new String[0]);
        }
    }

    /**
     * Raw AsyncTask: onPreExecute on the UI thread, doInBackground on a worker thread, then
     * onPostExecute on the UI thread with the result.
     */
    public class TestimonyLoader extends AsyncTask {
        HttpURLConnection connection;
        ProgressDialog progressDialog;
        String urlString;
        URL url;

        public TestimonyLoader() {
            // The fragment must be attached, because getString and the dialog rely on its context.
            this.progressDialog = new ProgressDialog(TestimonyFragment2.this.context);
            this.urlString = TestimonyFragment2.this.getString(R.string.top50VideoTestimonyStr);
            this.url = null;
        }

        /**
         * Does not throw: the result is the response body or some other text, such as an exception
         * message, and parseResponse can only tell them apart by trying to parse JSON.
         */
        protected String download(String... params) {
            try {
                this.url = new URL(this.urlString);
                try {
                    this.connection = (HttpURLConnection) this.url.openConnection();
                    // Values are milliseconds: 15 s for each read, 10 s for the connection; a
                    // timeout comes back as its exception text.
                    this.connection.setReadTimeout(15000);
                    this.connection.setConnectTimeout(10000);
                    this.connection.setRequestMethod("GET");
                    // A request body would turn the GET into a POST on Android's HTTP stack.
                    this.connection.setDoOutput(false);
                    try {
                        if (this.connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            BufferedReader reader = new BufferedReader(new InputStreamReader(this.connection.getInputStream()));
                            StringBuilder builder = new StringBuilder();
                            // readLine strips line breaks, so lines are concatenated without them,
                            // which does not matter for JSON.
                            while (true) {
                                String line = reader.readLine();
                                if (line == null) {
                                    return builder.toString();
                                }
                                builder.append(line);
                            }
                        }
                        // Returned for any status other than 200; it is not JSON, so parseResponse
                        // ends in a JSONException toast.
                        return "unsuccessful";
                    } catch (IOException e) {
                        e.printStackTrace();
                        return e.toString();
                    } finally {
                        // Disconnects on every path out of the inner try, the return in the read
                        // loop included.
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
                // Text that is not a JSON array fails here and leaves the current list in place.
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject sermonTxt = jsonArray.getJSONObject(i);
                    Sermon sermon = new Sermon();
                    // getString throws for a missing key, ending the parse; nothing partial
                    // reaches the screen.
                    sermon.id = sermonTxt.getString("ItemID");
                    sermon.title = sermonTxt.getString("ItemTitle");
                    sermon.url = sermonTxt.getString("CompleteURL");
                    sermon.type = sermonTxt.getString("ItemSubTypeID");
                    // videoID is read only when the type is "7"; every other type gets "unknown"
                    // and may lack that key.
                    sermon.videoId = sermon.type.equals("7") ? sermonTxt.getString("videoID") : "unknown";
                    sermon.author = sermonTxt.getString("Author");
                    sermon.pubDate = sermonTxt.getString("PubDate");
                    sermon.church = sermonTxt.getString("LocalChurchName");
                    sermons.add(sermon);
                }
                // Every successful parse sets a new adapter, which shows all records even if the
                // search box holds text.
                TestimonyFragment2.this.recyclerView = (RecyclerView) TestimonyFragment2.this.rootView.findViewById(R.id.recycleTestimony);
                TestimonyFragment2.this.adapter = new TestimonyAdapter2(TestimonyFragment2.this.context, sermons);
                TestimonyFragment2.this.recyclerView.setAdapter(TestimonyFragment2.this.adapter);
                TestimonyFragment2.this.recyclerView.setLayoutManager(TestimonyFragment2.this.layoutManager);
                // One divider is enough: a refresh reuses the list and its decoration.
                if (TestimonyFragment2.this.recyclerView.getItemDecorationCount() == 0)
                    TestimonyFragment2.this.recyclerView.addItemDecoration(new DividerItemDecoration(TestimonyFragment2.this.context, TestimonyFragment2.this.layoutManager.getOrientation()));
            } catch (JSONException e) {
                Toast.makeText(TestimonyFragment2.this.context, e.toString(), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected Object doInBackground(Object[] args) {
            // execute was given an empty String[] as its argument array, so the cast works;
            // download does not use its parameters.
            return download((String[]) args);
        }

        @Override
        protected void onPostExecute(Object result) {
            // The background result is always a String from download.
            parseResponse((String) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog.setMessage(TestimonyFragment2.this.getString(R.string.downloadTestimonyMsg));
            // The user cannot cancel the dialog. parseResponse or onDestroyView closes it.
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }
    }

    /**
     * Returns a fragment with no arguments bundle; setup is done in onCreateView.
     */
    public static TestimonyFragment2 newInstance() {
        return new TestimonyFragment2();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_video_testimony, container, false);
        this.searchView = (SearchView) this.rootView.findViewById(R.id.testimonySearch);
        // Assigned before the TestimonyLoader below is created, as its constructor uses it.
        this.context = getActivity();
        this.layoutManager = new LinearLayoutManager(this.context);
        this.loader = new TestimonyLoader();
        // Each view creation starts a fresh load.
        this.loader.execute(new String[0]);
        ImageButton ibPlaylist = (ImageButton) this.rootView.findViewById(R.id.imageBut2);
        Intent playlist = new Intent(this.context, PlaylistActivity.class);
        ibPlaylist.setOnClickListener(new PlaylistClickListener(playlist));
        ((ImageButton) this.rootView.findViewById(R.id.imageBut3)).setOnClickListener(new RefreshClickListener());
        this.searchView.setQueryHint(getString(R.string.SearchTestimonyBar));
        this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // false hands the submit action to the SearchView's default handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The adapter only exists once a download has been parsed.
                if (TestimonyFragment2.this.adapter != null) {
                    // Every text change starts a filter pass on the adapter currently set.
                    TestimonyFragment2.this.adapter.getFilter().filter(newText);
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
        // Only runs the base implementation.
        super.onActivityCreated(savedInstanceState);
    }
}
