package com.ralvitra.music;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.ralvitra.music.adapter.PlaylistListRecyclerViewAdapter;
import com.ralvitra.music.base.Constants;
import com.ralvitra.music.model.Playlist;
import com.ralvitra.music.volley.VolleySingleton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Lists the signed-in user's playlists; the search box filters them and a row opens NewPlaylistActivity.
 */
public class MyPlaylistsActivity extends BaseActivity {
    private List<Playlist> mPlaylists = new ArrayList<>();
    private PlaylistListRecyclerViewAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("My Playlists");

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new PlaylistListRecyclerViewAdapter(mPlaylists, this, recyclerView);
        recyclerView.setAdapter(mAdapter);

        EditText searchView = (EditText) findViewById(R.id.et_searchview);
        searchView.setHint("Search playlists");
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        String url = Constants.API_USER + "/" + RalvitraApplication.getUserId_2() + Constants.API_ALL_PLAYLIST;
        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        JsonArrayRequest req = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                for (int i = 0; i < response.length(); i++) {
                    try {
                        mPlaylists.add(new Playlist(response.getJSONObject(i)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                findViewById(R.id.progressBar).setVisibility(View.GONE);
                mAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                findViewById(R.id.progressBar).setVisibility(View.GONE);
                Toast.makeText(MyPlaylistsActivity.this, "Problems Occured during Playlists Loading.", Toast.LENGTH_SHORT).show();
            }
        });
        VolleySingleton.getInstance(this).getmRequestQueue().add(req);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
