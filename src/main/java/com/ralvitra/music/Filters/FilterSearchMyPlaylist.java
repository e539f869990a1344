/*
 * Narrows the playlist list to names that contain the typed text, ignoring case, and hands the
 * result to the playlist adapter. performFiltering builds the result from the permanent list on a
 * worker thread. publishResults then runs on the UI thread, swaps the result into the adapter and
 * refreshes it. Every query starts again from the permanent list, so widening a query (from "roc"
 * back to "r") brings back playlists that the narrower one had hidden.
 */
package com.ralvitra.music.Filters;

import android.widget.Filter;

import com.ralvitra.music.adapter.PlaylistListRecyclerViewAdapter;
import com.ralvitra.music.model.Playlist;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FilterSearchMyPlaylist extends Filter {

    private PlaylistListRecyclerViewAdapter mPlaylistsAdapter;
    private List<Playlist> mPlaylists = new ArrayList<>();
    /**
     * Full, unfiltered list: each search reads from it, and a null or empty query returns it as
     * is.
     */
    private List<Playlist> mylist;
    //constructor
    public FilterSearchMyPlaylist(List<Playlist> mPermanent ,List<Playlist> mPlaylists, PlaylistListRecyclerViewAdapter mPlaylistsAdapter) {
        this.mPlaylists = mPlaylists;
        this.mPlaylistsAdapter = mPlaylistsAdapter;
        this.mylist = mPermanent;
    }


    @Override
    protected FilterResults performFiltering(CharSequence charSequence) {
        FilterResults results   =new FilterResults();

        if (charSequence != null && charSequence.length() != 0 ){

            //store our filltered list

            //check filter
            mPlaylists = mylist;
            // A new result list is made for each query, so one search's matches never build on the
            // previous search's.
            List<Playlist> filteredPlaylists = new LinkedList<>();
            for (int i =0; i< mPlaylists.size(); i++){


                //check constraints
                Playlist p = mPlaylists.get(i);
                // Only the name is compared, as a substring: "rock" matches "Classic Rock".
                if (p.getName().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                    filteredPlaylists.add(p);
                }

            }
            results.values = filteredPlaylists;
            results.count = filteredPlaylists.size();
        }
        else{
            results.values = mylist;
            results.count = mylist.size();
        }
        return  results;

    }

    @Override
    protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

        // Zero matches are published too, so the adapter shows an empty list.
        if (filterResults.values != null) {
            mPlaylists = ((List<Playlist>)  filterResults.values);
            mPlaylistsAdapter.setPlaylists(mPlaylists);
            mPlaylistsAdapter.notifyDataSetChanged();
        }
    }
}
