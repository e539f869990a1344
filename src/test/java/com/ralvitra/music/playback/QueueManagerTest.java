/*
 * Checks the playback queue through its public calls. Songs go in with add, addNext and
 * addAndMoveTo, the tests step with next and previous, and they remove entries while the current
 * song is tracked. Each test builds songs that differ only by id, and ids() reads the queue back
 * to compare order. Every test expects the queue to hold no songs when it begins.
 */
package com.ralvitra.music.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralvitra.music.AppTest;
import com.ralvitra.music.model.Song;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class QueueManagerTest extends AppTest {
    private final QueueManager mQueue = QueueManager.getInstance();

    /**
     * Two songs with equal ids are still distinct objects, yet adding "a" again and
     * indexOf(song("b")) both find the queued entry, so the queue matches songs by these fields
     * rather than by reference.
     */
    private static Song song(String id) {
        Song song = new Song();
        song.setSongId(id);
        song.setName(id);
        return song;
    }

    /**
     * Gives the queue as ids in order, so one List.equals checks both order and length.
     */
    private List<String> ids() {
        List<String> ids = new ArrayList<>();
        for (Song song : mQueue.getQueue()) {
            ids.add(song.getSongId());
        }
        return ids;
    }

    @Test
    public void addAddAndMoveToAndAddNextPlaceSongsAroundTheCurrentOne() {
        mQueue.addNext(song("a"));
        assertEquals(List.of("a"), ids());
        mQueue.clear();
        // The first add into an empty queue returns 0 and makes a current. Adding b returns -1 and
        // leaves a current.
        assertEquals(0, mQueue.add(song("a")));
        assertEquals(-1, mQueue.add(song("b")));
        assertEquals("a", mQueue.current().getSongId());

        // addAndMoveTo appends c and makes it current. For a, which is already queued, it moves to
        // that entry without duplicating it, so the queue stays a, b, c.
        mQueue.addAndMoveTo(song("c"));
        assertEquals("c", mQueue.current().getSongId());
        mQueue.addAndMoveTo(song("a"));
        assertEquals("a", mQueue.current().getSongId());
        assertEquals(List.of("a", "b", "c"), ids());

        // With a current, addNext puts d right after it. addNext of c, already last, leaves the
        // order as it is instead of moving or duplicating it.
        mQueue.moveTo(0);
        mQueue.addNext(song("d"));
        mQueue.addNext(song("c"));
        assertEquals(List.of("a", "d", "b", "c"), ids());
        assertEquals("a", mQueue.current().getSongId());
        assertEquals(2, mQueue.indexOf(song("b")));

        // After clear, the next add is treated as the first again and returns 0.
        mQueue.clear();
        assertEquals(0, mQueue.add(song("e")));
    }

    @Test
    public void nextAndPreviousWrapAroundAndAnEmptyQueueHasNone() {
        // An empty queue gives null in both directions rather than throwing.
        assertNull(mQueue.next());
        assertNull(mQueue.previous());
        mQueue.add(song("a"));
        mQueue.add(song("b"));
        mQueue.add(song("c"));
        // From the first song a, previous wraps to the last song, c, where isLast holds. From c,
        // next wraps back to a.
        assertEquals("c", mQueue.previous().getSongId());
        assertTrue(mQueue.isLast());
        assertEquals("a", mQueue.next().getSongId());
        assertFalse(mQueue.isLast());
        assertEquals("b", mQueue.next().getSongId());
    }

    @Test
    public void removingSongsKeepsTheCurrentOneOrMovesOnToTheSongThatTookItsPlace() {
        for (String id : new String[]{"a", "b", "c", "d", "e"}) {
            mQueue.add(song(id));
        }
        mQueue.moveTo(3);
        // Removing an entry before the current one returns the new size, 4. The current song is
        // still d, now at index 2.
        assertEquals(4, mQueue.remove(0));
        assertEquals("d", mQueue.current().getSongId());
        assertEquals("e", mQueue.next().getSongId());

        mQueue.moveTo(1);
        // Removing the current song c leaves b, d, e, and next then returns d, the song that slid
        // into c's index, instead of skipping it.
        mQueue.remove(1);
        assertEquals(List.of("b", "d", "e"), ids());
        assertEquals("d", mQueue.next().getSongId());
        // The last one removed while current: moving on wraps to the first.
        mQueue.moveTo(2);
        mQueue.remove(2);
        assertEquals("b", mQueue.next().getSongId());
        // Index 5 is past the end of b, d, so nothing is removed and the size, 2, comes back
        // without an exception.
        assertEquals(2, mQueue.remove(5));
        assertEquals(1, mQueue.remove(1));
        assertEquals(0, mQueue.remove(0));
        // Once removals have emptied the queue, it behaves like a fresh one: next gives null and
        // the next add returns 0.
        assertNull(mQueue.next());
        assertEquals(0, mQueue.add(song("a")));
    }
}
