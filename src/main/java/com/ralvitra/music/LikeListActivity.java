/*
 * Shows the liked songs of the user named by the "id" extra: load fetches the list, onItem turns
 * each object into a LikeSong, and the search box filters the adapter as the user types.
 */
package com.ralvitra.music;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.ralvitra.music.adapter.LikeListAdapter;
import com.ralvitra.music.base.Constants;
import com.ralvitra.music.model.LikeSong;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Lists the songs the user (extra "id") liked; the search box filters them.
 */
public class LikeListActivity extends ListScreenActivity {
    private List<LikeSong> mSongs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline, "Liked Songs");

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        LikeListAdapter adapter = new LikeListAdapter(mSongs, this, recyclerView);
        recyclerView.setAdapter(adapter);
        // activity_offline must contain et_searchview, since filterWith sets its hint without a
        // null check.
        filterWith(adapter, "Search liked songs");
        // With no "id" extra, string concatenation puts the text "null" in the URL path.
        load(Constants.API_USER + "/" + getIntent().getStringExtra("id") + Constants.API_LIKE_LIST, adapter, "Liked Songs");
    }

    @Override
    protected void onItem(JSONObject item) {
        mSongs.add(new LikeSong(item));
    }
}
