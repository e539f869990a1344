package com.ralvitra.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.ralvitra.music.model.OfflineSong;
import com.ralvitra.music.model.Song;
import com.ralvitra.music.offline.OfflineManager;
import com.ralvitra.music.offline.SongDownloadService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class DownloadServiceTest extends AppTest {

    static JSONObject trackJson(String id) throws Exception {
        try (InputStream in = new URL("http://apps.tunes.example/app.php/api/v2/track/" + id).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    static Song track(String id) throws Exception {
        return new Song(trackJson(id));
    }

    static File file(String id) {
        return new File(Environment.getExternalStorageDirectory() + "/ralvitra/mp3/" + id + ".ralvitra");
    }

    static int status(String id) {
        return OfflineManager.getInstance().getSong(id).getStatus();
    }

    /** The next service start the app asked for, which must be SongDownloadService, created as Android would. */
    static ServiceController<SongDownloadService> startedService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SongDownloadService.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildService(SongDownloadService.class, intent).create();
    }

    /** Adds songs as Download all does; returns the service the first add started. */
    static ServiceController<SongDownloadService> download(Song... songs) {
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        for (Song song : songs) {
            assertTrue(OfflineManager.getInstance().add(new OfflineSong(song)));
        }
        return startedService();
    }

    private static Thread blockedIn(String method) {
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : e.getValue()) {
                if (e.getKey().getState() == Thread.State.BLOCKED && frame.getMethodName().endsWith(method)) {
                    return e.getKey();
                }
            }
        }
        return null;
    }

    @Test
    public void stopDuringADownloadPutsTheSongBackInTheQueueWithoutItsFile() throws Exception {
        // The stop broadcast arrives while the worker, past its queue check, waits for the download lock.
        ServiceController<SongDownloadService> controller = download(track("4"));
        Thread worker;
        synchronized (controller.get()) {
            controller.startCommand(0, 1);
            waitFor(() -> blockedIn("downloadSong") != null);
            worker = blockedIn("downloadSong");
            context().sendBroadcast(new Intent("com.ralvitra.music.download.service").putExtra("download_status", false));
            shadowOf(Looper.getMainLooper()).idle();
        }
        worker.join(30000);
        assertFalse(worker.isAlive());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        assertEquals(OfflineManager.STATUS_INQUEUE, status("4"));
        assertTrue(file("4").getParentFile().isDirectory());
        assertFalse(file("4").exists());
    }

    @Test
    public void aTrackUrlTheServerDoesNotKnowEndsInError() throws Exception {
        Song song = track("4");
        song.setUrl("http://cdn.tunebox.example/tracks/4");
        download(song).startCommand(0, 1);
        waitFor(() -> status("4") == OfflineManager.STATUS_ERROR);
        assertFalse(file("4").exists());
    }
}
