/*
 * Binds a list of songs to RecyclerView rows and turns row actions into work elsewhere. Tapping a
 * row starts the playback service with that song, the download button queues an offline copy, and
 * a popup menu can like, share, queue or open the playlist screen. The adapter also holds Volley
 * helpers that post a like, fetch the current user's playlists into mPlaylists, and post a track
 * to a playlist. PlaylistItemClickListener drives the last helper by setting track_id first. The
 * title of the song whose id matches the application's current song id is drawn in blue.
 */
package com.ralvitra.music.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.ralvitra.music.AddToPlaylistActivity;
import com.ralvitra.music.RalvitraApplication;
import com.ralvitra.music.R;
import com.ralvitra.music.TrackActivity;
import com.ralvitra.music.api.ApiManager;
import com.ralvitra.music.holders.SongViewHolder;
import com.ralvitra.music.model.OfflineSong;
import com.ralvitra.music.model.Playlist;
import com.ralvitra.music.model.Song;
import com.ralvitra.music.playback.PlaybackService;
import com.ralvitra.music.playback.QueueManager;
import com.ralvitra.music.volley.VolleySingleton;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that it can be set as the click listener on every row view
 * inflated in onCreateViewHolder.
 */
public class SongListRecyclerViewAdapter
        extends RecyclerView.Adapter<SongViewHolder>
