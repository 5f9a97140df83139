/*
 * Tests downloading the first Explore track through its popup menu. The main test checks the saved
 * file, the row's marks, the favorites entry, playback from the local file, survival of a cache
 * reload and deletion. Two more tests cover a download while the server is stopped and a download
 * onto a file that already exists. Each test calls launch() first, which sets the fields that the
 * other helpers read.
 */
package com.zennenex.app;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zennenex.app.dataMng.MusicDataMng;
import com.zennenex.app.dataMng.TotalDataManager;
import com.zennenex.app.object.TrackObject;
import com.zennenex.app.playerservice.MusicService;
import com.ypyproductions.utils.IOUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import static com.zennenex.app.PlaylistTest.tapPopupItem;
import static com.zennenex.app.PlaylistTest.topRow;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class DownloadTest extends AppTestBase {

    private MainActivity a;
    private View row;
    private TrackObject track;
    private File file;

    private void launch() throws Exception {
        a = launchMain().get();
        row = topRow(a, 0);
        track = (TrackObject) row.getTag();
        // The expected file is the track title plus ".mp3" inside the app's download folder.
        file = new File(a.mTotalMng.getDirectoryDownloaded(a), track.getTitle() + ".mp3");
    }

    private void tapDownload() {
        row.findViewById(R.id.img_menu).performClick();
        tapPopupItem(a.getString(R.string.title_download));
        // The download-status mark must show at once, before any network work has finished.
        assertTrue(marked(R.id.img_status_download));
    }

    private boolean marked(int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void downloadPlaysFromFileSurvivesReadAndDeletes() throws Exception {
        launch();
        tapDownload();
        // A finished download shows as the favorite mark on the row, and the status mark is hidden
        // again.
        idleUntil("not downloaded", () -> marked(R.id.img_favorite));
        assertFalse(marked(R.id.img_status_download));
        // The same stream is fetched from the test server so its bytes can be compared with the
        // saved file.
        byte[] sent = new URL(server.getBaseUrl() + "stream.php?id=" + track.getId()).openStream().readAllBytes();
        assertArrayEquals(sent, Files.readAllBytes(file.toPath()));
        // Some broadcast sent during the download must carry KEY_TYPE 84.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(i -> i.getIntExtra("KEY_TYPE", 0) == 84));

        ListView favs = a.findViewById(R.id.list_favorite_songs);
        idleUntil("not in favorites", () -> favs.getChildCount() > 0);
        View fav = favs.getChildAt(0);
        assertEquals(track.getTitle(), ((TextView) fav.findViewById(R.id.tv_song)).getText().toString());
        fav.findViewById(R.id.layout_root).performClick();
        // Tapping the favorite starts MusicService. The test builds that service from the started
        // intent and runs one start command, after which the player's data source must be the
        // local file path.
        Intent play = shadowOf(a).getNextStartedService();
        Robolectric.buildService(MusicService.class, play).create().startCommand(0, 1);
        assertEquals(DataSource.toDataSource(file.getAbsolutePath()), shadowOf(MusicDataMng.getInstance().getPlayer()).getDataSource());

        File cache = new File(IOUtils.getDiskCacheDir(a, "cache"), "favorite.dat");
        idleUntil("favorites not saved", () -> cache.exists());
        TotalDataManager m = a.mTotalMng;
        // Clearing list 1 and reading it back from the favorites cache proves that the downloaded
        // track survives a reload.
        m.resetData(1);
        m.readCached(a, 1);
        assertNotNull(m.getTrack(1, track.getId()));

        row.findViewById(R.id.img_menu).performClick();
        tapPopupItem(a.getString(R.string.title_delete));
        // Delete removes the file, drops the track from list 1 and clears the row's favorite mark.
        idleUntil("file kept", () -> !file.exists());
        assertNull(m.getTrack(1, track.getId()));
        assertFalse(marked(R.id.img_favorite));
    }

    @Test
    public void downloadWithServerStoppedFails() throws Exception {
        launch();
        // Stopping the server before the tap makes the download request fail.
        server.stop();
        tapDownload();
        idleUntil("no failure toast", () -> ShadowToast.getLatestToast() != null);
        // The failure broadcast (KEY_TYPE 83) carries the same text in KEY_DATA as the toast;
        // findFirst().get() throws if no such broadcast was sent.
        Intent failed = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> i.getIntExtra("KEY_TYPE", 0) == 83).findFirst().get();
        assertEquals(failed.getStringExtra("KEY_DATA"), ShadowToast.getTextOfLatestToast());
        assertFalse(marked(R.id.img_status_download));
        assertTrue(marked(R.id.img_menu));
        assertFalse(file.exists());
    }

    @Test
    public void existingFileIsKeptAndTheDownloadFails() throws Exception {
        launch();
        // A one-byte file is placed where the download would go. The tap must then end with the
        // "already exists" toast, no marks, and the byte left unchanged.
        Files.write(file.toPath(), new byte[] {7});
        tapDownload();
        String exists = a.getString(R.string.info_file_already_exist);
        idleUntil("no toast", () -> exists.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(marked(R.id.img_status_download));
        assertFalse(marked(R.id.img_favorite));
        assertArrayEquals(new byte[] {7}, Files.readAllBytes(file.toPath()));
    }
}
