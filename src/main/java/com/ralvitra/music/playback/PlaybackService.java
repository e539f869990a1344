/*
 * Runs music playback in a background Service around one MediaPlayer, fed by local broadcasts on
 * the service action (handled in handleMessage) and by start intents from the notification buttons
 * or from callers passing a song (handled in onStartCommand). Both paths lead to prepareThenPLay,
 * which resets the player, prefers a downloaded file over the song URL, saves the song to
 * preferences and history, and prepares asynchronously. onPrepared then starts playback, and
 * onCompletion moves on through QueueManager. The string mCurrentState, together with mIsPrepared,
 * is the shared state that commands check; changes are broadcast back on the activity action and
 * shown in an ongoing notification. Headset unplugging and phone calls pause playback and later
 * resume it through their own flags.
 */
package com.ralvitra.music.playback;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import co.uk.rushorm.core.RushSearch;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralvitra.music.RalvitraApplication;
import com.ralvitra.music.MainActivity;
import com.ralvitra.music.R;
import com.ralvitra.music.model.HistorySong;
import com.ralvitra.music.model.Song;
import com.ralvitra.music.volley.VolleySingleton;
import com.splunk.mint.Mint;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class implements the MediaPlayer callback interfaces itself, so onCreate can register this
 * one object as every listener of the player.
 */
public class PlaybackService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener, MediaPlayer.OnSeekCompleteListener {



    public static final String LOG_TAG = "RalvitraMusicPlayer";

    /**
     * A single id for the player notification, so each notify call replaces the previous one and
     * cancel removes it.
     */
    private static final int NOTIFICATION_ID = 17;

    /**
     * These are values of the "type" extra. DURATION_UPDATE and BUFFERING_UPDATE are only sent
     * out. PAUSE, PLAY and SEEK arrive as commands, and PAUSE, PLAY and PREPARE are also sent back
     * as replies. TOGGLE is used only as an intent action.
     */
    public static final String ACTION_DURATION_UPDATE = "com.ralvitra.music.playback.DURATION_UPDATE";
    public static final String ACTION_BUFFERING_UPDATE = "com.ralvitra.music.playback.BUFFERING_UPDATE";
    public static final String ACTION_PAUSE = "com.ralvitra.music.playback.PAUSE";
    public static final String ACTION_PREPARE = "com.ralvitra.music.playback.PREPARE";
    public static final String ACTION_PLAY = "com.ralvitra.music.playback.PLAY";
    public static final String ACTION_TOGGLE = "com.ralvitra.music.playback.TOGGLE";
    public static final String ACTION_SEEK = "com.ralvitra.music.playback.SEEK";


    /**
     * REQUEST_STATE arrives as a command. RESPONSE_STATE is the reply from notifyCurrentState,
     * which also sends it after start commands and on completion.
     */
    public static final String ACTION_RESPONSE_STATE = "com.ralvitra.music.playback.RESPONSE_STATE";
    public static final String ACTION_REQUEST_STATE = "com.ralvitra.music.playback.REQUEST_STATE";


    public final static String ACTION_PLAY_CURRENT_FROM_BEGINNING = "com.ralvitra.music.playback.state.PLAY_CURRENT_FROM_BEGINNING";

    /**
     * These are the only values ever assigned to mCurrentState. They are compared with ==
     * throughout, so the state must hold these exact constants.
     */
    public static final String STATE_PAUSED = "com.ralvitra.music.playback.state.PAUSED";
    public static final String STATE_PREPARING = "com.ralvitra.music.playback.state.PREPARING";
    public static final String STATE_PLAYING = "com.ralvitra.music.playback.state.PLAYING";
    public static final String STATE_STOPPED = "com.ralvitra.music.playback.state.STOPPED";


    /**
     * STOP is only a "type" command. NEXT and PREVIOUS are also intent actions sent by the
     * notification buttons.
     */
    public static final String ACTION_STOP = "com.ralvitra.music.playback.state.STOPPED";
    public static final String ACTION_NEXT = "com.ralvitra.music.playback.state.NEXT";
    public static final String ACTION_PREVIOUS = "com.ralvitra.music.playback.state.PREVIOUS";


