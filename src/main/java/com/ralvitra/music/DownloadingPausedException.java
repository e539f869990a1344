package com.ralvitra.music;

/**
 * Thrown by SongDownloadService when a download stops because downloading was paused.
 */
public class DownloadingPausedException extends Exception {
    public DownloadingPausedException(String message) {
        super(message);
    }
}
