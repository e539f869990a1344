/*
 * Search tab holding the results whose type is "artist", shown through ArtistSearchAdapter;
 * SearchTabFragment does the filtering and refreshing.
 */
package com.ralvitra.music.fragments;

import android.support.v7.widget.RecyclerView;

import com.ralvitra.music.adapter.ArtistSearchAdapter;
import com.ralvitra.music.model.Search;

import java.util.List;

/**
 * Search tab showing the artist results.
 */
public class ArtistFragment extends SearchTabFragment {

    public ArtistFragment() {
        super("artist");
    }

    public static ArtistFragment getInstance() {
        return new ArtistFragment();
    }

    @Override
    protected RecyclerView.Adapter createAdapter(List<Search> results, RecyclerView recyclerView) {
        // Called from onCreateView, when the fragment is attached, so getActivity returns the
        // host.
        return new ArtistSearchAdapter(results, getActivity(), recyclerView);
    }
}
