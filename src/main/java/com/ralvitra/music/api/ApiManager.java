/*
 * Holds API calls that need only a context: getInstance creates the single instance on first use,
 * and likeSong posts a like for one song on the shared Volley queue and reports the outcome with a
 * toast.
 */
package com.ralvitra.music.api;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralvitra.music.base.Constants;
import com.ralvitra.music.model.Song;
import com.ralvitra.music.volley.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

/**
 * API calls shared by several screens, made the way the adapters make them.
 */
public class ApiManager {
    private static ApiManager mInstance;
    private Context mContext;

    private ApiManager(Context context) {
        // The application context, so the static instance keeps no activity alive; later
        // getInstance calls ignore their context.
        mContext = context.getApplicationContext();
    }

    public static ApiManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ApiManager(context);
        }
        return mInstance;
    }

    /**
     * Likes the song for the signed-in user (the "id" preference), as the adapters' likeTrack does.
     */
    public void likeSong(Song song) {
        // With no stored "id", an empty string is sent as the user parameter.
        final String userId = mContext.getSharedPreferences("com.ralvitra.music", Context.MODE_PRIVATE).getString("id", "");

        // E.g. song id 42 gives API_TRACKS, "/42", then API_TRACK_LIKE.
        String url = Constants.API_TRACKS + "/" + song.getSongId() + Constants.API_TRACK_LIKE;
        StringRequest req = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Toast.makeText(mContext, "Track has been liked", Toast.LENGTH_SHORT).show();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // getMessage may be null, which the concatenation turns into the text "
                        // null".
                        Toast.makeText(mContext, " " + error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user", userId);
                return params;
            }
        };

        // Each attempt may take up to 50000 ms; the retry count and backoff multiplier stay at
        // Volley's defaults.
        req.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(mContext).getmRequestQueue().add(req);
    }
}
