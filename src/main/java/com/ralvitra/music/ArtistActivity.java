package com.ralvitra.music;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.ralvitra.music.adapter.ArtistPagerAdapter;

/**
 * Shows an artist's songs and albums in two tabs. Started with the extras "id" and "name"; the
 * fragments read "id" from this activity's intent.
 */
public class ArtistActivity extends ListScreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artist, getIntent().getStringExtra("name"));

        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(new ArtistPagerAdapter(getSupportFragmentManager()));
        ((PagerSlidingTabStrip) findViewById(R.id.tabs)).setViewPager(viewPager);
    }
}
