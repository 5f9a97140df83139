/*
 * Robolectric tests for the TotalDataManager singleton, covering five areas: a history list capped
 * at 100 that moves a replayed track to the front, a limit on downloads, native ad rows mixed into
 * track and playlist lists, removal of a playlist's tracks from the track pool, and a premium
 * popup shown on every Nth ad view. setUp installs a SettingObject whose values set the ad
 * positions and the popup count, and each test ends with onDestroy. The reload helper waits for
 * queued writes, rebuilds the manager and reads the cache back, so later asserts check what was
 * saved rather than what is in memory.
 */
package com.zennenex.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.ypyproductions.utils.DBListExcuteAction;
import com.ypyproductions.utils.IOUtils;
import com.zennenex.app.dataMng.TotalDataManager;
import com.zennenex.app.object.PlaylistObject;
import com.zennenex.app.object.SettingObject;
import com.zennenex.app.object.TrackObject;
import com.zennenex.app.setting.SettingManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TotalDataManagerTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private TotalDataManager mng;

    @Before
    public void setUp() {
        // Marks external storage as mounted before any cache is read or written in these tests.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        mng = TotalDataManager.getInstance();
        SettingObject s = new SettingObject();
        s.setInAppPurchaseEnabled(true);
        // With 4, the popup test expects a premium screen on views 4, 8, 12 and so on.
        s.setCountForBannerDidLoad(4);
        // With these values, the ad test expects ad rows at indexes 2 and 9 of a 10-track list,
        // and at index 2 of a 3-track list.
        s.setCellBannerFreq(new ArrayList<>(Arrays.asList(3, 10)));
        mng.setSettingObject(s);
    }

    @After
    public void clear() {
        // reload makes the same call before it takes a new instance.
        mng.onDestroy();
    }

    private static TrackObject track(long id) {
        // Titles of the form "Song <id>" let the search test match on id text: "song 10" matches
        // Song 10, 100 and 101, with case ignored.
        return new TrackObject(id, 4000, "Song " + id, "");
    }

    private static ArrayList<TrackObject> tracks(int n) {
        ArrayList<TrackObject> list = new ArrayList<>();
        for (int id = 1; id <= n; id++) {
            list.add(track(id));
        }
        return list;
    }

    private static List<Long> ids(List<TrackObject> list) {
        List<Long> ids = new ArrayList<>();
        for (TrackObject t : list) {
            ids.add(t.getId());
        }
        return ids;
    }

    private void reload() throws InterruptedException {
        CountDownLatch written = new CountDownLatch(1);
        // The latch opens only after every save queued earlier has run, provided
        // DBListExcuteAction runs actions in order; the await fails the test after 20 seconds.
        DBListExcuteAction.getInstance().queueAction(written::countDown);
        assertTrue(written.await(20, TimeUnit.SECONDS));
        mng.onDestroy();
        mng = TotalDataManager.getInstance();
        // Reads back lists 2 and 5 and the playlists, the only stores these tests check.
        mng.readCached(ctx, 2);
        mng.readCached(ctx, 5);
        mng.readPlaylistCached(ctx);
    }

    @Test
    public void historyMovesReplayedTrackToFrontKeeps100AndFilters() throws Exception {
        mng.readCached(ctx, 2);
        for (int id = 1; id <= 101; id++) {
            mng.addSongObjectToCached(ctx, 2, track(id), null);
        }
        // After 101 adds, the cap of 100 has dropped track 1; replaying track 50 moves it to the
        // front instead of adding a copy.
        mng.addSongObjectToCached(ctx, 2, track(50), null);
        reload();
        List<TrackObject> history = mng.getListTracks(2);
        assertEquals(100, history.size());
        // Newest first gives 50, 101, 100, and the oldest survivor, track 2, is last.
        assertEquals(Arrays.asList(50L, 101L, 100L), ids(history.subList(0, 3)));
        assertEquals(2, history.get(99).getId());
        assertNull(mng.getTrack(2, 1));
        // Search results keep the history order, which is why 101 and 100 come before 10.
        assertEquals(Arrays.asList(101L, 100L, 10L), ids(mng.startFindCachedSong("song 10", 2)));
        // An empty query returns the history list object itself, not a copy.
        assertSame(history, mng.startFindCachedSong("", 2));
    }

    @Test
    public void atMostFiveDownloadsAndNoDuplicate() {
        // A one-element array lets the lambdas change the count.
        int[] errors = {0};
        for (int id = 1; id <= 4; id++) {
            assertTrue(mng.addDownloadingObject(track(id), () -> errors[0]++));
        }
        // A duplicate is refused without calling its error callback.
        assertFalse(mng.addDownloadingObject(track(2), () -> errors[0]++));
        assertEquals(0, errors[0]);
        assertTrue(mng.addDownloadingObject(track(5), () -> errors[0]++));
        // The sixth download is refused and its callback runs once, the only call counted.
        assertFalse(mng.addDownloadingObject(track(6), () -> errors[0]++));
        assertEquals(1, errors[0]);
        // Removal is by track id, and it frees the slot that the next line takes.
        mng.removeDownloadingObject(3);
        assertTrue(mng.addDownloadingObject(track(6), () -> errors[0]++));
    }

    @Test
    public void nativeAdRowsAtCellBannerFreqNotCountedNorSaved() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<TrackObject> list = tracks(10);
        mng.saveListTrack(2, list);
        mng.checkAddNativeAdsToListTrack(activity, 2);
        // The second call adds no rows: the list still has 12 entries.
        mng.checkAddNativeAdsToListTrack(activity, 2);
        assertEquals(12, list.size());
        assertEquals("nativead", list.get(2).getBannerType());
        assertEquals("nativead", list.get(9).getBannerType());
        assertEquals(Arrays.asList(3L, 9L), Arrays.asList(list.get(3).getId(), list.get(10).getId()));
        // The real size leaves out the two ad rows.
        assertEquals(10, mng.getRealSizeOfPlaylist(2));
        mng.saveDataInCached(ctx, 2);

        ArrayList<TrackObject> shortList = tracks(3);
        mng.saveListTrack(1, shortList);
        SettingManager.setFullPremium(ctx, true);
        // With full premium on, no ad row is added to the list.
        mng.checkAddNativeAdsToListTrack(activity, 1);
        assertEquals(3, shortList.size());
        SettingManager.setFullPremium(ctx, false);
        mng.checkAddNativeAdsToListTrack(activity, 1);
        assertEquals(4, shortList.size());
        // The ad row goes in at index 2, so the list is 1, 2, ad, 3.
        assertEquals(3, shortList.get(3).getId());

        mng.setListPlaylistObjects(new ArrayList<>(Arrays.asList(new PlaylistObject(1, "A"),
                new PlaylistObject("nativead"), new PlaylistObject(2, "B"))));
        // List 6 counts the playlists and skips the "nativead" entry.
        assertEquals(2, mng.getRealSizeOfPlaylist(6));
        mng.savePlaylistObjects(ctx);
        reload();
        assertEquals(10, mng.getListTracks(2).size());
        // After reload, only the two real playlists were saved.
        assertEquals(2, mng.getListPlaylistObjects().size());
    }

    @Test
    public void removedPlaylistTracksLeavePoolOnlyWhenNoOtherPlaylistHoldsThem() throws Exception {
        String dir = IOUtils.getDiskCacheDir(ctx, "cache").getPath();
        String t = "{\"trackID\":%d,\"title\":\"Song %d\",\"duration\":4000}";
        // Writes the cache files directly: the pool holds tracks 1 to 3, playlist A holds tracks 1
        // and 2, and playlist B holds tracks 2 and 3.
        IOUtils.writeString(dir, "tracks.dat", "{\"tracks\":[" + String.format(t, 1, 1) + ","
                + String.format(t, 2, 2) + "," + String.format(t, 3, 3) + "]}");
        IOUtils.writeString(dir, "playlists.dat",
                "[{\"id\":1,\"name\":\"A\",\"tracks\":[1,2]},{\"id\":2,\"name\":\"B\",\"tracks\":[2,3]}]");
        mng.readCached(ctx, 5);
        mng.readPlaylistCached(ctx);
        // Removing A drops track 1, which only A holds, and keeps track 2, which B also holds.
        mng.removePlaylistObject(ctx, mng.getListPlaylistObjects().get(0));
        reload();
        assertEquals(Arrays.asList(2L, 3L), ids(mng.getListTracks(5)));
        PlaylistObject b = mng.getListPlaylistObjects().get(0);
        assertEquals(1, mng.getListPlaylistObjects().size());
        assertEquals(Arrays.asList(2L, 3L), ids(b.getListTrackObjects()));
    }

    @Test
    public void premiumPopupOnEveryNthAdView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (int view = 1; view <= 8; view++) {
            mng.increaseAdviews(activity);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (view % 4 == 0) {
                assertEquals(ShowPremiumActivity.class.getName(), next.getComponent().getClassName());
                // Each popup carries "popup" in its KEY_TYPES extra.
                assertEquals("popup", next.getStringExtra("KEY_TYPES"));
            } else {
                assertNull(next);
            }
        }
        // The subscription flag switches the screen that the next popup, on view 12, opens.
        mng.getSettingObject().setInAppPurchaseTypeSubscription(true);
        for (int view = 9; view <= 12; view++) {
            mng.increaseAdviews(activity);
        }
        assertEquals(ShowPremiumSubscriptionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // With full premium on, no popup opens by view 16.
        SettingManager.setFullPremium(ctx, true);
        for (int view = 13; view <= 16; view++) {
            mng.increaseAdviews(activity);
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
