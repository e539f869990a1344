/*
 * Holds the fixed strings the app shares: full REST endpoint URLs on one host, path suffixes that
 * callers join onto a resource URL, a log tag, intent action names and the shared preferences
 * name. No value is built from API_BASE, because each full URL repeats the host and version, so
 * moving the server means editing every such constant.
 */
package com.ralvitra.music.base;

/**
 * Constants class contains Constant Strings.
 */
public class Constants {

    /**
     * API_BASE_ORIGINAL and API_BASE hold the same value; the artist fragments build their paged
     * URLs from API_BASE.
     */
    public static final String API_BASE_ORIGINAL = "http://apps.tunebox.example/app.php/api/v2";
    public static final String API_BASE = "http://apps.tunebox.example/app.php/api/v2";
    public static final String API_FACEBOOK_CONNECT = "http://apps.tunebox.example/app.php/api/v2/user/facebook/connect";
    /**
     * Ends with the query parameter name, so the caller appends the Facebook access token right
     * after the equals sign; API_FACEBOOK_CONNECT is the same endpoint without the parameter.
     */
    public static final String API_Facebook = "http://apps.tunebox.example/app.php/api/v2/user/facebook/connect?access_token=";
    public static final String API_USER_LOGIN = "http://apps.tunebox.example/app.php/api/v2/user/authenticate";
    /**
     * As with API_Facebook, the token is appended directly after the equals sign and no escaping
     * is done here.
     */
    public static final String API_GOOGLE = "http://apps.tunebox.example/app.php/api/v2/user/google/connect?access_token=";
    public static final String API_LIST_CATEGORIES = "http://apps.tunebox.example/app.php/api/v2/category";
    public static final String API_SEARCHSUGGEST = "http://apps.tunebox.example/app.php/api/v2/elastica/search?q=/suggest";
    /**
     * The search text goes straight after q=, so any URL encoding is up to the caller.
     */
    public static final String API_SEARCH = "http://apps.tunebox.example/app.php/api/v2/elastica/search?q=";

    public static final String API_TRACKS = "http://apps.tunebox.example/app.php/api/v2/track";
    public static final String API_ALBUM = "http://apps.tunebox.example/app.php/api/v2/album";
    public static final String API_ARTIST = "http://apps.tunebox.example/app.php/api/v2/artist";
    public static final String API_PLAYLIST = "http://apps.tunebox.example/app.php/api/v2/playlist";
    public static final String API_PLAYLISTNEW   ="http://apps.tunebox.example/app.php/api/v2/playlist/new";
    public static final String API_RADIO = "http://apps.tunebox.example/app.php/api/v2/radio";
    public static final String API_SLIDER = "http://apps.tunebox.example/app.php/api/v2/slider";
    public static final String API_USER = "http://apps.tunebox.example/app.php/api/v2/user";
    /**
     * API_CATEGORY, API_LIST_CATEGORIES and API_CATEGORY_LIST are identical, as are
     * API_PLAYLISTNEW and API_CREATE_NEW_PLAYLIST, and API_USER_LOGIN and API_USERAUTHENTICATE.
     */
    public static final String API_CATEGORY = "http://apps.tunebox.example/app.php/api/v2/category";
    public static final String API_RECORDLABEL = "http://apps.tunebox.example/app.php/api/v2/recordlabel";
    public static final String API_CATEGORY_LIST = "http://apps.tunebox.example/app.php/api/v2/category";
    public static final String API_FEATUREDALBUM = "http://apps.tunebox.example/app.php/api/v2/album/featured";
    public static final String API_FEATUREDTRACK = "http://apps.tunebox.example/app.php/api/v2/track/featured";
    public static final String API_FEATUREDRADIO = "http://apps.tunebox.example/app.php/api/v2/radio/featured";
    public static final String API_FEATUREDARTIST = "http://apps.tunebox.example/app.php/api/v2/artist/featured";
    public static final String API_USERREGISTER =   "http://apps.tunebox.example/app.php/api/v2/user/register";
    /**
     * From here most values are relative paths with no host, to be joined after a resource URL and
     * an id.
     */
    public static final String API_TRACK_PLAY = "/play";
    public static final String API_TRACK_LIKE = "/like";
    public static final String API_TRACK_UNLIKE = "/unlike";
    public static final String API_LIKE_LIST = "/like/tracks";
    public static final String API_CREATE_NEW_PLAYLIST = "http://apps.tunebox.example/app.php/api/v2/playlist/new";
    public static final String API_ALL_PLAYLIST = "/playlists";
    public static final String API_ADD_TO_PLAYLIST = "/addsong";
    public static final String API_REGISTER_GCM_ID = "/users/gcm/register";
    public static final String API_USERAUTHENTICATE = "http://apps.tunebox.example/app.php/api/v2/user/authenticate";
    /**
     * Both artist fragment suffixes end in a slash, and the fragments add
     * default?limit=50&offset=N after it; for artist 42 with nothing loaded that gives
     * .../artist/42/albums/default?limit=50&offset=0.
     */
    public static final String API_ARTIST_FRAGMENT_TRACKS = "/tracks/";
    public static final String API_ARTIST_FRAGMENT_ALBUM = "/albums/";

    public static final String LOG_TAG = "Tunebox";
    /**
     * Intent action names, so the sender and the receiver have to use the same string for an
     * intent to be delivered.
     */
    public static final String PLAYBACK_INTENT_FILTER_SERVICE = "com.ralvitra.music.playback.service";
    public static final String PLAYBACK_INTENT_FILTER_ACTIVITY = "com.ralvitra.music.playback.activity";
    public static final String OFFLINE_INTENT_FILTER_SERVICE = "com.ralvitra.music.download.service";

    /**
     * Name of the shared preferences file, which every reader and writer must use to see the same
     * stored values.
     */
    public static final String SHARED_PREFERENCES_TAG = "com.ralvitra.music";

}
