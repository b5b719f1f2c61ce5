/*
 * Shows a searchable list of sermons downloaded from the address in the top50AudioSermonStr
 * string. onCreateView builds the view and starts a SermonListTask. The task fetches the response
 * on a background thread, then on the UI thread parses the JSON array into Sermon objects and
 * installs a new SermonAdapter in the RecyclerView. The refresh button runs a new task, the search
 * box filters the current adapter, and onDestroyView cancels the latest task and closes its
 * dialog.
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

public class SermonFragment extends Fragment {

    private SermonAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * This holds the latest task started. A refresh replaces it, so onDestroyView reaches only the
     * most recent one.
     */
    private SermonListTask task;
    Context context;
    protected RecyclerView recyclerView;
    View rootView;
    private SearchView searchView;

    public static SermonFragment newInstance() {
        return new SermonFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_audio_sermon, container, false);
        searchView = (SearchView) rootView.findViewById(R.id.sermonSearch);
        // context must be set before the task is built, because the task's field initializers
        // create its ProgressDialog from context and read a string resource.
        context = getActivity();
        layoutManager = new LinearLayoutManager(context);
        task = new SermonListTask();
        task.execute();
        ImageButton playlistBtn = (ImageButton) rootView.findViewById(R.id.imageBut2);
        // The intent is built once per view and reused for every tap on the playlist button.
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
                // Each refresh needs a new task, because an AsyncTask instance runs only once. Its
                // result replaces the adapter, so text already in the search box is not reapplied
                // to the new list.
                task = new SermonListTask();
                task.execute();
            }
        });


        searchView.setQueryHint(getString(R.string.SearchSermonBar));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves the SearchView's default submit handling in place;
                // filtering already happens as the text changes.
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
            // cancel(true) interrupts the background thread, and AsyncTask then skips
            // onPostExecute, so this task's showResults does not run against the old view.
            task.cancel(true);
            task.progressDialog.dismiss();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * A raw AsyncTask. Each return path of doInBackground yields a String: the response body,
     * "unsuccessful" for a non-200 status, or an exception's text. showResults tells these apart
     * only by whether they parse as a JSON array.
     */
    public class SermonListTask extends AsyncTask {
        ProgressDialog progressDialog = new ProgressDialog(context);
        String urlText = getString(R.string.top50AudioSermonStr);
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
                // Times are in milliseconds: 10 s to connect and 15 s between reads.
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

                    // readLine drops the line breaks, which JSON parsing does not need.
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
            // This runs on the UI thread, so showResults may touch views and show toasts.
            showResults((String)result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getString(R.string.downloadSermonMsg));
            progressDialog.setCancelable(false);
            // Not cancelable, so only showResults, or onDestroyView, closes the dialog.
            progressDialog.show();
        }

        protected void showResults(String result)
        {
            progressDialog.dismiss();
            List<Sermon> sermons = new ArrayList<>();

            progressDialog.dismiss();

            try {
                // A result that is not JSON fails here. For example, a 404 yields the text
                // "unsuccessful", which throws JSONException and is shown as a toast instead of a
                // list.
                JSONArray jsonArray = new JSONArray(result);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    Sermon sermon = new Sermon();
                    // getString throws for any missing key, and that abandons the whole list, so
                    // every object must carry all of these fields.
                    sermon.id = jsonObject.getString("ItemID");
                    sermon.title = jsonObject.getString("ItemTitle");
                    sermon.url = jsonObject.getString("CompleteURL");
                    sermon.type = jsonObject.getString("ItemSubTypeID");
                    // videoID is read only when ItemSubTypeID is "7". Other items need not carry
                    // it and get "unknown".
                    sermon.videoId = (sermon.type.equals("7"))? jsonObject.getString("videoID"): "unknown";
                    sermon.author = jsonObject.getString("Author");
                    sermon.pubDate = jsonObject.getString("PubDate");
                    sermon.church = jsonObject.getString("LocalChurchName");

                    sermons.add(sermon);
                }

                recyclerView = (RecyclerView) rootView.findViewById(R.id.recycleSermon);
                // Each load builds a new adapter, so its allItems is this download and any earlier
                // filter state is dropped.
                adapter = new SermonAdapter(context, sermons);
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
