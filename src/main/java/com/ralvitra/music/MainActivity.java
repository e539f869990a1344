/*
 * Builds the home screen. It reads the signed-in user's name and picture from shared preferences
 * into the navigation drawer and places a language spinner in the toolbar. It then fills three
 * horizontal album rows (popular, new releases, latest singles) and an image slider from JSON
 * fetched through one shared Volley queue. Each row loader clears its list and its loaded flag,
 * then sets the flag on success and calls showTime, which shows the content only when all three
 * flags are true. A row's error listener switches to the offline view, whose retry button reloads
 * everything. Deep links open detail screens, and a timer toggles the ad banner while the activity
 * is in the foreground.
 */
package com.ralvitra.music;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.ralvitra.music.adapter.AlbumsRecyclerViewAdapter;
import com.ralvitra.music.adapter.CategorySpinnerAdapter;
import com.ralvitra.music.adapter.TopChartsRecyclerViewAdapter;
import com.ralvitra.music.model.Album;
import com.ralvitra.music.model.Category;
import com.ralvitra.music.model.Song;
import com.ralvitra.music.utils.SpacesItemDecoration;
import com.ralvitra.music.views.IconTextView;
import com.ralvitra.music.volley.VolleySingleton;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.splunk.mint.Mint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * BaseActivity must implement View.OnClickListener, since drawer items and section links register
 * this activity as their listener; its onClick runs before the switch below.
 */
public class MainActivity extends BaseActivity {

  /**
   * Request code passed to the Play Services error dialog shown by checkPlayServices.
   */
  private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9;
  /**
   * Refilled in place by loadNewReleases, which then calls notifyDataSetChanged on mAdapter;
   * mAdapter was built with this list in onCreate.
   */
  List<Album> newReleaseAlbums = new ArrayList<Album>();
  /**
   * Refilled by loadPopular; each successful response wraps this list in a new adapter.
   */
  List<Album> popularAlbums = new ArrayList<Album>();
  /**
   * Refilled in place by loadNewSingles and shown through mSingleTracksAdapter, which was built
   * with this list.
   */
  List<Album> singleTracks = new ArrayList<Album>();
  /**
   * Filled only by loadTopCharts, at most 10 songs per request.
   */
  List<Song> topCharts = new ArrayList<Song>();
  int socketTimeout = 30000; // 30 seconds
  /**
   * Volley grows the timeout by timeout × backoff on each retry. With 30000 ms, one retry and
   * a backoff of 1, the first try waits 30 s and the retry 60 s, about 90 s in all before the error listener
   * runs.
   */
  RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
  /**
   * Profile values read from preferences in onCreate; username falls back to email when no full
   * name is stored, and id is passed on to the likes screen.
   */
  String email, username, id, fullname, image;
  protected RecyclerView mPopularRecyclerView;
  protected RecyclerView mNewReleasesRecyclerView;
  private Toolbar mToolbar;
  private LinearLayout newRelease;
  private LinearLayout ads;
  private SliderLayout mDemoSlider;
  private AlbumsRecyclerViewAdapter mAdapter;
  private DrawerLayout mDrawerLayout;
  /**
   * The three loaded flags gate showTime: each loader sets its own flag to false before its
   * request and back to true in its success listener.
   */
  private boolean mHasNewReleasesLoaded = false;
  /**
   * Left at the Java default of false until loadNewSingles gets a response.
   */
  private boolean mHasSingleTracksLoaded;
  private boolean mHasPopularLoaded = false;
  private NetworkImageView img_profile_pic;
  private TopChartsRecyclerViewAdapter topChartsAdapter;
  private RecyclerView mTopChartsRecyclerView;
  private RecyclerView mSingleTracksRecyclerView;
  private AlbumsRecyclerViewAdapter mSingleTracksAdapter;
  private SharedPreferences mPrefs;
  private IconTextView itv_offline;
  /**
   * The spinner reports an initial selection after setSelection in loadLanguages; this flag makes
   * that first report skip reloading, because onCreate has already started the loads.
   */
  private boolean mFirstSelectionOnList = true;
  /**
   * When true, each loader removes its URL from the Volley cache before queuing. Every assignment
   * in this class sets it to true, so every load skips the cached copy.
   */
  private boolean mCacheHasToBeCleared = true;
  private TextView tv_profile_name;
  private IconTextView itv_like, itv_logout, itv_playlists, itv_radio, itv_settings,
      itv_categories, itv_history;

