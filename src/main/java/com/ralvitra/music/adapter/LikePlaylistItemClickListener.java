package com.ralvitra.music.adapter;

import android.view.View;
import android.widget.AdapterView;

import com.ralvitra.music.model.Song;

class LikePlaylistItemClickListener implements AdapterView.OnItemClickListener {
//    Playlist row click listener that carries the song to be added.

    final LikeListAdapter adapter;
    final Song song;
    LikePlaylistItemClickListener(LikeListAdapter adapter, Song song) {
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
