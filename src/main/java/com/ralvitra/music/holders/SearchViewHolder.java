/*
 * Keeps the row view and its single search_name text view, so a search result can be rebound
 * without another findViewById.
 */
package com.ralvitra.music.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralvitra.music.R;

public class SearchViewHolder extends RecyclerView.ViewHolder{
    public TextView tv_searchname;
    public View container;
    public SearchViewHolder(View view) {
        super(view);
        container = view;
        tv_searchname = (TextView)view.findViewById(R.id.search_name);
    }
}
