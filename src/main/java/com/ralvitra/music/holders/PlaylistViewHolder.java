/*
 * Caches the name, meta text and network-loaded cover image of one playlist row. The lookups run
 * once when the holder is created, so each rebind only sets values.
 */
package com.ralvitra.music.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ralvitra.music.R;

public class PlaylistViewHolder extends RecyclerView.ViewHolder{
    public TextView nameTextView;
    public TextView metaTextView;
    public NetworkImageView coverImageView;
    public View container;
    public PlaylistViewHolder(View view) {
        super(view);
        container = view;
        nameTextView = (TextView)view.findViewById(R.id.name);
        metaTextView = (TextView)view.findViewById(R.id.meta);
        coverImageView = (NetworkImageView)view.findViewById(R.id.cover);
    }
}
