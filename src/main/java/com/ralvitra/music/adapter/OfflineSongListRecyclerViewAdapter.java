/*
 * Lists downloaded songs, each an OfflineSong wrapping a Song. Tapping a row starts
 * PlaybackService, and a popup menu offers like, share, add to playlist, play next, enqueue and
 * delete. Two list references are kept: songs is what is displayed, and permanent is the full list
 * given to FilterSearchOfflineSongs. setSongs replaces only the displayed list. Delete removes the
 * entry from both lists, then calls OfflineSong.delete and refreshes the view. Likes go through
 * ApiManager and playlist loading goes through VolleySingleton's queue.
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
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.ralvitra.music.AddToPlaylistActivity;
import com.ralvitra.music.RalvitraApplication;
import com.ralvitra.music.Filters.FilterSearchOfflineSongs;
import com.ralvitra.music.R;
import com.ralvitra.music.TrackActivity;
import com.ralvitra.music.api.ApiManager;
import com.ralvitra.music.holders.SongViewHolder;
import com.ralvitra.music.model.OfflineSong;
import com.ralvitra.music.model.Playlist;
import com.ralvitra.music.playback.PlaybackService;
import com.ralvitra.music.playback.QueueManager;
import com.ralvitra.music.volley.VolleySingleton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class OfflineSongListRecyclerViewAdapter extends RecyclerView.Adapter<SongViewHolder>  implements Filterable {
    private Context mcontext;
    private RecyclerView mrRecyclerView;
    private List<OfflineSong> songs;
    private FilterSearchOfflineSongs mfiltersearch;
    private List<OfflineSong> permanent;
    private SharedPreferences mPrefs;
    private List<Playlist> mPlaylists;
    private PopUpPlaylistAdapter mpopupAdapter;
    private ListView listview;
    String track_id;

    public OfflineSongListRecyclerViewAdapter(List<OfflineSong> songs, Context context, RecyclerView recyclerView) {
        this.songs = songs;
        mcontext = context;
        mrRecyclerView = recyclerView;
        // Both fields start as the same list object, so until setSongs replaces songs, any edit to
        // one is also an edit to the other.
        this.permanent = songs;
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song_offline, null);

        SongViewHolder viewHolder = new SongViewHolder(itemLayoutView);
        return viewHolder;
    }

    public List<OfflineSong> getSongs() {
        return songs;
    }

    public void setSongs(List<OfflineSong> songs) {
        this.songs = songs;
    }

    @Override
    public void onBindViewHolder(SongViewHolder viewHolder, final int position) {
        // A fixed suffix is appended to both the title text and the artist text.
        viewHolder.titleTextView.setText(songs.get(position).getSong().getName() + " (mr-jatt.com)");
        // The cover URL is loaded through VolleySingleton's shared ImageLoader.
        viewHolder.coverImageView.setImageUrl(songs.get(position).getSong().getCover(), VolleySingleton.getInstance(mcontext).getImageLoader());
        viewHolder.artistTextView.setText(songs.get(position).getSong().getArtist() + " (mr-jatt.com)");

        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OfflineSong song = songs.get(position);
                Intent intent = new Intent(mcontext, PlaybackService.class);
                // PlaybackService receives the inner Song under "song", the same extra the
                // liked-songs adapter sends, not the OfflineSong wrapper.
                intent.putExtra("song", song.getSong());
                mcontext.startService(intent);
            }
        });

        viewHolder.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(mcontext, v);
                MenuInflater inflater = popupMenu.getMenuInflater();
                inflater.inflate(R.menu.offline_menu, popupMenu.getMenu());
                popupMenu.show();

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        OfflineSong offlineSong = songs.get(position);
                        switch (item.getItemId()) {
                            case R.id.like:
                                // The toast is shown straight after the call, without waiting for
                                // any result from ApiManager.
                                ApiManager.getInstance(mcontext).likeSong(offlineSong.getSong());
                                Toast.makeText(mcontext, "Like Status Updated", Toast.LENGTH_SHORT).show();
                                break;
                            case R.id.share:
                                TrackActivity.share(offlineSong.getSong(), mcontext);
                                break;
                            case R.id.add_to_playlist:
                                Intent intent = new Intent(mcontext, AddToPlaylistActivity.class);
                                intent.putExtra("trackId", offlineSong.getSong().getSongId());
                                mcontext.startActivity(intent);
                                break;
                            case R.id.play_next:
                                QueueManager.getInstance().addNext(offlineSong.getSong());
                                Toast.makeText(mcontext, "This song will be played next", Toast.LENGTH_SHORT).show();
                                break;
                            case R.id.queue:
                                QueueManager.getInstance().add(offlineSong.getSong());
                                Toast.makeText(mcontext, "Added to Queue", Toast.LENGTH_SHORT).show();
                                break;
                            case R.id.delete:
                                // Removal is by object, not index. When songs and permanent are
                                // still the same list, the second remove finds nothing and returns
                                // false, so the entry is not removed twice.
                                songs.remove(offlineSong);
                                permanent.remove(offlineSong);
                                offlineSong.delete();

                                // Rebinding all rows refreshes the positions captured by each
                                // row's listeners after the removal.
                                notifyDataSetChanged();
                                Toast.makeText(mcontext, "Song Removed", Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                break;
                        }
                        return true;
                    }
                });
            }
        });
    }

    /**
     * Follows the same flow as the liked-songs loadPlaylist, except that it builds a fresh
     * ArrayList on each call and sets no retry policy, so Volley's default applies. listview must
     * be assigned first.
     */
    private void loadPlaylist(){
        mPlaylists = new ArrayList<>();
        mpopupAdapter = new PopUpPlaylistAdapter(mcontext, mPlaylists);
        listview.setAdapter(mpopupAdapter);
        mPlaylists.clear();
        mPrefs = mcontext.getSharedPreferences("com.ralvitra.music", Context.MODE_PRIVATE);
        String urlString = "http://apps.music-app.example/app.php/api/v2/user/"
                + RalvitraApplication.getCurrentUserId()  + "/playlists";

        JsonArrayRequest playlistsJsonArrayRequest = new JsonArrayRequest(urlString,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        for (int i = 0; i < response.length();
                             i++) {
                            try {
                                // A malformed entry is logged and skipped, and the rest are still
                                // added before the single refresh below.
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
        VolleySingleton.getInstance(mcontext).getmRequestQueue().add(playlistsJsonArrayRequest);
    }

    public void onClick(View v) {
        int position = mrRecyclerView.getChildPosition(v);
        OfflineSong song = songs.get(position);
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public Filter getFilter() {
        // The filter is created on the first call and reused afterwards. It holds the songs and
        // permanent references as they were at that first call.
        if(mfiltersearch == null){
            mfiltersearch = new FilterSearchOfflineSongs(songs, this, permanent);
    }
        return mfiltersearch;
}
}
