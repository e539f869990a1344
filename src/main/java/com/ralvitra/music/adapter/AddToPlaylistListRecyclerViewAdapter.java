/*
 * Lists the user's playlists so that one track can be added to whichever playlist is tapped. Each
 * row shows the name, the song count and the cover image. A tap sends a POST through the shared
 * Volley queue and reports the outcome in a toast. The track id is fixed at construction, so one
 * adapter instance serves one track. setPlaylists can swap the list, and the click handler reads
 * the list at the moment of the click.
 */
package com.ralvitra.music.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralvitra.music.Filters.FilterSearchMyPlaylist;
import com.ralvitra.music.R;
import com.ralvitra.music.holders.PlaylistViewHolder;
import com.ralvitra.music.model.Playlist;
import com.ralvitra.music.volley.VolleySingleton;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class AddToPlaylistListRecyclerViewAdapter extends RecyclerView.Adapter<PlaylistViewHolder>  {


    private List<Playlist> playlists;
    /**
     * Set to the same list as playlists at construction; setPlaylists changes only playlists.
     */
    private List<Playlist> permanent;
    private Context mcontext;
    private RecyclerView mrRecyclerView;
    private FilterSearchMyPlaylist mfiltersearch;
    private String mTrackId;

    public AddToPlaylistListRecyclerViewAdapter(List<Playlist> myPlaylist, Context context, RecyclerView recyclerView, String trackId) {
        this.playlists = myPlaylist;
        this.mcontext = context;
        this.mrRecyclerView = recyclerView;
        this.permanent = myPlaylist;
        this.mTrackId = trackId;
    }

    @Override
    public PlaylistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemLayoutView = LayoutInflater.from(mcontext).inflate(R.layout.item_playlist, parent, false);
        PlaylistViewHolder viewHolder = new PlaylistViewHolder(itemLayoutView);
        return viewHolder;
    }




    public List<Playlist> getPlaylists() {
        return playlists;
    }

    public void setPlaylists(List<Playlist> playlists) {
        this.playlists = playlists;
    }



    @Override
    public void onBindViewHolder(PlaylistViewHolder viewHolder, final int position) {

        viewHolder.nameTextView.setText(playlists.get(position).getName());
        // A playlist with 12 songs shows "12 songs".
        viewHolder.metaTextView.setText(playlists.get(position).getNumSongs()+" songs");
        viewHolder.coverImageView.setImageUrl(playlists.get(position).getCover(), VolleySingleton.getInstance(mcontext).getImageLoader());

        // Clicking a playlist adds the current track to it.
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured at bind time to index the list returned by
                // getPlaylists at click time, so that position must still be in range after a list
                // swap.
                addSongToPlaylist(mTrackId, getPlaylists().get(position).getId());

                // Runs right after the request is queued, not after it finishes; the response
                // arrives later through its listener.
                notifyDataSetChanged();

            }
        });


    }

    /**
     * Posts a JSON body of the form {"data": track id} to the playlist's addsong endpoint. Success
     * and failure each show a short toast, and the failure toast includes the error text.
     */
    public void addSongToPlaylist(final String track_id, String playlistId) {


        HashMap<String,String> params = new HashMap<>();
        params.put("data",track_id);
        // The playlist id is appended to the path exactly as given.
        String url = "http://apps.musicservice.example/app.php/api/v2/playlist/"+playlistId+"/addsong";

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params),new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Toast.makeText(mcontext, "Track has been added to the playlist", Toast.LENGTH_SHORT).show();
            }
        }, new  Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(mcontext, "An error has been occurred"+error, Toast.LENGTH_SHORT).show();

            }
        });

        // long timeout with a single retry

        req.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Volley runs the request on its own threads and calls the listeners back on the main
        // thread.
        VolleySingleton.getInstance(mcontext).getmRequestQueue().add(req);
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }

}
