/*
 * Caches the views of one song row: title, artist, network cover image, position text, and the
 * download and menu buttons. The lookups run once, in the constructor. The two buttons are stored
 * as plain Views and get no listeners here, so the binding code must wire their clicks and set the
 * position text.
 */
package com.ralvitra.music.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ralvitra.music.R;

public class SongViewHolder extends RecyclerView.ViewHolder {
    public TextView titleTextView;
    public TextView artistTextView;
    public NetworkImageView coverImageView;
    public TextView positionTextView;
    public View container;
    public View menuButton;
    public View downloadButton;
    public SongViewHolder(View view) {
        super(view);
        container = view;
        titleTextView = (TextView)view.findViewById(R.id.title);
        artistTextView = (TextView)view.findViewById(R.id.artist);
        coverImageView = (NetworkImageView)view.findViewById(R.id.cover);
        positionTextView = (TextView)view.findViewById(R.id.position);
        downloadButton = view.findViewById(R.id.download);
        menuButton = view.findViewById(R.id.menu);
    }
}
