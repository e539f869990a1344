/*
 * Lists the user's playlists as rows showing name, song count and cover image, and supports search
 * filtering. A tap on a row's container opens NewPlaylistActivity with the tapped Playlist under
 * the "playlist" extra. The adapter keeps two references, the shown list and the full list, which
 * start as the same list object. The filter built by getFilter receives both lists plus the
 * adapter.
 */
package com.ralvitra.music.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import com.ralvitra.music.AlbumActivity;
import com.ralvitra.music.Filters.FilterSearchMyPlaylist;
import com.ralvitra.music.NewPlaylistActivity;
import com.ralvitra.music.R;
import com.ralvitra.music.holders.PlaylistViewHolder;
import com.ralvitra.music.model.Playlist;
import com.ralvitra.music.volley.VolleySingleton;

import java.util.List;

public class PlaylistListRecyclerViewAdapter extends RecyclerView.Adapter<PlaylistViewHolder>
        implements View.OnClickListener, Filterable {

    private List<Playlist> playlists;
    private List<Playlist> permanent;
    private RecyclerView mrRecyclerView;
    private Context mcontext;
    private FilterSearchMyPlaylist mfiltersearch;



    /**
     * Both fields point at the same caller-owned list, so changes the caller makes to that list
     * show here too.
     */
    public PlaylistListRecyclerViewAdapter(List<Playlist> myPlaylist,Context context,RecyclerView recyclerView ){
        playlists= myPlaylist;
        mcontext=context;
        mrRecyclerView=recyclerView;
        permanent=myPlaylist;

    }

    @Override
    public PlaylistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(mcontext).inflate(R.layout.item_playlist, parent, false);

        itemLayoutView.setOnClickListener(this);
        PlaylistViewHolder viewHolder = new PlaylistViewHolder(itemLayoutView);
        return viewHolder;
    }

    public List<Playlist> getPlaylists() {
        return playlists;
    }

    /**
     * Replaces only the shown list, not the full list kept for the filter, and does not notify;
     * call notifyDataSetChanged after it.
     */
    public void setPlaylists(List<Playlist> playlists) {
        this.playlists = playlists;
    }

    @Override
    public void onBindViewHolder(PlaylistViewHolder viewHolder, final int position) {
        viewHolder.nameTextView.setText(playlists.get(position).getName());
        // The count gets a suffix, e.g. 12 gives "12 songs".
        viewHolder.metaTextView.setText(playlists.get(position).getNumSongs() + " songs");
        viewHolder.coverImageView.setImageUrl(playlists.get(position).getCover(), VolleySingleton.getInstance(mcontext).getImageLoader());
        // The listener keeps the bind-time position and reads the list at tap time, so the list
        // must still hold that index.
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mcontext, NewPlaylistActivity.class);
                intent.putExtra("playlist", playlists.get(position));

                mcontext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }

    @Override
    public void onClick(View v) {

        // Maps the tapped row view back to its adapter position to pick the playlist.
        int position = mrRecyclerView.getChildPosition(v);

        Playlist playlist = playlists.get(position);

        Intent intent = new Intent(mcontext, AlbumActivity.class);
        intent.putExtra("album", playlist);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ((Activity)mcontext).overridePendingTransition(R.anim.abc_slide_in_bottom,R.anim.abc_slide_out_top);
    }

    @Override
    public Filter getFilter() {

        // Built once on the first call; later calls return the same filter holding the lists
        // passed then, even after setPlaylists.
        if(mfiltersearch == null){
            mfiltersearch = new FilterSearchMyPlaylist(permanent,playlists,this);
        }
        return mfiltersearch;
    }


}
