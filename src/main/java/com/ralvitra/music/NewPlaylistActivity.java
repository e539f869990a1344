/*
 * Shows one playlist through the album screen inherited from AlbumActivity. onCreate picks the
 * playlist id, either from a Playlist passed in the intent (which also fills the name and cover
 * views) or from an "id" extra. getUrl builds the API address from that id, and share sends a text
 * link carrying the same id. The toolbar's home button goes back.
 */
package com.ralvitra.music;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ralvitra.music.model.Playlist;
import com.ralvitra.music.volley.VolleySingleton;

/**
 * Playlist screen built on the album screen. The songs AlbumActivity loads into mAllSongs feed
 * its play-all and download-all buttons.
 */
public class NewPlaylistActivity extends AlbumActivity implements View.OnClickListener {
    String mPlaylistId;
    private Toolbar mToolbar;
    protected RecyclerView mrecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The "playlist" extra is read from the intent's extras bundle. A Playlist object supplies
        // the id plus the name and cover shown in the header, and the cover is fetched through the
        // shared Volley image loader.
        Playlist playlist = (Playlist) getIntent().getExtras().getSerializable("playlist");
        if (playlist != null) {
            mPlaylistId = playlist.getId();
            NetworkImageView coverImageView = (NetworkImageView) findViewById(R.id.cover);
            TextView nameTextView = (TextView) findViewById(R.id.name);
            nameTextView.setText(playlist.getName());
            coverImageView.setImageUrl(playlist.getCover(), VolleySingleton.getInstance(this).getImageLoader());
        } else {
            // Without a playlist extra (a share link), the "id" extra selects the playlist. The
            // playlist id falls back to "1".
            mPlaylistId = getIntent().getStringExtra("id");
            if (mPlaylistId == null) {
                mPlaylistId = "1";
            }
        }
    }

    @Override
    protected String getUrl() {
        // Playlist endpoint keyed by mPlaylistId. For example, id "42" gives playlist/42, and a
        // screen opened with neither extra asks for playlist/1.
        return "http://apps.tunes.example/app.php/api/v2/playlist/" + mPlaylistId;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void setupToolbar() {
        // The toolbar becomes the action bar only when the layout has one. The home button is then
        // shown as up and handled in onOptionsItemSelected.
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            mToolbar.setNavigationIcon(R.drawable.ic_mtrl_menu);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // Home goes through onBackPressed and is reported as handled; every other item goes to
            // the parent.
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void share() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        String albumName;
        // album belongs to the parent screen. Until it is set, both the message and the chooser
        // title say "this playlist".
        if (album != null) {
             albumName = album.getName();
        } else {
            albumName = "this playlist";
        }
        String username = RalvitraApplication.getUserName();
        if(username.length() == 0) {
            username = "I";
        }
        // The link carries type=playlist and the same id that getUrl uses, so it points at the
        // playlist shown here.
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey, " + username + " shared playlist " + albumName + " with you. To listen and download it click here: http://tunes.example/share?type=playlist&id=" + mPlaylistId);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Share " + albumName + " via"));
    }
}
