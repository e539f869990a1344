/*
 * Shows the play queue as rows of title, artist and cover, highlighting the current song in blue,
 * and gives each row actions: tap to play, download, and a popup menu to like, share, add to a
 * playlist, remove from the queue or show info. Row actions read the song from the list by the
 * position captured when the row was bound. The adapter also posts to the music API with Volley:
 * liking a track, fetching the user's playlists into mPlaylists, and adding track_id to a
 * playlist. AddSongToPlaylistClickListener drives that last path by setting track_id and then
 * calling addSongToPlaylist with an id from mPlaylists.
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
import com.ralvitra.music.BaseActivity;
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

public class QueueSongListRecyclerViewAdapter extends RecyclerView.Adapter<SongViewHolder>
        implements View.OnClickListener {

    private List<Song> songs;
    private RecyclerView mrRecyclerView;
    private Context mcontext;
    private ListView listview;
    private PopUpPlaylistAdapter mpopupAdapter;
    /**
     * Package-visible so AddSongToPlaylistClickListener can set it; addSongToPlaylist sends it as
     * the "data" field, so it must be set before that call.
     */
    String track_id;
    /**
     * Package-visible and indexed by tap position in AddSongToPlaylistClickListener; loadPlaylist
     * clears and refills this same list object, which the popup adapter also shows.
     */
    List<Playlist> mPlaylists=new LinkedList<>();
    private String user_id,id;
    private SharedPreferences mPrefs;
    int socketTimeout=30000;
    /**
     * Used by the playlists request: a 30 s first timeout and one retry. Volley grows the timeout
     * by the backoff multiplier on each retry, so with the default of 1 the retry waits 30000 +
     * 30000 × 1 = 60000 ms.
     */
    RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    private Intent intent;


    public QueueSongListRecyclerViewAdapter(List<Song> songs, Context context, RecyclerView recyclerView) {
        this.songs = songs;
        mcontext = context;
        mrRecyclerView = recyclerView;
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // With no parent passed, the root layout's layout_ attributes are not applied to the row.
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song_queue, null);

       itemLayoutView.setOnClickListener(this);
        SongViewHolder viewHolder = new SongViewHolder(itemLayoutView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(SongViewHolder viewHolder, final int position) {
        viewHolder.titleTextView.setText(songs.get(position).getName());

        // Only the row whose song id matches the current song gets blue text; a reused row gets
        // the normal colour back, that of the artist line.
        if(songs.get(position).getSongId().equals(RalvitraApplication.getCurrentSongId())) {

            viewHolder.titleTextView.setTextColor(Color.BLUE);

        } else {
            viewHolder.titleTextView.setTextColor(viewHolder.artistTextView.getTextColors());
        }

        viewHolder.coverImageView.setImageUrl(songs.get(position).getCover(), VolleySingleton.getInstance(mcontext).getImageLoader());
        viewHolder.artistTextView.setText(songs.get(position).getArtist());
        // Like the other listeners below, this reads songs at tap time using the bound position,
        // so the list must not shrink below that index without a rebind.
        viewHolder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Song song = songs.get(position);
                OfflineSong offlineSong = new OfflineSong(song);
                offlineSong.addToQueue();
                Toast.makeText(mcontext, song.getName() + " added to download queue", Toast.LENGTH_SHORT).show();
            }
        });

        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Song song = songs.get(position);

                // Hand the song to the playback service
                Intent intent = new Intent(mcontext, PlaybackService.class);
                // PlaybackService receives the song under the "song" extra, the same key
                // SongArtistAdapter uses.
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
                // Index 3 counts the items as inflated; retitling before removeItem keeps a
                // removed item ahead of it from shifting which item gets the new title.
                popupMenu.getMenu().getItem(3).setTitle("Remove");
                popupMenu.getMenu().removeItem(R.id.queue);
                popupMenu.show();
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        final Song song = songs.get(position);
                        switch (item.getItemId()) {


                            case R.id.like:
                                final ApiManager apiManager = ApiManager.getInstance(mcontext);
                                // Liking here goes through ApiManager, not through likeTrack
                                // below.
                                apiManager.likeSong(song);
                                break;
                            case R.id.share:
                                TrackActivity.share(song, mcontext);
                                break;
                            case R.id.add_to_playlist:
                                Intent intent = new Intent(mcontext, AddToPlaylistActivity.class);
                                // AddToPlaylistActivity receives only the song id, under
                                // "trackId".
                                intent.putExtra("trackId", song.getSongId());
                                mcontext.startActivity(intent);
                                break;

                            case R.id.play_next:
                                // Removes by the row's bind-time position; when
                                // QueueManager.remove returns 0 the host's clearQueue runs, which
                                // requires mcontext to be a BaseActivity or the cast throws.
                                if (QueueManager.getInstance().remove(position) == 0) {
                                    ((BaseActivity) mcontext).clearQueue();

                                }
                                // Rebinds all rows so each listener captures its current position
                                // again.
                                notifyDataSetChanged();
                                Toast.makeText(mcontext, "Song removed from Queue", Toast.LENGTH_SHORT).show();
                                break;


                            case R.id.info:
                                Toast.makeText(mcontext, "More song info coming soon", Toast.LENGTH_SHORT).show();
                                break;


                        }
                        // Returns true for every item id, including ones no case matches, marking
                        // the click as handled.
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

    @Override
    public void onClick(View v) {

    }


    /**
     * Posts a like for the track id as a form request; the user id comes from the "id" preference,
     * or "" when absent, and is sent as the "user" form field by getParams.
     */
    public void likeTrack(final String id){

        user_id=mcontext.getSharedPreferences("com.ralvitra.music", mcontext.MODE_PRIVATE).getString("id", "");
        HashMap<String, String> params = new HashMap<>();
        params.put("user", user_id);

        String url = "http://api.music-app.example/app.php/api/v2/track/"+id+"/like";


        // A toast reports the result; on failure it shows the Volley error message.
        StringRequest req = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        Toast.makeText(mcontext, "Track has been liked", Toast.LENGTH_SHORT).show();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(mcontext, " "+ error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                try{
                    params.put("user",user_id);
                }catch (Exception e){}



                return params;
            }
        };

        // A 50 s first timeout with Volley's default retry count and backoff.
        req.setRetryPolicy(new DefaultRetryPolicy(50000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


        // Adding request to request queue
        VolleySingleton.getInstance(mcontext).getmRequestQueue().add(req);


    }
    private void loadPlaylist() {

        // The popup adapter wraps mPlaylists itself, so a later clear and refill of that list
        // reaches it once notified.
        mpopupAdapter= new PopUpPlaylistAdapter(mcontext,mPlaylists);
        listview.setAdapter(mpopupAdapter);
        mPlaylists.clear();

        mPrefs = mcontext.getSharedPreferences("com.ralvitra.music", mcontext.MODE_PRIVATE);
        id= mPrefs.getString("id", "");

        // The user id in this URL comes from RalvitraApplication, not from the preferences.
        String urlString = "http://api.music-app.example/app.php/api/v2/user/"+ RalvitraApplication.getCurrentUserId()+"/playlists";

        JsonArrayRequest playlistsJsonArrayRequest = new JsonArrayRequest(urlString,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        // Cleared again here so a repeated response replaces the list instead of
                        // appending to it.
                        mPlaylists.clear();
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                Playlist playlist= new Playlist(response.getJSONObject(i));
                                mPlaylists.add(playlist);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        mpopupAdapter.notifyDataSetChanged();

                    }
                },
                new Response.ErrorListener() {
                    // On error nothing happens and the list stays empty, as it was cleared before
                    // the request.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }

                });
        // Adding request to request queue
        playlistsJsonArrayRequest.setRetryPolicy(policy);
        VolleySingleton.getInstance(mcontext).getmRequestQueue().add(playlistsJsonArrayRequest);
    }

    public void addSongToPlaylist(final String playlistId){

        HashMap<String, String> params = new HashMap<>();
        // The body is a JSON object {"data": track_id}; e.g. track_id "42" gives {"data":"42"}.
        params.put("data", track_id);

        // The playlist id goes in the URL path, so AddSongToPlaylistClickListener passes the id of
        // the tapped playlist.
        String url = "http://api.music-app.example/app.php/api/v2/playlist/"+playlistId+"/addsong";


        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        Toast.makeText(mcontext, "Track has been added to the playlist", Toast.LENGTH_SHORT).show();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(mcontext, "An error has been occurred"+error, Toast.LENGTH_SHORT).show();
            }
        });

        // Same 50 s timeout and default retries as likeTrack.
        req.setRetryPolicy(new DefaultRetryPolicy(50000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        VolleySingleton.getInstance(mcontext).getmRequestQueue().add(req);

    }


}
