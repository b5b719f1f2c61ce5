/*
 * Shows a searchable list of testimonies fetched from the address in the top50AudioTestimonyStr
 * string. onCreateView inflates the layout and starts a TestimonyListTask. The task downloads the
 * text in the background, then on the UI thread turns the JSON array into Sermon objects and gives
 * a new TestimonyAdapter to the RecyclerView. The refresh button starts another task, typing in
 * the search box filters whatever adapter is current, and onDestroyView cancels the newest task
 * and dismisses its dialog.
 */
package org.ralteto.tjc_ia.core;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DividerItemDecoration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SearchView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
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

public class TestimonyFragment extends Fragment {

    private TestimonyAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Only the newest task is kept. Each refresh overwrites it, so onDestroyView cancels just that
     * one.
     */
    private TestimonyListTask task;

    View rootView;
    SearchView searchView;
    Context context;
    protected RecyclerView recyclerView;

    public static TestimonyFragment newInstance() {
        return new TestimonyFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_audio_testimony, container, false);
        searchView = (SearchView) rootView.findViewById(R.id.testimonySearch);
        // This assignment must precede building the task, since the task's field initializers use
        // context for the ProgressDialog and call getString.
        context = getActivity();

        layoutManager = new LinearLayoutManager(context);
        task = new TestimonyListTask();
        task.execute();

        ImageButton playlistBtn = (ImageButton) rootView.findViewById(R.id.imageBut2);
        // One intent per view serves every press of the playlist button.
        final Intent intent = new Intent(context, PlaylistActivity.class);

        playlistBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(true);
                startActivity(intent);
            }
        });

        ImageButton refreshBtn = (ImageButton) rootView.findViewById(R.id.imageBut3);
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An AsyncTask instance can run only once, so every refresh makes a new one. The
                // new adapter it installs starts unfiltered, even if the search box still holds
                // text.
                task = new TestimonyListTask();
                task.execute();
            }
        });

        searchView.setQueryHint(getString(R.string.SearchTestimonyBar));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false keeps the SearchView's default submit behaviour; filtering
                // already follows each text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // the adapter exists only after the list has loaded
                if (adapter != null) {
                    adapter.getFilter().filter(newText);
                }
                return false;
            }
        });
        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog is shown in the activity's window, so it closes with the view; a load still
        // running is dropped, as the next view starts its own.
        if (task != null) {
            // cancel(true) interrupts the download thread, and a cancelled AsyncTask does not call
            // onPostExecute, so showResults never runs for it.
            task.cancel(true);
            task.progressDialog.dismiss();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * A raw AsyncTask. doInBackground hands back a String on each path: the body, "unsuccessful"
     * for a status other than 200, or an exception's text. Only a successful JSON parse in
     * showResults separates data from these error strings.
     */
    public class TestimonyListTask extends AsyncTask {
        ProgressDialog progressDialog = new ProgressDialog(context);
        String urlText = getString(R.string.top50AudioTestimonyStr);
        HttpURLConnection connection;
        URL url = null;

        @Override
        protected Object doInBackground(Object[] params) {

            try {
                url = new URL(urlText);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return e.toString();
            }
            try {
                connection = (HttpURLConnection) url.openConnection();
                // These values are milliseconds: 10 s to connect and 15 s for each read.
                connection.setReadTimeout(15000);
                connection.setConnectTimeout(10000);
                connection.setRequestMethod("GET");
                // A request body would turn the GET into a POST on Android's HTTP stack.
                connection.setDoOutput(false);
            } catch (IOException e) {
                e.printStackTrace();
                return e.toString();
            }
            try {

                int response = connection.getResponseCode();
                if (response == HttpURLConnection.HTTP_OK) {
                    InputStream in = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder result = new StringBuilder();
                    String line;

                    // Line breaks are dropped by readLine, which does not affect JSON parsing.
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                    return result.toString();
                } else {
                    return "unsuccessful";
                }
            } catch (IOException e) {
                e.printStackTrace();
                return e.toString();
            } finally {
                connection.disconnect();
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            // This is called on the UI thread, so showResults can update views and show a toast.
            showResults((String)result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getString(R.string.downloadTestimonyMsg));
            progressDialog.setCancelable(false);
            // The user cannot dismiss the dialog; showResults or onDestroyView closes it.
            progressDialog.show();
        }

        protected void showResults(String result)
        {
            progressDialog.dismiss();
            List<Sermon> sermons = new ArrayList<>();

            progressDialog.dismiss();

            try {
                // Error strings fail here. For example, a timeout's exception text or
                // "unsuccessful" throws JSONException and ends in a toast, leaving the current
                // list as it was.
                JSONArray jsonArray = new JSONArray(result);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    Sermon sermon = new Sermon();
                    // getString throws on any missing key, which discards the whole download, so
                    // each object needs every field read here.
                    sermon.id = jsonObject.getString("ItemID");
                    sermon.title = jsonObject.getString("ItemTitle");
                    sermon.url = jsonObject.getString("CompleteURL");
                    sermon.type = jsonObject.getString("ItemSubTypeID");
                    // Only items whose ItemSubTypeID is "7" must carry videoID. All others are
                    // given "unknown".
                    sermon.videoId = (sermon.type.equals("7"))? jsonObject.getString("videoID"): "unknown";
                    sermon.author = jsonObject.getString("Author");
                    sermon.pubDate = jsonObject.getString("PubDate");
                    sermon.church = jsonObject.getString("LocalChurchName");

                    sermons.add(sermon);
                }

                recyclerView = (RecyclerView) rootView.findViewById(R.id.recycleTestimony);
                // Each download builds a new adapter, so its allItems holds this download and no
                // earlier filter carries over.
                adapter = new TestimonyAdapter(context, sermons);
                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(layoutManager);
                // One divider is enough: a refresh reuses the list and its decoration.
                if (recyclerView.getItemDecorationCount() == 0)
                    recyclerView.addItemDecoration(new DividerItemDecoration(context,
                            layoutManager.getOrientation()));

            } catch (JSONException e) {
                Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
            }
        }

    }

}
