/*
 * Shows album search results as rows with name, cover and artist, and opens the album screen when
 * a row is tapped. The adapter only reads the list it is given. The click listener set during
 * binding keeps that row's position, looks the result up again when tapped, and starts
 * AlbumActivity with the result's id.
 */
package com.ralvitra.music.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvitra.music.AlbumActivity;
import com.ralvitra.music.R;
import com.ralvitra.music.holders.AlbumViewHolder;
import com.ralvitra.music.model.Search;
import com.ralvitra.music.volley.VolleySingleton;

import java.util.List;

public class AlbumSearchAdapter extends  RecyclerView.Adapter<AlbumViewHolder>  {


    private List<Search> mSearch;
    private Context mcontext;
    private RecyclerView mrRecyclerView;

    public AlbumSearchAdapter(List<Search> mSearch, Context context, RecyclerView recyclerView) {
        this.mSearch = mSearch;
        this.mcontext = context;
        this.mrRecyclerView = recyclerView;

    }

    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_list, null);
        // The holder gets the adapter's stored context, not the parent's.
        AlbumViewHolder viewHolder = new AlbumViewHolder(itemLayoutView,mcontext);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder viewHolder,final int position) {

        viewHolder.nameTextView.setText(mSearch.get(position).getName());
        viewHolder.coverImageView.setImageUrl(mSearch.get(position).getCover(),VolleySingleton.getInstance(mcontext).getImageLoader());
        viewHolder.artistTextView.setText(mSearch.get(position).getArtist());


        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Read at click time from the list, using the position bound to this row.
                String albumId = mSearch.get(position).getId();
                Intent intent = new Intent(mcontext, AlbumActivity.class);
                //Here we will set the key and the value of the object save in the intent

                intent.putExtra("id", albumId);

                // Started from the stored context; the intent carries only the "id" extra and no
                // flags.
                mcontext.startActivity(intent);


            }
        });


    }

    @Override
    public int getItemCount() {
        return mSearch.size();
    }

}
