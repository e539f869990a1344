/*
 * Handles a tap on a playlist row for an offline song by copying the wrapped Song's id into the
 * offline adapter's track_id and refreshing that adapter. Unlike its liked-songs counterpart, it
 * sends no request.
 */
package com.ralvitra.music.adapter;

import android.view.View;
import android.widget.AdapterView;

import com.ralvitra.music.model.OfflineSong;

class OfflineSongItemClickListener implements AdapterView.OnItemClickListener {

    final OfflineSongListRecyclerViewAdapter adapter;
    final OfflineSong offlineSong;

    OfflineSongItemClickListener(OfflineSongListRecyclerViewAdapter adapter, OfflineSong song) {
        this.adapter = adapter;
        this.offlineSong = song;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The id comes from the inner Song, because OfflineSong only wraps it.
        adapter.track_id = offlineSong.getSong().getSongId();
        adapter.notifyDataSetChanged();
    }
}
