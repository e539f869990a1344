/*
 * Supplies a three-page search pager of album, song and artist fragments and keeps references to
 * them, so notifyDataUpdated can push new search results to each page. References are set by
 * getItem when a page is first built and by instantiateItem when the fragment manager hands back
 * an existing or restored fragment. Pages that have not been created yet are skipped by null
 * checks.
 */
package com.ralvitra.music.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.ralvitra.music.fragments.AlbumFragment;
import com.ralvitra.music.fragments.ArtistFragment;
import com.ralvitra.music.fragments.SongsFragment;
import com.ralvitra.music.model.Search;

import java.util.ArrayList;
import java.util.List;

public class PagerFragment extends FragmentPagerAdapter {
    /**
     * Must match the cases handled in getItem, instantiateItem and getPageTitle, which cover
     * positions 0 to 2.
     */
    private static int NUM_ITEMS =  3;
    private Fragment mSongsFragment;
    private Fragment mArtistsFragment;
    private Fragment mAlbumFragment;

    private List<Search> mSearchResults = new ArrayList<>();
    public PagerFragment(FragmentManager fm){super(fm);}
    /**
     * Forwards the same list to every page that currently exists. A page created later does not
     * receive these results from this call.
     */
    public void  notifyDataUpdated(List<Search> searchList){
        if(mAlbumFragment != null){
            ((AlbumFragment)mAlbumFragment).notifyDataUpdated(searchList);
        }
        if(mSongsFragment != null){
            ((SongsFragment)mSongsFragment).notifyDataUpdated(searchList);
        }
        if(mArtistsFragment != null){
            ((ArtistFragment)mArtistsFragment).notifyDataUpdated(searchList);
        }
    }
    @Override
    public int getCount() {
        return NUM_ITEMS;
    }
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Page order is album, songs, artists, matching getPageTitle. Any other position returns
        // null.
        switch (position) {
            case 0:
                mAlbumFragment = AlbumFragment.getInstance();
                fragment =mAlbumFragment;
                break;
            case 1:
                mSongsFragment = SongsFragment.getInstance();
                fragment = mSongsFragment;
                break;
            case 2:
                mArtistsFragment = ArtistFragment.getInstance();
                fragment =mArtistsFragment;
                break;

        }

        return fragment;
    }
    /**
     * A recreated activity's pager gets back the fragments the fragment manager restored, without
     * calling getItem, so the references are taken from what is instantiated.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // Uses the same position mapping as getItem, so the references stay correct whether the
        // fragment was newly made or restored.
        switch (position) {
            case 0:
                mAlbumFragment = fragment;
                break;
            case 1:
                mSongsFragment = fragment;
                break;
            case 2:
                mArtistsFragment = fragment;
                break;
        }
        return fragment;
    }
    @Override
    public CharSequence getPageTitle(int position) {
        // Generate title based on item position
        switch (position){
            case 0:
                return "Album";
            case 1:
                return "Songs";
            case 2:
                return "Artists";

        }
        return null;
    }
}
