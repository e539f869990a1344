// Stand-in for the app's API server (/app.php/api/v2 on the .example hosts) and its image and audio hosts.
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Reached through the JVM proxy setting (http.proxyHost=127.0.0.1, http.proxyPort=getPort()), so
 * requests carry absolute URLs; it routes on the path whatever the host. Every answer is computed
 * from data.json beside this class and from what earlier requests changed.
 */
public class ApiServer {
    private static final String API = "/app.php/api/v2/";

    private final HttpServer mServer;
    private final JSONObject mData;
    private final Map<String, JSONObject> mAlbums = new LinkedHashMap<>();
    private final Map<String, JSONObject> mTracks = new LinkedHashMap<>();
    private final Map<String, JSONObject> mTrackAlbums = new HashMap<>();
    private int mLogins;

    private ApiServer(int port) throws IOException, JSONException {
        try (InputStream in = ApiServer.class.getResourceAsStream("data.json")) {
            mData = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        for (JSONObject album : list(mData.getJSONArray("albums"))) {
            mAlbums.put(album.getString("id"), album);
            for (JSONObject track : list(album.getJSONArray("tracks"))) {
                mTracks.put(track.getString("id"), track);
                mTrackAlbums.put(track.getString("id"), album);
            }
        }
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public static ApiServer start(int port) throws IOException {
        try {
            return new ApiServer(port);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.getPort());
    }

    /** Requests are handled one at a time, on the server's dispatcher thread. */
    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        int status = 200;
        String type = "application/json; charset=utf-8";
        // A .png path gets no stored image: png() draws a 64x64 square of one colour taken from
        // the path's hash. The mask and the OR keep each channel between 0x40 and 0xff, so the
        // same URL always gives the same colour.
        if (path.endsWith(".png")) {
            body = png(0x404040 | path.hashCode() & 0xbfbfbf);
            type = "image/png";
        } else if (path.endsWith(".mp3")) {
            body = wav();
            type = "audio/wav";
        } else {
            String answer;
            try {
                int at = path.indexOf(API);
                Object json = at < 0 ? null : answer(exchange.getRequestMethod(), path.substring(at + API.length()).split("/"), params(exchange));
                status = json == null ? 404 : json instanceof Integer ? (Integer) json : 200;
                answer = status == 200 ? json.toString() : status == 401 ? "Wrong email or password" : "Not found";
            } catch (JSONException | RuntimeException e) {
                e.printStackTrace();
                status = 400;
                answer = "Bad request";
            }
            // An error's body is a plain message: LoginActivity shows it as it comes.
            type = status == 200 ? type : "text/plain; charset=utf-8";
            body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Cache-Control", "no-cache");
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The answer for one API call: a JSONObject or JSONArray, an Integer error status, or null
     * (not found). p holds the path segments after /app.php/api/v2/.
     */
    private Object answer(String method, String[] p, Map<String, String> params) throws JSONException {
        // The route is the method and the path without its id, e.g. "GET category/albums/top".
        String route = method + " " + String.join("/", p).replaceFirst("^(\\w+)/\\d+(/|$)", "$1$2");
        String id = p.length > 1 ? p[1] : "";
        int offset = Integer.parseInt(params.getOrDefault("offset", "0"));
        int limit = Integer.parseInt(params.getOrDefault("limit", "1000"));
        JSONObject user = find("users", "id", route.startsWith("POST track/") ? params.get("user") : id);
        JSONObject track = mTracks.get(id);
        JSONObject playlist = find("playlists", "id", id);
        switch (route) {
            case "POST user/authenticate":
                user = find("users", "email", params.get("email"));
                if (user == null || !user.getString("password").equals(params.get("password"))) {
                    return 401;
                }
                return new JSONObject().put("id", user.getString("id")).put("token", "token-" + user.getString("id") + "-" + (++mLogins))
                        .put("name", user.getString("name")).put("email", user.getString("email")).put("image", user.getString("image"));
            case "POST playlist/new":
                JSONArray playlists = mData.getJSONArray("playlists");
                int last = 0;
                for (JSONObject row : list(playlists)) {
                    last = Math.max(last, row.getInt("id"));
                }
                playlists.put(new JSONObject().put("id", String.valueOf(last + 1)).put("name", params.get("name"))
                        .put("user", params.get("user")).put("tracks", new JSONArray()));
                return status();
            case "POST playlist/addsong":
                if (playlist == null || !mTracks.containsKey(params.get("data"))) {
                    return null;
                }
                if (!ids(playlist.getJSONArray("tracks")).contains(params.get("data"))) {
                    playlist.getJSONArray("tracks").put(params.get("data"));
                }
                return status();
            case "POST track/play":
                if (track == null) {
                    return null;
                }
                track.put("plays", track.getInt("plays") + 1);
                return status().put("plays", track.getInt("plays"));
            case "POST track/like":
            case "POST track/unlike":
                if (track == null || user == null) {
                    return null;
                }
                List<String> likes = ids(user.getJSONArray("likes"));
                likes.remove(id);
                if (route.endsWith("/like")) {
                    likes.add(id);
                }
                user.put("likes", new JSONArray(likes));
                return status();
            case "GET category":
                return mData.getJSONArray("categories");
            case "GET category/albums/latest":
            case "GET category/albums/top":
            case "GET category/singles/albums/latest":
            case "GET category/singles/albums/top":
                List<JSONObject> albums = new ArrayList<>();
                for (JSONObject album : mAlbums.values()) {
                    if (album.getString("category").equals(id) && album.getBoolean("single") == route.contains("singles")) {
                        albums.add(album);
                    }
                }
                albums.sort(route.endsWith("top") ? mostPlayed() : latestFirst());
                return page(albums, offset, limit);
            case "GET category/tracks/top":
                List<JSONObject> tracks = new ArrayList<>();
                for (JSONObject row : mTracks.values()) {
                    if (mTrackAlbums.get(row.getString("id")).getString("category").equals(id)) {
                        tracks.add(row);
                    }
                }
                tracks.sort(mostPlayed());
                return page(tracks, offset, limit);
            case "GET slider":
                JSONArray items = new JSONArray();
                for (JSONObject slide : list(mData.getJSONArray("slider"))) {
                    if (slide.getString("category").equals(id)) {
                        items.put(new JSONObject().put("image", slide.getString("image")).put("target", slide.getString("target")).put("data", slide.getString("data")));
                    }
                }
                return new JSONObject().put("items", items);
            case "GET album":
                return mAlbums.containsKey(id) ? album(mAlbums.get(id), true) : null;
            case "GET playlist":
                return playlist == null ? null : playlist(playlist, true);
            case "GET track":
                return track == null ? null : song(track);
            case "GET artist/tracks/default":
            case "GET artist/albums/default":
                List<JSONObject> found = new ArrayList<>();
                List<JSONObject> byDate = new ArrayList<>(mAlbums.values());
                byDate.sort(latestFirst());
                for (JSONObject album : byDate) {
                    if (ids(album.getJSONArray("artists")).contains(id)) {
                        found.addAll(route.contains("tracks") ? list(album.getJSONArray("tracks")) : List.of(album));
                    }
                }
                return page(found, offset, limit);
            case "GET elastica/search":
                return search(params.getOrDefault("q", "").toLowerCase(), params.getOrDefault("type", "all"), offset, limit == 1000 ? 20 : limit);
            case "GET user/playlists":
                JSONArray mine = new JSONArray();
                for (JSONObject row : list(mData.getJSONArray("playlists"))) {
                    if (row.getString("user").equals(id)) {
                        mine.put(playlist(row, false));
                    }
                }
                return mine;
            case "GET user/like/tracks":
                if (user == null) {
                    return null;
                }
                JSONArray liked = new JSONArray();
                for (String likedId : ids(user.getJSONArray("likes"))) {
                    liked.put(song(mTracks.get(likedId)));
                }
                return liked;
        }
        return null;
    }

    /** Albums, then tracks, then artists whose name holds q, each {"id","type","title","cover","artist"}. */
    private JSONArray search(String q, String type, int offset, int limit) throws JSONException {
        List<JSONObject> results = new ArrayList<>();
        for (JSONObject album : mAlbums.values()) {
            if (album.getString("title").toLowerCase().contains(q)) {
                results.add(result(album.getString("id"), "album", album.getString("title"), album.getString("cover"), names(album)));
            }
        }
        for (JSONObject track : mTracks.values()) {
            JSONObject album = mTrackAlbums.get(track.getString("id"));
            if (track.getString("title").toLowerCase().contains(q)) {
                results.add(result(track.getString("id"), "track", track.getString("title"), album.getString("cover"), names(album)));
            }
        }
        for (JSONObject artist : list(mData.getJSONArray("artists"))) {
            if (artist.getString("name").toLowerCase().contains(q)) {
                results.add(result(artist.getString("id"), "artist", artist.getString("name"), artist.getString("image"), artist.getString("name")));
            }
        }
        results.removeIf(r -> !type.equals("all") && !r.optString("type").equals(type));
        return new JSONArray(results.subList(Math.min(offset, results.size()), Math.min(offset + limit, results.size())));
    }

    private JSONObject result(String id, String type, String title, String cover, String artist) throws JSONException {
        return new JSONObject().put("id", id).put("type", type).put("title", title).put("cover", cover).put("artist", artist);
    }

    /** Tracks (which have a "url") as songs, albums as albums. */
    private JSONArray page(List<JSONObject> items, int offset, int limit) throws JSONException {
        JSONArray page = new JSONArray();
        for (int i = offset; i < items.size() && i < offset + limit; i++) {
            page.put(items.get(i).has("url") ? song(items.get(i)) : album(items.get(i), false));
        }
        return page;
    }

    /** {"id","title","artists":[{"id","name"}],"urls":[{"url"}],"cover"}; the artists are the album's. */
    private JSONObject song(JSONObject track) throws JSONException {
        JSONObject album = mTrackAlbums.get(track.getString("id"));
        return new JSONObject().put("id", track.getString("id")).put("title", track.getString("title"))
                .put("artists", artists(album)).put("urls", new JSONArray().put(new JSONObject().put("url", track.getString("url"))))
                .put("cover", album.getString("cover"));
    }

    /** {"id","title","cover","artists"}, with "tracks" when asked. */
    private JSONObject album(JSONObject album, boolean withTracks) throws JSONException {
        JSONObject json = new JSONObject().put("id", album.getString("id")).put("title", album.getString("title"))
                .put("cover", album.getString("cover")).put("artists", artists(album));
        return withTracks ? json.put("tracks", page(list(album.getJSONArray("tracks")), 0, 1000)) : json;
    }

    /** {"id","name","cover","numSongs"}; with tracks it also carries the album keys "title", "artists", "tracks". */
    private JSONObject playlist(JSONObject playlist, boolean withTracks) throws JSONException {
        List<String> ids = ids(playlist.getJSONArray("tracks"));
        String cover = ids.isEmpty() ? "http://cdn.tunebox.example/covers/0.png" : mTrackAlbums.get(ids.get(0)).getString("cover");
        JSONObject json = new JSONObject().put("id", playlist.getString("id")).put("name", playlist.getString("name"))
                .put("cover", cover).put("numSongs", ids.size());
        if (withTracks) {
            JSONArray tracks = new JSONArray();
            for (String id : ids) {
                tracks.put(song(mTracks.get(id)));
            }
            json.put("title", playlist.getString("name")).put("artists", new JSONArray()).put("tracks", tracks);
        }
        return json;
    }

    private JSONArray artists(JSONObject album) throws JSONException {
        JSONArray artists = new JSONArray();
        for (String id : ids(album.getJSONArray("artists"))) {
            JSONObject artist = find("artists", "id", id);
            artists.put(new JSONObject().put("id", id).put("name", artist.getString("name")));
        }
        return artists;
    }

    private String names(JSONObject album) throws JSONException {
        List<String> names = new ArrayList<>();
        for (JSONObject artist : list(artists(album))) {
            names.add(artist.getString("name"));
        }
        return String.join(", ", names);
    }

    /** An album's plays are its tracks' plays added up. */
    private int plays(JSONObject item) {
        int plays = item.optInt("plays");
        for (JSONObject track : list(item.optJSONArray("tracks"))) {
            plays += track.optInt("plays");
        }
        return plays;
    }

    /** Most plays first, ties latest first. */
    private Comparator<JSONObject> mostPlayed() {
        return Comparator.comparingInt(this::plays).reversed().thenComparing(latestFirst());
    }

    private Comparator<JSONObject> latestFirst() {
        return Comparator.comparing((JSONObject album) -> album.optString("released")).thenComparingInt(album -> album.optInt("id")).reversed();
    }

    private JSONObject find(String table, String key, String value) throws JSONException {
        for (JSONObject row : list(mData.getJSONArray(table))) {
            if (row.getString(key).equalsIgnoreCase(String.valueOf(value))) {
                return row;
            }
        }
        return null;
    }

    private static JSONObject status() throws JSONException {
        return new JSONObject().put("status", "true");
    }

    private static List<JSONObject> list(JSONArray array) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optJSONObject(i));
        }
        return list;
    }

