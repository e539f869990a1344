/*
 * Keeps process-wide session state in static fields, namely the user token, id and name, the
 * current song id and the language, so any class can read them through static getters. onCreate
 * stores the application context for the static helpers, loads the session values from
 * preferences, initialises RushAndroid and starts the download and playback services. Static
 * helpers that use mContext therefore depend on onCreate having run. Besides this there are
 * shared-preference helpers, a per-name tracker cache and a background HTTP event sender.
 */
package com.ralvitra.music;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import co.uk.rushorm.android.RushAndroid;

import com.ralvitra.music.model.Song;
import com.ralvitra.music.offline.SongDownloadService;
import com.ralvitra.music.playback.PlaybackService;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

public class RalvitraApplication extends Application {
    /**
     * Null until setCurrentSongId is called; it is read and written only through the two static
     * accessors.
     */
    private static String CURRENT_SONG_ID = null;
    /**
     * The application context stored in onCreate; getCurrentUserId, isDownloadServiceRunning and
     * startDownloadService all dereference it.
     */
    private static Context mContext;
    /**
     *
     * Enum used to identify the tracker that needs to be used for tracking.
     *
     * A single tracker is usually enough for most purposes. In case you do need multiple trackers,
     * storing them all in Application object helps ensure that they are created only once per
     * application instance.
     */
    public enum TrackerName {
        APP_TRACKER, // Tracker used only in this app.
        GLOBAL_TRACKER, // Tracker used by all the apps from a company. eg: roll-up tracking.
        ECOMMERCE_TRACKER, // Tracker used by all ecommerce transactions from a company.
    }

    public static final String ACTION_OPEN_ALBUM = "1";

    private static String mUserToken = "";
    private static String mUserId;
    private static String mUserName = "";
    /**
     * Written by setCurrentLanguage; getCurrentLanguage reads the stored preference instead of
     * this field.
     */
    private static String CURRENT_LANGUAGE_ID = "4";

    /**
     * Guarded by getTracker's lock; each TrackerName gets one Tracker, created on its first
     * request.
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
    Song currentSong = null;
    String playerState = "stopped";

    /**
     * Reloads the id from the package-named preferences file when empty. That file matches the
     * "com.ralvitra.music" file used elsewhere only while the package name equals that string.
     */
    public static String getCurrentUserId() {
        if(mUserId.length() == 0)
            setUserId(mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE).getString("userId", ""));
        return mUserId;
    }

    public static String getCurrentSongId() {
        return CURRENT_SONG_ID;
    }

    public static void setCurrentSongId(String songId) {
        CURRENT_SONG_ID = songId;
    }

    public static void setUserToken(String token) {
        mUserToken = token;
    }

    public static String getUserToken() {
        return mUserToken;
    }

    public static String getUserName() {
        return mUserName;
    }

    public static void setUserId(String id) {
        mUserId = id;
    }

    public static void setUserName(String un) {
        mUserName = un;
    }

    /**
     * Synchronized, so two threads asking for the same name at once still create a single tracker;
     * later calls return the cached instance.
     */
    synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t = analytics.newTracker("UA-XXXXXXXX-X");
            mTrackers.put(trackerId, t);

        }
        return mTrackers.get(trackerId);
    }

    /**
     * Writes one string into the "com.ralvitra.music" file; a null value removes the key, which is
     * how clearQueue forgets the current song.
     */
    public static void setSharedPreference(Context context, String field, String value) {
        SharedPreferences settings = context.getSharedPreferences("com.ralvitra.music", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor;
        editor = settings.edit();
        editor.putString(field, value);
        editor.apply();
        editor.commit();
    }

    public static String getSharedPreference(Context context, String field) {
        SharedPreferences settings = context.getSharedPreferences("com.ralvitra.music", Context.MODE_PRIVATE);
        // Returns null when the field has never been stored or was removed.
        return settings.getString(field, null);
    }

    public static void setCurrentLanguage(Context context, String languageId) {
        CURRENT_LANGUAGE_ID = languageId;
        // Updates the static field and the stored preference together.
        RalvitraApplication.setSharedPreference(context, "current_language", languageId);
    }

    public static String getCurrentLanguage(Context context) {
        SharedPreferences settings = context.getSharedPreferences("com.ralvitra.music", Context.MODE_PRIVATE);
        // Falls back to "1" when no language has been stored.
        return settings.getString("current_language", "1");
    }

    /**
     * Stored under "email", "name" and "token" in the "com.ralvitra.music" file. onCreate reads
     * "userToken" and "userFullname" from the package-named file instead.
     */
    public void setCredentials(String name, String email, String token) {
        SharedPreferences settings = getSharedPreferences("com.ralvitra.music", MODE_PRIVATE);
        SharedPreferences.Editor editor;
        editor = settings.edit();
        editor.putString("email", email);
        editor.putString("name", name);
        editor.putString("token", token);
        editor.apply();
        editor.commit();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set before anything else, so the static helpers can use it once startup has begun.
        mContext = getApplicationContext();

        setUserToken(this.getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE).getString("userToken", ""));
        // The empty default means getCurrentUserId gets a string, not null, for its length check
        // after startup.
        setUserId(this.getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE).getString("userId", ""));
        setUserName(this.getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE).getString("userFullname", ""));

        RushAndroid.initialize(getApplicationContext());
        // Start the download service
        Intent intent = new Intent(this, SongDownloadService .class);
        // Started without a "forceDownload" extra, unlike startDownloadService, which always adds
        // one.
        startService(intent);

        Intent i = new Intent(this, PlaybackService.class);
        startService(i);
    }

    public static boolean isDownloadServiceRunning()
    {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches on the fully qualified class name, so moving or renaming SongDownloadService
        // also requires changing the string below.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
        {
            if ("com.ralvitra.music.offline.SongDownloadService".equals(service.service.getClassName()))
            {
                return true;
            }
        }
        return false;
    }

    public static void startDownloadService() {
        // Shorthand for a normal start without forcing downloads.
        RalvitraApplication.startDownloadService(false);
    }

    public static void startDownloadService(Boolean forceDownload) {
        Intent intent = new Intent(mContext, SongDownloadService.class);
        intent.putExtra("forceDownload", forceDownload);
        mContext.startService(intent);
    }

    /**
     * Runs the request on an AsyncTask. The JSON is URL-encoded into a single query parameter of a
     * GET, only the response stream is opened, and IO errors are just printed.
     */
    public static void notifyEvent(JSONObject jsonObject) {
        new AsyncTask(){
            @Override
            protected Object doInBackground(Object[] params) {
                URL url;
                HttpURLConnection urlConnection = null;
                try {
                    url = new URL("http://analytics.example/send.php?data=" + URLEncoder.encode(jsonObject.toString(), "UTF-8"));
                    urlConnection =
                            (HttpURLConnection) url.openConnection();
                    BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Runs on both success and failure, so the connection is released even when
                    // opening the stream throws.
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
                return null;
            }
        }.execute();
    }
}
