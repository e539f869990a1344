/*
 * Feeds a list of playlists to a list widget, one row per playlist showing only its name. The
 * caller's list is held by reference, so the caller can refill it and call notifyDataSetChanged.
 */
package com.ralvitra.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvitra.music.R;
import com.ralvitra.music.model.Playlist;

import java.util.LinkedList;
import java.util.List;

public class PopUpPlaylistAdapter extends BaseAdapter {

    private Context mcontext;
    private List<Playlist> mPlaylists=new LinkedList<>();

    public PopUpPlaylistAdapter(Context context,List<Playlist> playlists){

        mcontext=context;
        mPlaylists=playlists;

    }
    @Override
    public int getCount() {
        return mPlaylists.size();
    }

    @Override
    public Playlist getItem(int i) {
        return mPlaylists.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so rows are told apart by position only.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {


        LayoutInflater inflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated on each call with no parent, and the passed view is not reused.
        View popupview = inflater.inflate(R.layout.popup_playlist, null);

        TextView playlist_name=(TextView) popupview.findViewById(R.id.alert_playlist_name);


        playlist_name.setText(getItem(i).getName());

        return popupview;




    }
}