implements View.OnClickListener {

    private PopUpPlaylistAdapter mpopupAdapter;
    private List<Song> songs;
    private Context mcontext;
    private Intent intent;
    private RecyclerView mrRecyclerView;
    private ListView listview;
    /**
     * Song id read by addSongToPlaylist. It is package-private so that PlaylistItemClickListener
     * can set it right before each call.
     */
    String track_id;
    /**
     * Filled by loadPlaylist's response and indexed by list position in PlaylistItemClickListener.
     * The popup adapter gets this same list object, so clicked rows and entries stay aligned.
     */
    List<Playlist> mPlaylists = new LinkedList<>();
    private SharedPreferences mPrefs;
    private String id;
    private String user_id;

    /**
     * Milliseconds, which is the unit DefaultRetryPolicy expects for its initial timeout.
     */
    int socketTimeout = 30000;//30 seconds
    /**
     * Allows one retry after the first 30 s attempt. With Volley's default backoff multiplier of
     * 1, the retry's timeout grows to 30000 + 30000 × 1 = 60 s.
     */
    RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);


    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list show up
     * after a notify call.
     */
    public SongListRecyclerViewAdapter( List<Song> songs, Context context, RecyclerView recyclerView) {
        this.songs = songs;
        this.mcontext = context;
        mrRecyclerView = recyclerView;
    }

    @Override
    public void onClick(View v) {

    }


    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_song, null);
        // Every inflated row gets this adapter as its click listener; the per-row handlers set in
        // onBindViewHolder go on child views.
        itemLayoutView.setOnClickListener(this);
        final SongViewHolder viewHolder = new SongViewHolder(itemLayoutView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(SongViewHolder viewHolder, int position) {

        viewHolder.titleTextView.setText(songs.get(position).getName());
        // Compares against the application's current song id so the playing track stands out.
        // getSongId must not be null here, or equals throws.
        if (songs.get(position).getSongId().equals(RalvitraApplication.getCurrentSongId())){

            viewHolder.titleTextView.setTextColor(Color.BLUE);
        } else {
            // Resets the title to the artist line's colors because recycled views may still carry
            // the blue from a previously bound song.
            viewHolder.titleTextView.setTextColor(viewHolder.artistTextView.getTextColors());
        }

        // The shown numbering is 1-based: adapter position 0 displays "1".
        viewHolder.positionTextView.setText("" + (position + 1));
        viewHolder.artistTextView.setText(songs.get(position).getArtist());


        // Captures the position at bind time; all three click handlers below read songs at this
        // index when tapped.
        final int pos = position;
        viewHolder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Song song = songs.get(pos);
                // Wraps the song as an offline entry and enqueues it. The toast confirms only the
                // enqueue, not a finished download.
                OfflineSong os = new OfflineSong(song);
                os.addToQueue();
                Toast.makeText(mcontext, song.getName() + " added to download queue",Toast.LENGTH_SHORT).show();
            }
        });
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Song song = songs.get(pos);
                // Hands the song to PlaybackService as an Intent extra, so Song has to be
                // Serializable or Parcelable for putExtra to accept it.
                Intent intent = new Intent(mcontext, PlaybackService.class);
                intent.putExtra("song", song);
                mcontext.startService(intent);
            }
        });
        viewHolder.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(mcontext, v);
                MenuInflater inflater = popupMenu.getMenuInflater();
                inflater.inflate(R.menu.song_popup, popupMenu.getMenu());
                popupMenu.show();
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener(){
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Looks up the song when an item is chosen, using the position captured at
                        // bind time.
                        Song song = songs.get(pos);

                        switch (item.getItemId()) {
                            case R.id.like:
                                ApiManager.getInstance(mcontext).likeSong(song);
                                break;
                            case R.id.share:
                                TrackActivity.share(song,mcontext);
                                break;
                            case R.id.info:
                                Toast.makeText(mcontext,"More song info coming soon",Toast.LENGTH_SHORT).show();
                                break;
                            case R.id.play_next:
                                QueueManager.getInstance().addNext(song);
                                Toast.makeText(mcontext, "This song will be played next",Toast.LENGTH_SHORT).show();
                                break;
                            case R.id.queue:
                                QueueManager.getInstance().add(song);
                                Toast.makeText(mcontext, "Added to Queue",Toast.LENGTH_SHORT).show();
                                break;
                            case R.id.add_to_playlist:
                                // The playlist choice happens in AddToPlaylistActivity, which
                                // receives the song id under the key "trackId".
                                Intent addToPlaylistIntent= new Intent(mcontext,AddToPlaylistActivity.class);
                                addToPlaylistIntent.putExtra("trackId",song.getSongId());
                                mcontext.startActivity(addToPlaylistIntent);
                                break;


                        }
                        // Returning true marks every menu item as handled, including ids that
                        // match no case.
                        return true;
                    }
                });
            }
        });


    }

    @Override
    public int getItemCount() {
        return songs.size();
    }


    /**
     * Posts a like for the given track id on behalf of the user id stored in preferences under
     * "id"; a missing id becomes the empty string. The form body comes from getParams, which
     * Volley calls when it sends the request, not from the local map. Success and failure are
     * reported only through toasts.
     */
    public void likeTrack(String id) {
        final SharedPreferences mPrefs = mcontext.getSharedPreferences("com.ralvitra.music", Context.MODE_PRIVATE);
        user_id = mPrefs.getString("id", "");

        HashMap<String, String> params = new HashMap<>();

        params.put("user", user_id);

        String url = "http://music-api.example/app.php/api/v2/track/" + id + "/like";
        StringRequest req = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Toast.makeText(mcontext, "Track has been liked", Toast.LENGTH_SHORT).show();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(mcontext, " " + error.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                }

        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Builds the form body on each call, so it carries the user_id read at the start
                // of likeTrack.
                Map<String, String> params = new HashMap<>();
                try {
                    params.put("user", user_id);
                } catch (Exception e) {
                }
                return params;
            }
        };

        // Uses a 50 s initial timeout with Volley's default retry count and backoff.
        req.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queues on the app-wide Volley queue. The callbacks above run later, after this method
        // has returned.
        VolleySingleton.getInstance(mcontext).getmRequestQueue().add(req);
    }


    /**
     * Attaches a popup adapter over mPlaylists to listview, empties the list, then fetches the
     * current user's playlists and appends them when the response arrives. listview must be set
     * before this runs.
     */
    private void loadPlaylist() {
        mpopupAdapter = new PopUpPlaylistAdapter(mcontext,mPlaylists);
        listview.setAdapter(mpopupAdapter);
        // Clears the list after the adapter is attached. The adapter holds the same list object,
        // so the notify in the response shows the fresh contents.
        mPlaylists.clear();
        mPrefs = mcontext.getSharedPreferences("com.ralvitra.music", Context.MODE_PRIVATE);
        id = mPrefs.getString("id", "");
        // Request the JSON array of the user's playlists
        String urlString = "http://music-api.example/app.php/api/v2/user/" + RalvitraApplication.getCurrentUserId() +"/playlists";
        JsonArrayRequest playlistsJsonArrayRequest = new JsonArrayRequest(
                urlString,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Parse each JSON object and add the playlist to mPlaylists
                        for (int i = 0; i < response.length(); i++) {
                            // A malformed entry is logged and skipped so that the rest still load;
                            // for example, five entries with one bad one give four playlists.
                            try {
                                JSONObject playlistJsonObject = response.getJSONObject(i);
                                Playlist playlist = new Playlist(playlistJsonObject);
                                mPlaylists.add(playlist);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Notify the ListView that the data has changed
                        mpopupAdapter.notifyDataSetChanged();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        );
        // Uses the shared policy of a 30 s timeout with one retry.
        playlistsJsonArrayRequest.setRetryPolicy(policy);
        // Add the playlists download request to the RequestQueue
        VolleySingleton.getInstance(mcontext).getmRequestQueue().add(playlistsJsonArrayRequest);


    }

    /**
     * Posts track_id as the JSON body {"data": track_id} to the given playlist, so callers must
     * set track_id first. The outcome is shown only through a toast.
     */
    public void addSongToPlaylist(String playlistId) {
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("data", track_id);
        String url = "http://music-api.example/app.php/api/v2/playlist/" + playlistId + "/addsong";
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Toast.makeText(mcontext, "Track has been added to the playlist", Toast.LENGTH_SHORT).show();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(mcontext, "An error has been occurred" + error, Toast.LENGTH_SHORT).show();
                    }

                });
        // Uses a 50 s initial timeout with Volley's default retry count and backoff, the same as
        // likeTrack.
        req.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(mcontext).getmRequestQueue().add(req);

    }
}
