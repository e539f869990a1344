/*
 * Exercises OfflineSong rows through RushORM and OfflineManager: saving, updating, deleting,
 * ordered queries, one row per song, and re-syncing statuses with the download files. The track,
 * file and status helpers come from DownloadServiceTest. stored() saves a song with a given
 * status, and ids() turns query results into song ids in their original order. The last test
 * checks that Song keeps its fields through its own JSON and through an Intent written to and read
 * from a Parcel.
 */
package com.ralvitra.music;

import static com.ralvitra.music.DownloadServiceTest.file;
import static com.ralvitra.music.DownloadServiceTest.status;
import static com.ralvitra.music.DownloadServiceTest.track;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcel;

import co.uk.rushorm.core.RushSearch;

import com.ralvitra.music.model.OfflineSong;
import com.ralvitra.music.model.Song;
import com.ralvitra.music.offline.OfflineManager;

import org.json.JSONObject;
import org.junit.Test;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class StoreTest extends AppTest {

    /**
     * Returns the saved instance, so a test can change and save it again or delete that same row.
     */
    private static OfflineSong stored(String id, int status) throws Exception {
        OfflineSong song = new OfflineSong(track(id));
        song.setStatus(status);
        song.save();
        return song;
    }

    private static List<String> ids(List<OfflineSong> songs) {
        List<String> ids = new ArrayList<>();
        for (OfflineSong song : songs) {
            ids.add(song.getID());
        }
        return ids;
    }

    @Test
    public void storeSavesUpdatesDeletesAndQueries() throws Exception {
        OfflineSong first = stored("1", OfflineManager.STATUS_FINISHED);
        OfflineSong second = stored("2", OfflineManager.STATUS_INQUEUE);
        stored("3", OfflineManager.STATUS_FINISHED);
        second.setStatus(OfflineManager.STATUS_FINISHED);
        // Saving the same object again updates its row: the queries below still find three rows,
        // not four.
        second.save();
        assertEquals(List.of("3", "2", "1"), ids(new RushSearch().orderDesc("id").find(OfflineSong.class)));
        // getFinished gives the same descending id order now that all three rows are finished.
        assertEquals(List.of("3", "2", "1"), ids(OfflineManager.getInstance().getFinished()));
        assertEquals("Geeli Sadak", new RushSearch().whereEqual("_id", "2")
                .whereEqual("status", OfflineManager.STATUS_FINISHED).findSingle(OfflineSong.class).getSong().getName());

        first.delete();
        assertNull(new RushSearch().whereEqual("_id", "1").findSingle(OfflineSong.class));
        // No row has the error status, so findSingle yields null rather than failing.
        assertNull(new RushSearch().whereEqual("status", OfflineManager.STATUS_ERROR).findSingle(OfflineSong.class));
        assertEquals(List.of("3", "2"), ids(OfflineManager.getInstance().getAll()));
    }

    @Test
    public void addKeepsOneRowPerSong() throws Exception {
        assertTrue(OfflineManager.getInstance().add(new OfflineSong(track("4"))));
        // A second song with the same id is refused, and only one row remains.
        assertFalse(OfflineManager.getInstance().add(new OfflineSong(track("4"))));
        assertEquals(1, OfflineManager.getInstance().getAll().size());
    }

    @Test
    public void reSyncRequeuesSongsWithoutFilesAndDropsLeftoverFiles() throws Exception {
        stored("1", OfflineManager.STATUS_FINISHED);
        stored("2", OfflineManager.STATUS_FINISHED);
        stored("3", OfflineManager.STATUS_INQUEUE);
        // Files.write does not create directories, so the download folder is made first.
        file("1").getParentFile().mkdirs();
        Files.write(file("1").toPath(), new byte[]{1});
        Files.write(file("3").toPath(), new byte[]{1});
        // Before: 1 is finished with a file, 2 finished without one, 3 queued with one. After: 1
        // is unchanged, 2 is queued again and 3's file is deleted.
        OfflineManager.getInstance().reSyncDownloadState();
        assertEquals(OfflineManager.STATUS_FINISHED, status("1"));
        assertTrue(file("1").exists());
        assertEquals(OfflineManager.STATUS_INQUEUE, status("2"));
        assertFalse(file("3").exists());
    }

    @Test
    public void songSurvivesItsJsonAndAnIntentExtra() throws Exception {
        Song song = new Song(new JSONObject("{\"id\":\"8\",\"title\":\"Dil Ka Radio\",\"cover\":\"http://c.example/3.png\","
                + "\"urls\":[{\"url\":\"http://c.example/8.mp3\"}],\"artists\":[{\"id\":\"1\",\"name\":\"Meera\"},{\"id\":\"2\",\"name\":\"Arjun\"}]}"));
        // The copy is rebuilt from toJSONString, so both checks also cover the JSON writer.
        Song copy = new Song(new JSONObject(song.toJSONString()));
        Intent intent = new Intent().putExtra("song", copy);
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // The parcel's position is rewound to 0 so reading starts where writing began.
        parcel.setDataPosition(0);
        Song sent = (Song) Intent.CREATOR.createFromParcel(parcel).getSerializableExtra("song");
        parcel.recycle();
        for (Song s : new Song[]{copy, sent}) {
            // getArtist joins both names with ", " while getArtist_id keeps only the first
            // artist's id.
            assertEquals(List.of("8", "Dil Ka Radio", "Meera, Arjun", "1", "http://c.example/8.mp3", "http://c.example/3.png"),
                    List.of(s.getSongId(), s.getName(), s.getArtist(), s.getArtist_id(), s.getUrl(), s.getCover()));
        }
    }
}
