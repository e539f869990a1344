package com.ralvitra.music.adapter;

import android.view.View;
import android.widget.AdapterView;

import com.ralvitra.music.model.Song;

class HistoryPlaylistItemClickListener implements android.widget.AdapterView.OnItemClickListener {
//    Playlist row click listener that carries the song to be added.

    final HistorySongListRecyclerViewAdapter adapter;
    final Song song;
    HistoryPlaylistItemClickListener(HistorySongListRecyclerViewAdapter adapter, Song song) {
        this.adapter = adapter;
        this.song = song;
    }




    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {


//        add the song to the playlist
        adapter.track_id = song.getSongId();
        adapter.addSongToPlaylist();
        adapter.notifyDataSetChanged();
    }
}
