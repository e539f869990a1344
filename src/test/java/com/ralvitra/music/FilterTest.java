/*
 * Checks the search filters of the liked-song, playlist and offline-song adapters. Each test
 * builds an adapter over tracks fetched from the local server, or over playlists built from JSON,
 * runs its Filter, and reads back what the adapter then holds through a supplier. Android's Filter
 * does its work off the calling thread and publishes results through the main looper, so filter()
 * spins that looper with waitFor until the shown list reaches the expected size. An empty query is
 * run last in most tests to show that the full list comes back.
 */
package com.ralvitra.music;

import static com.ralvitra.music.DownloadServiceTest.track;
import static com.ralvitra.music.DownloadServiceTest.trackJson;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.Filter;

import com.ralvitra.music.adapter.LikeListAdapter;
import com.ralvitra.music.adapter.OfflineSongListRecyclerViewAdapter;
import com.ralvitra.music.adapter.PlaylistListRecyclerViewAdapter;
import com.ralvitra.music.model.LikeSong;
import com.ralvitra.music.model.OfflineSong;
import com.ralvitra.music.model.Playlist;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class FilterTest extends AppTest {

    /** Filters, then the names the adapter shows. */
    private static List<String> filter(Filter filter, String query, Supplier<List<String>> shown, int count) {
        filter.filter(query);
        // Filter.filter returns at once, and results reach the adapter only when the main looper
        // runs; waitFor runs it until count names are shown and fails after thirty seconds.
        waitFor(() -> shown.get().size() == count);
        return shown.get();
    }

    @Test
    public void likedSongsFilterByTitleOrArtistIgnoringCase() throws Exception {
        List<LikeSong> songs = new ArrayList<>();
        // As the expected results show, tracks 1, 4 and 8 are Baarish Ki Chitthi, Roshni and Dil
        // Ka Radio, in that order.
        for (String id : new String[]{"1", "4", "8"}) {
            songs.add(new LikeSong(trackJson(id)));
        }
        LikeListAdapter adapter = new LikeListAdapter(songs, context(), new RecyclerView(context()));
        Supplier<List<String>> shown = () -> {
            List<String> names = new ArrayList<>();
            adapter.getSongs().forEach(song -> names.add(song.getName()));
            return names;
        };
        // "arjun SETHI" matches by artist regardless of case, and the results keep the list's
        // order: Roshni, then Dil Ka Radio.
        assertEquals(List.of("Roshni", "Dil Ka Radio"), filter(adapter.getFilter(), "arjun SETHI", shown, 2));
        // Baarish Ki Chitthi was not in the previous result, so each query filters the full list
        // rather than the last result.
        assertEquals(List.of("Baarish Ki Chitthi", "Dil Ka Radio"), filter(adapter.getFilter(), "kashyap", shown, 2));
        // A title match: "DIL ka" keeps only Dil Ka Radio.
        assertEquals(List.of("Dil Ka Radio"), filter(adapter.getFilter(), "DIL ka", shown, 1));
        assertEquals(3, filter(adapter.getFilter(), "", shown, 3).size());
    }

    @Test
    public void playlistsFilterByNameIgnoringCase() throws Exception {
        List<Playlist> playlists = new ArrayList<>();
        for (String name : new String[]{"Road Trip", "Rainy Days", "Trip Hop"}) {
            // Each playlist uses its name as its id, with an empty cover and no songs; only the
            // name matters to this filter.
            playlists.add(new Playlist(new JSONObject().put("id", name).put("name", name).put("cover", "").put("numSongs", 0)));
        }
        PlaylistListRecyclerViewAdapter adapter = new PlaylistListRecyclerViewAdapter(playlists, context(), new RecyclerView(context()));
        Supplier<List<String>> shown = () -> {
            List<String> names = new ArrayList<>();
            adapter.getPlaylists().forEach(playlist -> names.add(playlist.getName()));
            return names;
        };
        // "TRIP" matches both at the start of a name and at its end, with case ignored.
        assertEquals(List.of("Road Trip", "Trip Hop"), filter(adapter.getFilter(), "TRIP", shown, 2));
        assertEquals(List.of("Rainy Days"), filter(adapter.getFilter(), "rainy", shown, 1));
        assertEquals(3, filter(adapter.getFilter(), "", shown, 3).size());
    }

    @Test
    public void offlineSongsFilterByNameOrArtistIgnoringCase() throws Exception {
        List<OfflineSong> songs = new ArrayList<>();
        for (String id : new String[]{"1", "4", "9"}) {
            // The offline adapter holds OfflineSong wrappers, so the supplier below reads each
            // name from the wrapped Song.
            songs.add(new OfflineSong(track(id)));
        }
        OfflineSongListRecyclerViewAdapter adapter = new OfflineSongListRecyclerViewAdapter(songs, context(), new RecyclerView(context()));
        Supplier<List<String>> shown = () -> {
            List<String> names = new ArrayList<>();
            adapter.getSongs().forEach(song -> names.add(song.getSong().getName()));
            return names;
        };
        // "harjeet" matches an artist and yields Sarson Rang; "CHITTHI" matches a title.
        assertEquals(List.of("Sarson Rang"), filter(adapter.getFilter(), "harjeet", shown, 1));
        assertEquals(List.of("Baarish Ki Chitthi"), filter(adapter.getFilter(), "CHITTHI", shown, 1));
        assertEquals(3, filter(adapter.getFilter(), "", shown, 3).size());
    }

    /**
     * Each of the three adapters must end up showing an empty list when a query matches none of
     * its items.
     */
    @Test
    public void filtersShowNothingWhenNothingMatches() throws Exception {
        LikeListAdapter songs = new LikeListAdapter(new ArrayList<>(List.of(new LikeSong(trackJson("1")))), context(), new RecyclerView(context()));
        assertEquals(List.of(), filter(songs.getFilter(), "zzz", () -> songs.getSongs().stream().map(LikeSong::getName).toList(), 0));
        List<Playlist> playlists = new ArrayList<>(List.of(new Playlist(new JSONObject().put("id", "1").put("name", "Road Trip").put("cover", "").put("numSongs", 0))));
        PlaylistListRecyclerViewAdapter adapter = new PlaylistListRecyclerViewAdapter(playlists, context(), new RecyclerView(context()));
        assertEquals(List.of(), filter(adapter.getFilter(), "zzz", () -> adapter.getPlaylists().stream().map(Playlist::getName).toList(), 0));
        OfflineSongListRecyclerViewAdapter offline = new OfflineSongListRecyclerViewAdapter(new ArrayList<>(List.of(new OfflineSong(track("1")), new OfflineSong(track("4")))), context(), new RecyclerView(context()));
        // The offline case is read by id: "roshni" keeps track 4, and then a query with no match
        // leaves nothing.
        Supplier<List<String>> shown = () -> offline.getSongs().stream().map(OfflineSong::getID).toList();
        assertEquals(List.of("4"), filter(offline.getFilter(), "roshni", shown, 1));
        assertEquals(List.of(), filter(offline.getFilter(), "no such song", shown, 0));
    }
}
