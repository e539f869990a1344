/*
 * Drives the popup menu on each song row of the album screen, and the playlist list of
 * AddToPlaylistActivity. The tests check toasts, QueueManager's queue and what the API returns
 * afterwards. pick() clicks a row's menu view, hands the chosen item straight to the popup's click
 * listener through Robolectric's shadow, then settles.
 */
package com.ralvitra.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.ralvitra.music.model.Song;
import com.ralvitra.music.playback.QueueManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

public class SongMenuTest extends AppTest {

    /** Opens the row's popup menu and picks the item, as a user does. */
    static void pick(RecyclerView rows, int row, int item) {
        // getChildAt indexes the rows laid out on screen, so row is a visible position, not an
        // adapter position.
        rows.getChildAt(row).findViewById(R.id.menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        settle();
    }

    @Test
    public void albumRowMenuLikesQueuesAndOffersThePlaylists() throws Exception {
        signIn();
        // Track 1 is put in the queue first, so play next and queue have a song to follow.
        QueueManager.getInstance().add(new Song(new JSONObject(api("GET", "track/1", null))));
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class,
                new Intent(context(), AlbumActivity.class).putExtra("id", "2")).setup().get();
        settle();
        RecyclerView rows = (RecyclerView) album.findViewById(R.id.recyclerView);

        pick(rows, 0, R.id.like);
        assertEquals("Track has been liked", ShadowToast.getTextOfLatestToast());
        assertTrue(api("GET", "user/1/like/tracks", null).contains("\"Roshni\""));

        pick(rows, 0, R.id.queue);
        pick(rows, 1, R.id.play_next);
        assertEquals("This song will be played next", ShadowToast.getTextOfLatestToast());
        // Play next put row 1's song right after track 1, while queue put row 0's song at the end:
        // [track 1, row 1, row 0].
        assertEquals("[Baarish Ki Chitthi, Purani Dilli, Roshni]", QueueManager.getInstance().getQueue().toString());

        pick(rows, 1, R.id.add_to_playlist);
        // The playlist screen receives row 1's track id, 5, as its trackId extra.
        assertEquals("5", startNext(album, AddToPlaylistActivity.class).getIntent().getStringExtra("trackId"));
    }

    @Test
    public void createdPlaylistIsListedAndChoosingItAddsTheSong() throws Exception {
        signIn();
        AddToPlaylistActivity screen = Robolectric.buildActivity(AddToPlaylistActivity.class,
                new Intent(context(), AddToPlaylistActivity.class).putExtra("trackId", "5")).setup().get();
        settle();
        RecyclerView rows = (RecyclerView) screen.findViewById(R.id.recyclerView);
        assertEquals("[Road Trip, 2 songs]", texts(rows).toString());

        screen.findViewById(R.id.btn_create_playlist).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // btn_p with an empty name only toasts, and the dialog stays open for another try.
        dialog.findViewById(me.drakeet.materialdialog.R.id.btn_p).performClick();
        assertEquals("Please enter playlist name", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((EditText) ((ViewGroup) dialog.findViewById(me.drakeet.materialdialog.R.id.message_content_view)).getChildAt(0)).setText("road songs");
        dialog.findViewById(me.drakeet.materialdialog.R.id.btn_p).performClick();
        settle();
        // The new playlist is listed with its first letter capitalised and 0 songs.
        assertEquals("[Road Trip, 2 songs, Road songs, 0 songs]", texts(rows).toString());

        // Row 1 is the new playlist; tapping it adds track 5, which playlist 2 then lists by its
        // title.
        rows.getChildAt(1).performClick();
        settle();
        assertEquals("Track has been added to the playlist", ShadowToast.getTextOfLatestToast());
        assertTrue(new JSONObject(api("GET", "playlist/2", null)).getJSONArray("tracks").toString().contains("\"Purani Dilli\""));
    }
}
