/*
 * Album parsed from a JSON object, with "title" stored as the name; the "artists" array is not
 * read.
 */
package com.ralvitra.music.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An album: {"id","title","cover","artists":[...]}.
 */
public class Album implements Serializable {
    private String id;
    private String name;
    private String cover;

    public Album(JSONObject json) {
        // A missing key only logs and stops parsing, so later fields stay null; e.g. no "title"
        // leaves name and cover null.
        try {
            id = json.getString("id");
            name = json.getString("title");
            cover = json.getString("cover");
        } catch (JSONException e) {
            e.printStackTrace();
        }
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
}
