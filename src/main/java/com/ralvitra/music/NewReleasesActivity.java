/*
 * Shows a two-column grid of albums for one language and switches between the "latest" and "top"
 * lists with a segmented control. It loads 100 entries per page as the user scrolls to the end.
 * onPostCreate picks the starting list from the intent, and checking its button runs the change
 * listener, which calls onRefresh; refreshData clears the list and restarts at offset 0.
 * loadNewReleases builds the URL from the type, language, singles flag and mOffset, then appends
 * parsed albums to featuredAlbums, which the adapter shows. onPause cancels an undelivered request
 * and onResume asks for it again.
 */
package com.ralvitra.music;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.ralvitra.music.adapter.AlbumsRecyclerViewAdapter;
import com.ralvitra.music.model.Album;
import com.ralvitra.music.volley.BaseRefreshableActivity;
import com.ralvitra.music.volley.VolleySingleton;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class NewReleasesActivity extends BaseRefreshableActivity {
    private static final String TYPE_NEW_RELEASES = "latest";
    private static final String TYPE_TOP_RATED = "top";
    /**
     * Current list type. Because it is static, every instance of this screen shares it. It is null
     * until onPostCreate or the segmented control sets it.
     */
    private static String CURRENT_TYPE_SELECTION = null;

    private AlbumsRecyclerViewAdapter mAdapter;
    RecyclerView mNewReleasesRecyclerView;
    private GridLayoutManager mLayoutManager;
    private Toolbar mToolbar;
    private SegmentedGroup mSegmentGroup;
    protected List<Album> featuredAlbums = new ArrayList<>();
    private JsonArrayRequest featuredAlbumsJsonArrayRequest;
    int socketTimeout = 30000;
    /**
     * Each page request waits up to 30000 ms per attempt, with Volley's default retry count and
     * backoff multiplier.
     */
    RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    /**
     * Offset of the next page. After each response it equals the number of entries the server has
     * sent since the last refresh, parsed or not.
     */
    private int mOffset=0;

    private CircularProgressBar mProgressBar;
    /**
     * True from queuing a page request until its response or error arrives. While it is set, the
     * scroll listener asks for no further page.
     */
    private boolean loading = false;
    /**
     * Set from the "singles" extra; it selects the singles path in the page URL.
     */
    private boolean mIsSingleRequested;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_releases);

        mNewReleasesRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Two columns that scroll vertically.
        mLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mProgressBar = (CircularProgressBar) findViewById(R.id.progressBar);
        mNewReleasesRecyclerView.setLayoutManager(mLayoutManager);
        mNewReleasesRecyclerView.setHasFixedSize(true);
        mSegmentGroup = (SegmentedGroup) findViewById(R.id.segmented);

        mSegmentGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked button decides the type: the new-releases button means "latest", and
                // any other button means "top".
                if (checkedId == R.id.button_new_releases) {
                    CURRENT_TYPE_SELECTION = TYPE_NEW_RELEASES;
                } else {
                    CURRENT_TYPE_SELECTION = TYPE_TOP_RATED;
                }
                // A change of type reloads from the start through onRefresh, inherited from
                // BaseRefreshableActivity.
                onRefresh();
            }
        });
        mSegmentGroup.setTintColor(Color.DKGRAY);

        setupToolbar();

        mNewReleasesRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int visibleItemCount  = mLayoutManager.getChildCount();
                int totalItemCount = mLayoutManager.getItemCount();
                int pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                if(!loading)
                {
                    // The next page is requested once the last item is on screen. For example,
                    // with 100 items, the first visible at position 94 and 6 children laid out, 94
                    // + 6 = 100 meets the total of 100.
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount)
                    {
                        mProgressBar.setVisibility(View.VISIBLE);
                        loadNewReleases();
                        RalvitraLog.Debug("Loading New Release.....");
                    }
                }
            }
        });
        // The adapter holds featuredAlbums itself, so new albums appear by appending to that list
        // and calling notifyDataSetChanged.
        mAdapter = new AlbumsRecyclerViewAdapter(featuredAlbums, NewReleasesActivity.this, mNewReleasesRecyclerView, R.layout.item_album_grid);
        mNewReleasesRecyclerView.setAdapter(mAdapter);
        mNewReleasesRecyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The singles flag is read before the button check below, because that check runs the
        // listener that starts loading.
        mIsSingleRequested = getIntent().getBooleanExtra("singles", false);
        CURRENT_TYPE_SELECTION = getIntent().getStringExtra("type");
        if(CURRENT_TYPE_SELECTION == null){
            CURRENT_TYPE_SELECTION = TYPE_NEW_RELEASES;
        }

        // A missing "type" extra means "latest". Any other value checks the top-rated button.
        if(TYPE_NEW_RELEASES.equals(CURRENT_TYPE_SELECTION)){
            mSegmentGroup.check(R.id.button_new_releases);
        } else {
            mSegmentGroup.check(R.id.button_top_rated);
        }
    }

    public void setupToolbar() {

        mToolbar = (Toolbar) findViewById(R.id.toolbar);

        if(mToolbar != null) {
            setSupportActionBar(mToolbar);
            mToolbar.setNavigationIcon(R.drawable.ic_mtrl_menu);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void loadNewReleases() {
        // Uses the static current type, so a page asked for by the scroll listener or onResume
        // matches the list on screen.
        loadNewReleases(CURRENT_TYPE_SELECTION);
    }

    private void loadNewReleases(final String type) {
        // Set before the request is queued. Both the response and the error callback clear it; a
        // request cancelled by onPause is asked for again in onResume.
        loading = true;
        String currentLanguage;

        // A "language" extra overrides the app's current language.
        if(getIntent().getStringExtra("language")!=null) {
            currentLanguage = getIntent().getStringExtra("language");
        } else {
            currentLanguage = RalvitraApplication.getCurrentLanguage(getApplicationContext());
        }

        // For example, language "en", type "top" and offset 200 ask for
        // category/en/albums/top?limit=100&offset=200. With the singles flag, the path is
        // category/en/singles/albums/top instead.
        String urlString = "http://apps.tunes.example/app.php/api/v2/category/" + currentLanguage + "/albums/" + type + "?limit=100&offset="+mOffset;
        if(mIsSingleRequested) {
            urlString = "http://apps.tunes.example/app.php/api/v2/category/" + currentLanguage + "/singles/albums/" + type+ "?limit=100&offset="+mOffset;
        }

        featuredAlbumsJsonArrayRequest =  new JsonArrayRequest(urlString, new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {
                for (int i = 0; i < response.length(); i++) {
                    try {
                        // Each entry becomes an Album. An entry that fails to parse is logged and
                        // skipped, and the rest are still appended.
                        Album album = new Album(response.getJSONObject(i));
                        featuredAlbums.add(album);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                // The next page starts after everything the server sent so far, skipped entries
                // included. For example, a first page of 100 entries gives offset 100.
                mOffset += response.length();
                mAdapter.notifyDataSetChanged();
                mProgressBar.setVisibility(View.INVISIBLE);
                onRefreshComplete();
                loading = false;
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On error the offset stays where it was, so the next scroll to the end asks for
                // the same page again.
                mProgressBar.setVisibility(View.INVISIBLE);
                onRefreshComplete();
                loading = false;
            }
        });

        featuredAlbumsJsonArrayRequest.setRetryPolicy(policy);

        // When the base class flags that the cache must be cleared, the cached response for this
        // exact URL is removed before queuing, so Volley cannot answer this page from its cache.
        if (mCacheHasToBeCleared) {
            VolleySingleton.getInstance(getApplicationContext()).getmRequestQueue().getCache().remove(urlString);
        }

        VolleySingleton.getInstance(this).getmRequestQueue().add(featuredAlbumsJsonArrayRequest);
    }

    @Override protected void onPause() {
        super.onPause();
        // Cancels a request whose response has not been delivered yet, so its callbacks do not run
        // after the screen is paused. onResume asks for that page again.
        if(featuredAlbumsJsonArrayRequest!=null) {
            if(!featuredAlbumsJsonArrayRequest.hasHadResponseDelivered()) featuredAlbumsJsonArrayRequest.cancel();
        }
    }

    @Override protected void onResume() {
        super.onResume();
        // A cancelled request means onPause dropped a page. mOffset moves only on a response, so
        // this asks for that same page again.
        if(featuredAlbumsJsonArrayRequest!=null && featuredAlbumsJsonArrayRequest.isCanceled()) loadNewReleases();
    }

    @Override
    protected void refreshData() {
        // The list is cleared and the offset reset before loading, so a refresh restarts at the
        // first page instead of appending. A page still loading is dropped: RadioGroup.check()
        // calls the listener twice, so onPostCreate refreshes twice.
        if (featuredAlbumsJsonArrayRequest != null) featuredAlbumsJsonArrayRequest.cancel();
        featuredAlbums.clear();
        mOffset = 0;
        loadNewReleases();
    }
}
