/*
 * Handles a tap on a playlist row for one liked song by copying that song's id into the adapter's
 * track_id, sending the add-to-playlist request, and then refreshing the adapter.
 */
package com.ralvitra.music.adapter;

import android.view.View;
import android.widget.AdapterView;

import com.ralvitra.music.model.Song;

class AddToPlaylistItemClickListener implements AdapterView.OnItemClickListener {

    final LikedSongListRecyclerViewAdapter adapter;
    final Song song;

    AddToPlaylistItemClickListener(LikedSongListRecyclerViewAdapter adapter, Song song) {
        this.adapter = adapter;
        this.song = song;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // This must run before addSongToPlaylist, which reads track_id when it builds its
            // request body.
            adapter.track_id = song.getSongId();
            adapter.addSongToPlaylist();
            adapter.notifyDataSetChanged();
    }
}
