/*
 * Pages through a language's top albums, 100 per request, and shows them in a two-column grid.
 * loadPopular builds the request from the language and mOffset and marks loading. On reply it
 * appends to featuredAlbums, advances mOffset and redraws. The scroll listener calls it again near
 * the end of the list while loading is false. onPause cancels an undelivered page and onResume
 * asks for it again; refreshData starts over from offset zero.
 */
package com.ralvitra.music;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Activity showing the top albums of a language in a paged grid.
 */
public class PopularActivity extends BaseRefreshableActivity {
    /**
     * The most recent page request; it is set by the first loadPopular in onCreate, so it exists
     * before onPause or onResume can touch it.
     */
    private JsonArrayRequest featuredAlbumsJsonArrayRequest;
    RecyclerView mPopularRecyclerView;
    private AlbumsRecyclerViewAdapter mAdapter;
    private GridLayoutManager mLayoutManager;
    protected List<Album> featuredAlbums = new ArrayList<>();
    private CircularProgressBar mProgressBar;
    private Toolbar mToolbar;
    int socketTimeout = 30000;
    /**
     * 30 second socket timeout with one retry, shared by every page request.
     */
    RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

    //paging
    private int mOffset = 0;
    /**
     * True from the moment a page is requested until its response or error arrives; a cancelled
     * request triggers neither callback, so the flag stays true until loadPopular runs again.
     */
    private boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_releases);

        mPopularRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Two columns per row.
        mLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mProgressBar = (CircularProgressBar) findViewById(R.id.progressBar);

        mPopularRecyclerView.setLayoutManager(mLayoutManager);

        mPopularRecyclerView.setHasFixedSize(true);

        // Only queues the first page; the adapter created below exists by the time Volley delivers
        // the reply on the main thread.
        loadPopular();
        setupToolbar();

        mPopularRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = mLayoutManager.getChildCount();
                int totalItemCount = mLayoutManager.getItemCount();
                int pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                // Example: with 100 albums loaded, first visible position 94 and 6 children on
                // screen, 6 + 94 >= 100, so the page at offset 100 is requested; the loading flag
                // blocks repeats while it is in flight.
                if (!loading && (visibleItemCount + pastVisiblesItems >= totalItemCount)) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    loadPopular();
                    RalvitraLog.Debug("Loading New Release.....");
                }
            }
        });
        mAdapter = new AlbumsRecyclerViewAdapter(featuredAlbums, PopularActivity.this, mPopularRecyclerView, R.layout.item_album_grid);

        mPopularRecyclerView.setAdapter(mAdapter);
        mPopularRecyclerView.setItemAnimator(new DefaultItemAnimator());

    }

    public void setupToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            mToolbar.setNavigationIcon(R.drawable.ic_mtrl_menu);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void loadPopular() {
        loading = true;

        String currentLanguage;
        // A language passed in the intent wins over the app-wide current language.
        if(getIntent().getStringExtra("language") != null) {
            currentLanguage = getIntent().getStringExtra("language");
        } else {
            currentLanguage = RalvitraApplication.getCurrentLanguage(getApplicationContext());
        }

        // Example: after two full pages mOffset is 200, so this asks for up to 100 albums starting
        // at position 200.
        String urlString = "http://apps.musicapp.example/app.php/api/v2/category/" + currentLanguage + "/albums/top?limit=100&offset="+ mOffset ;
        featuredAlbumsJsonArrayRequest = new JsonArrayRequest(urlString,
                new Response.Listener<JSONArray>() {
                    @Override

                    public void onResponse(JSONArray response) {
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                Album a = new Album(response.getJSONObject(i));
                                featuredAlbums.add(a);
                            } catch (JSONException e) {
                                // A bad entry is skipped, yet mOffset below still advances by the
                                // full array length, so it counts server positions rather than
                                // albums added.
                                e.printStackTrace();
                            }
                        }
                        PopularActivity.this.mOffset += response.length();

                        mAdapter.notifyDataSetChanged();
                        mProgressBar.setVisibility(View.INVISIBLE);
                        // The base class is told the refresh is over on both the success and the
                        // error path.
                        onRefreshComplete();
                        loading = false;
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mProgressBar.setVisibility(View.INVISIBLE);
                        onRefreshComplete();
                        loading = false;
                    }
                });
        featuredAlbumsJsonArrayRequest.setRetryPolicy(policy);
        // When the base class has flagged its cache for clearing, the cached reply for this exact
        // URL is dropped, so the page is fetched from the network rather than served from the
        // cache.
        if(mCacheHasToBeCleared) {
            VolleySingleton.getInstance(this.getApplicationContext()).getmRequestQueue().getCache().remove(urlString);
        }
        VolleySingleton.getInstance(this).getmRequestQueue().add(featuredAlbumsJsonArrayRequest);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Only a request whose reply has not arrived is cancelled; onResume then sees isCanceled
        // and asks for the same offset again.
        if (!featuredAlbumsJsonArrayRequest.hasHadResponseDelivered())
            featuredAlbumsJsonArrayRequest.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A page cancelled by onPause is asked for again.
        if (featuredAlbumsJsonArrayRequest.isCanceled())
            loadPopular();
    }

    @Override
    protected void refreshData() {
        // A page still loading is dropped, so its albums don't join the reloaded list.
        featuredAlbumsJsonArrayRequest.cancel();
        featuredAlbums.clear();

        // Paging restarts at the first page because loadPopular reads mOffset to build the URL.
        mOffset = 0;
        loadPopular();
    }
}
