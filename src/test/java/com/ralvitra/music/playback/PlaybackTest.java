/*
 * Drives PlaybackService end to end under Robolectric. deliver() hands the service starts the app
 * requests to one ServiceController. Messages reach the service as local broadcasts with the
 * "playback.service" action. The receiver launch() registers records replies on the
 * "playback.activity" action as short strings. Tests then check the player's shadow state, the
 * sliding panel, the notification, PlaybackController, each message type, toggling while a song
 * prepares, teardown, row taps, song end and errors, and play counts with history. Each test
 * begins with launch(), which signs in, starts recording and hands over the first start.
 */
package com.ralvitra.music.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import co.uk.rushorm.core.RushSearch;

import com.ralvitra.music.AlbumActivity;
import com.ralvitra.music.AppTest;
import com.ralvitra.music.QueueActivity;
import com.ralvitra.music.R;
import com.ralvitra.music.RalvitraApplication;
import com.ralvitra.music.model.HistorySong;
import com.ralvitra.music.model.Song;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class PlaybackTest extends AppTest {
    /**
     * Built on the first delivered start and reused afterwards, so every later start reaches the
     * same service instance until a test destroys it.
     */
    private ServiceController<PlaybackService> mService;
    /**
     * Start id passed with each delivered start, counted up from 1.
     */
    private int mStarts;
    /**
     * Replies recorded by the receiver and drained by sent().
     */
    private final List<String> mSent = new ArrayList<>();

    /** Hands the app's next start of PlaybackService to it, creating it the first time, as Android does. */
    private PlaybackService deliver() {
        Application app = (Application) context();
        Intent intent = shadowOf(app).getNextStartedService();
        // Starts of other services are skipped; an intent with no component, such as toggle()'s
        // implicit one, ends the loop and is resolved below.
        while (intent.getComponent() != null && !intent.getComponent().getClassName().equals(PlaybackService.class.getName())) {
            intent = shadowOf(app).getNextStartedService();
        }
        // Checks through the package manager that the intent resolves to PlaybackService, which
        // also covers intents naming only an action and a package.
        assertEquals(PlaybackService.class.getName(), context().getPackageManager().resolveService(intent, 0).serviceInfo.name);
        if (mService == null) {
            // Created once, then only started again, like a running service getting another
            // onStartCommand.
            mService = Robolectric.buildService(PlaybackService.class, intent).create();
        }
        mService.withIntent(intent).startCommand(0, ++mStarts);
        // Idling lets the service's posted work and replies finish before the caller asserts.
        idle();
        return mService.get();
    }

    /** The app started and its service running, recording what the service sends back. */
    private PlaybackService launch() {
        signIn();
        LocalBroadcastManager.getInstance(context()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                String type = intent.getStringExtra("type");
                Object data = intent.getExtras().get("data");
                // Each reply becomes the type's last dotted segment, plus the Song's text if data
                // is a Song, plus the state's last segment. A prepare of Geeli Sadak reads
                // "PREPARE Geeli Sadak"; a state reply with no song reads "RESPONSE_STATE
                // STOPPED".
                mSent.add(type.substring(type.lastIndexOf('.') + 1) + (data instanceof Song ? " " + data : "")
                        + (intent.hasExtra("state") ? " " + intent.getStringExtra("state").replaceAll(".*\\.", "") : ""));
            }
        }, new IntentFilter("com.ralvitra.music.playback.activity"));
        // The first start of PlaybackService must be waiting by now, and deliver() takes it.
        return deliver();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void send(String type, int data) {
        LocalBroadcastManager.getInstance(context()).sendBroadcast(
                new Intent("com.ralvitra.music.playback.service").putExtra("type", type).putExtra("data", data));
        // Idling right after sending lets the service handle the message before the test looks at
        // it.
        idle();
    }

    private List<String> sent() {
        List<String> sent = new ArrayList<>(mSent);
        // Clearing means each call returns only the replies since the previous one.
        mSent.clear();
        return sent;
    }

    private static Song song(String id, String title) throws Exception {
        return new Song(new JSONObject("{\"id\":\"" + id + "\",\"title\":\"" + title + "\",\"artists\":[{\"id\":\"1\",\"name\":\"Meera Kashyap\"}],"
                + "\"urls\":[{\"url\":\"http://cdn.tunebox.example/tracks/" + id + ".mp3\"}],\"cover\":\"http://cdn.tunebox.example/covers/1.png\"}"));
    }

    /**
     * Reads the player's state through Robolectric's shadow of the service's own MediaPlayer
     * field.
     */
    private static State state(PlaybackService service) {
        return shadowOf(service.mMediaPlayer).getState();
    }

    private static String text(Object from, int id) {
        // Accepts an activity or a view, so notification views can be read too.
        View view = from instanceof Activity ? ((Activity) from).findViewById(id) : ((View) from).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The panel's state once its slide has run: Robolectric draws no frames, so they are drawn here. */
    private static PanelState panel(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms give about 960 ms of clock, each drawn so the slide moves on.
        for (int i = 0; i < 60; i++) {
            root.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        return ((SlidingUpPanelLayout) activity.findViewById(R.id.sliding_layout)).getPanelState();
    }

    private void toggle() {
        // An implicit toggle start limited to this package, resolved and handed over by deliver().
        context().startService(new Intent(PlaybackService.ACTION_TOGGLE).setPackage(context().getPackageName()));
        deliver();
    }

    private static AlbumActivity albumWithTracks() {
        // Album 1 supplies Baarish Ki Chitthi and Geeli Sadak as its first two tracks, which the
        // tests below rely on.
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class,
                new Intent(context(), AlbumActivity.class).putExtra("id", "1")).setup().get();
        settle();
        return album;
    }

    @Test
    public void playAllThenThePanelsButtonsSeekBarAndAScreenResumedOrOpenedLater() {
        PlaybackService service = launch();
        ActivityController<QueueActivity> earlier = Robolectric.buildActivity(QueueActivity.class).setup();
        idle();
        // With no song yet the panel is hidden; this screen is paused here and resumed at the end.
        assertEquals(PanelState.HIDDEN, panel(earlier.get()));
        earlier.pause();
        AlbumActivity album = albumWithTracks();
        // Play all starts the album's first track, fills the mini player and collapses the panel.
        album.findViewById(R.id.btn_play_all).performClick();
        settle();
        assertEquals("Baarish Ki Chitthi", text(album, R.id.mini_player_title));
        assertEquals("Meera Kashyap", text(album, R.id.meta_player));
        assertEquals(PanelState.COLLAPSED, panel(album));
        assertEquals(State.STARTED, state(service));
        assertTrue(visible(album, R.id.mini_player_button_pause));

        // The mini player's pause and the full player's play act on the same player, and each
        // click flips which button is visible.
        album.findViewById(R.id.mini_player_button_pause).performClick();
        idle();
        assertEquals(State.PAUSED, state(service));
        assertTrue(visible(album, R.id.mini_player_button_play));
        album.findViewById(R.id.ic_button_play).performClick();
        idle();
        assertEquals(State.STARTED, state(service));
        assertTrue(visible(album, R.id.ic_button_pause));

        album.findViewById(R.id.mini_player_button_next).performClick();
        settle();
        assertEquals("Geeli Sadak", text(album, R.id.title_player));
        album.findViewById(R.id.ic_icon_rewind).performClick();
        settle();
        assertEquals("Baarish Ki Chitthi", text(album, R.id.title_player));
        assertEquals(State.STARTED, state(service));

        SeekBar seekBar = (SeekBar) album.findViewById(R.id.seekbar);
        seekBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        idle();
        int position = service.mMediaPlayer.getCurrentPosition();
        // One right key moves the bar to 5. Seek data 50 lands at 15 s in a later test, so 5 lands
        // near 1.5 s, and the check allows up to 2.5 s.
        assertTrue(position + "", seekBar.getProgress() == 5 && position >= 1500 && position < 2500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Three more seconds of clock must push the bar to 10 or more, so the bar follows the
        // playing song.
        assertTrue(seekBar.getProgress() + "", seekBar.getProgress() >= 10);

        // The full player open: a song change leaves it open.
        ((SlidingUpPanelLayout) album.findViewById(R.id.sliding_layout)).setPanelState(PanelState.EXPANDED);
        assertEquals(PanelState.EXPANDED, panel(album));
        album.findViewById(R.id.ic_icon_forward).performClick();
        settle();
        assertEquals(PanelState.EXPANDED, panel(album));
        assertEquals("Geeli Sadak", text(album, R.id.title_player));

        // Back on the first screen, with the song paused: it asks for the state and shows the song.
        album.findViewById(R.id.ic_button_pause).performClick();
        idle();
        earlier.resume();
        idle();
        assertEquals("Geeli Sadak", text(earlier.get(), R.id.mini_player_title));
        assertTrue(visible(earlier.get(), R.id.mini_player_button_play));
        assertEquals(PanelState.COLLAPSED, panel(earlier.get()));
        // A screen opened while a song is current shows the panel.
        assertEquals(PanelState.COLLAPSED, panel(Robolectric.buildActivity(QueueActivity.class).setup().get()));
    }

    @Test
    public void theNotificationShowsTheSongItsButtonsReachTheServiceAndClearingRemovesIt() {
        PlaybackService service = launch();
        AlbumActivity album = albumWithTracks();
        album.findViewById(R.id.btn_play_all).performClick();
        settle();
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // Applying the notification's RemoteViews into a FrameLayout gives real views whose texts
        // and buttons can be used.
        View notification = shadowOf(manager).getNotification(17).contentView.apply(context(), new FrameLayout(context()));
        assertEquals("Baarish Ki Chitthi", text(notification, R.id.title));
        assertEquals("Meera Kashyap", text(notification, R.id.artist));

        notification.findViewById(R.id.button_next).performClick();
        // Each notification button starts the service with its action, so deliver() hands that
        // start over.
        deliver();
        settle();
        assertEquals("Geeli Sadak", text(album, R.id.mini_player_title));
        // The notification is rebuilt for the new song, so its views are applied again.
        notification = shadowOf(manager).getNotification(17).contentView.apply(context(), new FrameLayout(context()));
        assertEquals("Geeli Sadak", text(notification, R.id.title));
        notification.findViewById(R.id.button_prev).performClick();
        deliver();
        settle();
        assertEquals("Baarish Ki Chitthi", text(album, R.id.mini_player_title));

        notification.findViewById(R.id.button_pause).performClick();
        deliver();
        assertEquals(State.PAUSED, state(service));
        assertTrue(visible(album, R.id.mini_player_button_play));
        // The same pause button resumes a paused song.
        notification.findViewById(R.id.button_pause).performClick();
        deliver();
        assertEquals(State.STARTED, state(service));

        album.findViewById(R.id.btn_clear).performClick();
        idle();
        // Clearing removes the notification entirely.
        assertNull(shadowOf(manager).getNotification(17));
    }

    @Test
    public void playbackControllerForwardsItsActionToTheService() throws Exception {
        PlaybackService service = launch();
        QueueManager.getInstance().add(song("1", "Baarish Ki Chitthi"));
        QueueManager.getInstance().add(song("2", "Geeli Sadak"));
        sent();
        Intent intent = new Intent(context(), PlaybackController.class).putExtra("action", PlaybackService.ACTION_NEXT);
        ActivityController<PlaybackController> controller = Robolectric.buildActivity(PlaybackController.class, intent).create();
        // The controller finishes at once, during create.
        assertTrue(controller.get().isFinishing());
        idle();
        // Only idle() runs, with no deliver(), so the action reaches the running service without a
        // new start, and next goes from Baarish Ki Chitthi to Geeli Sadak.
        assertEquals(List.of("PREPARE Geeli Sadak", "BUFFERING_UPDATE", "PLAY Geeli Sadak", "DURATION_UPDATE", "BUFFERING_UPDATE"), sent());
        assertEquals(State.STARTED, state(service));
    }

    @Test
    public void eachMessageTypeAndWhatTheServiceSendsBack() throws Exception {
        PlaybackService service = launch();
        // The first reply after starting is a state response with nothing playing.
        assertEquals(List.of("RESPONSE_STATE STOPPED"), sent());
        send(PlaybackService.ACTION_PLAY, 0);
        // PLAY with an empty queue does nothing and sends nothing.
        assertEquals(List.of(), sent());
        QueueManager.getInstance().add(song("1", "Baarish Ki Chitthi"));
        QueueManager.getInstance().add(song("2", "Geeli Sadak"));

        send(PlaybackService.ACTION_PLAY_CURRENT_FROM_BEGINNING, 0);
        assertEquals(List.of("PREPARE Baarish Ki Chitthi", "BUFFERING_UPDATE", "PLAY Baarish Ki Chitthi", "DURATION_UPDATE", "BUFFERING_UPDATE"), sent());
        send(PlaybackService.ACTION_SEEK, 50);
        // Seek data 50 puts the player at 15 s.
        assertTrue(service.mMediaPlayer.getCurrentPosition() / 1000 == 15);
        send(PlaybackService.ACTION_PAUSE, 0);
        send(PlaybackService.ACTION_REQUEST_STATE, 0);
        assertEquals(List.of("PAUSE", "RESPONSE_STATE Baarish Ki Chitthi PAUSED"), sent());
        send(PlaybackService.ACTION_PLAY, 0);
        // Resuming sends PLAY without PREPARE and keeps the 15 s position.
        assertEquals(List.of("PLAY Baarish Ki Chitthi", "DURATION_UPDATE", "BUFFERING_UPDATE"), sent());
        assertTrue(service.mMediaPlayer.getCurrentPosition() / 1000 == 15);

        send(PlaybackService.ACTION_NEXT, 0);
        assertEquals("PREPARE Geeli Sadak", sent().get(0));
        // NEXT on the last song wraps to the first, and PREVIOUS on the first wraps to the last.
        send(PlaybackService.ACTION_NEXT, 0);
        assertEquals("PREPARE Baarish Ki Chitthi", sent().get(0));
        send(PlaybackService.ACTION_PREVIOUS, 0);
        assertEquals("PREPARE Geeli Sadak", sent().get(0));
        assertEquals("2", RalvitraApplication.getCurrentSongId());

        send(PlaybackService.ACTION_STOP, 0);
        assertEquals(State.STOPPED, state(service));
        // STOP clears the application's current song id, and PLAY afterwards again sends nothing.
        assertNull(RalvitraApplication.getCurrentSongId());
        send(PlaybackService.ACTION_REQUEST_STATE, 0);
        assertEquals(List.of("RESPONSE_STATE STOPPED"), sent());
        send(PlaybackService.ACTION_PLAY, 0);
        assertEquals(List.of(), sent());
    }

    @Test
    public void toggleStopsAPreparingSongPausesAndResumes() throws Exception {
        PlaybackService service = launch();
        // A call the player does not allow in its state puts it in its error state, as on a device.
        shadowOf(service.mMediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // Every source then lasts 30 s and takes 1 s to prepare, so a song stays PREPARING until
        // that second of clock runs.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 1000));
        QueueManager.getInstance().add(song("1", "Baarish Ki Chitthi"));
        send(PlaybackService.ACTION_PLAY_CURRENT_FROM_BEGINNING, 0);
        assertEquals(State.PREPARING, state(service));
        toggle();
        // Toggling while preparing stops the prepare and leaves the player IDLE.
        assertEquals(State.IDLE, state(service));
        send(PlaybackService.ACTION_PLAY, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // PLAY prepares again, and after the one-second prepare the song starts.
        assertEquals(State.STARTED, state(service));
        toggle();
        assertEquals(State.PAUSED, state(service));
        toggle();
        assertEquals(State.STARTED, state(service));

        // The song prepared again: a pause waits for it, a toggle drops it and the next one plays it.
        send(PlaybackService.ACTION_PLAY_CURRENT_FROM_BEGINNING, 0);
        send(PlaybackService.ACTION_PAUSE, 0);
        assertEquals(State.PREPARING, state(service));
        toggle();
        toggle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(State.STARTED, state(service));
    }

    @Test
    public void aDestroyedServiceLetsGoOfItsPlayerReceiversAndUpdates() throws Exception {
        PlaybackService service = launch();
        QueueManager.getInstance().add(song("1", "Baarish Ki Chitthi"));
        send(PlaybackService.ACTION_PLAY_CURRENT_FROM_BEGINNING, 0);
        MediaPlayer player = service.mMediaPlayer;
        // Ends the service just after a song was sent to play.
        mService.destroy();
        sent();
        // A ringing call and two seconds of clock after teardown must produce no reply.
        shadowOf((TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        send(PlaybackService.ACTION_REQUEST_STATE, 0);
        assertEquals(List.of(), sent());
        assertEquals(State.END, shadowOf(player).getState());
        // No receiver is left for headset plug broadcasts.
        assertTrue(shadowOf((Application) context()).getReceiversForIntent(new Intent(Intent.ACTION_HEADSET_PLUG)).isEmpty());
    }

    @Test
    public void aTappedSongPlaysAtOnceIsQueuedOrIsMovedTo() {
        PlaybackService service = launch();
        RecyclerView rows = (RecyclerView) albumWithTracks().findViewById(R.id.recyclerView);
        // With an empty queue, the first tapped row plays at once.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        deliver();
        assertEquals(State.STARTED, state(service));
        // A second, different row is only queued: a toast appears and track 1 stays current.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        deliver();
        assertEquals("Added to Queue", ShadowToast.getTextOfLatestToast());
        assertEquals("1", RalvitraApplication.getCurrentSongId());
        // Tapping the queued row again moves to it without adding a copy, so the queue still holds
        // two songs.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        deliver();
        assertEquals("2", RalvitraApplication.getCurrentSongId());
        assertEquals("Geeli Sadak", QueueManager.getInstance().current().getName());
        assertEquals(2, QueueManager.getInstance().getQueue().size());
    }

    @Test
    public void aFinishedSongGoesOnToTheNextButAnErrorOnTheLastStops() throws Exception {
        PlaybackService service = launch();
        QueueManager.getInstance().add(song("1", "Baarish Ki Chitthi"));
        QueueManager.getInstance().add(song("2", "Geeli Sadak"));
        send(PlaybackService.ACTION_PLAY_CURRENT_FROM_BEGINNING, 0);
        // 31 s of clock lets the first song complete, and completion moves on to song 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("2", RalvitraApplication.getCurrentSongId());
        assertEquals(State.STARTED, state(service));
        sent();
        // An error on the last song shows a toast, reports it stopped and leaves the player in
        // ERROR.
        shadowOf(service.mMediaPlayer).invokeErrorListener(1, -1004);
        idle();
        assertEquals("An error occurred. Please check your network connection.", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("RESPONSE_STATE Geeli Sadak STOPPED"), sent());
        assertEquals(State.ERROR, state(service));
        // A toggle then starts song 2 again.
        toggle();
        assertEquals(State.STARTED, state(service));
        assertEquals("2", RalvitraApplication.getCurrentSongId());
    }

    @Test
    public void playsAreCountedOnTheServerAndKeptInHistory() throws Exception {
        launch();
        QueueManager.getInstance().add(song("1", "Baarish Ki Chitthi"));
        QueueManager.getInstance().add(song("2", "Geeli Sadak"));
        send(PlaybackService.ACTION_PLAY_CURRENT_FROM_BEGINNING, 0);
        send(PlaybackService.ACTION_NEXT, 0);
        send(PlaybackService.ACTION_PREVIOUS, 0);
        settle();
        // Play, next and previous make three plays over two songs: history holds two rows, track 1
        // with 2 plays and track 2 with 1.
        assertEquals(2, new RushSearch().find(HistorySong.class).size());
        assertEquals(2, new RushSearch().whereEqual("_id", "1").findSingle(HistorySong.class).getTotalPlays());
        assertEquals(1, new RushSearch().whereEqual("_id", "2").findSingle(HistorySong.class).getTotalPlays());
        // data.json has 4 plays for track 1: the app's two and this one make 7.
        assertEquals(7, new JSONObject(api("POST", "track/1/play?user=1", null)).getInt("plays"));
    }
}