    /**
     * Created once in onCreate and reused for every song through reset. onDestroy releases it and
     * sets it to null while holding the lock on this, and onPrepared checks for null under the
     * same lock.
     */
    MediaPlayer mMediaPlayer = null;

    /**
     * Set true in onPrepared and false on reset, STOP and error. play and pause only log while it
     * is false.
     */
    private boolean mIsPrepared = false;
    private boolean mMediaPlayerHasStarted = false;

    /**
     * When positive, onPrepared seeks to this offset instead of starting playback.
     */
    private int mSeekToPosition = 0;


    /**
     * Restored in onCreate from the saved queue or the saved song, replaced by each
     * prepareThenPLay call, and cleared by STOP.
     */
    private Song mCurrentSong = null;

    private String mCurrentState = STATE_STOPPED;
    private BroadcastReceiver mMessageReceiver;
    /**
     * Drives the once-a-second progress loop: notifyProgress runs progressUpdateRunnable again
     * through this handler every second.
     */
    Handler seekHandler = new Handler();
    Runnable progressUpdateRunnable;
    Runnable bufferingUpdateRunnable;


    /**
     * Percentage from 0 to 100. onBufferingUpdate sets it, prepareThenPLay resets it to 0 for a
     * new song, and play forces it to 100.
     */
    private int mBufferedPercentage;
    private NotificationManager mNotifiManager;
    /**
     * Built once on first use and then reused. mNotification, in contrast, is rebuilt on every
     * update around these same views.
     */
    private RemoteViews mRemoteViews;
    private Notification mNotification;


    /**
     * These flags tell automatic pauses apart from user pauses. pause() clears both, so a pause by
     * the user cancels any pending automatic resume.
     */
    private boolean mPausedBecauseOfCall = false;
    private boolean mPausedBecauseOfUnplug = false;
    private HeadsetStateReceiver mHeadsetReceiver;
    private MyPhoneStateListner mPhoneStateListener;
    private Song mPreviousSong;
    /**
     * Set by onError and read once by the onCompletion call that follows it.
     */
    private boolean mCompletedBecauseOfError = false;
    /**
     * The cover of the last image request. A cover equal to it is not fetched again, so refreshing
     * the notification for the same song does not reload the image.
     */
    private String mPreviousCoverUrl = "";


    /**
     * Binding is not supported. Clients talk to the service only through local broadcasts and
     * start intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();


        // Every listener below is registered before any prepare call, so no callback is missed for
        // the first song.
        mMediaPlayer = new MediaPlayer();

        mMediaPlayer.setOnBufferingUpdateListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnInfoListener(this);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnSeekCompleteListener(this);


        progressUpdateRunnable = new Runnable() {
            public void run() {
                notifyProgress();
            }
        };

        bufferingUpdateRunnable = new Runnable() {
            public void run() {
                notifyBufferingProgress();
            }
        };



        // handleMessage is called with every command sent on the service action.
        mMessageReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("Ralvitra", "Got message");
                handleMessage(intent);
            }
        };
        mNotifiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Commands arrive on this local action. Replies go out on
        // "com.ralvitra.music.playback.activity".
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("com.ralvitra.music.playback.service"));

        //retrive previously saved current/last playing song
        String jsonString = RalvitraApplication.getSharedPreference(this, "currentPlayingSong");
        // A saved queue takes priority over the single saved song.
        String jsonArrayString = RalvitraApplication.getSharedPreference(this, "currentQueue");


        // Each queue entry is added and the first one becomes the current song. A malformed entry
        // ends the loop there, so the songs added before it stay in the queue.
        if (jsonArrayString != null) {
            // restore the full queue
            try {
                JSONArray array = new JSONArray(jsonArrayString);
                Song song;
                for (int i = 0; i < array.length(); i++) {
                    song = new Song(array.getJSONObject(i));
                    if (i == 0) {
                        //the first song in the queue becomes the current song
                        mCurrentSong = song;
                    }
                    QueueManager.getInstance().add(song);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (jsonString != null) {
            try {
                mCurrentSong = new Song(new JSONObject(jsonString));
                QueueManager.getInstance().add(mCurrentSong);
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
        // Headset plug events are received through this receiver registered at runtime.
        IntentFilter receiverFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        mHeadsetReceiver = new HeadsetStateReceiver();
        registerReceiver(mHeadsetReceiver, receiverFilter);


        // Call-state changes pause playback and resume it later. The listener is only attached
        // when a telephony service is returned.
        TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (mgr != null) {
            mPhoneStateListener = new MyPhoneStateListner();
            mgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    @Override
    public void onDestroy() {
        // Releases what onCreate set up, so that a later creation does not add a second set
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        unregisterReceiver(mHeadsetReceiver);
        TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (mgr != null) {
            mgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        // Stops the once-a-second progress loop before the player is released.
        seekHandler.removeCallbacks(progressUpdateRunnable);
        // Uses the same lock as onPrepared, so that callback never sets mIsPrepared for a player
        // that is being released.
        synchronized (this) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Broadcasts the stored buffering percentage; it does not read it from the player.
     */
    private void notifyBufferingProgress() {
        Intent intent = new Intent("com.ralvitra.music.playback.activity");

        intent.putExtra("type", ACTION_BUFFERING_UPDATE);
        intent.putExtra("data", mBufferedPercentage);
        sendMessage(intent);

    }

