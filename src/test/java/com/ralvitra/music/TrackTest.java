/*
 * Checks TrackActivity reached in two ways: started by MainActivity from a shared song link, and
 * opened directly with an id extra. Only a shared track that loads asks in a dialog whether to
 * play it now. Yes makes it current and sends the play-from-beginning action, No leaves the queue
 * empty, and a load failure only shows a toast.
 */
package com.ralvitra.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.ralvitra.music.playback.QueueManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class TrackTest extends AppTest {

    /**
     * Builds MainActivity with an ACTION_VIEW share link carrying type=song and the id, and
     * returns the TrackActivity it starts.
     */
    private static TrackActivity openShared(String id) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://music.example/share?type=song&id=" + id))).setup().get();
        TrackActivity track = startNext(main, TrackActivity.class);
        settle();
        return track;
    }

    @Test
    public void sharedTrackOffersToPlayItNow() {
        signIn();
        List<String> sent = AlbumTest.serviceMessages();
        TrackActivity track = openShared("4");
        assertEquals("Roshni", track.getSupportActionBar().getTitle());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Dialog texts in order: the title, the message naming the track, then the No and Yes
        // buttons.
        assertEquals("[Play Now, Do you want to listen to Roshni now?, No, Yes]", texts(dialog.getWindow().getDecorView()).toString());
        assertTrue(QueueManager.getInstance().getQueue().isEmpty());
        // btn_p is the Yes button; btn_n, used in the next test, is No.
        dialog.findViewById(me.drakeet.materialdialog.R.id.btn_p).performClick();
        settle();
        assertFalse(dialog.isShowing());
        assertEquals("Roshni", QueueManager.getInstance().current().getName());
        assertTrue(sent.contains("com.ralvitra.music.playback.state.PLAY_CURRENT_FROM_BEGINNING"));
    }

    @Test
    public void onlyASharedTrackThatLoadedAsksAndNoLeavesTheQueueAlone() {
        signIn();
        TrackActivity track = Robolectric.buildActivity(TrackActivity.class,
                new Intent(context(), TrackActivity.class).putExtra("id", "9")).setup().get();
        settle();
        assertEquals("[1, Sarson Rang, Harjeet Gill]", texts(track.findViewById(R.id.recyclerView)).toString());
        // Opened directly, the loaded track shows its row but no dialog.
        assertNull(ShadowDialog.getLatestDialog());

        openShared("99");
        // Track 99 fails to load: a toast appears and there is still no dialog.
        assertEquals("Problems Occured during song Loading.", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        openShared("9");
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(me.drakeet.materialdialog.R.id.btn_n).performClick();
        settle();
        assertFalse(dialog.isShowing());
        assertTrue(QueueManager.getInstance().getQueue().isEmpty());
    }
}
