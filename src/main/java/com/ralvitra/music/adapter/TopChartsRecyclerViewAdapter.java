/*
 * Chart rows reuse SongListRecyclerViewAdapter unchanged. The constructor and both overrides only
 * forward to the parent, so charts get the same layout, highlighting and popup actions.
 */
package com.ralvitra.music.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ralvitra.music.holders.SongViewHolder;
import com.ralvitra.music.model.Song;

import java.util.List;

public class TopChartsRecyclerViewAdapter extends SongListRecyclerViewAdapter {
    public TopChartsRecyclerViewAdapter(List<Song> songs, Context context, RecyclerView recyclerView) {
        super(songs, context, recyclerView);
    }

    @Override
    public void onBindViewHolder(SongViewHolder viewHolder, int position) {
        super.onBindViewHolder(viewHolder, position);
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return super.onCreateViewHolder(parent, viewType);

    }
}
