/*
 * One search result parsed from JSON; its type decides which search tab shows it.
 */
package com.ralvitra.music.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One search result: {"id","type":"album|track|artist","title","cover","artist"}.
 */
public class Search {
    private String id;
    private String type;
    private String name;
    private String cover;
    private String artist;

    /**
     * id, type and title are required and throw when missing; cover and artist are optional and
     * read as "" when absent.
     */
    public Search(JSONObject json) throws JSONException {
        id = json.getString("id");
        type = json.getString("type");
        name = json.getString("title");
        cover = json.optString("cover");
        artist = json.optString("artist");
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public String getArtist() {
        return artist;
    }
}
