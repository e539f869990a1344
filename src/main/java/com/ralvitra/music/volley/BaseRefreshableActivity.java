/*
 * Adds swipe-to-refresh to an activity: onPostCreate finds the SwipeRefreshLayout and registers
 * this activity as its listener, a swipe shows the spinner, raises the cache-clear flag and calls
 * the subclass's refreshData, and onRefreshComplete hides the spinner and lowers the flag again.
 */
package com.ralvitra.music.volley;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;

import com.ralvitra.music.BaseActivity;
import com.ralvitra.music.R;
import com.splunk.mint.Mint;

public abstract class BaseRefreshableActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener
{
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected Boolean mCacheHasToBeCleared = false;

    /**
     * Called when the user swipes down to refresh
     */
    @Override
    public void onRefresh()
    {
        // Check if the layout has been initialized
        if(mSwipeRefreshLayout == null)
        {
            // A swipe before onPostCreate has bound the layout is logged and then ignored.
            Mint.logEvent("mSwipeRefreshLayoutNull");
            return;
        }

        // Refresh the data
        mSwipeRefreshLayout.setRefreshing(true);
        mCacheHasToBeCleared = true;
        refreshData();
    }

    protected abstract void refreshData();

    public void onRefreshComplete()
    {
        // Requires onPostCreate to have bound the layout first.
        mSwipeRefreshLayout.setRefreshing(false);
        mCacheHasToBeCleared = false;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);

        // Get the layout
        mSwipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }
}
