/*
 * Downloads queued songs one at a time from their real URL to ralvitra/mp3/<songId>.ralvitra on
 * external storage and shows the progress in an ongoing notification. onStartCommand syncs stored
 * state once per service instance, then starts a worker that keeps taking the first queued row
 * from OfflineManager. A broadcast on the download.service action switches mDownloadingStatus,
 * which both the worker and the copy loop check. During a copy, a second thread reads the shared
 * byte counters and refreshes the notification once a second. Each attempt saves its outcome
 * status to the row.
 */
package com.ralvitra.music.offline;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.ralvitra.music.DownloadingPausedException;
import com.ralvitra.music.OfflineActivity;
import com.ralvitra.music.R;
import com.ralvitra.music.model.OfflineSong;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class SongDownloadService extends Service {
    private BroadcastReceiver mMessageReceiver;

    private NotificationManager mNotifyMgr;
    private NotificationCompat.Builder mBuilder;
    private int mNotificationId = 1;

    /**
     * Keeps the progress thread looping; volatile so that thread sees the change made by the
     * download thread.
     */
    private volatile boolean mDownloadInProgress;

    /**
     * Written by the download thread and read by the progress thread.
     */
    private int mBytesDownloaded = 0;
    private int mLengthOfFile = 0;

    /**
     * Only ever incremented, so failures add up across songs for the life of the service instance.
     */
    private int mErrorCount = 0;
    private boolean mStateHasBeenSynced = false;
    /**
     * Starts true; onCreate replaces it with the saved preference, and broadcasts or forceDownload
     * change it later. When false, the worker takes no more songs and the copy loop aborts.
     */
    private volatile boolean mDownloadingStatus = true;

    private int SUCCESS = 0;
    private int FAIL = 1;
    private int PAUSED = 2;

    /**
     * Held in a field so the catch blocks can delete a partial file; set to null after a
     * successful copy.
     */
    private File mp3File;
    private String LOG_TAG = "RalvitraDownloadService";

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("Ralvitra", "Got message");
                handleMessage(intent);
            }
        };
        SharedPreferences preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        // The default true means downloading is on when no preference has been saved.
        mDownloadingStatus = preferences.getBoolean("download_status", true);

        IntentFilter filter = new IntentFilter("com.ralvitra.music.download.service");
        registerReceiver(mMessageReceiver, filter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    private void handleMessage(Intent intent) {
        // A broadcast without the extra counts as a pause. A false value needs no call here
        // because the running loops read the field.
        mDownloadingStatus = intent.getBooleanExtra("download_status", false);
        if (mDownloadingStatus) {
            startDownloading();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // "forceDownload" overrides a paused preference until the next status broadcast. A restart
        // of the sticky service brings no intent.
        if (intent != null && intent.getBooleanExtra("forceDownload", false)) {
            mDownloadingStatus = true;
        }

        // Done once per instance, before the first worker starts, so the queue matches the files
        // on disk.
        if (!mStateHasBeenSynced) {
            OfflineManager.getInstance().syncDownloadState();
            mStateHasBeenSynced = true;
        }

        startDownloading();
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * Every call starts a new worker. downloadSong is synchronized, so overlapping workers still
     * download one song at a time, and a worker skips a song that another one fetched while it
     * waited.
     */
    private void startDownloading() {
        // Re-reads the queue after every song, so newly added rows and status changes are picked
        // up. The worker ends when the queue is empty or downloading is switched off.
        Thread thread = new Thread() {
            public void run() {
                super.run();
                List<OfflineSong> queue = OfflineManager.getInstance().getQueue();
                while (queue.size() > 0 && mDownloadingStatus) {
                    OfflineSong currentSong = queue.get(0);
                    downloadSong(currentSong);
                    queue = OfflineManager.getInstance().getQueue();
                }
            }
        };
        thread.start();
    }

    private synchronized void downloadSong(OfflineSong song) {
        // The song may have been fetched by another worker, or deleted, while this one waited.
        OfflineSong stored = OfflineManager.getInstance().getSong(song.getID());
        if (stored == null || stored.getStatus() != OfflineManager.STATUS_INQUEUE) {
            return;
        }
        // Kept in a field because the progress thread updates this same builder.
        mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.appicon)
                .setContentTitle(song.getSong().getName())
                .setContentText("Connecting...")
                .setProgress(100, 0, false)
                .setOngoing(true);

        int id = Integer.parseInt(song.getID());
        id = mNotificationId;

        mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Posted under mNotificationId, which is 1, the same id the progress thread and the
        // cleanup use. All songs therefore share one notification.
        mNotifyMgr.notify(id, mBuilder.build());

        String audioDownloadUrl = song.getRealUrl();
        String outputFile =   song.getSong().getSongId() + ".ralvitra";

        // Set only on the in-memory object, so the stored row stays INQUEUE until the save below.
        song.setStatus(OfflineManager.STATUS_PROGRESS);
        int returnStatus = downloadFileFromUrl(audioDownloadUrl, outputFile);
        mBuilder.setProgress(100, 0, true);

        // FINISHED and INQUEUE are stored as returned. Each ERROR raises the counter, and the
        // fourth one (4 > 3) stops the service.
        if (returnStatus != OfflineManager.STATUS_ERROR) {
            song.setStatus(returnStatus);
        } else {
            song.setStatus(OfflineManager.STATUS_ERROR);
            mErrorCount++;
        }
        song.save();
        if (mErrorCount > 3) {
            this.stopSelf();
        }
    }

    private int downloadFileFromUrl(String audioDownloadUrl, String outputFile) {
        Log.d(LOG_TAG, "Song downloading from " + audioDownloadUrl);

        int BUFFER_SIZE = 1024;
        InputStream input = null;
        OutputStream output = null;
        try {
            URL url = new URL(audioDownloadUrl);
            URLConnection conexion = url.openConnection();
            conexion.connect();
            mLengthOfFile = conexion.getContentLength();
            File dir = new File(Environment.getExternalStorageDirectory() + "/ralvitra/mp3");
            dir.mkdirs();
            mp3File = new File(Environment.getExternalStorageDirectory() + "/ralvitra/mp3/" + outputFile);
            // Removes any earlier file so the copy starts from an empty file.
            mp3File.delete();
            System.gc();

            // openStream opens a second connection; the first one was used only to read the
            // content length.
            input = new BufferedInputStream(url.openStream(), BUFFER_SIZE);
            output = new FileOutputStream(Environment.getExternalStorageDirectory() + "/ralvitra/mp3/" + outputFile);

            byte data[] = new byte[BUFFER_SIZE];
            int count;
            mBytesDownloaded = 0;

            // Started after mBytesDownloaded is reset to 0, so the first update does not show the
            // previous song's count.
            this.startPublishingProgress();
            while ((count = input.read(data)) != -1) {
                mBytesDownloaded += count;
                output.write(data, 0, count);

                // Checked after each write, so a pause takes effect within one 1024-byte buffer.
                if (!mDownloadingStatus) {
                    Log.d(LOG_TAG, "Song downloading stopped because of user action.");
                    NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    mNotifyMgr.cancel(mNotificationId);
                    stopSelf();
                    throw new DownloadingPausedException("Downloading Stopped By User Action");
                }
            }
            output.flush();
            output.close();
            input.close();
            mp3File = null;
            return OfflineManager.STATUS_FINISHED;
        } catch (DownloadingPausedException e) {
            if (mp3File != null && mp3File.exists()) {
                mp3File.delete();
            }
            return OfflineManager.STATUS_INQUEUE;
        } catch (OutOfMemoryError e) {
            Log.d(LOG_TAG, "Song downloading stopped because of OUTOFMEMORY.");
            if (mp3File != null && mp3File.exists()) {
                mp3File.delete();
            }
            return OfflineManager.STATUS_INQUEUE;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, "Song downloading stopped because of IOEXception.");
            if (mp3File != null && mp3File.exists()) {
                mp3File.delete();
            }
            return OfflineManager.STATUS_ERROR;
        } finally {
            // Runs on every outcome: it ends the progress thread, removes the notification and
            // closes the streams a failure left open.
            this.stopPublishingProgress();
            mNotifyMgr.cancel(mNotificationId);
            try {
                if (output != null) {
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void startPublishingProgress() {
        mDownloadInProgress = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                do {
                    Intent intent = new Intent(SongDownloadService.this, OfflineActivity.class);
                    PendingIntent pIntent = PendingIntent.getActivity(SongDownloadService.this, 0, intent, 0);

                    // Worked example: 524288 of 2097152 bytes gives 524288 * 100 / 2097152 = 25
                    // percent. The 100L makes the product a long, so a file over about 21 MB does
                    // not overflow int.
                    mBuilder.setProgress(100, (int) (mBytesDownloaded * 100L / mLengthOfFile), false);
                    mBuilder.setNumber((int) (mBytesDownloaded * 100L / mLengthOfFile));
                    mBuilder.setContentIntent(pIntent);
                    // Integer division by 1024 gives whole kilobytes, e.g. "512/2048 KB".
                    mBuilder.setContentText(mBytesDownloaded / (1024) + "/" + mLengthOfFile / (1024) + " KB");
                    mNotificationId = 1;
                    NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    mNotifyMgr.notify(mNotificationId, mBuilder.build());
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        Log.d("Ralvitra", "sleep failure");
                    }
                } while (mDownloadInProgress);
            }
        }).start();
    }

    private void stopPublishingProgress() {
        mDownloadInProgress = false;
    }
}
