/*
 * Lists search results as plain rows showing each result's name. The rows register this adapter as
 * their click listener, and the results list is held by reference, so a caller that changes it
 * must call notifyDataSetChanged.
 */
package com.ralvitra.music.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvitra.music.R;
import com.ralvitra.music.holders.SearchViewHolder;
import com.ralvitra.music.model.Search;

import java.util.List;

public class SearchRecyclerAdapter extends RecyclerView.Adapter<SearchViewHolder>
        implements View.OnClickListener {

    private List<Search> mSearch;
    private RecyclerView mrRecyclerView;
    private Context mcontext;

    public SearchRecyclerAdapter(List<Search> results, Context context, RecyclerView recyclerView) {
        this.mSearch = results;
        mcontext = context;
        mrRecyclerView = recyclerView;
    }

    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with no parent, so the layout root's layout_ attributes are not applied.
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_search, null);

        itemLayoutView.setOnClickListener(this);
        SearchViewHolder viewHolder = new SearchViewHolder(itemLayoutView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(SearchViewHolder viewHolder, int position) {
        // Binding sets only the name, so a reused row needs no other reset.
        viewHolder.tv_searchname.setText(mSearch.get(position).getName());

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public int getItemCount() {
        return mSearch.size();
    }
}
