/*
 * Caches the views of one liked-song row. It looks them up by the like-specific ids titlelike,
 * artistlike and coverlike, so its layout is separate from the song row's layout.
 */
package com.ralvitra.music.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ralvitra.music.R;

public class LikeViewHolder extends RecyclerView.ViewHolder {
    public TextView titleTextView;
    public TextView artistTextView;
    public NetworkImageView coverImageView;
    public View container;
    public View menuButton;
    public View downloadButton;
    public LikeViewHolder(View itemView) {
        super(itemView);
        container = itemView;
        titleTextView = (TextView)itemView.findViewById(R.id.titlelike);
        artistTextView = (TextView)itemView.findViewById(R.id.artistlike);
        coverImageView = (NetworkImageView)itemView.findViewById(R.id.coverlike);
        // The menu and download buttons get no listeners here. Whoever binds the row attaches
        // them, and reads the song from the adapter position.
        menuButton = itemView.findViewById(R.id.menu);
        downloadButton = itemView.findViewById(R.id.download);
    }
}
