/*
 * Bridges a playlist picker list to the song adapter, sending the bound song to whichever playlist
 * row is clicked.
 */
package com.ralvitra.music.adapter;

import android.view.View;
import android.widget.AdapterView;

import com.ralvitra.music.model.Song;

// Adds the song to the playlist picked from the list.
class PlaylistItemClickListener implements AdapterView.OnItemClickListener {
    final SongListRecyclerViewAdapter adapter;
    final Song song;

    PlaylistItemClickListener(final SongListRecyclerViewAdapter adapter , Song song) {
        this.adapter = adapter;
        this.song = song;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long rowId) {
        // This must come first, because addSongToPlaylist reads track_id from the adapter instead
        // of taking the song id as an argument.
        adapter.track_id = song.getSongId();
        adapter.addSongToPlaylist(adapter.mPlaylists.get(position).getId());
        adapter.notifyDataSetChanged();
    }
}
