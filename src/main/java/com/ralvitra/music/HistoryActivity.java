/*
 * Shows the play history kept in the local Rush database, newest first, with no network request.
 */
package com.ralvitra.music;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import co.uk.rushorm.core.RushSearch;

import com.ralvitra.music.adapter.HistorySongListRecyclerViewAdapter;
import com.ralvitra.music.model.HistorySong;

/**
 * Lists the songs played on this device, most recently played first.
 */
public class HistoryActivity extends ListScreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_queue, "History");

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The query runs once here, ordered by lastPlayed descending, and its result list goes
        // straight to the adapter; nothing in this activity runs it again.
        recyclerView.setAdapter(new HistorySongListRecyclerViewAdapter(
                new RushSearch().orderDesc("lastPlayed").find(HistorySong.class), this, recyclerView));
    }
}
