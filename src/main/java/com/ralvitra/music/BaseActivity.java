/*
 * Gives every player screen a shared sliding player shell and keeps it in step with the playback
 * service. After creation it binds the mini player, the expanded player controls, the seek bar and
 * the queue buttons from the layout. Commands go out as intents whose "type" extra names the
 * action. Replies come back to handleMessage, which switches play, pause and loader visibility,
 * fills in the song texts and covers, and moves the seek bar. The receiver is registered in
 * onResume, which also asks for the current state, and is dropped in onPause, so updates reach the
 * screen only while it is in the foreground.
 */
package com.ralvitra.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ralvitra.music.adapter.SongListRecyclerViewAdapter;
import com.ralvitra.music.api.ApiManager;
import com.ralvitra.music.model.HistorySong;
import com.ralvitra.music.model.Song;
import com.ralvitra.music.playback.QueueManager;
import com.ralvitra.music.volley.VolleySingleton;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.splunk.mint.Mint;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Base for screens hosting the sliding player panel. It talks to the playback service only by
 * local broadcasts: it sends on "com.ralvitra.music.playback.service" and receives on
 * "com.ralvitra.music.playback.activity". The layout must contain every id looked up in
 * onPostCreate.
 */
public abstract class BaseActivity extends ActionBarActivity implements View.OnClickListener, SlidingUpPanelLayout.PanelSlideListener {
    /**
     * Bound in onPostCreate, which runs before onResume registers the receiver, so handleMessage
     * and the panel callbacks always find it set.
     */
    protected SlidingUpPanelLayout slidingUpPanelLayout;
    /**
     * Each control pair holds a mini-player view and a "B" view in the expanded player;
     * handleMessage sets both views of a pair together in every branch.
     */
    ImageView mPlayerButtonPause, mPlayerButtonPauseB;
    ImageView mPlayerButtonPlay, mPlayerButtonPlayB;
    ImageView mPrevious, mNext;
    /**
     * Created once in onCreate and reused by every onResume/onPause registration pair.
     */
    BroadcastReceiver mMessageReceiver;
    /**
     * Shared across cover changes; updateCurrentSongInfo replaces the fade-out listener on each
     * change.
     */
    Animation mFadeInAnimation, mFadeOutAnimation;
    ImageView mLike;
    private List<HistorySong> songs = new ArrayList<>();
    private RecyclerView mQueueRecyclerView;
    private SongListRecyclerViewAdapter mQueueRecyclerViewAdapter;
    private ImageView btn_clear;
    /**
     * Uses a 0 to 100 scale set in onPostCreate; the service's progress and buffering values are
     * applied as they arrive, so they must use the same scale.
     */
    private SeekBar mSeekbar;
    private View miniPlayer;
    private ProgressBar mPlayerLoader;
    private ProgressBar mPlayerLoaderB;
    private View mPlayerTopRow;
    private View mPlayerTopRowBack;
    private NetworkImageView mMiniPlayerCover;
    /**
     * Its current image URL is what updateCurrentSongInfo compares against to decide whether both
     * covers need reloading.
     */
    private NetworkImageView mPlayerCover;
    private ImageView mPlayerButtonNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        mFadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
        // The receiver only forwards to handleMessage; it is not registered until onResume.
        mMessageReceiver  = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("Ralvitra", "Got message");
                handleMessage(intent);
            }
        };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so unknown items also count as handled; only the search
        // item opens a screen.
        switch (item.getItemId()) {
            case R.id.search:
                Intent intent = new Intent(this, SearchActivity.class);
                startActivity(intent);
                break;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Messages sent while the screen is paused are not delivered, because the receiver is
        // removed in onPause, so the state request below is needed to catch up.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("com.ralvitra.music.playback.activity"));

        // The service answers with RESPONSE_STATE, which shows or hides the panel and sets the
        // controls for playback that changed while this screen was away.
        requestCurrentStateFromPlaybackService();
    }

    private void requestCurrentStateFromPlaybackService() {
        Intent intent = new Intent("com.ralvitra.music.playback.service");
        intent.putExtra("type", "com.ralvitra.music.playback.REQUEST_STATE");
        sendMessage(intent);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Runs after the subclass's onCreate has finished, so the content view it set is in place
        // before the ids below are looked up; a missing id leaves a null field and the listener
        // calls below throw.
        super.onPostCreate(savedInstanceState);

        slidingUpPanelLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        mPlayerButtonPause = (ImageView) findViewById(R.id.mini_player_button_pause);
        mPlayerButtonPlay = (ImageView) findViewById(R.id.mini_player_button_play);
        mPlayerButtonNext = (ImageView) findViewById(R.id.mini_player_button_next);
        mPlayerLoader = (ProgressBar) findViewById(R.id.mini_player_loading);

        mPlayerButtonPlayB = (ImageView) findViewById(R.id.ic_button_play);
        mPlayerButtonPauseB = (ImageView) findViewById(R.id.ic_button_pause);
        mPlayerLoaderB = (ProgressBar) findViewById(R.id.ic_player_loading);
        mPrevious = (ImageView) findViewById(R.id.ic_icon_rewind);
        mNext = (ImageView) findViewById(R.id.ic_icon_forward);
        mLike = (ImageView) findViewById(R.id.ic_like);
        mSeekbar = (SeekBar) findViewById(R.id.seekbar);
        // On this scale, dragging to the midpoint sends SEEK with data 50.
        mSeekbar.setMax(100);

        miniPlayer = findViewById(R.id.mini_player);
        mPlayerTopRow = findViewById(R.id.player_top_row);
        mPlayerTopRowBack = findViewById(R.id.player_top_row_ic_back);
        mMiniPlayerCover = (NetworkImageView) findViewById(R.id.mini_player_cover);
        mPlayerCover = (NetworkImageView) findViewById(R.id.player_cover);
        // Starts transparent; onPanelSlide raises its alpha with the slide offset and reaches 1
        // when the panel is fully expanded.
        mPlayerTopRow.setAlpha(0.0f);

        mPlayerButtonNext.setOnClickListener(this);
        mLike.setOnClickListener(this);
        mPlayerTopRowBack.setOnClickListener(this);


        mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                // Only user drags send SEEK; setProgress from DURATION_UPDATE also fires this
                // callback, with fromUser false, and must not echo a seek back to the service.
                if (fromUser) {
                    Intent intent = new Intent("com.ralvitra.music.playback.service");
                    intent.putExtra("type", "com.ralvitra.music.playback.SEEK");
                    intent.putExtra("data", i);
                    sendMessage(intent);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        slidingUpPanelLayout.setPanelSlideListener(this);
        mPlayerButtonPlay.setOnClickListener(this);
        mPlayerButtonPause.setOnClickListener(this);
        mPlayerButtonPlayB.setOnClickListener(this);
        mPlayerButtonPauseB.setOnClickListener(this);
        // Sends the same NEXT command as the mini player's next button, but straight through the
        // broadcast manager rather than sendMessage, so a subclass overriding sendMessage does not
        // see it.
        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("com.ralvitra.music.playback.service");
                intent.putExtra("type", "com.ralvitra.music.playback.state.NEXT");
                LocalBroadcastManager.getInstance(
                        getApplicationContext()).sendBroadcast(intent);
            }
        });
        // Also bypasses sendMessage, in the same way as the forward button above.
        mPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("com.ralvitra.music.playback.service");
                intent.putExtra("type", "com.ralvitra.music.playback.state.PREVIOUS");
                LocalBroadcastManager.getInstance(
                        getApplicationContext()).sendBroadcast(intent);
            }
        });


        //Queue slide layout
        btn_clear = (ImageView) findViewById(R.id.btn_clear);
        // Goes through clearQueue, which stops playback, empties the queue and hides the panel.
        btn_clear.setOnClickListener(this);

        ImageView btn_queue = (ImageView) findViewById(R.id.btn_queue);
        btn_queue.setOnClickListener(this);

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pairs with the registration in onResume; after this, service messages no longer reach
        // handleMessage.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_basic, menu);
        return true;
    }

    // Updates the player controls from messages sent by the playback service
    private void handleMessage(Intent intent) {

        // Every message must carry a "type" extra, because switching on a null String throws
        // NullPointerException; types not listed below leave the views unchanged.
        String type = intent.getStringExtra("type");
        switch (type) {
            case "com.ralvitra.music.playback.PAUSE":
                // Paused state: loaders are GONE and the pause buttons are INVISIBLE rather than
                // GONE, so they keep their layout space for the play buttons they swap with.
                mPlayerLoaderB.setVisibility(View.GONE);
                mPlayerLoader.setVisibility(View.GONE);
                mPlayerButtonPlay.setVisibility(View.VISIBLE);
                mPlayerButtonPlayB.setVisibility(View.VISIBLE);
                mPlayerButtonPause.setVisibility(View.INVISIBLE);
                mPlayerButtonPauseB.setVisibility(View.INVISIBLE);
                break;
            case "com.ralvitra.music.playback.PREPARE":
                // A new song is loading: the panel is revealed, spinners replace both play and
                // pause, and the texts and covers switch to the Song in "data", which must be
                // non-null.
                Song song = (Song) intent.getSerializableExtra("data");
                showPanel();
                mPlayerLoader.setVisibility(View.VISIBLE);
                mPlayerLoaderB.setVisibility(View.VISIBLE);
                mPlayerButtonPlay.setVisibility(View.INVISIBLE);
                mPlayerButtonPlayB.setVisibility(View.INVISIBLE);
                mPlayerButtonPauseB.setVisibility(View.INVISIBLE);
                mPlayerButtonPause.setVisibility(View.INVISIBLE);
                updateCurrentSongInfo(song);
                break;

            case "com.ralvitra.music.playback.PLAY":
                mPlayerLoader.setVisibility(View.GONE);
                mPlayerLoaderB.setVisibility(View.GONE);
                mPlayerButtonPlay.setVisibility(View.INVISIBLE);
                mPlayerButtonPlayB.setVisibility(View.INVISIBLE);
                mPlayerButtonPause.setVisibility(View.VISIBLE);
                mPlayerButtonPauseB.setVisibility(View.VISIBLE);
                break;

            case "com.ralvitra.music.playback.BUFFERING_UPDATE":
                int bufferingProgress = intent.getIntExtra("data", 0);
                // Secondary progress draws the buffered part behind the playback position on the
                // same 0 to 100 scale.
                mSeekbar.setSecondaryProgress(bufferingProgress);
                break;

            case "com.ralvitra.music.playback.DURATION_UPDATE":
                int progress = intent.getIntExtra("data", 0);
                // Setting progress here triggers onProgressChanged with fromUser false, so no SEEK
                // is sent back.
                mSeekbar.setProgress(progress);
                break;
            // This is the reply to the request sent from onResume; a null song means nothing is
            // loaded, so the panel is hidden rather than collapsed.
            case "com.ralvitra.music.playback.RESPONSE_STATE":
                Song currentSong = (Song) intent.getSerializableExtra("data");
                if(currentSong == null) {
                    slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                } else {
                    updateCurrentSongInfo(currentSong);
                    showPanel();
                    // The "state" extra picks one of three control layouts; a value matching none
                    // of the branches leaves the buttons as they were.
                    String serviceState = intent.getStringExtra("state");
                    if(serviceState == "com.ralvitra.music.playback.state.PLAYING") {
                        mPlayerLoader.setVisibility(View.GONE);
                        mPlayerLoaderB.setVisibility(View.GONE);
                        mPlayerButtonPlay.setVisibility(View.INVISIBLE);
                        mPlayerButtonPause.setVisibility(View.VISIBLE);
                        mPlayerButtonPauseB.setVisibility(View.VISIBLE);
                        mPlayerButtonPlayB.setVisibility(View.INVISIBLE);
                    } else if(serviceState == "com.ralvitra.music.playback.state.PAUSED" || serviceState == "com.ralvitra.music.playback.state.STOPPED") {
                        mPlayerLoader.setVisibility(View.GONE);
                        mPlayerLoaderB.setVisibility(View.GONE);
                        mPlayerButtonPlay.setVisibility(View.VISIBLE);
                        mPlayerButtonPlayB.setVisibility(View.VISIBLE);
                        mPlayerButtonPause.setVisibility(View.INVISIBLE);
                        mPlayerButtonPauseB.setVisibility(View.INVISIBLE);
                    } else if(serviceState == "com.ralvitra.music.playback.state.PREPARING") {
                        mPlayerLoader.setVisibility(View.VISIBLE);
                        mPlayerLoaderB.setVisibility(View.VISIBLE);
                        mPlayerButtonPlay.setVisibility(View.INVISIBLE);
                        mPlayerButtonPauseB.setVisibility(View.INVISIBLE);
                        mPlayerButtonPlayB.setVisibility(View.INVISIBLE);
                        mPlayerButtonPause.setVisibility(View.INVISIBLE);
                    }
                }
                break;
        }
    }

    /**
     * Reveals a hidden panel and leaves an open one as it is. Before the panel's first layout
     * setPanelState does nothing, so the panel is shown once it has been laid out.
     */
    private void showPanel() {
        if (!ViewCompat.isLaidOut(slidingUpPanelLayout)) {
            slidingUpPanelLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener is removed before recursing so it fires only once; the
                    // recursive call then finds the panel laid out and takes the state branch.
                    slidingUpPanelLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    showPanel();
                }
            });
        } else if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN) {
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    /**
     * Subclass hook called after the title texts change and before the cover work; it does nothing
     * by default.
     */
    protected void onSongUpdated() {

    }

    /**
     * Needs a non-null song with a non-null cover URL. For offline songs a fixed source suffix is
     * added to the mini player's texts only, while the expanded player always shows the plain name
     * and artist.
     */
    private void updateCurrentSongInfo(final Song song) {
        if(!song.isOffline()) {
            ((TextView) findViewById(R.id.mini_player_title)).setText(song.getName());
            ((TextView) findViewById(R.id.mini_player_meta)).setText(song.getArtist());
        } else {
            ((TextView) findViewById(R.id.mini_player_title)).setText(song.getName() + " (mr-jatt.com)");
            ((TextView) findViewById(R.id.mini_player_meta)).setText(song.getArtist() + " (mr-jatt.com)");
        }
        ((TextView) findViewById(R.id.title_player)).setText(song.getName());
        ((TextView) findViewById(R.id.meta_player)).setText(song.getArtist());

        this.onSongUpdated();

        // Covers reload only when the URL differs from the expanded cover's, so a repeated PREPARE
        // or RESPONSE_STATE for the same song does not flash. The mini cover swaps at once; the
        // expanded cover fades out, takes the new URL when the fade ends, then fades in.
        if(!song.getCover().equals(mPlayerCover.getImageURL())) {
            mMiniPlayerCover.setImageUrl(song.getCover(), VolleySingleton.getInstance(this).getImageLoader());
            mPlayerCover.startAnimation(mFadeOutAnimation);
            // The listener is replaced on every change, so when the fade ends it applies the cover
            // of the latest song passed in.
            mFadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mPlayerCover.setImageUrl(song.getCover(), VolleySingleton.getInstance(BaseActivity.this).getImageLoader());
                    mPlayerCover.startAnimation(mFadeInAnimation);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // One intent is built up front but sent only by the branches that issue a service command;
        // the play, like, back, queue and clear branches ignore it.
        Intent intent = new Intent("com.ralvitra.music.playback.service");
        switch (view.getId()) {
            case R.id.ic_icon_rewind:
                intent.putExtra("type", "com.ralvitra.music.playback.state.PREVIOUS");
                sendMessage(intent);
                break;

            case R.id.ic_icon_forward:
            // Both next buttons share the NEXT command.
            case R.id.mini_player_button_next:
                intent.putExtra("type", "com.ralvitra.music.playback.state.NEXT");
                sendMessage(intent);
                break;

            case R.id.ic_button_play:
            case R.id.mini_player_button_play:
                // Routed through the protected play() so a subclass can change what both play
                // buttons do.
                play();
                break;

            case R.id.ic_button_pause:
            case R.id.mini_player_button_pause:
                intent.putExtra("type", "com.ralvitra.music.playback.PAUSE");
                sendMessage(intent);
                break;

            case R.id.ic_like:
                // Likes the queue's current song as QueueManager reports it, not the texts
                // currently on screen.
                ApiManager.getInstance(this).likeSong(QueueManager.getInstance().current());
                break;

            case R.id.player_top_row_ic_back:
                // Touch is turned back on because onPanelExpanded disabled it, and the panel then
                // collapses.
                slidingUpPanelLayout.setTouchEnabled(true);
                slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                break;

            case R.id.btn_queue:
                startActivity(new Intent(this, QueueActivity.class));
                break;

            case R.id.btn_clear:
                clearQueue();
                break;
        }
    }


    /**
     * Stops the service first, then empties the shared queue, hides the panel and writes null to
     * "currentPlayingSong", which removes that key from the preferences.
     */
    public void clearQueue() {
        Intent intent = new Intent("com.ralvitra.music.playback.service");
        intent.putExtra("type", "com.ralvitra.music.playback.state.STOPPED");
        sendMessage(intent);
        QueueManager.getInstance().clear();
        // Touch is re-enabled because onPanelExpanded turns it off; without this, a panel hidden
        // while expanded would stay undraggable when shown again.
        slidingUpPanelLayout.setTouchEnabled(true);
        slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        RalvitraApplication.setSharedPreference(this, "currentPlayingSong", null);
    }

    /**
     * Resumes the current song, whereas playCurrent asks the service to restart it from the
     * beginning.
     */
    protected void play() {
        Intent intent = new Intent("com.ralvitra.music.playback.service");
        intent.putExtra("type", "com.ralvitra.music.playback.PLAY");
        sendMessage(intent);
    }

    protected void playCurrent() {
        Intent intent = new Intent("com.ralvitra.music.playback.service");
        intent.putExtra("type", "com.ralvitra.music.playback.state.PLAY_CURRENT_FROM_BEGINNING");
        sendMessage(intent);
    }

    /**
     * Carries most outgoing commands; each holds a "type" extra that the service switches on, and
     * delivery stays inside the app's process.
     */
    protected void sendMessage(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onBackPressed() {
        // While expanded, Back collapses the panel instead of leaving the screen and re-enables
        // touch, as the top-row back arrow does.
        if(slidingUpPanelLayout.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
            slidingUpPanelLayout.setTouchEnabled(true);
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so that views inflated by this activity pick up Calligraphy's
        // font settings.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        // Both views are forced visible on every slide step because onPanelCollapsed and
        // onPanelExpanded each hide one; the alphas then cross-fade, so an offset of 0.25 gives
        // the mini player 0.75 and the top row 0.25.
        findViewById(R.id.mini_player).setVisibility(View.VISIBLE);
        findViewById(R.id.player_top_row).setVisibility(View.VISIBLE);
        Log.d("Panel Sliding", Float.toString(slideOffset));
        miniPlayer.setAlpha(1.0f - slideOffset);
        mPlayerTopRow.setAlpha(slideOffset);
    }

    @Override
    public void onPanelCollapsed(View panel) {
        // Once collapsed, the top row is fully transparent, so it is hidden until the next slide.
        findViewById(R.id.player_top_row).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPanelExpanded(View panel) {
        findViewById(R.id.mini_player).setVisibility(View.INVISIBLE);
        // Dragging is disabled while expanded, so the panel is left through Back, the top-row back
        // arrow or clearQueue, each of which turns touch back on.
        slidingUpPanelLayout.setTouchEnabled(false);
    }

    @Override
    public void onPanelAnchored(View panel) {

    }

    @Override
    public void onPanelHidden(View panel) {

    }
}
