/*
 * Robolectric tests of the album screen reached two ways: by clicking an album row, and from an
 * "id" extra in the intent. The first test follows the click into AlbumActivity and checks the
 * header, the track list, play all, download all and share; the second checks that an unknown
 * album shows one error toast and leaves both buttons doing nothing. Helpers such as signIn, api,
 * settle, texts and context come from AppTest, and serviceMessages records what the app broadcasts
 * to the playback service.
 */
package com.ralvitra.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.ralvitra.music.holders.AlbumViewHolder;
import com.ralvitra.music.model.Album;
import com.ralvitra.music.model.OfflineSong;
import com.ralvitra.music.offline.OfflineManager;
import com.ralvitra.music.playback.QueueManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class AlbumTest extends AppTest {

    @Test
    public void albumRowOpensItsTracksToPlayDownloadAndShare() throws Exception {
        signIn();
        // Registered before any click, so the message sent by play all is caught.
        List<String> sent = serviceMessages();
        AlbumViewHolder holder = new AlbumViewHolder(LayoutInflater.from(context()).inflate(R.layout.item_album_list, null), context());
        // The row gets the test server's own reply for album/2, so the screen the click opens is
        // checked against that album.
        holder.setItem(new Album(new JSONObject(api("GET", "album/2", null))));
        holder.container.performClick();
        // The activity the click started is built from its intent and taken through setup, then
        // settle runs before any view is read.
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        settle();
        assertEquals("City of Lanterns", ((TextView) album.findViewById(R.id.name)).getText().toString());
        assertEquals("4 songs", ((TextView) album.findViewById(R.id.meta)).getText().toString());
        RecyclerView tracks = (RecyclerView) album.findViewById(R.id.recyclerView);
        assertEquals(4, tracks.getAdapter().getItemCount());
        assertTrue(texts(tracks).contains("Purani Dilli"));

        album.findViewById(R.id.btn_play_all).performClick();
        settle();
        // The queue prints as track names in album order, and the first track becomes current.
        assertEquals("[Roshni, Purani Dilli, Chaand Nagar, Raat Ki Rail]", QueueManager.getInstance().getQueue().toString());
        assertEquals("Roshni", QueueManager.getInstance().current().getName());
        assertTrue(sent.contains("com.ralvitra.music.playback.state.PLAY_CURRENT_FROM_BEGINNING"));

        album.findViewById(R.id.btn_download_all).performClick();
        assertEquals("All 4 songs added to download queue.", ShadowToast.getTextOfLatestToast());
        List<String> queued = new ArrayList<>();
        for (OfflineSong song : OfflineManager.getInstance().getQueue()) {
            queued.add(song.getSong().getName());
        }
        // Download all queues the same four songs in reverse order, last track first, and its
        // toast gives the count.
        assertEquals("[Raat Ki Rail, Chaand Nagar, Purani Dilli, Roshni]", queued.toString());

        shadowOf(album).clickMenuItem(R.id.share);
        // The share goes through a chooser, whose wrapped intent holds the text.
        Intent share = shadowOf(album).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The \w+ matches a one-word user name, and .* allows any text between the sentence and
        // the link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).matches(
                "Hey, \\w+ shared album City of Lanterns with you\\..* http://musicapp.example/share\\?type=album&id=2"));
    }

    @Test
    public void albumByIdLoadsFromTheServerAndAnUnknownOneLeavesTheButtonsIdle() {
        List<String> sent = serviceMessages();
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class,
                new Intent(context(), AlbumActivity.class).putExtra("id", "7")).setup().get();
        settle();
        // With only an id, the title and the two tracks of album 7 come from the server reply.
        assertEquals("Morning Prayers", album.getSupportActionBar().getTitle());
        assertEquals(2, ((RecyclerView) album.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        AlbumActivity missing = Robolectric.buildActivity(AlbumActivity.class,
                new Intent(context(), AlbumActivity.class).putExtra("id", "99")).setup().get();
        settle();
        // The same text ListScreenActivity.load shows with what set to "Album".
        assertEquals("Problems Occured during Album Loading.", ShadowToast.getTextOfLatestToast());
        missing.findViewById(R.id.btn_play_all).performClick();
        missing.findViewById(R.id.btn_download_all).performClick();
        settle();
        // One toast across both screens in this test, the load error, so neither button showed one
        // of its own.
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(QueueManager.getInstance().getQueue().isEmpty());
        assertTrue(OfflineManager.getInstance().getAll().isEmpty());
        assertFalse(sent.contains("com.ralvitra.music.playback.state.PLAY_CURRENT_FROM_BEGINNING"));
    }

    /** The types of the messages the app sends to the playback service, as they arrive. */
    static List<String> serviceMessages() {
        List<String> types = new ArrayList<>();
        // The returned list fills as broadcasts arrive, so callers keep it and check it after
        // acting.
        LocalBroadcastManager.getInstance(context()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Only the "type" extra is kept, e.g.
                // com.ralvitra.music.playback.state.PLAY_CURRENT_FROM_BEGINNING after play all.
                types.add(intent.getStringExtra("type"));
            }
        }, new IntentFilter("com.ralvitra.music.playback.service"));
        return types;
    }
}
