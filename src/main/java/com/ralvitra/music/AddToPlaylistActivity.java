/*
 * Lets the user add a track to one of their playlists or create a new playlist. onCreate wires up
 * the list and a create button, then loadMyPlaylists fetches the current user's playlists as a
 * JSON array with Volley. The response refills the shared mPlaylists list that the adapter was
 * built around, and the count is stored in shared preferences. The create button opens a dialog; a
 * non-empty name goes through capitalize and createPlaylist, which posts it. On a "true" status
 * the dialog closes and onRefresh reloads the list.
 */
package com.ralvitra.music;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralvitra.music.adapter.AddToPlaylistListRecyclerViewAdapter;
import com.ralvitra.music.model.Playlist;
import com.ralvitra.music.volley.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddToPlaylistActivity extends Activity {
    private RecyclerView mplaylistsRecyclerView;
    private AddToPlaylistListRecyclerViewAdapter mPlaylistsAdapter;
    private Button btn_create_playlist;
    private SharedPreferences mPrefs;
    private MaterialDialog dialog;
    String id;
    /**
     * Timeout in milliseconds (30 seconds) for both requests this activity sends; the policy keeps
     * Volley's default retry count and backoff multiplier.
     */
    int socketTimeout = 30000;
    RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    /**
     * Built empty and passed by reference to the adapter, so loadMyPlaylists fills it in place
     * rather than replacing it.
     */
    private List<Playlist> mPlaylists = new ArrayList<Playlist>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_to_playlist);
        btn_create_playlist = (Button) findViewById(R.id.btn_create_playlist);

        mplaylistsRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mplaylistsRecyclerView.setLayoutManager(linearLayoutManager);
        // The adapter gets the trackId extra from the launching intent, but it is only attached to
        // the RecyclerView once the first playlist response arrives.
        mPlaylistsAdapter = new AddToPlaylistListRecyclerViewAdapter(mPlaylists,this, mplaylistsRecyclerView, getIntent().getStringExtra("trackId"));
        mPrefs = getSharedPreferences("com.ralvitra.music", MODE_PRIVATE);
        loadMyPlaylists();

        btn_create_playlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup();
            }
        });

    }

    private void loadMyPlaylists() {
        String urlString = "http://apps.musicapp.example/app.php/api/v2/user/" + RalvitraApplication.getCurrentUserId() + "/playlists";
        JsonArrayRequest playlistsJsonArrayRequest = new JsonArrayRequest(urlString, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // Cleared first so that reloading after a playlist is created does not duplicate
                // entries.
                mPlaylists.clear();
                if (response.length() > 0) {
                    for (int i = 0; i < response.length(); i++) {
                        try {
                            Playlist playlist = new Playlist(response.getJSONObject(i));
                            mPlaylists.add(playlist);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Stores the raw array length, so entries that failed to parse are still counted;
                // commit writes synchronously.
                getSharedPreferences("com.ralvitra.music", MODE_PRIVATE).edit().putInt("my_playlists", response.length()).commit();
                mplaylistsRecyclerView.setAdapter(mPlaylistsAdapter);
                mPlaylistsAdapter.notifyDataSetChanged();
            }
            },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "Error while loading playlists", Toast.LENGTH_SHORT).show();
            }
        }
        );
        playlistsJsonArrayRequest.setRetryPolicy(policy);
        // Removing the cached entry for this URL means the response is not served from Volley's
        // cache, so a newly created playlist shows up.
        VolleySingleton.getInstance(getApplicationContext()).getmRequestQueue().getCache().remove(urlString);
        VolleySingleton.getInstance(getApplicationContext()).getmRequestQueue().add(playlistsJsonArrayRequest);
    }

    public void showPopup(){
        final EditText edit = new EditText(this);
        edit.setHint("My Favourites Songs");
        dialog = new MaterialDialog(this);
        dialog.setContentView(edit);
        dialog.setTitle("Create A New Playlist");

        dialog.setPositiveButton("Create", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name only shows a toast and leaves the dialog open; text made only of
                // spaces passes this check.
                if (edit.getText().toString().length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please enter playlist name", Toast.LENGTH_SHORT).show();
                } else {
                    createPlaylist(edit.getText().toString());
                }
            }
        });
        dialog.setNegativeButton("Cancel", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


        dialog.show();
    }

    /**
     * Upper-cases the first character only if it is not already upper case. For example, "rock
     * hits" becomes "Rock hits" and "Jazz" is returned as it is; null or empty input is returned
     * unchanged.
     */
    public static String capitalize(final String line) {
        if (line != null && line.length() > 0) {
            char chars[] = new char[1];
            line.getChars(0,1 , chars, 0);
            final boolean isUpper = Character.isUpperCase(chars[0]);
            final String out;
            if (!isUpper) {
                StringBuilder outbuf = new StringBuilder(line.length());
                outbuf.append(Character.toUpperCase(chars[0]));
                outbuf.append(line.toCharArray(), 1, line.length() - 1);
                out = outbuf.toString();
            } else {
                out = line;
            }

            return out;
        }
        return line;
    }

    private void createPlaylist(String name) {
        HashMap<String, String> params = new HashMap<String, String>();
        // Trimming is applied to the result of capitalize, not before it.
        params.put("name", capitalize(name).trim());
        params.put("user", RalvitraApplication.getCurrentUserId());

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                "http://apps.musicapp.example/app.php/api/v2/playlist/new", new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try{
                            // The status is compared as a string, so any other value leaves the
                            // dialog open with no message.
                            if (response.getString("status").equals("true")){
                                dialog.dismiss();
                                Toast.makeText(getApplicationContext(), "Playlist has been created", Toast.LENGTH_SHORT).show();
                                onRefresh();
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "Error while creating group", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
        // Clears the whole Volley cache, not just the playlists URL, before the POST is queued.
        VolleySingleton.getInstance(this).getmRequestQueue().getCache().clear();
        jsonObjectRequest.setRetryPolicy(policy);
        VolleySingleton.getInstance(getApplicationContext()).getmRequestQueue().add(jsonObjectRequest);
    }

    private void onRefresh() {
        // Reloading after a successful create is what makes the new playlist appear in the list.
        loadMyPlaylists();
    }
}
