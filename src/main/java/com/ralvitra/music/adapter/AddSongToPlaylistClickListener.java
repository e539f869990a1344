/*
 * Handles a tap in a playlist list by sending the bound song to the tapped playlist through the
 * queue adapter, then asking that adapter to redraw.
 */
package com.ralvitra.music.adapter;

import android.view.View;
import android.widget.AdapterView;

import com.ralvitra.music.model.Song;

class AddSongToPlaylistClickListener implements AdapterView.OnItemClickListener {

    private final QueueSongListRecyclerViewAdapter adapter;
    private final Song song;

    AddSongToPlaylistClickListener(QueueSongListRecyclerViewAdapter adapter, Song song) {

        this.adapter = adapter;
        this.song = song;
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        // Must run first, since addSongToPlaylist reads track_id for its request body.
        adapter.track_id = song.getSongId();
        adapter.addSongToPlaylist(adapter.mPlaylists.get(i).getId());
        adapter.notifyDataSetChanged();


    }


}
