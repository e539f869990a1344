/*
 * Holds the views of one album row and opens AlbumActivity for that row's album when the row is
 * tapped. The adapter must call setItem while binding, because onClick reads the album only from
 * the item field. The same holder object is reused for different albums, so the most recent
 * setItem decides which album opens.
 */
package com.ralvitra.music.holders;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ralvitra.music.AlbumActivity;
import com.ralvitra.music.R;
import com.ralvitra.music.model.Album;

public class AlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
    public TextView nameTextView;
    public TextView artistTextView;
    public NetworkImageView coverImageView;
    public View container;
    private Album item;
    private final Context mContext;
    public AlbumViewHolder(View view,Context context) {
        super(view);
        container = view;
        nameTextView = (TextView)view.findViewById(R.id.name);
        artistTextView = (TextView)view.findViewById(R.id.artist);
        coverImageView = (NetworkImageView)view.findViewById(R.id.cover);
        container.setOnClickListener(this);
        mContext = context;
    }
    
    @Override
    public void onClick(View v) {
    	Intent intent = new Intent(mContext,AlbumActivity.class);
    	// The album travels to AlbumActivity as the "album" extra, so the two sides must use the
    	// same key.
    	intent.putExtra("album", getItem());
    	// Starting an activity from a context that may not be an Activity requires
    	// FLAG_ACTIVITY_NEW_TASK, otherwise startActivity throws.
    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	mContext.startActivity(intent);
	}

	public Album getItem() {
		return item;
	}

	public void setItem(Album item) {
		this.item = item;
	}
}
