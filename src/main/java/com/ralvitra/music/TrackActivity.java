/*
 * Displays one track and lets the user play, download or share it. onCreate takes the track id
 * from a serialized Song or an "id" string in the launching intent, and fills the header when a
 * Song is present. onPostCreate then calls loadData, which fetches the track's JSON by that id
 * through the shared Volley queue. The response fills the song field and the one-entry mAllSongs
 * list. The share menu and the play-all and download-all buttons read that list and field, so
 * before the response they find null or an empty list. When the intent flags the launch as shared,
 * a dialog offers to play the track at once.
 */
package com.ralvitra.music;

import android.content.Context;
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
import com.ralvitra.music.model.OfflineSong;
import com.ralvitra.music.model.Song;
import com.ralvitra.music.offline.OfflineManager;
import com.ralvitra.music.playback.QueueManager;
import com.ralvitra.music.volley.VolleySingleton;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

import org.json.JSONObject;

public class TrackActivity extends BaseActivity implements View.OnClickListener{

    Intent intent;
    /**
     * This screen's track id. The static share() falls back to it when called from this screen
     * before its track has loaded.
     */
    String mSongId;
    private Toolbar mToolbar;
    protected RecyclerView mrecyclerView;
    private List<Song> mAllSongs = new ArrayList<>();
    /**
     * Set only by a successful response in loadData. The Song from the intent is held in a local
     * variable, so this field stays null until then.
     */
    private Song song;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);

        this.intent = getIntent();
        Button btn_play_all = (Button) findViewById(R.id.btn_play_all);
        btn_play_all.setOnClickListener(this);
        Button btn_download_all = (Button) findViewById(R.id.btn_download_all);
        btn_download_all.setOnClickListener(this);
        setupToolbar();
        // This local hides the field of the same name. The intent's Song only supplies the header
        // and mSongId.
        Song song = (Song) intent.getExtras().getSerializable("song");

        if(song != null){
            mSongId = song.getSongId();

            NetworkImageView coverImageView = (NetworkImageView)findViewById(R.id.cover);
            TextView nameTextView = (TextView)findViewById(R.id.name);
            nameTextView.setText(song.getName());
            getSupportActionBar().setTitle(song.getName());
            coverImageView.setImageUrl(song.getCover(), VolleySingleton.getInstance(this).getImageLoader());
        }else{
            // Used when no Song was passed. A caller can open this screen with just an id string.
            mSongId = intent.getStringExtra("id");

            if(mSongId == null){
                // With neither a Song nor an id, the fixed value still lets getUrl build a
                // request, so loadData always has a URL.
                mSongId =  "v";
            }
        }

        mrecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mrecyclerView.setLayoutManager(layoutManager);

        // Obtain the shared Tracker instance.
        RalvitraApplication application = (RalvitraApplication) getApplication();
        // Sends one screen-view hit under the name "Song" each time the activity is created.
        Tracker t = application.getTracker(RalvitraApplication.TrackerName.APP_TRACKER);
        t.setScreenName("Song");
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

        // Runs after onCreate has finished, so mSongId is already set when getUrl reads it.
        loadData();
    }


    protected String getUrl(){
        // The id is appended as the last path segment without encoding, so an id with '/' or
        // spaces changes the path.
        String url = "http://apps.music.example/app.php/api/v2/track/" + mSongId;
        return url;
    }

    public void loadData(){
        String url = getUrl();
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url, new JSONObject(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The Song constructor parses the JSON. If it throws, the catch below shows a
                    // toast and the progress bar stays visible, because hiding it comes later in
                    // this block.
                    song = new Song(response);
                    TextView nameTextView = (TextView)findViewById(R.id.name);
                    nameTextView.setText(song.getName());
                    getSupportActionBar().setTitle(song.getName());

                    // Each successful response appends to the list. If loadData ran a second time,
                    // the track would be listed and queued twice.
                    mAllSongs.add(song);
                    findViewById(R.id.progressBar).setVisibility(View.GONE);

                    SongListRecyclerViewAdapter adapter = new SongListRecyclerViewAdapter(mAllSongs , TrackActivity.this, mrecyclerView);
                    mrecyclerView.setAdapter(adapter);
                    // Read from the current intent when the response arrives, not when the request
                    // was made.
                    if(getIntent().getBooleanExtra("isShared", false)){
                        final MaterialDialog dialog = new MaterialDialog(TrackActivity.this);
                        dialog.setTitle("Play Now");
                        dialog.setMessage("Do you want to listen to " + song.getName() + " now?");
                        dialog.setPositiveButton("Yes", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Adds the track and moves the queue to it before asking to play,
                                // so playCurrent starts this track.
                                QueueManager.getInstance().addAndMoveTo(song);
                                playCurrent();
                                dialog.dismiss();
                            }
                        });
                        dialog.setNegativeButton("No", new View.OnClickListener(){

                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }

                    mrecyclerView.setItemAnimator(new DefaultItemAnimator());
                }catch(Exception e){
                    Toast.makeText(getApplicationContext(), "Problems Occured during song Loading.", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "Problems Occured during song Loading.", Toast.LENGTH_SHORT).show();
            }
        });

        // The first attempt times out after 50,000 ms. One retry is allowed, and Volley grows its
        // timeout by the default multiplier, so a dead server can take well over a minute to reach
        // the error toast.
        req.setRetryPolicy(new DefaultRetryPolicy(50000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        VolleySingleton.getInstance(getApplicationContext()).getmRequestQueue().add(req);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void setupToolbar(){

        // Initializing Toolbar and setting it as the actionbar
        mToolbar = (Toolbar) findViewById(R.id.toolbar);

        // Without a toolbar in the layout, the support action bar set up earlier is used
        // unchanged.
        if (mToolbar != null) {
            //Setting toolbar as the ActionBar with setSupportActionBar() call
            setSupportActionBar(mToolbar);
            mToolbar.setNavigationIcon(R.drawable.ic_mtrl_menu);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.share:
                // `song` is null until the response arrives. share() then says "this song" and
                // uses this screen's mSongId.
                share(song, this);
                // The share chooser is already started here, so the superclass result only decides
                // whether the event counts as handled.
                return super.onOptionsItemSelected(item);
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Static, so other screens can share a song with their own context. Passing a TrackActivity as
     * context allows a null song to fall back to that screen's id.
     */
    public static void share(Song song, Context context){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        String songDescription = "this song";
        if(song != null){
            songDescription = song.getName() + " by " + song.getArtist();
        }
        String username = RalvitraApplication.getUserName();
        if(username.length() == 0){
            username = "I";
        }

        // The id comes from the song if one is given, otherwise from a TrackActivity context. Any
        // other context with a null song puts the text "null" at the end of the link.
        String songId = song != null ? song.getSongId() : context instanceof TrackActivity ? ((TrackActivity) context).mSongId : null;
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey, " + username + " shared song " + songDescription + " with you. To listen & download, click here: " + "http://music.example/share" + "?type=song" + "&id=" + songId);
        sendIntent.setType("text/plain");
        // The chooser title reuses the description, so with no song it reads "Share this song
        // via".
        context.startActivity(Intent.createChooser(sendIntent, "Share " + songDescription + " via"));
    }

    @Override
    public void onClick(View v) {
        // BaseActivity handles the click first. This screen's two buttons are then matched by id.
        super.onClick(v);

        switch(v.getId()) {
            case R.id.btn_play_all:

                // The first song replaces the queue position and the rest are appended behind it.
                // Playback then starts from the first.
                for (int i = 0; i < mAllSongs.size(); i++) {
                    if (i == 0) {
                        QueueManager.getInstance().addAndMoveTo(mAllSongs.get(i));
                    }else {
                        QueueManager.getInstance().add(mAllSongs.get(i));
                    }
                }
                // Before the track has loaded the list is empty, so the button queues nothing and
                // starts no playback.
                if ( mAllSongs.size() > 0 ) {
                    playCurrent();
                }
                break;


            case R.id.btn_download_all:
                for (int i = 0; i < mAllSongs.size(); i++) {
                    // Each song is wrapped in an OfflineSong before being handed to the offline
                    // manager's queue.
                    OfflineManager.getInstance().add(new OfflineSong(mAllSongs.get(i)));
                }
                if (mAllSongs.size() > 0) {
                    // The count is the list size. After one successful load it reads "All 1 songs
                    // added to download queue."
                    Toast.makeText(this, "All " + mAllSongs.size() + " songs added to download queue.", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
