/*
 * A subclass of AlbumsRecyclerViewAdapter that adds no behaviour of its own. Its two constructors
 * pass the albums, context, RecyclerView and, optionally, a layout id straight to the matching
 * parent constructors.
 */
package com.ralvitra.music.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.ralvitra.music.model.Album;

import java.util.List;

public class HomeSliderAlbumsRecyclerViewAdapter extends AlbumsRecyclerViewAdapter {
    public HomeSliderAlbumsRecyclerViewAdapter(List<Album> albums, Context context, RecyclerView recyclerView, int layout_id) {
        super(albums, context, recyclerView, layout_id);
    }

    public HomeSliderAlbumsRecyclerViewAdapter(List<Album> albums, Context context, RecyclerView recyclerView) {
        super(albums, context, recyclerView);
    }
}