    /**
     * Dispatches on the "type" extra of commands that arrive as local broadcasts. Some cases
     * report back through other notify methods.
     */
    private void handleMessage(Intent intent) {
        String message = intent.getStringExtra("type");
        switch (message) {
            case ACTION_REQUEST_STATE:
                notifyCurrentState();
                break;


            case ACTION_PAUSE:
                pause();
                break;
            case ACTION_STOP:
                mMediaPlayer.stop();
                // After a stop, the player must be prepared again, so play and pause refuse until
                // a new song has been prepared.
                mIsPrepared = false;
                mCurrentSong = null;
                RalvitraApplication.setCurrentSongId(null);
                mCurrentState = STATE_STOPPED;
                updateNotificationBar();
                break;

            case ACTION_PLAY_CURRENT_FROM_BEGINNING:
                // Uses the queue's current entry rather than mCurrentSong.
                prepareThenPLay(QueueManager.getInstance().current());
                break;

            case ACTION_PLAY:
                // Resumes only from PAUSED. From any other state, including PLAYING and PREPARING,
                // mCurrentSong is prepared again from its start.
                if (mCurrentState == PlaybackService.STATE_PAUSED) {
                    play();
                } else {
                    playCurrentSong();

                }


                break;
            case ACTION_NEXT:
                playNext();
                break;
            case ACTION_PREVIOUS:
                playPrevious();
                break;
            case PlaybackService.ACTION_SEEK:
                // "data" is the seek position as a percentage of the duration
                int position = (int) (mMediaPlayer.getDuration() * (intent.getIntExtra("data", 0) / 100.0F));
                // Example: a duration of 200000 ms and data 25 give a position of 200000 × 0.25 =
                // 50000 ms.
                mMediaPlayer.seekTo(position);
                break;
        }


    }

    private void playCurrentSong() {


        // A null current song reaches prepareThenPLay, which only logs an event for it.
        prepareThenPLay(mCurrentSong);

    }

    /**
     * Refreshes the notification, then broadcasts the current song and state together.
     */
    private void notifyCurrentState() {
        updateNotificationBar();

        Intent intent = new Intent("com.ralvitra.music.playback.activity");

        intent.putExtra("type", ACTION_RESPONSE_STATE);
        intent.putExtra("data", mCurrentSong);
        intent.putExtra("state", mCurrentState);
        sendMessage(intent);
    }


