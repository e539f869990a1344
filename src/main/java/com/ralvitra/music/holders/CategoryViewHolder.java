/*
 * Caches the name, meta and cover views of one category row, so binding does not repeat the
 * findViewById lookups.
 */
package com.ralvitra.music.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralvitra.music.R;

public class CategoryViewHolder extends RecyclerView.ViewHolder{
    public TextView nameTextView;
    public TextView coverTextView;
    public TextView metaTextView;
    public View container;
    public CategoryViewHolder(View view) {
        super(view);
        container = view;
        nameTextView = (TextView)view.findViewById(R.id.name);
        metaTextView = (TextView)view.findViewById(R.id.meta);
        // Here the cover is a TextView rather than a NetworkImageView, so it shows text instead of
        // a loaded image.
        coverTextView = (TextView)view.findViewById(R.id.cover);
    }
}
