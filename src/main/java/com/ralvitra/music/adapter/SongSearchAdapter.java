/*
 * Shows search results as rows with a name, a cover image and an artist. Tapping a row opens
 * TrackActivity for that result, passing its id under the key "id". Covers load through the
 * app-wide Volley image loader.
 */
package com.ralvitra.music.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvitra.music.R;
import com.ralvitra.music.TrackActivity;
import com.ralvitra.music.holders.SongViewHolder;
import com.ralvitra.music.model.Search;
import com.ralvitra.music.volley.VolleySingleton;

import java.util.List;

public class SongSearchAdapter extends RecyclerView.Adapter<SongViewHolder> implements View.OnClickListener {
    private List<Search> mSearch;
    private Context mcontext;
    private RecyclerView mrRecyclerView;


    /**
     * Keeps the caller's list reference rather than a copy; row count and contents follow that
     * list.
     */
    public SongSearchAdapter( List<Search> mSearch, Context context, RecyclerView recyclerView) {
        this.mSearch = mSearch;
        this.mcontext = context;
        mrRecyclerView = recyclerView;
    }

    @Override
    public void onClick(View v) {

    }



    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_song_search, null);
        final SongViewHolder viewHolder = new SongViewHolder(itemLayoutView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(SongViewHolder viewHolder, int position) {

        viewHolder.titleTextView.setText(mSearch.get(position).getName());
        // Loads the cover URL through the singleton's ImageLoader each time a row is bound, so a
        // recycled row is pointed at the new result's image.
        viewHolder.coverImageView.setImageUrl(mSearch.get(position).getCover(), VolleySingleton.getInstance(mcontext).getImageLoader());
        viewHolder.artistTextView.setText(mSearch.get(position).getArtist());
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mcontext, TrackActivity.class);
                // Uses the position bound to this row; the result's id is the only thing
                // TrackActivity receives.
                intent.putExtra("id", mSearch.get(position).getId());
                mcontext.startActivity(intent);
            }
        });


    }

    @Override
    public int getItemCount() {
        // Row count follows mSearch directly, so the caller must notify after changing that list.
        return mSearch.size();
    }

}
