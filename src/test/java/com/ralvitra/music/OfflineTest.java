/*
 * Checks the offline screen: listing, filtering and deleting downloaded songs, the stored
 * stop/start download toggle, and the refresh that rescans the download folder. Downloads run
 * through DownloadServiceTest's helpers. The tests wait on OfflineManager status or on the
 * adapter's song ids, because listing and scanning finish after the calls that trigger them. open
 * builds the screen with the wasCalledFromHome extra set; ids, list and menuItem read its adapter,
 * RecyclerView and toolbar menu.
 */
package com.ralvitra.music;

import static com.ralvitra.music.DownloadServiceTest.download;
import static com.ralvitra.music.DownloadServiceTest.file;
import static com.ralvitra.music.DownloadServiceTest.startedService;
import static com.ralvitra.music.DownloadServiceTest.status;
import static com.ralvitra.music.DownloadServiceTest.track;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.android.volley.RequestQueue;
import com.ralvitra.music.adapter.OfflineSongListRecyclerViewAdapter;
import com.ralvitra.music.model.OfflineSong;
import com.ralvitra.music.offline.OfflineManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class OfflineTest extends AppTest {

    private static OfflineActivity open() {
        return Robolectric.buildActivity(OfflineActivity.class,
                new Intent(context(), OfflineActivity.class).putExtra("wasCalledFromHome", true)).setup().get();
    }

    private static RecyclerView list(OfflineActivity offline) {
        return (RecyclerView) offline.findViewById(R.id.recyclerView);
    }

    private static List<String> ids(OfflineActivity offline) {
        List<String> ids = new ArrayList<>();
        // Reads the adapter's own song list, so the ids follow the current filter rather than the
        // laid-out views.
        for (OfflineSong song : ((OfflineSongListRecyclerViewAdapter) list(offline).getAdapter()).getSongs()) {
            ids.add(song.getID());
        }
        return ids;
    }

    private static MenuItem menuItem(OfflineActivity offline, int id) {
        return ((Toolbar) offline.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    @Test
    public void downloadedSongsAreListedFilteredAndDeleted() throws Exception {
        signIn();
        // Both songs go through one start command; the wait holds until each reaches
        // STATUS_FINISHED.
        download(track("4"), track("1")).startCommand(0, 1);
        waitFor(() -> status("4") == OfflineManager.STATUS_FINISHED && status("1") == OfflineManager.STATUS_FINISHED);
        // The stored file for song 4 must match, byte for byte, what its track URL serves.
        try (InputStream in = new URL(track("4").getUrl()).openStream()) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(file("4").toPath()));
        }

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        main.findViewById(R.id.itv_offline).performClick();
        OfflineActivity offline = startNext(main, OfflineActivity.class);
        waitFor(() -> ids(offline).size() == 2);
        assertTrue(texts(list(offline)).contains("Roshni (mr-jatt.com)"));

        EditText search = (EditText) offline.findViewById(R.id.et_searchview);
        // ROSH in uppercase still keeps only song 4, so the filter ignores case.
        search.setText("ROSH");
        waitFor(() -> ids(offline).equals(List.of("4")));
        list(offline).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Choosing delete from the row's popup removes the row, the file and the OfflineManager
        // entry in one step, checked right after with no wait.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.delete));
        assertTrue(ids(offline).isEmpty());
        assertFalse(file("4").exists());
        assertNull(OfflineManager.getInstance().getSong("4"));

        search.setText("");
        // With the filter cleared only song 1 remains, so the deletion holds beyond the filtered
        // view.
        waitFor(() -> ids(offline).equals(List.of("1")));
    }

    @Test
    public void stopIsStoredAndStartRestartsTheDownloadService() throws Exception {
        OfflineActivity offline = open();
        // Toggling while downloads are on turns them off, shows a toast and saves download_status
        // as false in the package-named preferences.
        offline.onOptionsItemSelected(menuItem(offline, R.id.toggleDownloadState));
        assertEquals("Downloading stopped", ShadowToast.getTextOfLatestToast());
        assertFalse(context().getSharedPreferences(context().getPackageName(), Context.MODE_PRIVATE).getBoolean("download_status", true));

        // A queued song gives the restarted service work, and clearing the recorded starts means
        // startedService below can only pick up a start made by the toggle.
        OfflineManager.getInstance().add(new OfflineSong(track("4")));
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        OfflineActivity reopened = open();
        // The reopened screen reads the stored flag, so its menu offers to start; choosing it
        // flips the title back and starts the service, which then finishes song 4.
        assertEquals("Start Downloading", menuItem(reopened, R.id.toggleDownloadState).getTitle().toString());
        reopened.onOptionsItemSelected(menuItem(reopened, R.id.toggleDownloadState));
        assertEquals("Stop Downloading", menuItem(reopened, R.id.toggleDownloadState).getTitle().toString());
        startedService().startCommand(0, 1);
        waitFor(() -> status("4") == OfflineManager.STATUS_FINISHED);
    }

    @Test
    public void refreshListsUnknownFilesAndRequeuesSongsWhoseFileIsGone() throws Exception {
        // Song 4 is recorded as finished but has no file, while file 5 exists with no record; the
        // refresh must reconcile both.
        OfflineSong gone = new OfflineSong(track("4"));
        gone.setStatus(OfflineManager.STATUS_FINISHED);
        gone.save();
        file("5").getParentFile().mkdirs();
        Files.write(file("5").toPath(), new byte[]{1, 2, 3});
        OfflineActivity offline = open();
        // Before refresh only the stored record for song 4 is listed.
        waitFor(() -> ids(offline).size() == 1);

        offline.onOptionsItemSelected(menuItem(offline, R.id.refresh));
        // The wait also needs isShown, since the list is hidden while the rescan runs.
        waitFor(() -> ids(offline).size() == 2 && list(offline).isShown());
        assertTrue(ids(offline).contains("5"));
        // The unknown file is added as finished, and its song details are filled in by a lookup.
        assertEquals(OfflineManager.STATUS_FINISHED, status("5"));
        assertEquals("Purani Dilli", OfflineManager.getInstance().getSong("5").getSong().getName());
        // Song 4's file is gone, so the refresh puts it back into STATUS_INQUEUE to be downloaded
        // again.
        assertEquals(OfflineManager.STATUS_INQUEUE, status("4"));
    }

    @Test
    public void refreshWithoutADownloadFolderShowsTheEmptyList() {
        OfflineActivity offline = open();
        // No download folder exists yet, so the rescan has nothing to list.
        assertFalse(file("4").getParentFile().exists());
        offline.onOptionsItemSelected(menuItem(offline, R.id.refresh));
        // The list is hidden right after refresh and shown again, empty, once the rescan ends.
        assertFalse(list(offline).isShown());
        waitFor(() -> list(offline).isShown());
        assertTrue(ids(offline).isEmpty());
    }

    @Test
    public void twoScreensRescanningAtOnceEachShowTheirList() throws Exception {
        // Nothing stored: each screen rescans, and the unknown file's lookups wait until the queue starts.
        file("5").getParentFile().mkdirs();
        Files.write(file("5").toPath(), new byte[]{1, 2, 3});
        // Stopping the shared request queue keeps each screen's lookup for file 5 pending.
        queue().stop();
        OfflineActivity first = open();
        OfflineActivity second = open();
        // mCurrentRequests is Volley's private set of requests in progress; reflection lets the
        // test count them while the queue is stopped.
        Field field = RequestQueue.class.getDeclaredField("mCurrentRequests");
        field.setAccessible(true);
        Set<?> requests = (Set<?>) field.get(queue());
        // Two pending requests mean each screen sent its own lookup.
        waitFor(() -> requests.size() == 2);
        queue().start();
        // After the queue starts, both screens must end with a shown list holding song 5.
        waitFor(() -> list(first).isShown() && list(second).isShown());
        assertTrue(ids(first).contains("5") && ids(second).contains("5"));
    }
}
