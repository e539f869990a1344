/*
 * Lists artist search results by name and opens the artist screen for a tapped row. During
 * binding, each row's container gets a listener that reads the row's result at click time and
 * passes its id and name to ArtistActivity. The adapter is also set as the click listener on each
 * inflated row root, and its own onClick does nothing.
 */
package com.ralvitra.music.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvitra.music.ArtistActivity;
import com.ralvitra.music.R;
import com.ralvitra.music.holders.SearchViewHolder;
import com.ralvitra.music.model.Search;

import java.util.List;

public class ArtistSearchAdapter  extends  RecyclerView.Adapter<SearchViewHolder> implements View.OnClickListener {


    private List<Search> mSearch;
    private Context mcontext;
    private RecyclerView mrRecyclerView;

    public ArtistSearchAdapter(List<Search> mSearch, Context context, RecyclerView recyclerView) {
        this.mSearch = mSearch;
        this.mcontext = context;
        this.mrRecyclerView = recyclerView;

    }

    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search, null);
        // Clicks on the row root go to the adapter's empty onClick; opening the artist happens
        // only through the container listener set in onBindViewHolder.
        itemLayoutView.setOnClickListener(this);
        SearchViewHolder viewHolder = new SearchViewHolder(itemLayoutView);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(SearchViewHolder viewHolder,final int position) {

        viewHolder.tv_searchname.setText(mSearch.get(position).getName());


        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looked up at click time, using the position bound to this row.
                String artistId = mSearch.get(position).getId();
                String artistName = mSearch.get(position).getName();

                Intent intent = new Intent(mcontext, ArtistActivity.class);
                //Here we will set the key and the value of the object save in the intent

                intent.putExtra("id", artistId);
                // ArtistActivity receives both an "id" and a "name" extra.
                intent.putExtra("name", artistName);
                mcontext.startActivity(intent);

            }
        });

    }


    @Override
    public int getItemCount() {
        return mSearch.size();
    }

    @Override
    public void onClick(View v) {

    }
}
