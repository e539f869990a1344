/*
 * Exercises SongDownloadService the way the offline queue drives it. download() adds songs to
 * OfflineManager and builds the service that the first add asked Android to start; each test then
 * calls startCommand and waits on the song's status in OfflineManager. Track JSON is fetched
 * through the JVM proxy setting, so a URL on any host reaches the local server. Two tests hold the
 * service object's monitor so workers pile up BLOCKED in downloadSong, which lets a broadcast or
 * further starts arrive at a chosen moment; blockedIn finds those threads by scanning every
 * thread's stack trace.
 */
package com.ralvitra.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DownloadServiceTest extends AppTest {

    /**
     * The named host is never dialled: the http.proxyHost and http.proxyPort set before each test
     * route this request to the local server.
     */
    static JSONObject trackJson(String id) throws Exception {
        try (InputStream in = new URL("http://apps.tunes.example/app.php/api/v2/track/" + id).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    static Song track(String id) throws Exception {
        return new Song(trackJson(id));
    }

    /**
     * Where a downloaded track is written on external storage; the tests check only whether this
     * file and its directory exist.
     */
    static File file(String id) {
        return new File(Environment.getExternalStorageDirectory() + "/ralvitra/mp3/" + id + ".ralvitra");
    }

    static int status(String id) {
        return OfflineManager.getInstance().getSong(id).getStatus();
    }

    /** The next service start the app asked for, which must be SongDownloadService, created as Android would. */
    static ServiceController<SongDownloadService> startedService() {
        // getNextStartedService removes the start it returns, so a later call sees the next one; a
        // null here means the app started no service.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SongDownloadService.class.getName(), intent.getComponent().getClassName());
        // create() runs only onCreate, leaving each test to decide when startCommand begins the
        // work.
        return Robolectric.buildService(SongDownloadService.class, intent).create();
    }

    /** Adds songs as Download all does; returns the service the first add started. */
    static ServiceController<SongDownloadService> download(Song... songs) {
        // Clears earlier starts, so startedService reads the start caused by these adds.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        for (Song song : songs) {
            assertTrue(OfflineManager.getInstance().add(new OfflineSong(song)));
        }
        return startedService();
    }

    /**
     * Collects threads that are BLOCKED on a monitor and have any frame whose method name ends
     * with the given name; the break stops a thread being added twice when several frames match.
     */
    private static List<Thread> blockedIn(String method) {
        List<Thread> threads = new ArrayList<>();
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : e.getValue()) {
                if (e.getKey().getState() == Thread.State.BLOCKED && frame.getMethodName().endsWith(method)) {
                    threads.add(e.getKey());
                    break;
                }
            }
        }
        return threads;
    }

    @Test
    public void stopDuringADownloadPutsTheSongBackInTheQueueWithoutItsFile() throws Exception {
        // The stop broadcast arrives while the worker, past its queue check, waits for the download lock.
        ServiceController<SongDownloadService> controller = download(track("4"));
        Thread worker;
        // Holding the service's monitor is what the test expects to keep the worker waiting in
        // downloadSong, so the stop broadcast lands at exactly that point.
        synchronized (controller.get()) {
            controller.startCommand(0, 1);
            waitFor(() -> !blockedIn("downloadSong").isEmpty());
            worker = blockedIn("downloadSong").get(0);
            context().sendBroadcast(new Intent("com.ralvitra.music.download.service").putExtra("download_status", false));
            // Runs the broadcast receiver on the main looper while the worker is still blocked,
            // before the monitor is released.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Waits with a timeout; the isAlive check that follows turns a hang into a test failure.
        worker.join(30000);
        assertFalse(worker.isAlive());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        assertEquals(OfflineManager.STATUS_INQUEUE, status("4"));
        assertTrue(file("4").getParentFile().isDirectory());
        assertFalse(file("4").exists());
    }

    /**
     * The server does not serve this URL, so the download fails: the status ends at STATUS_ERROR
     * and no file is left behind.
     */
    @Test
    public void aTrackUrlTheServerDoesNotKnowEndsInError() throws Exception {
        Song song = track("4");
        song.setUrl("http://cdn.tunebox.example/tracks/4");
        download(song).startCommand(0, 1);
        waitFor(() -> status("4") == OfflineManager.STATUS_ERROR);
        assertFalse(file("4").exists());
    }

    /**
     * A null intent with START_FLAG_RETRY, as a restart may deliver, must still carry the queued
     * song through to STATUS_FINISHED.
     */
    @Test
    public void aRestartWithoutAnIntentGoesOnWithTheQueue() throws Exception {
        ServiceController<SongDownloadService> controller = download(track("4"));
        controller.get().onStartCommand(null, Service.START_FLAG_RETRY, 1);
        waitFor(() -> status("4") == OfflineManager.STATUS_FINISHED);
    }

    @Test
    public void startsThatComeWhileASongWaitsForTheLockTryItOnce() throws Exception {
        // Four workers take the same queued song; its failing download counts one error, not the four that stop the service.
        Song song = track("4");
        song.setUrl("http://cdn.tunebox.example/tracks/4");
        ServiceController<SongDownloadService> controller = download(song);
        List<Thread> workers;
        synchronized (controller.get()) {
            for (int i = 1; i <= 4; i++) {
                // Start ids 1 to 4 each begin a worker while the monitor is held.
                controller.startCommand(0, i);
            }
            // Waits until all four workers are blocked, so each one takes the song while it is
            // still queued and before any download has run.
            waitFor(() -> blockedIn("downloadSong").size() == 4);
            workers = blockedIn("downloadSong");
        }
        for (Thread worker : workers) {
            worker.join(30000);
        }
        assertEquals(OfflineManager.STATUS_ERROR, status("4"));
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());
    }
}
