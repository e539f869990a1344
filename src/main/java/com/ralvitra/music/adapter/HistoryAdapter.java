package com.ralvitra.music.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvitra.music.R;
import com.ralvitra.music.holders.SongViewHolder;
import com.ralvitra.music.model.HistorySong;
import com.ralvitra.music.playback.PlaybackService;
import com.ralvitra.music.volley.VolleySingleton;

import java.util.List;

/**
 * Adapter for history page.
 *
 */
public class HistoryAdapter extends RecyclerView.Adapter<SongViewHolder> {
    private List<HistorySong> songs;
    private Context mcontext;
    private RecyclerView mrRecyclerView;

    /**
     *
     * @param songs The songs to show.
     * @param context The context to use.
     * @param recyclerView The recycler view in which we will show them.
     *
     */
    public HistoryAdapter(List<HistorySong> songs, Context context, RecyclerView recyclerView) {
        this.songs = songs;
        this.mcontext = context;
        this.mrRecyclerView = recyclerView;
    }



    /**
     * The base method for android recycler views.
     *
     * @param parent The parent to add the view.
     * @param viewType The type of view.
     *
     * @return SongViewHolder
     */
    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Reuses the offline song row layout. Only title, cover and artist are bound from it.
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song_offline, null);
        SongViewHolder viewHolder = new SongViewHolder(itemLayoutView);


        return viewHolder;
    }
    /**
     * The base method for android recycler views.
     *
     * @param holder
     * @param position
     */
    @Override
    public void onBindViewHolder(SongViewHolder holder, final int position) {


        // Every field is read from the HistorySong at this position, so songs must not hold null
        // entries.
        holder.titleTextView.setText(songs.get(position).getName());

        holder.coverImageView.setImageUrl(songs.get(position).getCover(), VolleySingleton.getInstance(mcontext).getImageLoader());
        holder.artistTextView.setText(songs.get(position).getArtist());
        // Tapping a row starts PlaybackService with the HistorySong as the "song" extra. putExtra
        // accepts it only because it is Serializable or Parcelable.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HistorySong song = songs.get(position);

                Intent intent = new Intent(mcontext, PlaybackService.class);
                intent.putExtra("song", song);
                // The song reaches the service only through its start intent. The adapter keeps no
                // playback state.
                mcontext.startService(intent);
            }
        });
    }

    /**
     * Looks up the song of a clicked item view.
     *
     * @param v The component where the click was performed.
     */
    public void onClick(View v) {
        int position = mrRecyclerView.getChildPosition(v);

        HistorySong song = songs.get(position);
    }

    @Override
    public int getItemCount() {
        // songs must be non-null. An empty history shows no rows.
        return this.songs.size();
    }
}
