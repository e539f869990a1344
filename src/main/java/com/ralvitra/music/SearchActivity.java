/*
 * Runs a live search as the user types in the toolbar field and feeds the results into tabbed
 * pages. Every text change calls search(String). It cancels any pending request and, for queries
 * of three or more characters, asks the search service with the current type and offset. Replies
 * replace or extend mSearchResults depending on mOffset and are pushed to the PagerFragment
 * adapter behind the tab strip. search(int, String) repeats the last query with a new offset or
 * type.
 */
package com.ralvitra.music;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.astuetz.PagerSlidingTabStrip;
import com.ralvitra.music.adapter.PagerFragment;
import com.ralvitra.music.adapter.SearchRecyclerAdapter;
import com.ralvitra.music.model.Search;
import com.ralvitra.music.volley.VolleySingleton;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchActivity extends ActionBarActivity {
    private Toolbar mToolbar;
    private EditText et_searchview;
    private JsonArrayRequest mJsonArrayRequest;
    /**
     * Set when a request is sent and cleared by either callback.
     */
    public boolean mIsLoading;
    private View mProgressbar;
    private View mErrorView;
    private List<Search> mResults;

    //Used for views
    private SearchRecyclerAdapter searchRecyclerAdapter;

    private List<Search> mSearchResults = new ArrayList<>();
    /**
     * Returns the result list field itself, so callers see later clears and additions.
     */
    public List<Search> getmSearchResults() {
        return mSearchResults;
    }

    int socketTimeout = 30000;
    /**
     * 30 second timeout with one retry for every search request.
     */
    RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

    //used for tabbing
    private PagerFragment pagerFragmentAdapter;
    private ViewPager viewPager;
    private PagerSlidingTabStrip mPagerSlidingTabStrip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        searchContainer = findViewById(R.id.search_container);
        toolbarSearchView = (EditText) findViewById(R.id.search_view);
        searchClearButton = (ImageView) findViewById(R.id.search_clear);
        mProgressbar= findViewById(R.id.progressBar);
        mErrorView = findViewById(R.id.error);

        // set a white cursor through reflection; keep the default one if that fails
        try {
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(toolbarSearchView, R.drawable.cursor_white);
        } catch (Exception e) {
        }

        toolbarSearchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every edit, deletions included, so each change replaces the pending
                // request.
                search(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with an empty query, which cancels any
                // pending request and hides the progress and error views.
                toolbarSearchView.setText("");
            }
        });


        //Get the ViewPager and set it's PagerAdapter so that it can display items
        pagerFragmentAdapter = new PagerFragment(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(pagerFragmentAdapter);

        //Finding the tab view and attaching with the viewpager so they can listen swipe event to each other
        mPagerSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        mPagerSlidingTabStrip.setViewPager(viewPager);

        mPagerSlidingTabStrip.setDividerColor(Color.TRANSPARENT);
        mPagerSlidingTabStrip.setUnderlineHeight(3);
        mPagerSlidingTabStrip.setUnderlineColor(Color.WHITE);
    }

    /**
     * Result type and page offset for the next request; search(int, String) sets both, and a reply
     * resets mOffset to 0 while mType keeps its last value.
     */
    private String mType = "all";
    private int mOffset = 0;
    private View searchContainer;
    private EditText toolbarSearchView;
    private ImageView searchClearButton;
    /**
     * Last query of three or more characters that was sent; shorter input never replaces it.
     */
    private String mPreviousQuery = "";

    public void search() {
        search(et_searchview.getText().toString());
    }

    /**
     * Re-sends mPreviousQuery with the given offset and type; a nonzero offset makes the reply
     * append to the current results instead of replacing them.
     */
    public void search(int offset, String type) {
        mOffset = offset;
        mType = type;
        search(mPreviousQuery);
    }

    public void search(String query) {
        // A reply not yet delivered is cancelled, so an older, slower response cannot overwrite
        // results for newer text; Volley delivers nothing for a cancelled request.
        if(mJsonArrayRequest != null && !mJsonArrayRequest.hasHadResponseDelivered()) {
            mJsonArrayRequest.cancel();
        }

        // Example: "ab" only hides the progress and error views and sends nothing, while "abc" is
        // sent.
        if(query.length() < 3) {
            mErrorView.setVisibility(View.INVISIBLE);
            mProgressbar.setVisibility(View.INVISIBLE);
        } else {
            mPreviousQuery = query;

            mErrorView.setVisibility(View.INVISIBLE);
            mProgressbar.setVisibility(View.VISIBLE);
            mIsLoading = true;

            String encodedQuery;
            try {
                // Encoding keeps spaces and symbols from breaking the query string; the raw-text
                // fallback would apply only if UTF-8 were refused, and Java requires every
                // platform to support it.
                encodedQuery = URLEncoder.encode(query, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                encodedQuery = query;
            }

            String urlString =  "http://apps.musicapp.example/app.php/api/v2/elastica/search?q=" + encodedQuery + "&type=" + mType + "&offset=" + mOffset;

            mJsonArrayRequest = new JsonArrayRequest(urlString,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            // Offset 0 marks a fresh query, so old results are dropped; a later
                            // page is appended instead. mOffset then goes back to 0 so the next
                            // typed query starts a new list.
                            if(mOffset == 0) mSearchResults.clear();
                            mOffset = 0;

                            for (int i = 0; i < response.length(); i++) {
                                try {
                                    // An entry that fails to parse is skipped, and the rest are
                                    // still added.
                                    Search searchResult = new Search(response.getJSONObject(i));
                                    mSearchResults.add(searchResult);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            mIsLoading = false;
                            // The adapter receives the whole accumulated list, not just this page.
                            pagerFragmentAdapter.notifyDataUpdated(mSearchResults);
                            mProgressbar.setVisibility(View.INVISIBLE);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            mIsLoading = false;
                            mProgressbar.setVisibility(View.INVISIBLE);
                            // Only the error path shows the error view; the next search hides it
                            // again.
                            mErrorView.setVisibility(View.VISIBLE);
                        }
                    });
            mJsonArrayRequest.setRetryPolicy(policy);
            VolleySingleton.getInstance(this.getApplicationContext()).getmRequestQueue().add(mJsonArrayRequest);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // Every menu item is reported as handled, not just the home button.
        return true;
    }
}
