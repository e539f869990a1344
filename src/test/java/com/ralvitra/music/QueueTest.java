/*
 * Tests the queue screen opened from an album. It must list the whole queue, colour the current
 * song's title blue, remove a row through its popup menu and clear everything. The album is played
 * with play all and forward, and the main looper is idled after UI actions so posted updates land
 * before the lists are read. removeRow expects Remove as the popup's fourth entry and checks its
 * title before clicking it.
 */
package com.ralvitra.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.ralvitra.music.holders.SongViewHolder;
import com.ralvitra.music.playback.PlaybackService;
import com.ralvitra.music.playback.QueueManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class QueueTest extends AppTest {

    private static void removeRow(RecyclerView list, int position) {
        ((SongViewHolder) list.findViewHolderForAdapterPosition(position)).menuButton.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Index 3 is the fourth entry; the title check fails at once if the menu order changes.
        MenuItem remove = popup.getMenu().getItem(3);
        assertEquals("Remove", remove.getTitle());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(remove);
        // Idling runs the list update that the removal posts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The titles shown in blue, the current song's colour. */
    private static List<String> blue(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.title);
            // Only an exact match with Color.BLUE counts as highlighted.
            if (title.getCurrentTextColor() == Color.BLUE) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    private static AlbumActivity album() {
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class,
                new Intent(context(), AlbumActivity.class).putExtra("id", "1")).setup().get();
        settle();
        return album;
    }

    @Test
    public void theQueueScreenListsTheQueueMarksTheCurrentSongRemovesFromARowsMenuAndClears() {
        signIn();
        // The service is created but never given a start command.
        Robolectric.buildService(PlaybackService.class).create();
        AlbumActivity album = album();
        album.findViewById(R.id.btn_play_all).performClick();
        album.findViewById(R.id.ic_icon_forward).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A second album screen, built after forward, highlights Geeli Sadak, so the highlight
        // follows the current song rather than a click on that screen.
        assertEquals(List.of("Geeli Sadak"), blue((RecyclerView) album().findViewById(R.id.recyclerView)));
        album.findViewById(R.id.btn_queue).performClick();
        QueueActivity queue = startNext(album, QueueActivity.class);
        RecyclerView list = (RecyclerView) queue.findViewById(R.id.recyclerView);
        shadowOf(Looper.getMainLooper()).idle();
        // Each row gives its title and artist, so three songs give six entries.
        assertEquals(List.of("Baarish Ki Chitthi", "Meera Kashyap", "Geeli Sadak", "Meera Kashyap", "Badal Raag", "Meera Kashyap"), texts(list));
        assertEquals(List.of("Geeli Sadak"), blue(list));

        // Removing row 0, the song already played, leaves the current song and its highlight in
        // place.
        removeRow(list, 0);
        assertEquals("Song removed from Queue", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Geeli Sadak", "Meera Kashyap", "Badal Raag", "Meera Kashyap"), texts(list));
        assertEquals(List.of("Geeli Sadak"), blue(list));

        queue.findViewById(R.id.btn_clear).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, QueueManager.getInstance().getQueue().size());
        assertEquals(List.of(), texts(list));
        // Clearing also drops the stored currentPlayingSong preference.
        assertNull(RalvitraApplication.getSharedPreference(context(), "currentPlayingSong"));
    }
}
