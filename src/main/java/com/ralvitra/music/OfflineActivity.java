/*
 * Lists the songs OfflineManager has stored and lets the user filter them by typed text, switch
 * the download service on or off, and rescan the download folder. onCreate loads the stored songs
 * on a background thread and hands them to the adapter on the UI thread, starting a rescan when
 * none are stored. The rescan renames .mp3 files in the folder and asks the track API about each
 * file OfflineManager does not know. It saves each answer as a finished song, then reloads the
 * list once pendingSongs shows every lookup answered. The on/off choice is kept in the
 * "download_status" preference, shown on the first menu item and sent out as a broadcast.
 */
package com.ralvitra.music;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralvitra.music.adapter.OfflineSongListRecyclerViewAdapter;
import com.ralvitra.music.model.OfflineSong;
import com.ralvitra.music.model.Song;
import com.ralvitra.music.offline.OfflineManager;
import com.ralvitra.music.volley.VolleySingleton;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * This activity will
 * - allow user to view and search the offline content
 * - allow user to start & stop the download
 * - allow user to refresh offline content
 */

public class OfflineActivity extends BaseActivity {
    /**
     * Count of this screen's track lookups in flight, plus one while a rescan is still queueing
     * them. It is changed from the rescan's thread and the main thread. When it drops below 1, the
     * list is reloaded from OfflineManager.
     */
    private final AtomicInteger pendingSongs = new AtomicInteger();
    private OfflineSongListRecyclerViewAdapter adapter;
    private Menu menu;
    private EditText et_searchview;
    private List<OfflineSong> offlinePlaylist = new LinkedList<>();
    private List<OfflineSong> dummylist = new LinkedList<>();
    /**
     * The list the adapter shows. It is changed only inside runnables run on the UI thread, each
     * followed by notifyDataSetChanged.
     */
    private List<OfflineSong> offlineSongs = new ArrayList<>();
    /**
     * Whether downloading is on. It is read from the "download_status" preference, which counts as
     * on when it has never been saved.
     */
    private Boolean mDownloadingStatus = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_offline);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        et_searchview = (EditText) findViewById(R.id.et_searchview);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mDownloadingStatus = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("download_status", true);

        recyclerView.setLayoutManager(layoutManager);
        adapter = new OfflineSongListRecyclerViewAdapter(offlineSongs, this, recyclerView);
        recyclerView.setAdapter(adapter);
        dummylist = offlinePlaylist;

        et_searchview.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Every text change is passed to the adapter's filter, which narrows the rows
                // shown.
                adapter.getFilter().filter(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        Thread thread=new Thread() {
            @Override
            public void run() {
                super.run();
                // The list the adapter reads is filled on the UI thread.
                final List<OfflineSong> stored = OfflineManager.getInstance().getAll();

                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        offlineSongs.addAll(stored);
                        adapter.notifyDataSetChanged();
                    }
                };

                runOnUiThread(runnable);

                // An empty store leads to a rescan of the download folder, which looks up and
                // saves songs for files already on disk.
                if(stored.size() == 0) {
                    // Touches views, so it has to run on the UI thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            reSyncDownloadState();
                        }
                    });
                }
            }
        };

        thread.start();
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_offline, menu);
        // The menu is kept because updateDownloadState sets the icon and title of its item 0. That
        // method must therefore not run before this one.
        this.menu = menu;
        updateDownloadState();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                // When opened with "wasCalledFromHome" the screen simply goes back. Otherwise it
                // starts MainActivity and finishes itself.
                if (getIntent().getBooleanExtra("wasCalledFromHome", false)) {
                    onBackPressed();
                } else {
                    Intent upIntent = new Intent(OfflineActivity.this, MainActivity.class);
                            startActivity(upIntent);
                    finish();
                }
            }
            break;
            case R.id.refresh: {
                // Refresh.
                syncDownloadState();
                // OfflineManager's own resync runs first, then the folder rescan.
                reSyncDownloadState();
                break;
            }
            case R.id.toggleDownloadState: {
                // Flips the state and saves it. The service is started only when switching on,
                // while the broadcast from notifyDownloadState carries the new state either way.
                mDownloadingStatus = mDownloadingStatus ? false : true;
                getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("download_status", mDownloadingStatus).apply();
                if (mDownloadingStatus) {
                    RalvitraApplication.startDownloadService(true);
                }
                updateDownloadState();
                notifyDownloadState();
                break;
            }
            default:
                break;
        }
        // Every item, handled here or not, also reaches the parent's handler.
        return super.onOptionsItemSelected(item);
    }

    private void syncDownloadState() {
        OfflineManager.getInstance().reSyncDownloadState();
    }

    private void notifyDownloadState() {
        String status;
        if(mDownloadingStatus) {
            status = "started";
        } else {
            status = "stopped";
        }
        Toast.makeText(this, "Downloading " + status, Toast.LENGTH_SHORT).show();
        // The broadcast uses action "com.ralvitra.music.download.service", with the boolean
        // "download_status" extra holding the new state.
        Intent intent = new Intent("com.ralvitra.music.download.service");
        intent.putExtra("download_status", mDownloadingStatus);
        sendBroadcast(intent);
    }

    private void updateDownloadState() {
        // Off shows a play icon titled "Start Downloading"; on shows a pause icon titled "Stop
        // Downloading".
        if(!mDownloadingStatus) {
            menu.getItem(0).setIcon(R.drawable.ic_play_arrow_white_24dp);
            menu.getItem(0).setTitle("Start Downloading");
        } else {
            menu.getItem(0).setIcon(R.drawable.ic_pause_white_24dp);
            menu.getItem(0).setTitle("Stop Downloading");
        }
    }

    public void reSyncDownloadState() {
        // The list stays hidden behind the progress bar until the reload runnable below shows it
        // again.
        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        findViewById(R.id.recyclerView).setVisibility(View.INVISIBLE);

        AsyncTask task = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {

                List<String> paths = new ArrayList<>();
                File mDownloadDirectory = new File(Environment.getExternalStorageDirectory() + "/ralvitra/mp3/");
                // listFiles gives null when the folder does not exist. In that case no file is
                // scanned and the list is reloaded straight away.
                File[] files = mDownloadDirectory.listFiles();
                // Reloads the adapter's list from OfflineManager and restores the views. Whichever
                // step brings pendingSongs below 1 posts it to the UI thread.
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {

                        offlineSongs.clear();
                        offlineSongs.addAll(OfflineManager.getInstance().getAll());
                        adapter.notifyDataSetChanged();
                        findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
                        findViewById(R.id.recyclerView).setVisibility(View.VISIBLE);
                    }
                };
                // The scan counts as one lookup until it has queued all of them, so no answer can
                // bring the count to zero before then.
                pendingSongs.incrementAndGet();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        paths.add(files[i].getName());
                    }

                    final int count = paths.size();

                    for (int i = 0; i < count; i++) {
                        // The base name is the text before the first dot. For example, "abc.mp3"
                        // gives "abc", which is also the track id in the lookup URL.
                        String[] parts = paths.get(i).split("\\.");
                        String name = parts[0];
                        // An .mp3 file is renamed to the same base name with a .ralvitra extension.
                        // If the rename fails, the file is deleted and skipped.
                        if(parts[1].equals("mp3")) {
                            boolean isRenamed = files[i].renameTo(new File(Environment.getExternalStorageDirectory() + "/ralvitra/mp3/" + name + ".ralvitra"));
                            if(!isRenamed) {
                                files[i].delete();
                                continue;
                            }
                        }
                         // A file whose base name OfflineManager already knows needs no lookup.
                         OfflineSong offlineSong = OfflineManager.getInstance().getSong(name);
                        if(offlineSong == null){
                            String url = "http://apps.tunes.example/app.php/api/v2/track/" + name;
                            // A successful answer becomes an OfflineSong marked finished and
                            // saved. Success and error both count down, and whichever reaches 0
                            // posts the reload.
                            JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url, new JSONObject(), new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    OfflineSong song = new OfflineSong(new Song(response));
                                    song.setStatus(OfflineManager.STATUS_FINISHED);
                                    song.save();
                                    // For example, with two files to look up, the count goes 1 for
                                    // the scan, then 2 and 3 as the requests are queued. The
                                    // scan's own decrement leaves 2, the answers take it to 1 and
                                    // then 0, and the second answer posts the reload.
                                    int pending = pendingSongs.decrementAndGet();
                                    Log.d("OfflineActivity", "Response, Pending: " + pending);
                                    if(pending < 1) {
                                        runOnUiThread(runnable);
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    int pending = pendingSongs.decrementAndGet();
                                    Log.d("OfflineActivity", "Error, Pending: " + pending);
                                    if(pending < 1) {
                                        runOnUiThread(runnable);
                                    }
                                }
                            });
                            // A timeout of 50000 ms per attempt, with one retry.
                            req.setRetryPolicy(new DefaultRetryPolicy(50000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                            // The counter is increased before the request is queued, so its answer
                            // cannot count down first.
                            pendingSongs.incrementAndGet();
                            VolleySingleton.getInstance(getApplicationContext()).getmRequestQueue().add(req);
                            Log.d("OfflineActivity", "Added, Pending: " + pendingSongs.get());

                        } else {
                            Log.d("OfflineActivity", paths.get(i) + " is available in db");
                        }
                    }
                }
                // The scan is done: with no lookups in flight (none queued, or no download folder
                // yet) the list is reloaded right away.
                if(pendingSongs.decrementAndGet() < 1) {
                    runOnUiThread(runnable);
                }

                return null;
            }
        };
        // The AsyncTask runs doInBackground off the UI thread. Its lookups answer through Volley's
        // callbacks.
        task.execute();

    }
}
