/*
 * Shows the signed-in user's playlists: load fetches them, onItem turns each object into a
 * Playlist, and the search box filters the adapter as the user types.
 */
package com.ralvitra.music;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.ralvitra.music.adapter.PlaylistListRecyclerViewAdapter;
import com.ralvitra.music.base.Constants;
import com.ralvitra.music.model.Playlist;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the signed-in user's playlists; the search box filters them and a row opens NewPlaylistActivity.
 */
public class MyPlaylistsActivity extends ListScreenActivity {
    private List<Playlist> mPlaylists = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline, "My Playlists");

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        PlaylistListRecyclerViewAdapter adapter = new PlaylistListRecyclerViewAdapter(mPlaylists, this, recyclerView);
        recyclerView.setAdapter(adapter);
        filterWith(adapter, "Search playlists");
        // The user id comes from RalvitraApplication rather than an intent extra; the URL is
        // API_USER, "/", that id, then API_ALL_PLAYLIST.
        load(Constants.API_USER + "/" + RalvitraApplication.getCurrentUserId() + Constants.API_ALL_PLAYLIST, adapter, "Playlists");
    }

    @Override
    protected void onItem(JSONObject item) throws JSONException {
        // Playlist throws on any missing field; load logs that and skips the row, so one bad
        // playlist hides none of the others.
        mPlaylists.add(new Playlist(item));
    }
}
