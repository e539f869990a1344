/*
 * Shows one album's tracks and lets the user play, download or share them. onCreate sets up the
 * toolbar, buttons and list, taking the album id from a serialized Album extra or else from an
 * "id" string extra. onPostCreate then calls loadData, which requests the album JSON from getUrl,
 * refreshes the header and turns each track into a Song kept in mAllSongs. The play-all and
 * download-all buttons read mAllSongs, so they do nothing until that response has arrived. share
 * builds a text message whose link carries mAlbumId.
 */
package com.ralvitra.music;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.ralvitra.music.adapter.SongListRecyclerViewAdapter;
import com.ralvitra.music.model.Album;
import com.ralvitra.music.model.OfflineSong;
import com.ralvitra.music.model.Song;
import com.ralvitra.music.offline.OfflineManager;
import com.ralvitra.music.playback.QueueManager;
import com.ralvitra.music.volley.VolleySingleton;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Set from the network response in loadData; share reads it and uses a generic name while it
     * is still null.
     */
    protected Album album;
    Intent intent;
    String mAlbumId;
    protected RecyclerView mrecyclerView;
    private Toolbar mToolbar;
    /**
     * Filled by loadData and read by both button handlers; loadData appends to it without clearing
     * it.
     */
    List<Song> mAllSongs = new ArrayList<Song>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);

        intent = getIntent();

        Button btn_play_all = (Button) findViewById(R.id.btn_play_all);
        btn_play_all.setOnClickListener(this);
        Button btn_download_all = (Button) findViewById(R.id.btn_download_all);
        btn_download_all.setOnClickListener(this);
        setupToolbar();
        // When a full Album is passed in, its name and cover are shown right away, before loadData
        // returns.
        Album album = ((Album)intent.getExtras().getSerializable("album"));
        if (album != null) {
            mAlbumId = album.getId();
            NetworkImageView cover = (NetworkImageView) findViewById(R.id.cover);
            TextView name = (TextView) findViewById(R.id.name);
            name.setText(album.getName());
            getSupportActionBar().setTitle(album.getName());

            cover.setImageUrl(album.getCover(), VolleySingleton.getInstance(this).getImageLoader());
        } else {
            // Without an Album extra, the id comes from the "id" string extra, with a fixed
            // fallback when that is missing too.
            mAlbumId = intent.getStringExtra("id");
            if (mAlbumId == null) {
                mAlbumId = "v";
            }
        }

        mrecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mrecyclerView.setLayoutManager(layoutManager);
        // Reports a screen view named "Album" to the app's analytics tracker.
        Tracker t = ((RalvitraApplication) getApplication()).getTracker(RalvitraApplication.TrackerName.APP_TRACKER);
        t.setScreenName("Album");
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_album, menu);
        return true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Loading starts here rather than in onCreate, so mAlbumId and the views are already set
        // when the request is built.
        loadData();
    }

    /**
     * loadData always requests whatever URL this returns, so overriding it changes which endpoint
     * is loaded.
     */
    protected String getUrl(){
        return "http://apps.musicapp.example/app.php/api/v2/album/"+mAlbumId;
    }

    public void loadData(){
        String url = getUrl();
        JsonObjectRequest req = new JsonObjectRequest(
                Request.Method.GET, url, new JSONObject(),
                new Response.Listener<JSONObject>(){
                    @Override
                    public void onResponse(final JSONObject response){
                        album = new Album(response);

                        TextView name = (TextView) findViewById(R.id.name);
                        name.setText(album.getName());
                        getSupportActionBar().setTitle(album.getName());

                        try{
                            JSONArray tracks = response.getJSONArray("tracks");
                            int len = tracks.length();
                            TextView meta = (TextView) findViewById(R.id.meta);
                            meta.setText(len + " songs");
                            Song song;
                            for(int i=0; i<len; i++){
                                JSONObject track = tracks.getJSONObject(i);
                                // Copies the album's cover into each track object before a Song is
                                // built from it; if the cover key is missing this throws and lands
                                // in the catch below.
                                track.put("cover",response.getString("cover"));
                                song = new Song(track);
                                mAllSongs.add(song);
                            }
                            // The progress bar is hidden only after every track has parsed; on a
                            // JSONException it stays visible and a toast is shown instead.
                            findViewById(R.id.progressBar).setVisibility(View.GONE);
                            SongListRecyclerViewAdapter adapter = new SongListRecyclerViewAdapter(mAllSongs, AlbumActivity.this, mrecyclerView);
                            mrecyclerView.setAdapter(adapter);
                            mrecyclerView.setItemAnimator(new DefaultItemAnimator());
                        }catch(JSONException e){
                            Toast.makeText(getApplicationContext(), "Problems Occured during Album Loading.",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), "Problems Occured during Album Loading.",
                                Toast.LENGTH_SHORT).show();
                    }
                }
        );
        // Gives the album request a 50-second timeout, with Volley's default retry count and
        // backoff multiplier.
        req.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getApplicationContext()).getmRequestQueue().add(req);
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    public void setupToolbar(){
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            mToolbar.setNavigationIcon(R.drawable.ic_mtrl_menu);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch(item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                return true;
            // After share() this case falls into default, so the method returns the superclass
            // result instead of true.
            case R.id.share:
                share();
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void share(){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        String albumName;
        if(album != null){
            albumName = album.getName();
        }else{
            albumName = "this album";
        }

        String username = RalvitraApplication.getUserName();
        // An empty user name is replaced with "I" so the message still reads as a sentence.
        if (username.length() == 0) {
            username = "I";
        }
        sendIntent.putExtra(Intent.EXTRA_TEXT,
                "Hey, " + username + " shared album " + albumName + " with you. To listen and download it click here: http://musicapp.example/share?type=album&id=" + mAlbumId);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Share " + albumName + " via"));
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; only the two album buttons are handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_play_all:
                for (int i = 0; i < mAllSongs.size(); i++) {
                    // if this is the first track we got, move to it
                    if (i == 0) {
                        QueueManager.getInstance().addAndMoveTo(mAllSongs.get(i));
                        //  Otherwise, just add
                    } else {
                        QueueManager.getInstance().add(mAllSongs.get(i));
                    }
                }
                // Playback starts only if something was queued. For example, with three songs the
                // first is queued and made current, the other two are appended, and then
                // playCurrent plays the first.
                if (mAllSongs.size() > 0) {
                    playCurrent();
                }
                break;
            case R.id.btn_download_all:
                for (int i = 0; i < mAllSongs.size(); i++) {
                    // Each Song is wrapped in an OfflineSong and queued for download, and the
                    // toast reports the count, e.g. "All 12 songs added to download queue."
                    OfflineManager.getInstance().add(new OfflineSong(mAllSongs.get(i)));
                }
                if (mAllSongs.size() > 0) {
                    Toast.makeText(this, "All " + mAllSongs.size() + " songs added to download queue.", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

}
