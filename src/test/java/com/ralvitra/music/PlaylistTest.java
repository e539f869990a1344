/*
 * Tests the playlist screen reached from my playlists and from a shared link. It checks that play
 * all, download all and share act once on the playlist's songs. It also checks that a VIEW intent
 * carrying a share URL opens the playlist named by the id in that URL. shareText clicks the share
 * item and unwraps the chooser's inner intent to read the shared text.
 */
package com.ralvitra.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ralvitra.music.offline.OfflineManager;
import com.ralvitra.music.playback.QueueManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

public class PlaylistTest extends AppTest {

    private static String shareText(AlbumActivity screen) {
        shadowOf(screen).clickMenuItem(R.id.share);
        // The started intent is a chooser; the share intent itself sits in its EXTRA_INTENT extra.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void myPlaylistsRowOpensThePlaylistWhoseButtonsActOnceOnItsSongs() {
        signIn();
        // Collects messages sent to the playback service, so the count below can show play all
        // sent one start-from-beginning command.
        List<String> sent = AlbumTest.serviceMessages();
        MyPlaylistsActivity mine = Robolectric.setupActivity(MyPlaylistsActivity.class);
        settle();
        RecyclerView rows = (RecyclerView) mine.findViewById(R.id.recyclerView);
        assertEquals("[Road Trip, 2 songs]", texts(rows).toString());
        rows.getChildAt(0).performClick();
        NewPlaylistActivity playlist = startNext(mine, NewPlaylistActivity.class);
        settle();
        assertEquals("Road Trip", ((TextView) playlist.findViewById(R.id.name)).getText().toString());

        playlist.findViewById(R.id.btn_play_all).performClick();
        settle();
        // The queue holds exactly the playlist's two songs, in playlist order.
        assertEquals("[Roshni, Sarson Rang]", QueueManager.getInstance().getQueue().toString());
        assertEquals(1, Collections.frequency(sent, "com.ralvitra.music.playback.state.PLAY_CURRENT_FROM_BEGINNING"));
        playlist.findViewById(R.id.btn_download_all).performClick();
        // One summary toast covers both songs, not one toast per song.
        assertEquals("All 2 songs added to download queue.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        // Both songs enter the offline download queue.
        assertEquals(2, OfflineManager.getInstance().getQueue().size());
        // The link carries id 1, Road Trip's id.
        assertTrue(shareText(playlist).endsWith("http://tunes.example/share?type=playlist&id=1"));
    }

    @Test
    public void shareLinkOpensThePlaylistItNames() throws Exception {
        signIn();
        api("POST", "playlist/new", "{\"name\": \"Chill\", \"user\": \"1\"}");
        api("POST", "playlist/2/addsong", "{\"data\": \"8\"}");
        // Starting the main screen with the share URL forwards to the playlist screen for id 2
        // without any click.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://tunes.example/share?type=playlist&id=2"))).setup().get();
        NewPlaylistActivity playlist = startNext(main, NewPlaylistActivity.class);
        settle();
        assertEquals("Chill", playlist.getSupportActionBar().getTitle());
        assertEquals("[1, Dil Ka Radio, Meera Kashyap, Arjun Sethi]",
                texts(playlist.findViewById(R.id.recyclerView)).toString());
        assertTrue(shareText(playlist).endsWith("http://tunes.example/share?type=playlist&id=2"));
    }
}
