package com.ralvitra.music.Filters;

import android.widget.Filter;

import com.ralvitra.music.adapter.LikeListAdapter;
import com.ralvitra.music.model.LikeSong;
import com.ralvitra.music.model.Song;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Filters the liked songs by title or artist and pushes the matches into the adapter. Matching
 * ignores case.
 */
public class FilterSearchFavorite extends Filter {



    private LikeListAdapter likeListAdapter;
    private List<LikeSong> modelList =new ArrayList<>();
    private List<LikeSong> mylist;

    //constructor
    public FilterSearchFavorite(List<LikeSong> mPermanent ,List<LikeSong> modelList, LikeListAdapter likeListAdapter) {
        this.modelList = modelList;
        this.likeListAdapter = likeListAdapter;
        this.mylist = mPermanent;
    }


    @Override
    protected FilterResults performFiltering(CharSequence charSequence) {
        FilterResults results   =new FilterResults();

        // A null or empty query restores the full permanent list instead of filtering.
        if (charSequence != null && charSequence.length() != 0 ){

            //store our filltered list

            //check filter
            modelList = mylist;
            List<Song> likelist = new LinkedList<>();
            for (int i =0; i< modelList.size(); i++){

                //check constraints
                Song p = modelList.get(i);
                // This is a substring test, so the query "ab" matches any title or artist containing
                // "ab" or "AB".
                if (p.getName().toLowerCase().contains(charSequence.toString().toLowerCase()) || p.getArtist().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                    likelist.add(p);
                }

            }
            results.values = likelist;
            results.count = likelist.size();
        }
        else{
            results.values = mylist;
            results.count = mylist.size();
        }
        return  results;

    }

    @Override
    protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

        // A query with zero matches is published too, so the adapter shows an empty list.
        if (filterResults.values != null) {
            modelList = ((List<LikeSong>)  filterResults.values);
             likeListAdapter.setSongs(modelList);
             likeListAdapter.notifyDataSetChanged();
        }
    }
}
