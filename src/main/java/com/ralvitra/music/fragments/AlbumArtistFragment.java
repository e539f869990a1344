/*
 * Shows an artist's albums in a two-column grid and loads them from the server fifty at a time.
 * onCreateView builds the grid, its adapter over the mAlbums list and a scroll listener, and reads
 * the artist id from the hosting activity's intent; onViewCreated then starts the first load.
 * loadAlbums uses the current list size as the offset, appends parsed albums and refreshes the
 * adapter. mIsLoading blocks overlapping requests and mHasToLoadMore stops paging after an empty
 * page.
 */
package com.ralvitra.music.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.ralvitra.music.R;
import com.ralvitra.music.adapter.AlbumsRecyclerViewAdapter;
import com.ralvitra.music.base.Constants;
import com.ralvitra.music.model.Album;
import com.ralvitra.music.volley.VolleySingleton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class AlbumArtistFragment extends Fragment {

    private RecyclerView recyclerView;
    private JsonArrayRequest mJsonArrayRequest;
    private String id;
    private AlbumsRecyclerViewAdapter mAdapter;
    int socketTimeout = 30000;//30 seconds
    /**
     * Allows 30 seconds per attempt, with Volley's default retry count and backoff multiplier, and
     * is reused for every album request.
     */
    RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    /**
     * Backs the adapter directly, and its size is the next page offset.
     */
    private ArrayList<Album> mAlbums = new ArrayList<>();
    /**
     * Starts true so the scroll listener stays idle until a response or error clears it.
     */
    private boolean mIsLoading = true;
    private boolean mHasToLoadMore = true;


    public AlbumArtistFragment() {
    }




    public static AlbumArtistFragment getInstance() {
        return new AlbumArtistFragment();
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater,  @Nullable final ViewGroup container,  @Nullable final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_artist_album, null);

        recyclerView=(RecyclerView) view.findViewById(R.id.recyclerview_fragment_album);

        // Two columns per row; the scroll check below counts items, not rows.
        final GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(),2);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new AlbumsRecyclerViewAdapter(mAlbums,getActivity(),recyclerView,R.layout.item_album_grid);
        recyclerView.setAdapter(mAdapter);

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int visibleItemCount = mLayoutManager.getChildCount();
                int totalItemCount = mLayoutManager.getItemCount();
                int pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                // Loads more once the last item is on screen, unless a load is running or paging
                // has ended. For example, 6 children shown from position 44 out of 50 items gives
                // 6 + 44 >= 50.
                if (!mIsLoading && (visibleItemCount + pastVisiblesItems) >= totalItemCount && mHasToLoadMore) {
                    loadAlbums();
                }
            }
        });

        // Read here because onCreateView runs before onViewCreated, so id is set before the first
        // loadAlbums builds its URL.
        id = getActivity().getIntent().getStringExtra("id");

        return view;
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadAlbums();
    }

    private void loadAlbums() {
        mIsLoading = true;
        // getView() here relies on being called while the view exists, which holds for both
        // callers.
        getView().findViewById(R.id.progressBar).setVisibility(View.VISIBLE);

        // Example: id 7 with 50 albums held requests
        // .../artist/7/albums/default?limit=50&offset=50.
        String url = Constants.API_BASE + "/artist/" + id + Constants.API_ARTIST_FRAGMENT_ALBUM + "default?limit=50&offset=" + mAlbums.size();
        mJsonArrayRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray >() {
            @Override
            public void onResponse( final JSONArray response) {
                mIsLoading=false;
                // Only an empty page ends paging; a short non-empty page still allows another
                // request.
                if(response.length()==0){
                    mHasToLoadMore=false;
                }

                for (int i=0;i<response.length();i++){
                    try {
                        Album mAlbum = new Album(response.getJSONObject(i));
                        mAlbums.add(mAlbum);
                    } catch (final JSONException e) {
                        e.printStackTrace();

                    }
                }

                // The view may be gone when the response arrives; the catch keeps the albums in
                // mAlbums even when the grid can't be refreshed.
                try {
                    getView().findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
                    mAdapter.notifyDataSetChanged();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                // Clearing the flag lets a later scroll retry the same offset, since mAlbums did
                // not grow.
                mIsLoading=false;
                if (getView() != null) getView().findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
            }
        });
        mJsonArrayRequest.setRetryPolicy(policy);

        VolleySingleton.getInstance(getActivity()).getmRequestQueue().add(mJsonArrayRequest);

    }
}
