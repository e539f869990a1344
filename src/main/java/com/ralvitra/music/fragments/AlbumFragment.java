/*
 * Search tab holding the results whose type is "album", shown through AlbumSearchAdapter;
 * SearchTabFragment does the filtering and refreshing.
 */
package com.ralvitra.music.fragments;

import android.support.v7.widget.RecyclerView;

import com.ralvitra.music.adapter.AlbumSearchAdapter;
import com.ralvitra.music.model.Search;

import java.util.List;

/**
 * Search tab showing the album results.
 */
public class AlbumFragment extends SearchTabFragment {

    public AlbumFragment() {
        super("album");
    }

    public static AlbumFragment getInstance() {
        return new AlbumFragment();
    }

    @Override
    protected RecyclerView.Adapter createAdapter(List<Search> results, RecyclerView recyclerView) {
        // Called from onCreateView, when the fragment is attached, so getActivity returns the
        // host.
        return new AlbumSearchAdapter(results, getActivity(), recyclerView);
    }
}
