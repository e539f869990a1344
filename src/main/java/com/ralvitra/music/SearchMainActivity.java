/*
 * Inflates the main search screen and looks up its songs, albums and artists lists, keeping them
 * in package-visible fields; nothing is loaded into those lists and no adapter is set on them
 * here.
 */
package com.ralvitra.music;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class SearchMainActivity extends ActionBarActivity {
    RecyclerView mArtistsRecyclerView;
    RecyclerView mAlbumsRecyclerView;
    RecyclerView mSongsRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_main);
        mSongsRecyclerView = (RecyclerView) findViewById(R.id.songsRecyclerView);
        mAlbumsRecyclerView = (RecyclerView) findViewById(R.id.albumsRecyclerView);
        mArtistsRecyclerView = (RecyclerView) findViewById(R.id.artistsRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    }
}
