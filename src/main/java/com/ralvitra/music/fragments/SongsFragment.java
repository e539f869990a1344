/*
 * Search tab holding the results whose type is "track", not "song", shown through
 * SongSearchAdapter; SearchTabFragment does the filtering and refreshing.
 */
package com.ralvitra.music.fragments;

import android.support.v7.widget.RecyclerView;

import com.ralvitra.music.adapter.SongSearchAdapter;
import com.ralvitra.music.model.Search;

import java.util.List;

/**
 * Search tab showing the song results.
 */
public class SongsFragment extends SearchTabFragment {

    public SongsFragment() {
        super("track");
    }

    public static SongsFragment getInstance() {
        return new SongsFragment();
    }

    @Override
    protected RecyclerView.Adapter createAdapter(List<Search> results, RecyclerView recyclerView) {
        // Called from onCreateView, when the fragment is attached, so getActivity returns the
        // host.
        return new SongSearchAdapter(results, getActivity(), recyclerView);
    }
}
