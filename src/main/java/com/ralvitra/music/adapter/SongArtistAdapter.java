/*
 * Lists songs as numbered rows with title and artist; tapping a row's container starts
 * PlaybackService with that song under the "song" extra, as the queue adapter does.
 */
package com.ralvitra.music.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvitra.music.R;
import com.ralvitra.music.holders.SongViewHolder;
import com.ralvitra.music.model.Song;
import com.ralvitra.music.playback.PlaybackService;

import java.util.List;

public class SongArtistAdapter extends RecyclerView.Adapter<SongViewHolder>
        implements View.OnClickListener{

    private List<Song> mSongs;
    private RecyclerView mrRecyclerView;
    private Context mcontext;

    public SongArtistAdapter(List<Song> songs, Context context, RecyclerView recyclerView){

        // The caller's list is kept by reference; item count and binding follow it, so changes
        // need a notify call.
        mSongs=songs;
        mcontext=context;
        mrRecyclerView=recyclerView;
    }
    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // With no parent passed, the root's layout_ attributes are not applied.
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_song, null);

        itemLayoutView.setOnClickListener(this);
        SongViewHolder viewHolder = new SongViewHolder(itemLayoutView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(SongViewHolder viewHolder, final int position ) {

        viewHolder.titleTextView.setText(mSongs.get(position).getName());
        // Positions are 0-based, so the shown number adds one: position 0 shows "1", position 4
        // shows "5".
        viewHolder.positionTextView.setText((position + 1) + "");
        viewHolder.artistTextView.setText(mSongs.get(position).getArtist());
        // The listener keeps the bind-time position and reads mSongs at tap time, so the list must
        // still hold that index when tapped.
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Song song = mSongs.get(position);
                Intent intent = new Intent(mcontext, PlaybackService.class);
                intent.putExtra("song", song);
                mcontext.startService(intent);

            }
        });

    }

    @Override
    public int getItemCount() {
        return mSongs.size();
    }

    @Override
    public void onClick(View v) {

    }
}
