/*
 * Drives the library screens (my playlists, liked songs and listening history) against the app's
 * server and checks what their lists show after searches, menu picks and playback. Each test signs
 * in, may seed server data through api, builds the screen with Robolectric and settles before
 * reading rows through texts. The search helper types into the screen's search field and waits
 * until the list matches the expected row count, so later reads see a finished filter.
 */
package com.ralvitra.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.ralvitra.music.playback.PlaybackService;
import com.ralvitra.music.playback.QueueManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LibraryTest extends AppTest {

    /**
     * Waits on both the adapter count and the laid-out child count, so a later read of the rows
     * does not catch a layout that still holds the old rows.
     */
    private static void search(BaseActivity screen, String query, int rows) {
        ((EditText) screen.findViewById(R.id.et_searchview)).setText(query);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == rows && list.getChildCount() == rows);
    }

    @Test
    public void myPlaylistsFilterByNameAndAFilteredRowOpensItsPlaylist() throws Exception {
        signIn();
        // The new playlist is addressed as id 2 by the next call, which puts song 8 into it as its
        // only track.
        api("POST", "playlist/new", "{\"name\": \"Chill\", \"user\": \"1\"}");
        api("POST", "playlist/2/addsong", "{\"data\": \"8\"}");
        MyPlaylistsActivity mine = Robolectric.setupActivity(MyPlaylistsActivity.class);
        settle();
        RecyclerView rows = (RecyclerView) mine.findViewById(R.id.recyclerView);
        // Each playlist shows two texts, its name and its song count, so two playlists give four
        // entries.
        assertEquals("[Road Trip, 2 songs, Chill, 1 songs]", texts(rows).toString());
        // Uppercase CHI still keeps Chill, so the filter ignores case.
        search(mine, "CHI", 1);
        assertEquals("[Chill, 1 songs]", texts(rows).toString());
        // Row 0 is now Chill, not Road Trip as before filtering, so the click must open the
        // filtered row's playlist.
        rows.getChildAt(0).performClick();
        NewPlaylistActivity playlist = startNext(mine, NewPlaylistActivity.class);
        settle();
        // Song 8 shows as one row: its number, title and both artists.
        assertEquals("[1, Dil Ka Radio, Meera Kashyap, Arjun Sethi]", texts(playlist.findViewById(R.id.recyclerView)).toString());
        // Clearing the query on the playlists screen, still alive behind the opened playlist,
        // brings back both rows.
        search(mine, "", 2);
    }

    @Test
    public void likedSongsQueueFilterAndUnlikeRemovesTheRowAndTheServersLike() throws Exception {
        signIn();
        // Liking track 1 adds a second liked song, so the list below holds two songs, each as
        // title then artist.
        api("POST", "track/1/like", "user=1");
        LikeListActivity liked = Robolectric.buildActivity(LikeListActivity.class,
                new Intent(context(), LikeListActivity.class).putExtra("id", "1")).setup().get();
        settle();
        RecyclerView rows = (RecyclerView) liked.findViewById(R.id.recyclerView);
        assertEquals("[Purani Dilli, Arjun Sethi, Baarish Ki Chitthi, Meera Kashyap]", texts(rows).toString());
        // The queue ends up in the order of the picks (row 1, then row 0), not in row order.
        SongMenuTest.pick(rows, 1, R.id.queue);
        SongMenuTest.pick(rows, 0, R.id.play_next);
        assertEquals("[Baarish Ki Chitthi, Purani Dilli]", QueueManager.getInstance().getQueue().toString());
        // Filtering to meera leaves only Baarish Ki Chitthi at row 0, so the like toggle below
        // acts on it and unlikes it.
        search(liked, "meera", 1);
        SongMenuTest.pick(rows, 0, R.id.like);
        // Unliking drops the row from the filtered adapter at once and removes the like on the
        // server as well.
        assertEquals(0, rows.getAdapter().getItemCount());
        assertFalse(api("GET", "user/1/like/tracks", null).contains("Baarish"));
        // With the query cleared only one row is left, so the unliked song is gone from the full
        // list too.
        search(liked, "", 1);
        assertEquals("[Purani Dilli, Arjun Sethi]", texts(rows).toString());
    }

    @Test
    public void historyListsPlayedSongsMostRecentFirstOnceEach() {
        signIn();
        Intent started;
        // Skips other started services until the PlaybackService intent; getNextStartedService
        // returns null once none remain, so the loop depends on that intent having been sent.
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(PlaybackService.class.getName()));
        // The service is created and given one start command built from the intent the app sent.
        Robolectric.buildService(PlaybackService.class, started).create().startCommand(0, 1);
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class,
                new Intent(context(), AlbumActivity.class).putExtra("id", "1")).setup().get();
        settle();
        // Play all starts at Baarish Ki Chitthi and forward moves on to Geeli Sadak, so history
        // lists Geeli Sadak first.
        album.findViewById(R.id.btn_play_all).performClick();
        settle();
        album.findViewById(R.id.ic_icon_forward).performClick();
        settle();
        // A fresh HistoryActivity is built for each check so its list reflects the history at that
        // moment.
        RecyclerView rows = (RecyclerView) Robolectric.setupActivity(HistoryActivity.class).findViewById(R.id.recyclerView);
        assertEquals("[Geeli Sadak, Meera Kashyap, Baarish Ki Chitthi, Meera Kashyap]", texts(rows).toString());

        // Rewinding replays Baarish Ki Chitthi; it moves to the top instead of appearing twice, so
        // each song is listed once, most recent first.
        album.findViewById(R.id.ic_icon_rewind).performClick();
        settle();
        rows = (RecyclerView) Robolectric.setupActivity(HistoryActivity.class).findViewById(R.id.recyclerView);
        assertEquals("[Baarish Ki Chitthi, Meera Kashyap, Geeli Sadak, Meera Kashyap]", texts(rows).toString());
    }
}
