/*
 * Lists an artist's tracks vertically and pages them in from the server fifty at a time as the
 * user scrolls. onCreateView sets up the list, adapter and scroll listener and keeps the
 * activity's intent; onViewCreated starts the first load. loadSongs reads the artist id from that
 * intent, requests the page starting at the number of songs already held, appends them to mSong
 * and refreshes the adapter. Failures hide the progress bar and show a toast.
 */
package com.ralvitra.music.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.ralvitra.music.R;
import com.ralvitra.music.adapter.SongListRecyclerViewAdapter;
import com.ralvitra.music.base.Constants;
import com.ralvitra.music.model.Song;
import com.ralvitra.music.volley.VolleySingleton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongArtistFragment extends Fragment {

    private RecyclerView recyclerView;
    private SongListRecyclerViewAdapter mAdapter;
    private List<Song> mSong=new ArrayList<>();
    /**
     * Set true on entry to loadSongs and cleared by its callbacks, so the scroll listener won't
     * start a second request while one is running.
     */
    private boolean mIsLoading = false;
    private boolean mHasToLoadMore = true;
    private Intent intent;
    String id;

    public SongArtistFragment() {
    }

    public static SongArtistFragment getInstance() {
        return new SongArtistFragment();
    }


    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_artist_song, null);

        recyclerView=(RecyclerView) view.findViewById(R.id.recyclerview_fragment_song);
        final LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Kept so that loadSongs can read the artist id, which means loadSongs can only run after
        // onCreateView.
        intent = getActivity().getIntent();


        mAdapter = new SongListRecyclerViewAdapter(mSong,getActivity(),recyclerView);
        recyclerView.setAdapter(mAdapter);

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int visibleItemCount = linearLayoutManager.getChildCount();
                int totalItemCount = linearLayoutManager.getItemCount();
                int pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();

                // Same end-of-list test as the album grid: 8 shown from position 42 out of 50
                // items gives 50 >= 50, which loads the next page.
                if (!mIsLoading && (visibleItemCount + pastVisiblesItems) >= totalItemCount && mHasToLoadMore) {
                    loadSongs();
                }
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadSongs();
    }

    public void loadSongs() {
        mIsLoading=true;
        getView().findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        String loadUrl;

        id = intent.getStringExtra("id");

        // Example: artist id 12 with 100 songs held requests
        // .../artist/12/tracks/default?limit=50&offset=100.
        loadUrl = Constants.API_BASE + "/artist/"  + id +  Constants.API_ARTIST_FRAGMENT_TRACKS + "default?limit=50&offset="+ mSong.size();
        final JsonArrayRequest req = new JsonArrayRequest(loadUrl,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            int len = response.length();

                            // Only an empty page stops further paging.
                            if(len == 0) mHasToLoadMore = false;

                            // A malformed track throws out of the loop into the catch, so the rest
                            // of that page is dropped while tracks already added stay in mSong.
                            for (int i = 0; i <len ; i++) {
                                JSONObject track = response.getJSONObject(i);
                                Song song = new Song(track);
                                mSong.add(song);
                            }
                            // If the view was destroyed, the refresh is skipped and mIsLoading
                            // stays true, so this instance requests no further pages.
                            if(getView() != null) {
                                getView().findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
                                mAdapter.notifyDataSetChanged();
                                mIsLoading = false;
                            }

                        } catch (JSONException e) {
                            // Clearing the flag lets a later scroll retry, and the offset then
                            // counts only the tracks kept before the failure.
                            mIsLoading=false;
                            if(getView() != null) getView().findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
                            Toast.makeText(getActivity(), "Problems Occured during Artist Loading.",Toast.LENGTH_SHORT).show();

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIsLoading=false;
                if(getView() != null) getView().findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
                Toast.makeText(getActivity(), "Problems Occured during Artist Loading.",Toast.LENGTH_SHORT).show();
            }
        });
        // Allows 50 seconds per attempt, longer than the album fragment's 30, with Volley's
        // default retries and backoff.
        req.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Queued on the app-wide Volley queue, and Volley delivers the callbacks later on the main
        // thread.
        VolleySingleton.getInstance(getActivity()).getmRequestQueue().add(req);

    }
}
