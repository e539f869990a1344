/*
 * Supplies two pager tabs for an artist: songs at position 0 and albums at position 1, each with a
 * fixed title. Page count, fragment choice and title all depend on the same positions, so adding a
 * page means changing all three together.
 */
package com.ralvitra.music.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ralvitra.music.fragments.AlbumArtistFragment;
import com.ralvitra.music.fragments.SongArtistFragment;

/**
 * Page adapter for show artist albums and songs together.
 *
 */
public class ArtistPagerAdapter extends FragmentPagerAdapter {

    /**
     * Must equal the number of cases handled in getItem and getPageTitle.
     */
    private static int NUM_ITEMS = 2;

    private Fragment mSongsFragment;
    private Fragment mAlbumFragment;

    public ArtistPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return ArtistPagerAdapter.NUM_ITEMS;
    }

    /**
     * FragmentPagerAdapter calls this only when no fragment exists yet for the position. Any
     * position other than 0 or 1 returns null.
     */
    @Override
    public Fragment getItem(int position) {

        Fragment result = null;

        switch (position){

            case 0:
                this.mSongsFragment = SongArtistFragment.getInstance();

                result = this.mSongsFragment;
                break;

            case 1:
                this.mAlbumFragment = AlbumArtistFragment.getInstance();

                result = this.mAlbumFragment;
                break;
        }

        return result;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // Stays null for any position beyond the two tabs.
        CharSequence result = null;

        switch (position){

            case 0:
                result = "Song";

                break;

            case 1:
                result = "Album";
                break;
        }

        return result;
    }

}