    private static List<String> ids(JSONArray array) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            ids.add(array.optString(i));
        }
        return ids;
    }

    /** The query's fields, then the body's: a JSON object's keys or form fields. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException, JSONException {
        Map<String, String> params = new HashMap<>();
        form(exchange.getRequestURI().getRawQuery(), params);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            JSONObject json = new JSONObject(body);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                params.put(key, json.getString(key));
            }
        } else {
            form(body, params);
        }
        return params;
    }

    private static void form(String encoded, Map<String, String> params) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    /** A 64x64 PNG of one colour. */
    private static byte[] png(int rgb) throws IOException {
        int size = 64;
        byte[] raw = new byte[size * (1 + 3 * size)];
        for (int i = 0; i < raw.length; i++) {
            int x = i % (1 + 3 * size);
            raw[i] = x == 0 ? 0 : (byte) (rgb >> (8 * (2 - (x - 1) % 3)));
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(zipped)) {
            out.write(raw);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).array());
        chunk(png, "IDAT", zipped.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        png.write(ByteBuffer.allocate(4).putInt(data.length).array());
        png.write(type.getBytes(StandardCharsets.US_ASCII));
        png.write(data);
        png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** One second of a 440 Hz tone: 8 kHz, 8-bit mono WAV. */
    private static byte[] wav() {
        int samples = 8000;
        ByteBuffer wav = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
        for (int i = 0; i < samples; i++) {
            wav.put((byte) (128 + 100 * Math.sin(2 * Math.PI * 440 * i / 8000)));
        }
        return wav.array();
    }
}
