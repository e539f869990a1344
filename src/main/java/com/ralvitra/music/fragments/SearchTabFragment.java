/*
 * Base for the search result tabs: a subclass names the result type it keeps and supplies the
 * adapter. onCreateView wraps mResults in a new RecyclerView and fills it from SearchActivity's
 * current results, and notifyDataUpdated refills it whenever it is called with a newer list. The
 * host activity must be a SearchActivity, or the cast in onCreateView throws.
 */
package com.ralvitra.music.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvitra.music.SearchActivity;
import com.ralvitra.music.model.Search;

import java.util.ArrayList;
import java.util.List;

/**
 * A search tab: the results of one type, shown through that type's adapter.
 */
public abstract class SearchTabFragment extends Fragment {
    private final String mType;
    /**
     * Cleared and refilled in place, never replaced, so the list given to the adapter stays the
     * one updated.
     */
    private List<Search> mResults = new ArrayList<>();
    private RecyclerView.Adapter mAdapter;

    protected SearchTabFragment(String type) {
        mType = type;
    }

    protected abstract RecyclerView.Adapter createAdapter(List<Search> results, RecyclerView recyclerView);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = createAdapter(mResults, recyclerView);
        recyclerView.setAdapter(mAdapter);
        // Results that arrived before this tab was created.
        notifyDataUpdated(((SearchActivity) getActivity()).getmSearchResults());
        return recyclerView;
    }

    public void notifyDataUpdated(List<Search> searchList) {
        mResults.clear();
        for (Search search : searchList) {
            // E.g. types [album, track, album] leave two rows in the album tab and one in the
            // track tab.
            if (mType.equals(search.getType())) {
                mResults.add(search);
            }
        }
        // Results can arrive before onCreateView; the list is then filled with no adapter yet to
        // notify.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
