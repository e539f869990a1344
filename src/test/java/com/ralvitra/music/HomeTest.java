/*
 * Checks MainActivity, the home screen, against the local server: its album rows and slider, the
 * language spinner in the toolbar, the offline and error views with their retry button, the banner
 * timer, the drawer entries, logout, and share links. Each test signs in through the stored
 * preferences, builds the activity and, for most, settles the request queue before reading the
 * screen. Screens the app starts are checked either by building them with startNext or, through
 * started, by reading only the Intent the app asked Android to start; both consume that start, so
 * the next call sees the following one.
 */
package com.ralvitra.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;

import com.ralvitra.music.model.Category;
import com.daimajia.slider.library.SliderAdapter;
import com.daimajia.slider.library.Tricks.InfinitePagerAdapter;
import com.daimajia.slider.library.Tricks.ViewPagerEx;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class HomeTest extends AppTest {

    /**
     * Settling here means the home screen's first requests have been answered before a test reads
     * any row.
     */
    private static MainActivity home() {
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return main;
    }

    private static SharedPreferences prefs() {
        return context().getSharedPreferences("com.ralvitra.music", Context.MODE_PRIVATE);
    }

    private static List<String> row(MainActivity main, int id) {
        return rows(main.findViewById(id));
    }

    /**
     * Clicks every slide in turn and collects the album id each click sends, in slide order; the
     * pager's adapter wraps the real one in an InfinitePagerAdapter, so the count and the views
     * come from the inner adapter.
     */
    private static List<String> slideTargets(MainActivity main) {
        ViewPagerEx pager = find(main.findViewById(R.id.slider), ViewPagerEx.class);
        SliderAdapter slides = ((InfinitePagerAdapter) pager.getAdapter()).getRealAdapter();
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < slides.getCount(); i++) {
            // Each click must start AlbumActivity, and started() consumes that start before the
            // next click.
            slides.getSliderView(i).getView().performClick();
            ids.add(started(main, AlbumActivity.class).getStringExtra("id"));
        }
        return ids;
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Takes the first view in the dialog found for the text and casts it to Button; an
     * IndexOutOfBoundsException means no view carried that text.
     */
    private static Button button(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return (Button) found.get(0);
    }

    /**
     * The first Spinner found under the toolbar, which these tests use as the language picker.
     */
    private static Spinner languages(MainActivity main) {
        return find(main.findViewById(R.id.toolbar), Spinner.class);
    }

    /**
     * The three album rows come back in their server order, and the two slides open albums 1 and
     * 2.
     */
    @Test
    public void rowsAndSliderComeFromTheServerAndASlideOpensItsAlbum() {
        MainActivity main = home();
        assertEquals(View.VISIBLE, main.findViewById(R.id.mainContent).getVisibility());
        assertEquals(List.of("Monsoon Letters", "City of Lanterns"), row(main, R.id.recyclerView));
        assertEquals(List.of("City of Lanterns", "Monsoon Letters"), row(main, R.id.recyclerViewNewReleases));
        assertEquals(List.of("Dil Ka Radio"), row(main, R.id.recyclerViewLatestSingles));
        assertEquals(List.of("1", "2"), slideTargets(main));
    }

    /**
     * Selecting position 1 stores "4" as current_language and reloads all three rows and the
     * slider for it; selecting position 2 opens CategoriesActivity instead and leaves the stored
     * language at "4".
     */
    @Test
    public void languageSwitchReloadsEveryRowAndShowAllOpensCategories() {
        MainActivity main = home();
        assertEquals("Hindi", ((Category) languages(main).getSelectedItem()).getName());
        languages(main).setSelection(1);
        settle();
        assertEquals("4", prefs().getString("current_language", ""));
        assertEquals(List.of("Fields of Gold", "Bhangra Nights"), row(main, R.id.recyclerView));
        assertEquals(List.of("Bhangra Nights", "Fields of Gold"), row(main, R.id.recyclerViewNewReleases));
        assertEquals(List.of("Jugni Returns"), row(main, R.id.recyclerViewLatestSingles));
        assertEquals(List.of("4", "5"), slideTargets(main));
        languages(main).setSelection(2);
        settle();
        startNext(main, CategoriesActivity.class);
        assertEquals("4", prefs().getString("current_language", ""));
    }

    @Test
    public void offlineShowsTheOfflineViewAndRetryLoadsOnceOnlineWithItsMoreButtons() {
        ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the real network info so it can be put back later; a null active network is what
        // makes the app show its offline view.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity main = home();
        assertEquals(View.VISIBLE, main.findViewById(R.id.offlineContainer).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.mainContent).getVisibility());
        // Retry while still offline leaves the offline view up.
        main.findViewById(R.id.button_retry).performClick();
        settle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.offlineContainer).getVisibility());
        // A language change while offline loads nothing and leaves the current language at "1".
        languages(main).setSelection(1);
        settle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.offlineContainer).getVisibility());
        assertEquals("1", RalvitraApplication.getCurrentLanguage(main));
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        // With the network restored, the next retry loads the rows and hides the offline view.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        main.findViewById(R.id.button_retry).performClick();
        settle();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.offlineContainer).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.mainContent).getVisibility());
        assertEquals(List.of("Monsoon Letters", "City of Lanterns"), row(main, R.id.recyclerView));
        // The more buttons pass extras: singles is true for the singles grid, and
        // wasCalledFromHome is true for downloads.
        main.findViewById(R.id.moreNewSingles).performClick();
        assertTrue(startNext(main, NewReleasesActivity.class).getIntent().getBooleanExtra("singles", false));
        main.findViewById(R.id.button_downloads).performClick();
        assertTrue(startNext(main, OfflineActivity.class).getIntent().getBooleanExtra("wasCalledFromHome", false));
    }

    @Test
    public void anUnreachableServerGetsAToastAndTheOfflineViewWhoseRetryLoadsOnceItAnswers() throws IOException {
        // Binding port 0 yields a free port; closing the socket right away leaves the proxy
        // pointing at a port with no server, so the app's requests fail to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        MainActivity main = home();
        // A failed load shows a toast and the offline view, with the progress bar hidden.
        assertEquals("Something Went Wrong", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.mainContent).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.offlineContainer).getVisibility());
        // Pointing the proxy back at the server lets the retry succeed.
        System.setProperty("http.proxyPort", String.valueOf(mServer.getPort()));
        main.findViewById(R.id.button_retry).performClick();
        settle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.mainContent).getVisibility());
        assertEquals(List.of("Monsoon Letters", "City of Lanterns"), row(main, R.id.recyclerView));
    }

    /**
     * The banner starts hidden. Two minutes of main-looper time while paused must not show it;
     * resuming shows it at once, and another two minutes hide it again.
     */
    @Test
    public void theBannerTimerStopsWhilePausedAndStartsAgainOnResume() {
        signIn();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        View banner = home.get().findViewById(R.id.addmobban);
        assertEquals(View.GONE, banner.getVisibility());
        home.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(View.GONE, banner.getVisibility());
        home.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(View.GONE, banner.getVisibility());
    }

    /**
     * Clicks the six drawer entries in order, pairing each with the screen it must start; every
     * screen is built and settled and must not be finishing.
     */
    @Test
    public void eachDrawerEntryOpensItsScreen() {
        MainActivity main = home();
        int[] entries = {R.id.itv_offline, R.id.itv_likes, R.id.itv_playlists, R.id.itv_history, R.id.itv_categories, R.id.itv_settings};
        List<Class<? extends Activity>> screens = List.of(OfflineActivity.class, LikeListActivity.class, MyPlaylistsActivity.class,
                HistoryActivity.class, CategoriesActivity.class, SettingsActivity.class);
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            Activity screen = startNext(main, screens.get(i));
            settle();
            assertFalse(screen.isFinishing());
            if (screen instanceof LikeListActivity) {
                // The likes screen receives the signed-in id "1" that signIn stored.
                assertEquals("1", screen.getIntent().getStringExtra("id"));
            }
        }
    }

    @Test
    public void logoutAsksFirstThenClearsTheUserAndReturnsToLogin() {
        MainActivity main = home();
        main.findViewById(R.id.itv_logout).performClick();
        // CANCEL dismisses the dialog and changes nothing: the user stays stored and no screen
        // starts.
        button(ShadowDialog.getLatestDialog(), "CANCEL").performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("1", prefs().getString("userId", ""));
        assertNull(shadowOf(main).getNextStartedActivity());
        main.findViewById(R.id.itv_logout).performClick();
        button(ShadowDialog.getLatestDialog(), "OK").performClick();
        // OK empties every preference, then LoginActivity starts and, with no user stored, stays
        // open without starting anything.
        assertTrue(prefs().getAll().isEmpty());
        LoginActivity login = startNext(main, LoginActivity.class);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void shareLinksOpenTheirScreenAtStartAndLater() {
        signIn();
        // Starts the app with an album link, then delivers further links through newIntent, as for
        // an activity that is already running.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, link("musicapp.example", "type=album&id=2")).setup();
        assertEquals("2", started(home.get(), AlbumActivity.class).getStringExtra("id"));
        // The name arrives percent-decoded: "Harjeet%20Gill" becomes "Harjeet Gill".
        home.newIntent(link("tunes.example", "type=artist&id=3&name=Harjeet%20Gill"));
        Intent artist = started(home.get(), ArtistActivity.class);
        assertEquals("3", artist.getStringExtra("id"));
        assertEquals("Harjeet Gill", artist.getStringExtra("name"));
        home.newIntent(link("music.example", "type=playlist&id=2"));
        assertEquals("2", started(home.get(), NewPlaylistActivity.class).getStringExtra("id"));
        home.newIntent(link("music.example", "type=song&id=9"));
        Intent song = started(home.get(), TrackActivity.class);
        assertEquals("9", song.getStringExtra("id"));
        assertTrue(song.getBooleanExtra("isShared", false));
        home.newIntent(link("music.example", "id=9"));
        home.newIntent(link("music.example", "type=radio&id=9"));
        home.newIntent(new Intent(Intent.ACTION_MAIN));
        assertNull(shadowOf(home.get()).getNextStartedActivity());
    }

    private static Intent link(String host, String query) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + host + "/share?" + query));
        // Besides building the VIEW intent, asserts that the package manager resolves it to
        // MainActivity, so every host used here must be one the app accepts for share links.
        assertEquals(MainActivity.class.getName(), context().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        return link;
    }

    /**
     * Unlike startNext, this only checks and returns the Intent and does not build the activity; a
     * null intent fails with a NullPointerException.
     */
    private static Intent started(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
