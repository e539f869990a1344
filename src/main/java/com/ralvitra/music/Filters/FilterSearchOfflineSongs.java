/*
 * Filters offline songs by the typed text and publishes the matches to the offline-song adapter. A
 * song matches if the text occurs, ignoring case, in the wrapped song's string form or in its
 * artist. The permanent list is the source of every search. performFiltering runs off the UI
 * thread, and publishResults installs the result in the adapter and refreshes it. A null or empty
 * query restores the full permanent list.
 */
package com.ralvitra.music.Filters;

import android.widget.Filter;

import com.ralvitra.music.adapter.OfflineSongListRecyclerViewAdapter;
import com.ralvitra.music.model.OfflineSong;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FilterSearchOfflineSongs extends Filter {

    private List<OfflineSong> songs  = new ArrayList<>();
    private OfflineSongListRecyclerViewAdapter mOfflineAdapter;
    private List<OfflineSong> mylist;
    //constructor
    public FilterSearchOfflineSongs(List<OfflineSong> songs ,OfflineSongListRecyclerViewAdapter mOfflineAdapter, List<OfflineSong> mpermanent) {
        this.songs = songs;
        this.mOfflineAdapter = mOfflineAdapter;
        mylist = mpermanent;
    }

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults results   =new FilterResults();

            if (charSequence != null && charSequence.length() != 0 ){

                //store our filltered list

                //check filter
                songs = mylist;
                // Built fresh for each query from the permanent list, so deleting letters brings
                // back songs that a longer query removed.
                List<OfflineSong> filteredSongs = new LinkedList<>();
                for (int i =0; i< songs.size(); i++){


                    //check constraints
                    OfflineSong p = songs.get(i);
                    // Both sides are lower-cased, so "beat" matches "Beat" in either the song text
                    // or the artist. A song that matches on both is still added only once.
                    if (p.getSong().toString().toLowerCase().contains(charSequence.toString().toLowerCase()) || p.getSong().getArtist().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                        filteredSongs.add(p);
                    }

                    // These are set inside the loop. With an empty permanent list they stay unset,
                    // so nothing is published.
                    results.values = filteredSongs;
                    results.count = filteredSongs.size();

                }


            }
            else{
                // Null or empty query: show every song again.
                results.values = mylist;
                results.count = mylist.size();
            }
            return  results;

        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

            // A query that matches nothing publishes its empty list.
            if (filterResults.values != null) {
                songs = ((List<OfflineSong>)  filterResults.values);
                mOfflineAdapter.setSongs(songs);
                mOfflineAdapter.notifyDataSetChanged();
            }
        }
}
