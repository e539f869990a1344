/*
 * Checks the search screen's album, song and artist tabs and the artist page they lead to. search
 * signs in, opens SearchActivity from the main screen's menu and types a query. tab clicks a tab
 * found by its text, then searches the pager's views for the RecyclerView whose adapter has the
 * expected class, since the pager holds several lists. click taps a row and asserts which activity
 * it started, returning the intent so the test can check its extras.
 */
package com.ralvitra.music;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ralvitra.music.adapter.AlbumSearchAdapter;
import com.ralvitra.music.adapter.AlbumsRecyclerViewAdapter;
import com.ralvitra.music.adapter.ArtistSearchAdapter;
import com.ralvitra.music.adapter.SongListRecyclerViewAdapter;
import com.ralvitra.music.adapter.SongSearchAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

public class SearchArtistTest extends AppTest {

    private static SearchActivity search(String query) {
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        shadowOf(main).clickMenuItem(R.id.search);
        SearchActivity search = startNext(main, SearchActivity.class);
        type(search, query);
        return search;
    }

    private static void type(SearchActivity search, String query) {
        ((EditText) search.findViewById(R.id.search_view)).setText(query);
        settle();
    }

    private static RecyclerView tab(Activity screen, String title, Class<?> adapter) {
        ArrayList<View> tabs = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches titles that contain the text, ignoring case, and only the
        // first match is clicked.
        screen.findViewById(R.id.tabs).findViewsWithText(tabs, title, View.FIND_VIEWS_WITH_TEXT);
        tabs.get(0).performClick();
        settle();
        return list(screen.findViewById(R.id.pager), adapter);
    }

    /**
     * Returns the first RecyclerView, depth-first, whose adapter is an instance of the given
     * class, or null; a view that is not a ViewGroup ends the loop at once.
     */
    private static RecyclerView list(View view, Class<?> adapter) {
        if (view instanceof RecyclerView && adapter.isInstance(((RecyclerView) view).getAdapter())) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = list(((ViewGroup) view).getChildAt(i), adapter);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Intent click(Activity from, RecyclerView list, int position, Class<?> opens) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The started intent is read from the shadow, so no new activity is built.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(opens.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void aQueryFillsTheThreeTabsAndEachRowOpensItsItem() {
        SearchActivity search = search("ang");
        RecyclerView albums = tab(search, "Album", AlbumSearchAdapter.class);
        assertEquals(List.of("Bhangra Nights / Simran Bains"), rows(albums));
        // Each row's intent carries the item's id as a string extra.
        assertEquals("5", click(search, albums, 0, AlbumActivity.class).getStringExtra("id"));
        RecyclerView songs = tab(search, "Songs", SongSearchAdapter.class);
        assertEquals(List.of("Sarson Rang / Harjeet Gill"), rows(songs));
        assertEquals("9", click(search, songs, 0, TrackActivity.class).getStringExtra("id"));
        RecyclerView artists = tab(search, "Artists", ArtistSearchAdapter.class);
        assertEquals(List.of("Sangat Choir"), rows(artists));
        // Artist rows also pass the artist's name next to the id.
        Intent artist = click(search, artists, 0, ArtistActivity.class);
        assertEquals("5", artist.getStringExtra("id"));
        assertEquals("Sangat Choir", artist.getStringExtra("name"));
    }

    @Test
    public void aNewQueryReplacesTheResultsAndShortOnesAreNotSent() {
        SearchActivity search = search("dil");
        // di is too short to be sent, so the songs tab still holds the results for dil.
        type(search, "di");
        RecyclerView songs = tab(search, "Songs", SongSearchAdapter.class);
        assertEquals(List.of("Purani Dilli / Arjun Sethi", "Dil Ka Radio / Meera Kashyap, Arjun Sethi"), rows(songs));
        type(search, "gold");
        // A new query clears the old rows even when it matches no song.
        assertEquals(List.of(), rows(songs));
        assertEquals(List.of("Fields of Gold / Harjeet Gill"), rows(tab(search, "Album", AlbumSearchAdapter.class)));
        assertEquals(List.of(), rows(tab(search, "Artists", ArtistSearchAdapter.class)));
    }

    @Test
    public void artistPageShowsTheArtistsSongsAndAlbums() {
        SearchActivity search = search("meera");
        tab(search, "Artists", ArtistSearchAdapter.class).findViewHolderForAdapterPosition(0).itemView.performClick();
        ArtistActivity artist = startNext(search, ArtistActivity.class);
        settle();
        assertEquals("Meera Kashyap", artist.getSupportActionBar().getTitle());
        // Song rows on the artist page start with their position in the list.
        assertEquals(List.of("1 / Dil Ka Radio / Meera Kashyap, Arjun Sethi", "2 / Baarish Ki Chitthi / Meera Kashyap",
                "3 / Geeli Sadak / Meera Kashyap", "4 / Badal Raag / Meera Kashyap"),
                rows(tab(artist, "Song", SongListRecyclerViewAdapter.class)));
        // The artist page uses Song and Album tab titles and the general song and album adapters,
        // not the search ones.
        assertEquals(List.of("Dil Ka Radio", "Monsoon Letters"), rows(tab(artist, "Album", AlbumsRecyclerViewAdapter.class)));
    }

    @Test
    public void aQueryOnARecreatedScreenFillsItsRestoredTabs() {
        signIn();
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        settle();
        // recreate rebuilds the screen as on a configuration change; the query typed afterwards
        // must reach the tabs of the new instance.
        SearchActivity search = controller.recreate().get();
        settle();
        type(search, "gold");
        assertEquals(List.of("Fields of Gold / Harjeet Gill"), rows(tab(search, "Album", AlbumSearchAdapter.class)));
    }
}