  //google ads
  AdRequest adRequest;
  AdView mAdView;
  /**
   * Banner state that the next tick reverses: false means the next tick hides the ad container,
   * true means it shows it. The field survives pause, so the cycle continues across resumes.
   */
  private boolean banner=false;
  /**
   * Created afresh in each onResume and cancelled in onPause.
   */
  private CountDownTimer mBannerTimer;
  /**
   * The request each section loader last queued; the next load cancels it, so only one response
   * fills the cleared list.
   */
  private JsonArrayRequest mPopularRequest, mNewReleasesRequest, mNewSinglesRequest;

  /**
   * A later deep link delivered to the running activity goes through the same routing that
   * onCreate applies to its launch intent.
   */
  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    handleIntent(intent);
  }

  /**
   * Routes a VIEW intent by its query parameters. For example, type=artist&id=7&name=Foo starts
   * ArtistActivity with extras id "7" and name "Foo". A missing id passes null, and an unknown
   * type opens nothing.
   */
  private void handleIntent(Intent intent) {
    if (Intent.ACTION_VIEW.equals(intent.getAction())) {

      Uri data = intent.getData();
      if (data == null) {
        return;
      }

      String type = data.getQueryParameter("type");

      String id = data.getQueryParameter("id");

      String name="";
      try{
        name = data.getQueryParameter("name");
      }catch(Exception e){
        e.printStackTrace();
      }

      // Without a type no screen opens, and the home screen stays as it is.
      if (type == null) {
        return;
      }

      // A switch on a null string throws NullPointerException, so the return above must come
      // first.
      switch (type) {

        case "album":
          Intent intentAlbum = new Intent(this, AlbumActivity.class);
          intentAlbum.putExtra("id", id);
          startActivity(intentAlbum);
          break;

        case "artist":
          Intent intentArtist = new Intent(this, ArtistActivity.class);
          intentArtist.putExtra("id", id);
          intentArtist.putExtra("name",name);
          startActivity(intentArtist);
          break;

        case "playlist":
          Intent i = new Intent(this, NewPlaylistActivity.class);
          i.putExtra("id", id);
          startActivity(i);
          break;

        case "song":
          Intent intentTrack = new Intent(this, TrackActivity.class);
          intentTrack.putExtra("id", id);
          intentTrack.putExtra("isShared", true);
          startActivity(intentTrack);
          break;
      }

    }
  }


  /**
   * Check the device to make sure it has the Google Play Services APK. If
   * it doesn't, display a dialog that allows users to download the APK from
   * the Google Play Store or enable it in the device's system settings.
   */
  private boolean checkPlayServices() {
    // A result other than SUCCESS always returns false. When the user can fix the error, a dialog
    // is shown; when they cannot, the activity also finishes.
    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
    if (resultCode != ConnectionResult.SUCCESS) {
      if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
        GooglePlayServicesUtil.getErrorDialog(resultCode, this,
            PLAY_SERVICES_RESOLUTION_REQUEST).show();
      } else {
        Log.i("MusicApp", "This device is not supported.");
        // The device cannot run Play Services at all, so the activity closes itself.
        finish();
      }
      return false;
    }
    return true;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The order below matters: the toolbar must exist before getSupportActionBar and loadLanguages
    // use it, and the recycler views must be set up before the loaders deliver into them.
    setContentView(R.layout.activity_main);

    newRelease = (LinearLayout) findViewById(R.id.headingNewReleases);
    ads =  (LinearLayout)findViewById(R.id.addmobban);
    // The banner starts hidden, and only the timer in onResume makes it visible.
    ads.setVisibility(View.GONE);
    // A deep link starts its detail screen while the home screen continues to build underneath.
    handleIntent(getIntent());
    setUpToolbarAndDrawerLayout();
    getSupportActionBar().setDisplayShowTitleEnabled(false);
    // Queued before the connectivity check, so the slider request is sent even when offline; its
    // failure only shows a toast.
    setupSlider();

    // The same preferences file that the logout dialog clears.
    mPrefs = getSharedPreferences(getPackageName(),Context.MODE_PRIVATE);

    email = mPrefs.getString("userEmail", "");
    // userFullname is read twice: with a null default, to detect that it is missing and fall back
    // to email, and below with an empty default for fullname.
    username = mPrefs.getString("userFullname", null);

    if (username == null) {

      username = email;

    }
    id = mPrefs.getString("userId", "");
    fullname = mPrefs.getString("userFullname", "");
    image = mPrefs.getString("userImage", "");

    itv_logout = (IconTextView) findViewById(R.id.itv_logout);
    itv_playlists = (IconTextView) findViewById(R.id.itv_playlists);
    img_profile_pic = (NetworkImageView) findViewById(R.id.profileIcon);
    tv_profile_name = (TextView) findViewById(R.id.profileName);
    itv_offline = (IconTextView) findViewById(R.id.itv_offline);
    itv_like = (IconTextView) findViewById(R.id.itv_likes);
    itv_radio = (IconTextView) findViewById(R.id.itv_radio);
    itv_settings = (IconTextView) findViewById(R.id.itv_settings);
    itv_categories = (IconTextView) findViewById(R.id.itv_categories);
    itv_history = (IconTextView) findViewById(R.id.itv_history);


    itv_offline.setOnClickListener(this);
    itv_like.setOnClickListener(this);
    itv_settings.setOnClickListener(this);
    itv_radio.setOnClickListener(this);
    itv_playlists.setOnClickListener(this);
    itv_categories.setOnClickListener(this);
    itv_history.setOnClickListener(this);
    findViewById(R.id.button_downloads).setOnClickListener(this);
    findViewById(R.id.button_retry).setOnClickListener(this);

    itv_logout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        final MaterialDialog mMaterialDialog = new MaterialDialog(MainActivity.this)
            .setTitle("Logout")
            .setMessage("Are you sure you want to logout?");

        mMaterialDialog.setPositiveButton("OK", new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // commit writes synchronously, so the cleared preferences are saved before the login
            // screen starts.
            mPrefs.edit().clear().commit();
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            intent.putExtra("checkgoogle",true);
            // CLEAR_TASK together with NEW_TASK removes this activity and the rest of the task, so
            // Back cannot return to the home screen after logout.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

          }
        });

        mMaterialDialog.setNegativeButton("CANCEL", new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            mMaterialDialog.dismiss();
          }
        });

        mMaterialDialog.show();

      }
    });


    loadLanguages();
    // username is not null here: it is either the stored full name or the email, which defaults to
    // an empty string.
    tv_profile_name.setText(username.trim());
    img_profile_pic.setImageUrl(image, VolleySingleton.getInstance(this).getImageLoader());



    // The popular row gets only a layout manager here; loadPopular attaches a new adapter on each
    // successful response.
    mPopularRecyclerView = (RecyclerView) findViewById(R.id.recyclerViewNewReleases);

    LinearLayoutManager popularLayoutManager = new LinearLayoutManager(getApplicationContext());
    popularLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

    LinearLayoutManager singlesLayoutManager = new LinearLayoutManager(getApplicationContext());
    singlesLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

    LinearLayoutManager newReleasesLayoutManager = new LinearLayoutManager(getApplicationContext());
    newReleasesLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

    mSingleTracksRecyclerView = (RecyclerView) findViewById(R.id.recyclerViewLatestSingles);
    mSingleTracksRecyclerView.setLayoutManager(singlesLayoutManager);
    // The singles adapter is built without a layout argument, unlike the new-releases and popular
    // adapters, which pass item_album_slider.
    mSingleTracksAdapter = new AlbumsRecyclerViewAdapter(singleTracks, this, mSingleTracksRecyclerView);
    mSingleTracksRecyclerView.setAdapter(mSingleTracksAdapter);

    mPopularRecyclerView.setLayoutManager(popularLayoutManager);

    mNewReleasesRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    mNewReleasesRecyclerView.setLayoutManager(newReleasesLayoutManager);
    mAdapter = new AlbumsRecyclerViewAdapter(newReleaseAlbums, this,
        mNewReleasesRecyclerView, R.layout.item_album_slider);
    // setHasFixedSize tells RecyclerView that content changes do not change this view's own size,
    // so notifyDataSetChanged does not force a relayout of its parent.
    mNewReleasesRecyclerView.setHasFixedSize(true);
    mNewReleasesRecyclerView.addItemDecoration(new SpacesItemDecoration(15));
    mNewReleasesRecyclerView.setItemAnimator(new DefaultItemAnimator());


    mNewReleasesRecyclerView.setAdapter(mAdapter);

    setListeners();
    // When offline at start, no section loads and no ad is requested.
    if (!isDeviceOnline()) {
      deviceIsOffline();
    } else {

      loadPopular();
      loadNewReleases();
      loadNewSingles();


      mAdView = (AdView)findViewById(R.id.adView);
      adRequest = new AdRequest.Builder().build();
      mAdView.loadAd(adRequest);


    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The boolean result is not used here; the only effects are the dialog or finishing the
    // activity.
    checkPlayServices();
    // toggles the ad banner on every tick, until onPause cancels the timer
    mBannerTimer = new CountDownTimer(1200000000L, 2*60*1000) {

      @Override
      public void onTick(long l) {
        // A tick runs right after start() and then every 120,000 ms (two minutes). The
        // 1,200,000,000 ms length is about 13.9 days, so in practice the timer stops only through
        // onPause.
        if(!banner) {
        //should hide
        ads.setVisibility(View.GONE);
        banner = true;
      }else{
        //show
          ads.setVisibility(View.VISIBLE);
          banner=false;
        }
      }

      @Override
      public void onFinish() {

      }
    }.start();

  }

  @Override
  protected void onPause() {
    super.onPause();
    // Without this cancel, every timer started by an earlier onResume would keep toggling the same
    // container. onResume always runs before onPause, so the timer is not null here.
    mBannerTimer.cancel();
  }

  /**
   * Loads up to 30 top albums for the current language into the popular row.
   */
  private void loadPopular() {

    // Resetting the flag and list before the request keeps showTime from revealing content until
    // this response arrives.
    mHasPopularLoaded = false;
    popularAlbums.clear();



    // build urlString to get popular
    String urlString = "http://apps.musicapp.example/app.php/api/v2/category/" + RalvitraApplication.getCurrentLanguage
        (getApplicationContext()) + "/albums/top?limit=30";

    // build request
    if (mPopularRequest != null) mPopularRequest.cancel();
    JsonArrayRequest popularJsonArrayRequest = new JsonArrayRequest(urlString,
        new Response.Listener<JSONArray>() {

          @Override
          public void onResponse(JSONArray response) {

            // An element that Album cannot parse is logged and skipped, and the rest are still
            // added. For example, 30 elements with one bad entry give 29 albums.
            for (int i = 0; i < response.length(); i++) {
              try {


                Album album = new Album(response.getJSONObject(i));

                popularAlbums.add(album);

              } catch (JSONException e) {
                e.printStackTrace();
              }
            }

            // A fresh adapter is built on each response instead of notifying an existing one,
            // because the popular row has no adapter until its first response.
            AlbumsRecyclerViewAdapter adapter =
                new AlbumsRecyclerViewAdapter(popularAlbums, MainActivity.this, mPopularRecyclerView, R.layout.item_album_slider);
            mPopularRecyclerView.setAdapter(adapter);

            mPopularRecyclerView.setVisibility(View.VISIBLE);
            mPopularRecyclerView.setItemAnimator(new DefaultItemAnimator());
            // The flag must be set before showTime, which reads all three flags.
            mHasPopularLoaded = true;
            showTime();
          }
        },
        new Response.ErrorListener() {

          @Override
          public void onErrorResponse(VolleyError error) {
            // The flag stays false, and the offline view replaces both the progress bar and the
            // content until retry.
            deviceIsOffline();
          }
        }
    );


    // add timeout to request
    popularJsonArrayRequest.setRetryPolicy(policy);
    mPopularRequest = popularJsonArrayRequest;

    // clear cache
    if (mCacheHasToBeCleared) {
      // Removing the cache entry makes Volley fetch this URL from the network instead of serving a
      // stored response.
      VolleySingleton.getInstance(getApplicationContext()).getmRequestQueue().getCache().remove(urlString);
    }

    // add request to queue
    VolleySingleton.getInstance(getApplicationContext()).getmRequestQueue().add(popularJsonArrayRequest);

  }

  /**
   * Loads up to 30 latest albums for the current language into the new-releases row.
   */
  private void loadNewReleases() {
    newReleaseAlbums.clear();
    mHasNewReleasesLoaded = false;

    // build urlString to get new releases
    String urlString = "http://apps.musicapp.example/app.php/api/v2/category/" +
        RalvitraApplication.getCurrentLanguage(getApplicationContext()) + "/albums/latest?limit=30";

    // build request
    if (mNewReleasesRequest != null) mNewReleasesRequest.cancel();
    JsonArrayRequest newReleasesJsonArrayRequest = new JsonArrayRequest(urlString,
        new Response.Listener<JSONArray>() {

          @Override
          public void onResponse(JSONArray response) {


            for (int i = 0; i < response.length(); i++) {
              try {


                Album album = new Album(response.getJSONObject(i));

                newReleaseAlbums.add(album);

              } catch (JSONException e) {
                e.printStackTrace();
              }
            }

            mNewReleasesRecyclerView.setVisibility(View.VISIBLE);
            // The list was refilled in place, so notifying the adapter built in onCreate is enough
            // to redraw the row.
            mAdapter.notifyDataSetChanged();
            mHasNewReleasesLoaded = true;
            showTime();
          }
        },
        new Response.ErrorListener() {

          @Override
          public void onErrorResponse(VolleyError error) {
            deviceIsOffline();
          }
        }
    );

    // add timeout to request
    newReleasesJsonArrayRequest.setRetryPolicy(policy);
    mNewReleasesRequest = newReleasesJsonArrayRequest;

    // clear cache
    if (mCacheHasToBeCleared) {
      VolleySingleton.getInstance(getApplicationContext()).getmRequestQueue().getCache().remove(urlString);
    }

    // add request to queue
    VolleySingleton.getInstance(getApplicationContext()).getmRequestQueue().add(newReleasesJsonArrayRequest);

  }

  /**
   * Loads up to 30 latest singles for the current language into the singles row.
   */
  private void loadNewSingles() {

    singleTracks.clear();
    mHasSingleTracksLoaded = false;

    // build urlString to get latest singles
    String urlString = "http://apps.musicapp.example/app.php/api/v2/category/" + RalvitraApplication.getCurrentLanguage(getApplicationContext()) + "/singles/albums/latest?limit=30";

    if (mNewSinglesRequest != null) mNewSinglesRequest.cancel();
    JsonArrayRequest newSinglesJsonArrayRequest = new JsonArrayRequest(urlString,
        new Response.Listener<JSONArray>() {

          @Override
          public void onResponse(JSONArray response) {

            // An empty array hides the whole singles container; INVISIBLE keeps its space in the
            // layout. Execution then continues below with no albums to add.
            if (response.length() == 0) {
              mHasSingleTracksLoaded = true;
              findViewById(R.id.mSingleTracksModuleContainer).setVisibility(View.INVISIBLE);
              showTime();
            }


            for (int i = 0; i < response.length(); i++) {
              try {


                Album album = new Album(response.getJSONObject(i));

                singleTracks.add(album);

              } catch (JSONException e) {
                e.printStackTrace();
              }
            }
            mSingleTracksRecyclerView.setVisibility(View.VISIBLE);
            mSingleTracksAdapter.notifyDataSetChanged();
            mHasSingleTracksLoaded = true;
            showTime();
          }
        },
        new Response.ErrorListener() {

          @Override
          public void onErrorResponse(VolleyError error) {
            deviceIsOffline();
          }
        }
    );

    // add timeout to request
    newSinglesJsonArrayRequest.setRetryPolicy(policy);
    mNewSinglesRequest = newSinglesJsonArrayRequest;

    // clear cache
    if (mCacheHasToBeCleared) {
      VolleySingleton.getInstance(getApplicationContext()).getmRequestQueue().getCache().remove(urlString);
    }

    // add request to queue
    VolleySingleton.getInstance(getApplicationContext()).getmRequestQueue().add(newSinglesJsonArrayRequest);

  }

  /**
   * Fetches slider items for the current language. Each item needs image, target and data strings;
   * a missing field throws JSONException, which stops the loop, keeps the slides already added and
   * skips the preset settings after the loop.
   */
  private void loadSlider() {


    mDemoSlider = (SliderLayout) findViewById(R.id.slider);


    String urlString = "http://apps.musicapp.example/app.php/api/v2/slider/" + RalvitraApplication.getCurrentLanguage(this);

    // build slider request
    JsonObjectRequest sliderJsonObjectRequest = new JsonObjectRequest(urlString, null,
        new Response.Listener<JSONObject>() {

          @Override
          public void onResponse(JSONObject response) {


            try {
              JSONArray items = response.getJSONArray("items");
              // Existing slides are removed first, so a reload replaces them instead of appending.
              mDemoSlider.removeAllSliders();
              for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);

                DefaultSliderView textSliderView = new DefaultSliderView(MainActivity.this);
                textSliderView.image(item.getString("image"))
                    .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                      @Override
                      public void onSliderClick(BaseSliderView slider) {

                        // target and data come from the bundle attached to this slide below. Only
                        // the "album" target acts: it opens AlbumActivity with data as the id.
                        String target = slider.getBundle().getString("target");

                        switch (target) {

                          case "album":

                            Intent intent = new Intent(MainActivity.this, AlbumActivity.class);
                            intent.putExtra("id", slider.getBundle().getString("data"));
                            startActivity(intent);
                            break;
                        }


                      }
                    });

                //add extra information
                textSliderView.bundle(new Bundle());
                // The bundle is filled after the click listener is set, but the listener reads it
                // only at click time, when the bundle is already in place.
                textSliderView.getBundle().putString("target", item.getString("target"));
                textSliderView.getBundle().putString("data", item.getString("data"));
                mDemoSlider.addSlider(textSliderView);

              }

              mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Default);

              mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);

              // The indicator preset is chosen and then hidden, so no position dots are drawn.
              mDemoSlider.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);

            } catch (JSONException e) {
              e.printStackTrace();
            }

          }
        },
        new Response.ErrorListener() {

          @Override
          public void onErrorResponse(VolleyError error) {
            // The slider tells the user about a failed request with a toast; a failed section
            // shows the offline view with its retry button.
            Toast.makeText(MainActivity.this, "Something Went Wrong", Toast.LENGTH_SHORT).show();
          }
        }
    );


    // add timeout to request
    sliderJsonObjectRequest.setRetryPolicy(policy);

    // clear cache
    if (mCacheHasToBeCleared) {
      VolleySingleton.getInstance(getApplicationContext()).getmRequestQueue().getCache().remove(urlString);
    }

    // add request to queue
    VolleySingleton.getInstance(getApplicationContext()).getmRequestQueue().add(sliderJsonObjectRequest);

  }

  /**
   * Called both from onCreate and from each reload path, which keeps the slider in step with the
   * language.
   */
  private void setupSlider() {

    loadSlider();

  }

  /**
   * Set up the {@link android.support.v7.widget.Toolbar}, and {@link android.support.v4.widget.DrawerLayout}
   */
  public void setUpToolbarAndDrawerLayout() {
    // Any exception here is caught, printed and reported as a Mint event, so a failed toolbar
    // setup does not stop onCreate. Later calls such as loadLanguages still need the toolbar and
    // action bar.
    try {
      mToolbar = (Toolbar) findViewById(R.id.toolbar);

      // With no toolbar in the layout, no support action bar is set from it.
      if (mToolbar != null) {
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_mtrl_menu);
      }

      mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

      // The toggle listens to the drawer so the navigation icon follows its open and closed state;
      // the same app_name string serves for both accessibility descriptions.
      ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar,
          R.string.app_name, R.string.app_name);

      mDrawerLayout.setDrawerListener(mDrawerToggle);

      getSupportActionBar().setDisplayHomeAsUpEnabled(true);

      getSupportActionBar().setHomeButtonEnabled(true);

      // syncState aligns the icon with the drawer's current state once the toggle is attached.
      mDrawerToggle.syncState();
    } catch (Exception e) {
      e.printStackTrace();
      Mint.logEvent("UnableToSetSupportActionBar");
    }
  }

  /**
   * Wires the three "more" links above the rows to this activity's onClick.
   */
  public void setListeners() {
    findViewById(R.id.moreNewReleases).setOnClickListener(this);
    findViewById(R.id.moreFeatured).setOnClickListener(this);
    findViewById(R.id.moreNewSingles).setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    // The BaseActivity handling runs first for every click, including ids this switch does not
    // list.
    super.onClick(v);


    // A default placed first is still taken only when no case matches, so unlisted ids do nothing
    // further here.
    switch (v.getId()) {

      default:
        break;

      // loadTime hides the offline view and shows the progress bar before refreshData checks
      // connectivity again.
      case R.id.button_retry:
        loadTime();
        refreshData();
        break;

      case R.id.button_downloads:
      case R.id.itv_offline:
        Intent intent = new Intent(this, OfflineActivity.class);
        intent.putExtra("wasCalledFromHome", true);
        startActivity(intent);
        break;

      case R.id.moreNewReleases:
        intent = new Intent(this, NewReleasesActivity.class);
        startActivity(intent);
        break;

      case R.id.moreNewSingles:
        intent = new Intent(this, NewReleasesActivity.class);
        intent.putExtra("singles", true);
        startActivity(intent);
        break;

      // The featured link opens the same screen as new releases, told apart by the type extra
      // "top"; the singles link instead sets the singles flag.
      case R.id.moreFeatured:
        intent = new Intent(this, NewReleasesActivity.class);
        intent.putExtra("type", "top");
        startActivity(intent);
        break;

      case R.id.itv_history:
        intent = new Intent(this, HistoryActivity.class);
        startActivity(intent);
        break;

      case R.id.itv_playlists:
        intent = new Intent(this, MyPlaylistsActivity.class);
        startActivity(intent);
        break;

      // The likes screen receives the user id read from preferences in onCreate.
      case R.id.itv_likes:
        intent = new Intent(this, LikeListActivity.class);
        intent.putExtra("id", id);
        startActivity(intent);
        break;

      case R.id.itv_categories:
        intent = new Intent(this, CategoriesActivity.class);
        startActivity(intent);
        break;

      case R.id.itv_settings:
        intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
        break;

    }
  }

  /**
   * Load the category list for the user.
   */
  public void loadLanguages() {


    // The themed context of the action bar gives the spinner the toolbar's styling.
    Spinner spinner = new Spinner(getSupportActionBar().getThemedContext());


    // Three fixed entries; the id "0" marks Show All, which opens CategoriesActivity instead of
    // changing the language.
    final List<Category> categories = new ArrayList<Category>();
    categories.add(new Category("Hindi", "1"));
    categories.add(new Category("Punjabi", "4"));
    categories.add(new Category("Show All", "0"));

    // The map holds only the first two entries and maps each id to the same Category instance that
    // is in the list.
    HashMap<String, Category> categoryHashMap = new HashMap<String, Category>();

    categoryHashMap.put(categories.get(0).getId(), categories.get(0));
    categoryHashMap.put(categories.get(1).getId(), categories.get(1));


    // The adapter shows the three entries in the list's order, so a spinner position indexes
    // categories directly.
    CategorySpinnerAdapter adapter = new CategorySpinnerAdapter(this, android.R.layout.simple_spinner_dropdown_item, categories);

    spinner.setAdapter(adapter);

    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {


        // Show All changes neither the stored language nor mFirstSelectionOnList.
        if (categories.get(position).getId().equals("0")) {
          Intent intent = new Intent(MainActivity.this, CategoriesActivity.class);
          startActivity(intent);
        } else {

          // The first report comes from the initial setSelection below, so it skips reloading.
          if (!mFirstSelectionOnList) {


            // When offline, the language is not saved, and the offline view is shown instead.
            if (!isDeviceOnline()) {

              deviceIsOffline();
              return;
            }

            loadTime();

            // The language must be saved before the loaders run, because each one builds its URL
            // from getCurrentLanguage.
            RalvitraApplication.setCurrentLanguage(getApplicationContext(), categories.get(position).getId());

            loadNewReleases();
            setupSlider();
            loadPopular();
            loadNewSingles();


          }

          // Only the first language entry reported clears the flag; every later language choice
          // reloads the screen.
          mFirstSelectionOnList = false;
        }
      }


      @Override
      public void onNothingSelected(AdapterView<?> parentView) {
      }

    });

    // mToolbar must not be null here, which requires the toolbar setup in onCreate to have found
    // it.
    mToolbar.addView(spinner);

    // For a current language of "1" or "4", the map returns that list instance, and indexOf gives
    // 0 or 1. Any other id gives null, and indexOf returns -1.
    spinner.setSelection(categories.indexOf(categoryHashMap.get(RalvitraApplication.getCurrentLanguage(this))));


  }

  /**
   * Reveals the content only after all three rows have reported. For example, with popular and new
   * releases loaded but singles pending, the progress bar stays.
   */
  public void showTime() {

    if (mHasNewReleasesLoaded && mHasPopularLoaded && mHasSingleTracksLoaded) {

      findViewById(R.id.progressBar).setVisibility(View.GONE);
      findViewById(R.id.mainContent).setVisibility(View.VISIBLE);


    }

  }

  /**
   * The counterpart of showTime: shows the progress bar and hides both the content and the offline
   * view while a reload runs.
   */
  public void loadTime() {

    findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
    findViewById(R.id.mainContent).setVisibility(View.INVISIBLE);
    findViewById(R.id.offlineContainer).setVisibility(View.INVISIBLE);

  }

  /**
   * Loads up to 10 top tracks into a vertical list. It sets no loaded flag, so it never affects
   * showTime, and its errors are only logged.
   */
  public void loadTopCharts() {

    mTopChartsRecyclerView = (RecyclerView) findViewById(R.id.topCharts);
    mTopChartsRecyclerView.setHasFixedSize(true);
    final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

    // The list is cleared before the request is queued, so the response replaces the previous
    // songs.
    topCharts.clear();

    mTopChartsRecyclerView.setLayoutManager(layoutManager);

    String urlString = "http://apps.musicapp.example/app.php/api/v2/category/" + RalvitraApplication.getCurrentLanguage
        (getApplicationContext()) + "/tracks/top?limit=10";

    JsonArrayRequest topChartsJsonArrayRequest = new JsonArrayRequest(urlString,
        new Response.Listener<JSONArray>() {

          @Override
          public void onResponse(JSONArray response) {


            // Songs that fail to parse are skipped, as in the album loaders.
            for (int i = 0; i < response.length(); i++) {
              try {


                Song song = new Song(response.getJSONObject(i));

                topCharts.add(song);

              } catch (JSONException e) {
                e.printStackTrace();
              }
            }


            // A new adapter is built for each response, as in loadPopular.
            topChartsAdapter = new TopChartsRecyclerViewAdapter(topCharts, MainActivity.this, mTopChartsRecyclerView);
            mTopChartsRecyclerView.setAdapter(topChartsAdapter);
            mTopChartsRecyclerView.setItemAnimator(new DefaultItemAnimator());
          }
        },
        new Response.ErrorListener() {

          @Override
          public void onErrorResponse(VolleyError error) {

            // A failure here only writes to the log and never switches to the offline view.
            RalvitraLog.Debug(error.getMessage());
          }
        }
    );

    topChartsJsonArrayRequest.setRetryPolicy(policy);

    VolleySingleton.getInstance(getApplicationContext()).getmRequestQueue().add(topChartsJsonArrayRequest);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.main, menu);
    // Returning true makes the inflated menu visible.
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.refresh:
        onRefresh();
        break;
    }
    // The refresh item is handled and then still passed to the superclass, whose result is
    // returned.
    return super.onOptionsItemSelected(item);
  }

  private void onRefresh() {
    // Makes each loader drop its cached URL, so a manual refresh fetches from the network.
    mCacheHasToBeCleared = true;
    loadTime();
    refreshData();
  }

  /**
   * Runs the same loads as a language change: the three rows plus the slider. Each row resets its
   * own flag, so the order of calls does not affect showTime.
   */
  protected void refreshData() {
    if (!isDeviceOnline()) {
      deviceIsOffline();
    } else {
      loadPopular();
      setupSlider();
      loadNewReleases();
      loadNewSingles();
    }

  }

  /**
   * Shows only the offline container with its retry button. Used both when there is no connection
   * and by each row's error listener; the slider's error shows a toast instead.
   */
  private void deviceIsOffline() {

    findViewById(R.id.offlineContainer).setVisibility(View.VISIBLE);
    findViewById(R.id.mainContent).setVisibility(View.INVISIBLE);
    findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
  }

  private boolean isDeviceOnline() {

    final ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    // getActiveNetworkInfo returns null when no network is active, for example in airplane mode,
    // and that case counts as offline.
    final NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
    if (networkInfo != null && networkInfo.isConnected()) {
      return true;
    } else {
      return false;
    }
  }


}