    /**
     * Cancels the notification when the state is stopped or no song is set. Otherwise it sets up
     * the views, the toggle icon, the text and the cover, and posts the notification.
     */
    private void updateNotificationBar() {


        if (mCurrentState == STATE_STOPPED) {
            mNotifiManager.cancel(NOTIFICATION_ID);
        } else {
            // The tap on the container opens MainActivity. The three buttons send their action
            // back to onStartCommand. All three service PendingIntents use request code 0 and stay
            // distinct because their actions differ.
            if (mRemoteViews == null) {
                mRemoteViews = new RemoteViews(this.getPackageName(), R.layout.notification_player);

                Intent openQueueIntent = new Intent(this, MainActivity.class);
                PendingIntent openQueuePendingIntent = PendingIntent.getActivity(this, 0, openQueueIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                mRemoteViews.setOnClickPendingIntent(R.id.container, openQueuePendingIntent);


                Intent nextIntent = new Intent(PlaybackService.ACTION_NEXT).setPackage(getPackageName());
                PendingIntent nextPendingIntent = PendingIntent.getService(this, 0, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                mRemoteViews.setOnClickPendingIntent(R.id.button_next, nextPendingIntent);

                Intent pauseIntent = new Intent(PlaybackService.ACTION_TOGGLE).setPackage(getPackageName());
                PendingIntent pausePendingIntent = PendingIntent.getService(this, 0, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                mRemoteViews.setOnClickPendingIntent(R.id.button_pause, pausePendingIntent);

                Intent prevIntent = new Intent(PlaybackService.ACTION_PREVIOUS).setPackage(getPackageName());
                PendingIntent prevPendingIntent = PendingIntent.getService(this, 0, prevIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                mRemoteViews.setOnClickPendingIntent(R.id.button_prev, prevPendingIntent);

            }

            if (mCurrentSong == null) {
                mNotifiManager.cancel(NOTIFICATION_ID);
            } else {

                // Shows the pause icon while playing or preparing, and the play icon otherwise.
                if (mCurrentState == STATE_PLAYING || mCurrentState == STATE_PREPARING) {
                    mRemoteViews.setImageViewResource(R.id.button_pause, R.drawable.ic_pause_white_48dp);
                } else if (mCurrentState == STATE_PAUSED || mCurrentState == STATE_STOPPED) {
                    mRemoteViews.setImageViewResource(R.id.button_pause, R.drawable.ic_play_arrow_white_48dp);
                } else {
                    mRemoteViews.setImageViewResource(R.id.button_pause, R.drawable.ic_play_arrow_white_48dp);
                }

                // The notification wraps mRemoteViews itself. The title and artist set just below
                // are in place before notify posts it.
                mNotification = new NotificationCompat.Builder(getApplicationContext()).setSmallIcon(R.drawable.appicon)
                        .setOngoing(true).setWhen(System.currentTimeMillis())
                        .setContent(mRemoteViews).setPriority(Notification.PRIORITY_MAX).build();


                mRemoteViews.setTextViewText(R.id.title, mCurrentSong.getName());
                mRemoteViews.setTextViewText(R.id.artist, mCurrentSong.getArtist());


                if (!mPreviousCoverUrl.equals(mCurrentSong.getCover())) {
                    mPreviousCoverUrl = mCurrentSong.getCover();

                    // Volley may call onResponse more than once, the first time immediately. Each
                    // call puts the bitmap into the shared views and posts the notification again.
                    VolleySingleton.getInstance(this).getImageLoader().get(mCurrentSong.getCover(), new ImageLoader.ImageListener() {


                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }

                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            try {
                                mRemoteViews.setImageViewBitmap(R.id.cover, response.getBitmap());


                                mNotifiManager.notify(NOTIFICATION_ID, mNotification);
                            } catch (Exception e){

                                e.printStackTrace();
                            }
                        }
                    });
                }


                // Posts the notification right away without waiting for the cover. A later cover
                // response posts it again.
                mNotifiManager.notify(NOTIFICATION_ID, mNotification);


            }


        }
    }


    /**
     * Handles the notification button actions first, then an optional "song" extra, and always
     * ends by broadcasting the state. START_NOT_STICKY means the system does not recreate the
     * service on its own after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);


        String action = intent.getAction();
        if (action != null) {
            switch (action) {

                // Toggling from STOPPED prepares mCurrentSong from the beginning.
                case ACTION_TOGGLE:
                    if (mCurrentState == PlaybackService.STATE_PLAYING) {
                        pause();


                    } else if (mCurrentState == PlaybackService.STATE_PAUSED) {
                        play();


                    } else if (mCurrentState == PlaybackService.STATE_STOPPED) {
                        playCurrentSong();

                    } else if (mCurrentState == PlaybackService.STATE_PREPARING) {

                        // Toggling while preparing drops the preparation rather than waiting for
                        // it to finish (a preparing player cannot be stopped); the next toggle
                        // prepares the song again.
                        mMediaPlayer.reset();
                        mCurrentState = STATE_STOPPED;
                    }
                    break;

                case ACTION_PREVIOUS:
                    playPrevious();
                    break;
                case ACTION_NEXT:
                    playNext();
                    break;
            }
        }

        // Example: a song already at index 3 is prepared and the queue moves to 3. A new song is
        // appended and plays at once only when add places it at position 0; otherwise the user
        // only sees a toast.
        Song song = (Song) intent.getSerializableExtra("song");

        if (song != null) {
            int position = QueueManager.getInstance().indexOf(song);
            if (position > -1) {
                prepareThenPLay(song);
                QueueManager.getInstance().moveTo(position);
            } else {
                position = QueueManager.getInstance().add(song);
                if (position == 0) {
                    prepareThenPLay(song);
                } else {
                    Toast.makeText(this, "Added to Queue", Toast.LENGTH_SHORT).show();
                }
            }


        }


        // Sent for every start command, so a notification button press also brings the activity up
        // to date.
        notifyCurrentState();

        return START_NOT_STICKY;
    }


    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.d(LOG_TAG, "Prepared");
        // Checked under the lock, so a callback that comes after onDestroy does not mark a
        // released player as prepared.
        synchronized (this) {
            if (mMediaPlayer != null) {
                mIsPrepared = true;
            }
        }

        // Only a positive offset causes a seek here; otherwise playback starts at once.
        if (mSeekToPosition > 0) {
            Log.d(LOG_TAG, "Seeking to starting position: " + mSeekToPosition);


            mp.seekTo(mSeekToPosition);
        } else {
            startPlaying();
        }
    }

    private void stop() {
        mMediaPlayer.stop();
    }

    private void startPlaying() {
        play();

    }


    /**
     * Requires a prepared player. It starts playback, broadcasts PLAY, starts another progress
     * update, and reports buffering as 100 percent.
     */
    private void play() {

        if (!mIsPrepared) {

            Log.e(LOG_TAG, "play - not prepared");
        } else {
            mMediaPlayer.start();
            mCurrentState = STATE_PLAYING;
            mMediaPlayerHasStarted = true;
            notifyPlaybackStarted();

            mRemoteViews.setImageViewResource(R.id.button_pause, R.drawable.ic_pause_white_48dp);

            // Sends one update now and schedules the next one a second later.
            notifyProgress();
            onBufferingUpdate(mMediaPlayer, 100);

        }

    }

    /**
     * Clears both auto-resume flags. Automatic pauses therefore set their own flag after calling
     * this method.
     */
    private void pause() {
        if (!mIsPrepared) {

            Log.e(LOG_TAG, "play - not prepared");
        } else {

            mMediaPlayer.pause();
            mPausedBecauseOfCall = false;
            mPausedBecauseOfUnplug = false;
            mRemoteViews.setImageViewResource(R.id.button_pause, R.drawable.ic_play_arrow_white_48dp);

            mCurrentState = STATE_PAUSED;

            notifyPause();
        }

    }

    private void notifyPause() {
        updateNotificationBar();
        Intent intent = new Intent("com.ralvitra.music.playback.activity");
        intent.putExtra("type", ACTION_PAUSE);
        sendMessage(intent);
    }

    private void notifyPlaybackStarted() {
        updateNotificationBar();
        Intent intent = new Intent("com.ralvitra.music.playback.activity");
        intent.putExtra("type", ACTION_PLAY);
        intent.putExtra("data", mCurrentSong);
        sendMessage(intent);
    }

    /**
     * Switches playback to the given song: it picks a local or remote source, stores the song as
     * current and last played, resets and prepares the player asynchronously, and then records the
     * play remotely and in history.
     */
    private void prepareThenPLay(Song song) {

        String playUrl;

        if (song == null) {
            Mint.logEvent("prepareThenPlaySongNull");
        } else {

            //first check if we have local path to this song
            File mp3File = new File(Environment.getExternalStorageDirectory() + "/ralvitra/mp3/" + song.getSongId() + ".ralvitra");

            // A downloaded copy named after the song id overrides the URL, and the Song object is
            // changed to point at the file and marked offline.
            if(mp3File.exists())
            {

                song.setUrl(mp3File.getAbsolutePath());
                song.setOffline(true);
            }

            playUrl = song.getUrl();

            mPreviousSong = mCurrentSong;
            mCurrentSong = song;
            RalvitraApplication.setCurrentSongId(mCurrentSong.getSongId());


            //save last playing song, so if user restarts app we can start the very same one
            RalvitraApplication.setSharedPreference(this, "currentPlayingSong", song.toJSONString());

            Log.d(LOG_TAG, "reset: " + playUrl);

            // MediaPlayer accepts setDataSource only in the Idle state, so it has to be reset
            // first. Until the new song is prepared, pause and start are not allowed.
            mIsPrepared = false;
            mMediaPlayer.reset();
            try {
                mMediaPlayer.setDataSource(playUrl);
            } catch (Exception e) {
                e.printStackTrace();
                // The player is idle now, so the new song (already saved as the current one) is
                // shown as stopped.
                mCurrentState = STATE_STOPPED;
                notifyCurrentState();
                return;
            }
            //set the type of audio
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            Log.d(LOG_TAG, "Preparing: " + playUrl);
            try {
                // If prepareAsync throws, the exception is only logged and the steps below still
                // run.
                mMediaPlayer.prepareAsync();

            } catch (Exception e) {

                e.printStackTrace();
            }
            Log.d(LOG_TAG, "Waiting for prepare");

            //notify activity that current state is preparing
            mCurrentState = STATE_PREPARING;
            notifyPlaybackPreparing();

            // Clears the previous song's buffered amount before the new one reports any buffering.
            mBufferedPercentage = 0;
            notifyBufferingProgress();

            //record play
            recordPlay(song.getSongId());

            // An existing history entry for this id is saved again instead of a new entry being
            // created.
            HistorySong hs = new RushSearch().whereEqual("_id", song.getSongId()).findSingle(HistorySong.class);
            if (hs == null) {
                hs = new HistorySong(song);

            }
            hs.save();
        }

    }

    //send playback progress and schedule the next update
    private void notifyProgress() {

        // Sends progress only while playing, but always schedules the next run, so the loop keeps
        // running while paused or stopped.
        if (mCurrentState == STATE_PLAYING) {

            Intent intent = new Intent("com.ralvitra.music.playback.activity");
            intent.putExtra("type", ACTION_DURATION_UPDATE);
            int current = mMediaPlayer.getCurrentPosition();
            int duration = mMediaPlayer.getDuration();
            // Example: position 30000 ms of 120000 ms gives 30000 × 100 / 120000 = 25. A duration
            // of 0 gives 0 rather than dividing by zero.
            int percentage = duration == 0 ? 0 : current * 100 / duration;
            intent.putExtra("data", percentage);
            sendMessage(intent);
        }
        seekHandler.postDelayed(progressUpdateRunnable, 1000);

    }

    /**
     * Posts an empty JSON body to the play-count endpoint for this track and the current user id.
     * Both the response and any error are only logged or ignored.
     */
    public void recordPlay(String track_id) {

        JsonObjectRequest jor = new JsonObjectRequest(Request.Method.POST, "http://apps.music-service.example/app.php/api/v2/track/" + track_id + "/play?user=" + RalvitraApplication.getCurrentUserId(), new JSONObject(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("response", " " + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        jor.setShouldCache(false);

        // Empties the whole cache of the shared request queue, not just the entry for this
        // request.
        VolleySingleton.getInstance(this).getmRequestQueue().getCache().clear();

        // Uses a 50000 ms timeout and one retry.
        jor.setRetryPolicy(new DefaultRetryPolicy(50000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getApplicationContext()).getmRequestQueue().add(jor);
    }

    /**
     * Broadcasts the song being prepared, then refreshes the notification to show the pause icon.
     */
    private void notifyPlaybackPreparing() {
        Intent intent = new Intent("com.ralvitra.music.playback.activity");
        intent.putExtra("type", ACTION_PREPARE);
        intent.putExtra("data", mCurrentSong);
        sendMessage(intent);
        updateNotificationBar();

    }


    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.d(LOG_TAG, what + "" + extra);
        mCompletedBecauseOfError = true;
        mIsPrepared = false;

        Toast.makeText(this, "An error occurred. Please check your network connection.", Toast.LENGTH_SHORT).show();
        Mint.logEvent("playBackServiceError: " + what + extra);
        //return false means onCompletion is called
        return false;
    }


    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        mBufferedPercentage = percent;
        notifyBufferingProgress();

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mCurrentState = STATE_STOPPED;
        notifyCurrentState();
        mNotifiManager.cancel(NOTIFICATION_ID);
        if (mCompletedBecauseOfError) {
            mCompletedBecauseOfError = false;
            //don't continue further if we got to the end of playlist because of an error
            if (QueueManager.getInstance().isLast()) {
                return;
            }

        }

        // A null next song reaches prepareThenPLay, which only logs an event for it.
        prepareThenPLay(QueueManager.getInstance().next());


    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {


    }


    /**
     * The broadcast stays inside this app's process.
     */
    private void sendMessage(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


    public void playNext() {

        prepareThenPLay(QueueManager.getInstance().next());
    }

    public void playPrevious() {
        prepareThenPLay(QueueManager.getInstance().previous());
    }


    /**
     * Plug state 0 means unplugged and pauses a playing song. State 1 means plugged in and resumes
     * only a song that the unplugging paused.
     */
    private class HeadsetStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The "state" extra defaults to -1, which matches neither case.
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                int state = intent.getIntExtra("state", -1);
                switch (state) {
                    case 0:
                        // A song the user paused or stopped stays so when plugging back in.
                        if (mCurrentState == PlaybackService.STATE_PLAYING) {
                            pause();
                            // Set after pause() because pause() clears this flag.
                            mPausedBecauseOfUnplug = true;
                        }
                        break;
                    case 1:
                        if (mCurrentState == PlaybackService.STATE_PAUSED && mPausedBecauseOfUnplug) {
                            play();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }


    /**
     * Calls pause and start on the player directly rather than through pause() and play(), so
     * mCurrentState stays PLAYING and the notification does not change. For example, a call that
     * rings and then goes off-hook pauses twice and keeps the flag set, and going idle resumes
     * playback once.
     */
    private class MyPhoneStateListner extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (state == TelephonyManager.CALL_STATE_RINGING) {

                if (mCurrentState == STATE_PLAYING) {
                    mPausedBecauseOfCall = true;
                    mMediaPlayer.pause();
                }


            } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                // Resumes only a song that a call paused, then clears the flag so that a later
                // idle event does nothing.
                if (mPausedBecauseOfCall) {
                    mMediaPlayer.start();
                    mPausedBecauseOfCall = false;
                }
            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                if (mCurrentState == STATE_PLAYING) {
                    mPausedBecauseOfCall = true;
                    mMediaPlayer.pause();
                }
            }

            super.onCallStateChanged(state, incomingNumber);
        }
    }


}
