/*
 * Tracks the songs queued for offline use as OfflineSong rows in the RushOrm store, each with one
 * of five status codes. It keeps those rows in line with the .ralvitra files in the ralvitra/mp3
 * folder on external storage. Each lookup runs a fresh RushSearch, newest id first. add stores a
 * row only for a song not yet present and then starts the download service. reSyncDownloadState
 * corrects rows and files that disagree.
 */
package com.ralvitra.music.offline;

import android.os.Environment;

import co.uk.rushorm.core.RushSearch;

import com.ralvitra.music.RalvitraApplication;
import com.ralvitra.music.model.OfflineSong;

import java.io.File;
import java.util.List;

/**
 * Singleton gateway to the stored OfflineSong rows, queried through RushOrm searches.
 */
public class OfflineManager {
    /**
     * Created on the first getInstance call and then reused; the class holds no other state, so
     * each call works only on the stored rows.
     */
    private static OfflineManager instance = null;

    protected OfflineManager() {
    }

    public static OfflineManager getInstance() {
        if (instance == null) {
            instance = new OfflineManager();
        }
        return instance;
    }

    /**
     * Values of the stored "status" column; a row's value decides which of the queries below
     * return it.
     */
    public static final int STATUS_INQUEUE = 0;
    public static final int STATUS_PROGRESS = 1;
    public static final int STATUS_FINISHED = 2;
    public static final int STATUS_DELETED = 3;
    public static final int STATUS_ERROR = 4;

    public List<OfflineSong> getAll() {
        return new RushSearch().orderDesc("id").find(OfflineSong.class);
    }

    /**
     * For example, getAllByStatus(2) returns the finished songs, largest id first.
     */
    public List<OfflineSong> getAllByStatus(int status) {
        return new RushSearch().whereEqual("status", status).orderDesc("id").find(OfflineSong.class);
    }

    public List<OfflineSong> getQueue() {
        return getAllByStatus(STATUS_INQUEUE);
    }

    public List<OfflineSong> getFinished() {
        return getAllByStatus(STATUS_FINISHED);
    }
    public OfflineSong getSong(String id) {
        return new RushSearch().whereEqual("_id", id).findSingle(OfflineSong.class);
    }

    /**
     * Returns true only when no row matched this song's id; a duplicate leaves the store unchanged
     * and starts no download.
     */
    public boolean add(OfflineSong song) {
        boolean isAdded = false;
        OfflineSong pre = getSong(song.getSong().getSongId());
        if (pre == null) {
            song.save();
            RalvitraApplication.startDownloadService();
            isAdded = true;
        }
        return isAdded;
    }

    public void syncDownloadState() {
        reSyncDownloadState();
    }

    
    /**
     * A FINISHED row whose file is gone is set back to INQUEUE so it downloads again. The file of
     * any INQUEUE row, such as a partial one left by an interrupted download, is deleted so the
     * next attempt starts from zero.
     */
    public void reSyncDownloadState() {
        List<OfflineSong> songs = getAll();
        int count = songs.size();
        OfflineSong song;
        File file;
        for(int i =0; i< count ;i++){
            song = songs.get(i);
            // Same path that SongDownloadService writes to.
            file = new File(Environment.getExternalStorageDirectory() + "/ralvitra/mp3/" + song.getSong().getSongId() + ".ralvitra");
            if(song.getStatus() == STATUS_FINISHED){
                if(!file.exists()){
                    song.setStatus(STATUS_INQUEUE);
                    song.save();
                }
            }
            if(song.getStatus() == STATUS_INQUEUE){
                if(file.exists()){
                    file.delete();
                }
            }
        }
    }
}
