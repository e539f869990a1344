/*
 * Drives the album grid screens (latest, top rated, singles, a category's grid and a language's
 * popular grid) against the local server and checks both the rows they show and the page URLs they
 * ask for. A finished-request listener on the app's queue records every answered URL into
 * mRequested, and pages() reads and then clears that list, so each call sees only the paging
 * requests made since the previous call. Most screens are reached by clicking a button on the home
 * screen, building the activity the app asked for, and settling the queue before any rows are
 * read.
 */
package com.ralvitra.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BrowseTest extends AppTest {
    /**
     * Written by the queue's finished-request listener and read by pages(), so the list is
     * synchronized and pages() holds its lock while iterating.
     */
    private final List<String> mRequested = Collections.synchronizedList(new ArrayList<>());

    private MainActivity home() {
        signIn();
        // Added before the activity is built, so none of the home screen's requests can finish
        // unrecorded.
        queue().addRequestFinishedListener(request -> mRequested.add(request.getUrl()));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return main;
    }

    /**
     * Clicks a view on the current screen, builds the activity that click asked for, and settles
     * so the first pages have arrived; fails if the click started some other activity or none.
     */
    private static <T extends Activity> T open(Activity from, int view, Class<T> type) {
        from.findViewById(view).performClick();
        T screen = startNext(from, type);
        settle();
        return screen;
    }

    private static List<String> grid(Activity screen) {
        return rows(screen.findViewById(R.id.recyclerView));
    }

    private List<String> pages() {
        List<String> pages = new ArrayList<>();
        synchronized (mRequested) {
            for (String url : mRequested) {
                // Only album requests that carry an offset count as pages; every other request is
                // dropped from the result.
                if (url.contains("albums/") && url.contains("offset=")) {
                    // The 9 skips the length of "category/": a URL ending in
                    // "category/1/albums/latest?limit=100&offset=2" yields
                    // "1/albums/latest?limit=100&offset=2".
                    pages.add(url.substring(url.indexOf("category/") + 9));
                }
            }
            // Clearing the list here is why tests can call pages() once just to throw away earlier
            // requests.
            mRequested.clear();
        }
        return pages;
    }

    /**
     * The latest grid holds two albums and asks for offset 0, then offset 2 for the page after
     * them; switching to top rated and pulling to refresh each start again at offset 0 and show
     * the top order.
     */
    @Test
    public void latestGridLoadsTheNextPageAtTheEndAndTopRatedStartsOver() {
        NewReleasesActivity grid = open(home(), R.id.moreNewReleases, NewReleasesActivity.class);
        assertEquals(List.of("Monsoon Letters", "City of Lanterns"), grid(grid));
        // Uses containsAll rather than equals because this batch also holds whatever the home
        // screen requested before the grid opened.
        assertTrue(pages().containsAll(List.of("1/albums/latest?limit=100&offset=0", "1/albums/latest?limit=100&offset=2")));
        grid.findViewById(R.id.button_top_rated).performClick();
        settle();
        assertEquals(List.of("City of Lanterns", "Monsoon Letters"), grid(grid));
        assertEquals("1/albums/top?limit=100&offset=0", pages().get(0));
        grid.onRefresh();
        settle();
        assertEquals(List.of("City of Lanterns", "Monsoon Letters"), grid(grid));
        assertEquals("1/albums/top?limit=100&offset=0", pages().get(0));
    }

    /**
     * The featured more-button opens the grid with top rated already checked, and the singles
     * more-button opens a grid whose latest and top pages both come from the singles paths.
     */
    @Test
    public void topAndSinglesButtonsOpenTheirGrids() {
        MainActivity main = home();
        NewReleasesActivity top = open(main, R.id.moreFeatured, NewReleasesActivity.class);
        assertTrue(((RadioButton) top.findViewById(R.id.button_top_rated)).isChecked());
        assertEquals(List.of("City of Lanterns", "Monsoon Letters"), grid(top));
        // Discards the requests so far, so the next pages() starts with the singles grid's first
        // page.
        pages();
        NewReleasesActivity singles = open(main, R.id.moreNewSingles, NewReleasesActivity.class);
        assertEquals(List.of("Dil Ka Radio"), grid(singles));
        assertEquals("1/singles/albums/latest?limit=100&offset=0", pages().get(0));
        singles.findViewById(R.id.button_top_rated).performClick();
        settle();
        assertEquals("1/singles/albums/top?limit=100&offset=0", pages().get(0));
    }

    /**
     * Each category row shows an initial letter and then the name; clicking the third row,
     * Devotional, opens the latest grid for category 7.
     */
    @Test
    public void aCategoryRowOpensTheGridOfItsLanguage() {
        CategoriesActivity categories = open(home(), R.id.itv_categories, CategoriesActivity.class);
        assertEquals(List.of("H / Hindi", "P / Punjabi", "D / Devotional"), rows(categories.findViewById(R.id.recyclerView)));
        pages();
        ((RecyclerView) categories.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(2).itemView.performClick();
        NewReleasesActivity grid = startNext(categories, NewReleasesActivity.class);
        settle();
        assertEquals(List.of("Morning Prayers"), grid(grid));
        assertEquals("7/albums/latest?limit=100&offset=0", pages().get(0));
    }

    /**
     * With the queue stopped, both screens' first requests are still waiting when setup and pause
     * finish; after the queue restarts and the screens resume, both grids must fill and the
     * progress bar must be hidden.
     */
    @Test
    public void aPageCancelledByPauseIsAskedForAgainOnResume() {
        signIn();
        queue().stop();
        ActivityController<PopularActivity> popular = Robolectric.buildActivity(PopularActivity.class,
                new Intent(context(), PopularActivity.class).putExtra("language", "4")).setup().pause();
        ActivityController<NewReleasesActivity> latest = Robolectric.buildActivity(NewReleasesActivity.class).setup().pause();
        queue().start();
        popular.resume();
        latest.resume();
        settle();
        assertEquals(List.of("Bhangra Nights", "Fields of Gold"), grid(popular.get()));
        assertEquals(List.of("Monsoon Letters", "City of Lanterns"), grid(latest.get()));
        assertEquals(View.INVISIBLE, latest.get().findViewById(R.id.progressBar).getVisibility());
    }

    /**
     * Stopping the server before the screen starts makes its first page fail; the grid stays empty
     * and neither the progress bar nor the refresh spinner is left running.
     */
    @Test
    public void aFailedPageStopsTheProgressAndTheRefreshIndicator() {
        signIn();
        mServer.stop();
        NewReleasesActivity latest = Robolectric.buildActivity(NewReleasesActivity.class).setup().get();
        settle();
        assertEquals(List.of(), grid(latest));
        assertEquals(View.INVISIBLE, latest.findViewById(R.id.progressBar).getVisibility());
        assertFalse(((SwipeRefreshLayout) latest.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
    }

    /**
     * Without signing in, the popular grid for language "4" asks for exactly two pages, offset 0
     * and then offset 2 after its two albums; a refresh starts again at offset 0.
     */
    @Test
    public void popularGridPagesByOffsetAndRefreshStartsOver() {
        // Registered here because this test does not go through home().
        queue().addRequestFinishedListener(request -> mRequested.add(request.getUrl()));
        Intent intent = new Intent(context(), PopularActivity.class).putExtra("language", "4");
        PopularActivity popular = Robolectric.buildActivity(PopularActivity.class, intent).setup().get();
        settle();
        assertEquals(List.of("Bhangra Nights", "Fields of Gold"), grid(popular));
        assertEquals(List.of("4/albums/top?limit=100&offset=0", "4/albums/top?limit=100&offset=2"), pages());
        popular.onRefresh();
        settle();
        assertEquals(List.of("Bhangra Nights", "Fields of Gold"), grid(popular));
        assertEquals("4/albums/top?limit=100&offset=0", pages().get(0));
    }
}
