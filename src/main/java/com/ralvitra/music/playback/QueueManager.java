package com.ralvitra.music.playback;

import android.util.Log;

import com.ralvitra.music.model.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton queue of songs with a cursor; mCurrentPosition is an index into mQueue, or -1 when
 * there is no current track.
 */
public class QueueManager
{
    private static QueueManager instance = null;
    private List<Song> mQueue = new ArrayList<Song>();

    // Current position in playback.
    // -1 means that there is no current track
    private int mCurrentPosition = -1;

    // Protected constructor
    protected QueueManager()
    {
    }

    /**
     * Static getter method for retrieving the singleton instance
     */
    public static QueueManager getInstance()
    {
        // The instance is created lazily on the first call and reused after that.
        if (instance == null)
            instance = new QueueManager();

        return instance;
    }

    /**
     * Adds a new song to the queue
     * @param song
     * @return 0 if this was the first song added, -1 otherwise
     */
    public int add(Song song)
    {
        // This stays -1 unless the queue had no current track before this call, so only the first
        // add after a clear returns 0.
        int startPlayingNextPlayAll = -1;

        // Get the index of the current Song in the queue
        int currentIndex = -1;
        if(mQueue.contains(song))
        {
            currentIndex = mQueue.indexOf(song);
        }

        // If this is the first song we are adding to the queue we need to
        // change the position to 0
        if(mCurrentPosition == -1)
        {
            // Start the playback
            startPlayingNextPlayAll = 0;

            // This is the first item we are adding to the array
            mCurrentPosition = 0;
        }

        // Add the song to the queue;
        mQueue.add(song);

        // Update the queue
        updateCurrentQueue();

        return startPlayingNextPlayAll;
    }

    /**
     * Clears the list and resets the current position
     */
    public void clear()
    {
        // Clear the list
        mQueue.clear();
        // Update the list
        updateCurrentQueue();
        // Reset the current position
        mCurrentPosition = -1;
    }

    /**
     * Logs that the queue has been updated
     */
    private void updateCurrentQueue()
    {
        Log.d("QueueManager", "Updated in preferences.");
    }

    /**
     * Add a new song to the list and moves to that position
     * @param song
     */
    public void addAndMoveTo(Song song)
    {
        // A song already in the queue (by equals) is not added again; the position moves to it.
        if(!mQueue.contains(song))
        {
            mQueue.add(song);

            // Update the current queue
            updateCurrentQueue();

            // The position is set after the add, so it points at the new last song; for example, a
            // size of 3 gives position 2.
            mCurrentPosition = mQueue.size() - 1;
        }
        else
            moveTo(indexOf(song));
    }

    /**
     * Removes an entry from the queue by index.
     * @param index
     * @return the number of songs left in the queue
     */
    public int remove(int index)
    {
        // An index at or beyond the size removes nothing.
        if(mQueue.size() > index)
        {
            mQueue.remove(index);
        }

        // If we don't have more songs in the queue set the index to -1
        if(mQueue.size() == 0)
        {
            // An emptied queue goes back to the no-track state, so next() and previous() return
            // null.
            mCurrentPosition = -1;
        }
        else
        {
            // Check if the song we are removing is the one currently playing
            if(index == mCurrentPosition)
            {
                // The list has already shifted, so step back: the next song is then the one that
                // moved into the removed slot
                previous();
            }
            else if(index < mCurrentPosition)
            {
                // The current song moved up one place with the songs after the removed one
                mCurrentPosition--;
            }

            // Update the current queue list
            updateCurrentQueue();
        }

        // Return the number of tracks in the queue
        return mQueue.size();
    }

    /**
     * Returns the list of songs in the queue
     */
    public List<Song> getQueue()
    {
        // Return the list of songs of the queue
        return mQueue;
    }

    /**
     * Increase the position of the current status and returns the item we moved to
     */
    public Song next()
    {
        Song song = null;

        if(mCurrentPosition == -1)
            return song;

        mCurrentPosition++;

        // Wraps around past the end; with 3 songs, position 2 moves to 0.
        if(mCurrentPosition >= mQueue.size())
            mCurrentPosition = 0;

        song = mQueue.get(mCurrentPosition);

        return song;
    }

    /**
     * Checks if the position selected is the last one or not
     */
    public boolean isLast()
    {
        // An empty queue with position -1 also counts as last, since both sides are -1.
        return (mCurrentPosition == mQueue.size() - 1);
    }

    /**
     * Decrease the position of the current status and returns the item we moved to
     */
    public Song previous()
    {
        Song song = null;

        if(mCurrentPosition == -1)
            return song;

        mCurrentPosition--;

        // Wraps around before the start; with 3 songs, position 0 moves to 2.
        if(mCurrentPosition < 0)
            mCurrentPosition = mQueue.size() - 1;

        song = mQueue.get(mCurrentPosition);

        return song;
    }

    /**
     * Returns the position of a song or -1 if it isn't in the list
     * @param song The song to find in the queue
     */
    public int indexOf(Song song)
    {
        int index = -1;

        // A null song returns -1 without searching; otherwise the first equal entry wins.
        if(song != null)
        {
            for(int i = 0; i < mQueue.size(); i++)
            {
                if(song.equals(mQueue.get(i)))
                {
                    index = i;
                    break;
                }
            }
        }

        return index;
    }

    /**
     * Moves the position (current song) to the position passed as parameter
     * @param index
     */
    public void moveTo(int index)
    {
        // The index is stored as given, and current(), next() and previous() rely on it being
        // within the queue.
        mCurrentPosition = index;
    }

    /**
     * Returns the current song
     */
    public Song current()
    {
        // Reading the current song also selects the first song when there is no track; on an empty
        // queue, get(0) throws.
        if(mCurrentPosition < 0)
            mCurrentPosition = 0;

        return mQueue.get(mCurrentPosition);
    }

    /**
     * Adds the song to the next position in the array
     * @param song
     */
    public void addNext(Song song)
    {
        if(!mQueue.contains(song))
        {
            // Inserts right after the current song, at index 0 when the position is -1; the
            // position itself is not moved.
            mQueue.add(mCurrentPosition + 1, song);
        }
    }
}
