/*
 * A track that can be parsed from the API's JSON, stored through Rush as a RushObject, and written
 * back with toJSONString. Parsing joins all artist names into one string; toJSONString writes that
 * string as a single artist, so a song with several artists comes back from a round trip with one
 * artist whose name is the joined text and whose id is the first artist's. Equality and hashing
 * use only the song id.
 */
package com.ralvitra.music.model;

import android.text.TextUtils;

import co.uk.rushorm.core.RushObject;

import com.ralvitra.music.interfaces.Displayable;
import com.ralvitra.music.interfaces.Playable;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A track: {"id","title","artists":[{"id","name"}],"urls":[{"url"}],"cover"}. The artist is
 * every artist's name joined, artist_id the first artist's id. Equal by song id.
 */
public class Song extends RushObject implements Serializable, Playable, Displayable {
    /**
     * The API's song id, the only field equals and hashCode use.
     */
    private String _id;
    private String name;
    private String artist;
    private String artist_id;
    private String url;
    private String cover;
    /**
     * Neither constructor sets it, so it starts false.
     */
    private boolean offline;

    public Song() {
    }

    /**
     * A missing key stops parsing there; the fields after it keep their defaults.
     */
    public Song(JSONObject json) {
        try {
            _id = json.getString("id");
            name = json.getString("title");
            cover = json.optString("cover");
            // Only the first URL is kept; an empty "urls" array throws here and leaves the artist
            // fields null.
            url = json.getJSONArray("urls").getJSONObject(0).getString("url");
            JSONArray artists = json.getJSONArray("artists");
            artist = "";
            for (int i = 0; i < artists.length(); i++) {
                // Names joined with ", ", e.g. names A and B give "A, B".
                artist += (i > 0 ? ", " : "") + artists.getJSONObject(i).getString("name");
            }
            // An empty artists array throws only here, leaving artist "" and artist_id null.
            artist_id = artists.getJSONObject(0).getString("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String toJSONString() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", _id);
            json.put("title", name);
            json.put("cover", cover);
            json.put("urls", new JSONArray().put(new JSONObject().put("url", url)));
            json.put("artists", new JSONArray().put(new JSONObject().put("id", artist_id).put("name", artist)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public String getSongId() {
        return _id;
    }

    public void setSongId(String songId) {
        this._id = songId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getArtist_id() {
        return artist_id;
    }

    public void setArtist_id(String artist_id) {
        this.artist_id = artist_id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Callers never get null: a cover left unset, e.g. when parsing stopped at a missing "title",
     * reads as "".
     */
    public String getCover() {
        return cover == null ? "" : cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public boolean isOffline() {
        return offline;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Song && TextUtils.equals(_id, ((Song) o)._id);
    }

    @Override
    public int hashCode() {
        return _id == null ? 0 : _id.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
