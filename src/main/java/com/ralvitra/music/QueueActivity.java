/*
 * Shows the playback queue held by QueueManager in a vertical list. The adapter is built once over
 * the queue returned by QueueManager. It is redrawn on the base activity's song-update hook, after
 * the queue is cleared and on every resume. The queue button collapses the base class's sliding
 * panel, and every other click goes to the base handler.
 */
package com.ralvitra.music;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.ralvitra.music.adapter.QueueSongListRecyclerViewAdapter;
import com.ralvitra.music.playback.QueueManager;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class QueueActivity extends BaseActivity {
    private RecyclerView mQueueRecyclerView;
    private QueueSongListRecyclerViewAdapter mQueueRecyclerViewAdapter;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_queue);
        mQueueRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mQueueRecyclerView.setLayoutManager(layoutManager);

        // Built once from the queue as returned here; later changes reach the screen only through
        // the notifyDataSetChanged calls below.
        mQueueRecyclerViewAdapter = new QueueSongListRecyclerViewAdapter(QueueManager.getInstance().getQueue(), this, mQueueRecyclerView);

        mQueueRecyclerView.setAdapter(mQueueRecyclerViewAdapter);

        setupToolbar();

        ImageView btn_queue = (ImageView)  findViewById(R.id.btn_queue);
        // The activity itself is the listener, so this click lands in onClick below.
        btn_queue.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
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
    protected void onSongUpdated() {
        // Override of the base hook; it redraws the whole list rather than a single row.
        mQueueRecyclerViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void clearQueue() {
        // The base clear runs first, so the redraw afterwards reflects its result.
        super.clearQueue();
        mQueueRecyclerViewAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the list every time the activity returns to the foreground.
        mQueueRecyclerViewAdapter.notifyDataSetChanged();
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_queue:
                // Re-enables touch on the base class's sliding panel and then collapses it.
                slidingUpPanelLayout.setTouchEnabled(true);
                slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                break;
            default:
                super.onClick(v);
        }
    }
}
