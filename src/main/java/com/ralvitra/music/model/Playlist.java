/*
 * User playlist parsed from a JSON object.
 */
package com.ralvitra.music.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's playlist: {"id","name","cover","numSongs"}.
 */
public class Playlist implements Serializable {
    private String id;
    private String name;
    private String cover;
    private int numSongs;

    /**
     * Unlike Album, a missing key or a non-numeric numSongs throws to the caller instead of
     * leaving fields unset; ListScreenActivity.load logs and skips such a row.
     */
    public Playlist(JSONObject json) throws JSONException {
        id = json.getString("id");
        name = json.getString("name");
        cover = json.getString("cover");
        numSongs = json.getInt("numSongs");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public int getNumSongs() {
        return numSongs;
    }
}
