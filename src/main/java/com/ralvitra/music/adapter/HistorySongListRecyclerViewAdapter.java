/*
 * Shows a list of play-history songs as rows with title, cover and artist, and wires three
 * controls per row. The download button queues an offline copy, tapping the row container starts
 * PlaybackService with the song, and the menu button opens a popup for like, share,
 * add-to-playlist, play-next, queue and info. The Volley helpers below talk to the web API:
 * likeTrack posts the stored user id to a track's like endpoint, and loadPlaylist fetches the
 * current user's playlists into mPlaylists. addSongToPlaylist posts whatever track_id holds, so
 * HistoryPlaylistItemClickListener sets that field right before calling it.
 */
package com.ralvitra.music.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.ralvitra.music.model.HistorySong;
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
 * Each row's listeners capture the position passed at bind time and look the song up in songs only
 * when clicked, so that index must still point at the same entry until the row is rebound.
 */
public class HistorySongListRecyclerViewAdapter extends RecyclerView.Adapter<SongViewHolder>
        implements View.OnClickListener {

    /**
     * The caller's list, kept by reference rather than copied; getItemCount, binding and every
     * click handler read it.
     */
    private List<HistorySong> songs;
    private Context mcontext;
    private RecyclerView mrRecyclerView;
    private SharedPreferences mPrefs;
    private ListView listview;
    /**
     * Filled by likeTrack from the "id" preference, or an empty string when none is stored, and
     * read again later by getParams when the request body is built.
     */
    private String user_id;
    private String id;
    private Intent intent;
    /**
     * Filled by loadPlaylist's response handler and shown through mpopupAdapter; cleared before
     * each refill.
     */
    private List<Playlist> mPlaylists = new LinkedList<Playlist>();
    private PopUpPlaylistAdapter mpopupAdapter;
    /**
     * Package-private so HistoryPlaylistItemClickListener can store the chosen song id here before
     * calling addSongToPlaylist, which reads it at call time.
     */
    String track_id;

    int socketTimeout = 30000;
    /**
     * 30000 ms initial timeout with at most one retry and the library's default backoff
     * multiplier; only the playlist fetch in loadPlaylist uses it.
     */
    RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

    public HistorySongListRecyclerViewAdapter(List<HistorySong> songs, Context context, RecyclerView recyclerView) {
        this.songs = songs;
        this.mcontext = context;
        mrRecyclerView = recyclerView;

    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets the same history row layout, since viewType is ignored.
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_song_history, null);

        // The whole row reports to this adapter's onClick; play, download and menu actions are
        // bound per holder in onBindViewHolder instead.
        itemLayoutView.setOnClickListener(this);


        SongViewHolder viewHolder = new SongViewHolder(itemLayoutView);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(SongViewHolder viewHolder, final int position) {
        viewHolder.titleTextView.setText(songs.get(position).getName());
        // The cover is fetched through the shared Volley image loader, which the network image
        // view uses to load the URL.
        viewHolder.coverImageView.setImageUrl(songs.get(position).getCover(), VolleySingleton.getInstance(mcontext).getImageLoader());
        viewHolder.artistTextView.setText(songs.get(position).getArtist());

        viewHolder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HistorySong song = songs.get(position);
                // The offline copy is built from the Song that getSong returns, not from the
                // history entry itself, then added to the download queue.
                OfflineSong offlineSong = new OfflineSong(song.getSong());
                offlineSong.addToQueue();
                Toast.makeText(mcontext, song.getName() + " added to download queue", Toast.LENGTH_SHORT).show();
            }
        });

        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // A HistorySong is assignable to Song, so the entry itself goes to PlaybackService
                // under the "song" extra; if the service already runs, startService just delivers
                // this new intent to it.
                Song song = songs.get(position);
                Intent intent = new Intent(mcontext,PlaybackService.class);
                intent.putExtra("song",song);
                mcontext.startService(intent);
            }
        });

        viewHolder.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PopupMenu popupMenu = new PopupMenu(mcontext, v);
                MenuInflater inflater = popupMenu.getMenuInflater();
                inflater.inflate(R.menu.song_popup, popupMenu.getMenu());

                // The listener is attached after show(); this still works because item clicks only
                // come from a later user tap.
                popupMenu.show();


                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        Song song = songs.get(position);
                        switch (item.getItemId()) {

                            case R.id.like:


                               // Liking goes through ApiManager here, not through likeTrack in
                               // this class.
                               ApiManager.getInstance(mcontext).likeSong(song);

                                break;


                            case R.id.share:
                                TrackActivity.share(song, mcontext);
                                break;

                            case R.id.add_to_playlist:
                                Intent intent = new Intent(mcontext, AddToPlaylistActivity.class);
                                // AddToPlaylistActivity receives the song id under the "trackId"
                                // key.
                                intent.putExtra("trackId", song.getSongId());
                                mcontext.startActivity(intent);
                                break;

                            case R.id.play_next:
                                // addNext puts the song right after the current one, while the
                                // queue entry below appends with add.
                                QueueManager.getInstance().addNext(song);
                                Toast.makeText(mcontext, "This song will be played next", Toast.LENGTH_SHORT).show();
                                break;

                            case R.id.queue:
                                QueueManager.getInstance().add(song);
                                Toast.makeText(mcontext, "Added to Queue", Toast.LENGTH_SHORT).show();
                                break;

                            case R.id.info:
                                Toast.makeText(mcontext, "More song info coming soon", Toast.LENGTH_SHORT).show();
                                break;
                        }


                        // Every item id, including one the switch does not match, is reported as
                        // handled.
                        return true;
                    }
                });
            }
        });


    }

    @Override
    public int getItemCount() {
        // Follows the current size of songs, so any change to that list needs a notify call before
        // the view sees it.
        return songs.size();

    }

    /**
     * Row-level clicks registered in onCreateViewHolder land here and have no effect.
     */
    @Override
    public void onClick(View v) {

    }


    /**
     * Reads the user id from the "com.ralvitra.music" preferences on each call and POSTs it to the
     * track's like endpoint; for id "42" the URL ends in /track/42/like. Success and failure are
     * only reported by toasts.
     */
    public void likeTrack(String id) {
        SharedPreferences mPrefs = mcontext.getSharedPreferences("com.ralvitra.music",
                mcontext.MODE_PRIVATE);
        user_id = mPrefs.getString("id", "");

        Map<String, String> params = new HashMap<>();
        params.put("user", user_id);
        String url = "http://apps.musicapp.example/app.php/api/v2/track/" + id + "/like";
        StringRequest req = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Toast.makeText(mcontext, "Track has been liked", Toast.LENGTH_SHORT).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(mcontext, " " + error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                try {
                    params.put("user", user_id);
                } catch (Exception e) {

                }
                return params;
            }

        };
        // 50000 ms timeout with the library's default retry count and backoff, longer than the
        // 30000 ms policy field.
        req.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(mcontext).getmRequestQueue().add(req);
    }


    /**
     * Attaches a popup adapter over mPlaylists to listview first, so listview must be set before
     * the call; the fetch then completes asynchronously and refreshes that adapter.
     */
    private void loadPlaylist() {


        mpopupAdapter = new PopUpPlaylistAdapter(mcontext, mPlaylists);
        listview.setAdapter(mpopupAdapter);

        mPrefs = mcontext.getSharedPreferences("com.ralvitra.music",
                mcontext.MODE_PRIVATE);
        // The stored id is read into the field, but the URL below is built from
        // RalvitraApplication.getCurrentUserId().
        id = mPrefs.getString("id", "");

        String urlString = "http://apps.musicapp.example/app.php/api/v2/user/" + RalvitraApplication.getCurrentUserId() + "/playlists";

        JsonArrayRequest playlistsJsonArrayRequest = new JsonArrayRequest
                (urlString, new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Clearing first makes a repeated load replace the list instead of
                        // appending; an entry that fails to parse is logged and skipped while the
                        // rest still load.
                        mPlaylists.clear();
                        for (int i = 0; i < response.length(); i++) {
                            try {

                                Playlist playlist = new Playlist(response.getJSONObject(i));
                                mPlaylists.add(playlist);

                            } catch (JSONException e) {

                                e.printStackTrace();
                            }
                        }


                        mpopupAdapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        playlistsJsonArrayRequest.setRetryPolicy(policy);
        VolleySingleton.getInstance(mcontext).getmRequestQueue().add(playlistsJsonArrayRequest);

    }

    /**
     * Sends {"data": track_id} as a JSON body to a fixed playlist path; the id in that path does
     * not depend on any argument or field.
     */
    public void addSongToPlaylist() {


        Map<String, String> params = new HashMap<>();
        params.put("data", track_id);

        String url = "http://apps.musicapp.example/app.php/api/v2/playlist/1/addsong";

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                Toast.makeText(mcontext, "Track has been added to the playlist", Toast.LENGTH_SHORT).show();

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(mcontext, "An error has been occurred" + error, Toast.LENGTH_SHORT).show();
            }
        });

        // Same 50000 ms timeout and default retries as likeTrack.
        req.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(mcontext).getmRequestQueue().add(req);
    }


}
