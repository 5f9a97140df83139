/*
 * Covers playlists on MainActivity. It creates, renames and deletes playlists and checks their
 * error toasts. It adds tracks and reads them back after a reload from storage. It also saves an
 * Explore playlist as the user's own and adds the playing track from the player. Static helpers
 * drive dialogs and popup menus as a user would: find walks a view tree, and ok, pick and save act
 * on the latest dialog. Each helper ends with a 500 ms idle so the resulting screen is in place
 * before the next step.
 */
package com.zennenex.app;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zennenex.app.dataMng.MusicDataMng;
import com.zennenex.app.dataMng.TotalDataManager;
import com.zennenex.app.object.PlaylistObject;
import com.zennenex.app.object.TrackObject;
import com.ypyproductions.utils.DBListExcuteAction;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PlaylistTest extends AppTestBase {

    /**
     * Depth-first search that returns the first view of class c, starting with v itself. It
     * returns null when there is none.
     */
    static <T extends View> T find(View v, Class<T> c) {
        if (c.isInstance(v)) {
            return c.cast(v);
        }
        // The loop condition stops at once for a view that is not a group.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), c);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    /** Taps the item of the shown popup menu as a user does. */
    static void tapPopupItem(String title) {
        ArrayList<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
        // The popup is the newest window, so its list is searched in the last root view.
        ListView list = find(roots.get(roots.size() - 1), ListView.class);
        for (int i = 0; i < list.getCount(); i++) {
            if (title.equals(list.getItemAtPosition(i).toString())) {
                // Uses the child at position i, so the item must be among the rows laid out from
                // the top.
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                return;
            }
        }
        throw new AssertionError("no popup item " + title);
    }

    /** The n-th track row of Explore's top list. */
    static View topRow(MainActivity a, int n) {
        LinearLayout top = a.findViewById(R.id.layout_top_list);
        for (int i = 0; i < top.getChildCount(); i++) {
            View r = top.getChildAt(i).findViewById(R.id.layout_root);
            // Untagged rows are skipped and n counts down from a 0-based position. The result is
            // null when there are too few tagged rows.
            if (r != null && r.getTag() != null && n-- == 0) {
                return r;
            }
        }
        return null;
    }

    static void idle() {
        // Half a second of fake time lets dialogs, toasts and fragment changes posted by the last
        // tap run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void pick(int i) {
        ListView l = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        // Taps item i of the latest dialog's list, passing i as the id as well.
        l.performItemClick(l.getChildAt(i), i, i);
        idle();
    }

    private static void save(String name) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // Types the name into the first text field of the dialog, then confirms.
        find(d.getWindow().getDecorView(), EditText.class).setText(name);
        ok();
    }

    private static void toast(MainActivity a, int res) throws Exception {
        idleUntil("no toast", () -> a.getString(res).equals(ShadowToast.getTextOfLatestToast()));
        // Reset so a later toast check cannot match this toast again.
        ShadowToast.reset();
    }

    private static View row(MainActivity a, String name) throws Exception {
        ListView l = a.findViewById(R.id.list_playlist);
        // Idles first so the list reflects the last change. The result is null when no row has
        // that name.
        idle();
        for (int i = 0; i < l.getChildCount(); i++) {
            if (name.equals(((TextView) l.getChildAt(i).findViewById(R.id.tv_playlist_name)).getText().toString())) {
                return l.getChildAt(i);
            }
        }
        return null;
    }

    private static View screen(MainActivity a) {
        idle();
        // The fragment in the container is the screen now shown, such as the song picker or a
        // playlist's detail.
        return a.getSupportFragmentManager().findFragmentById(R.id.layout_container).getView();
    }

    private static PlaylistObject playlist(String name) {
        for (PlaylistObject p : TotalDataManager.getInstance().getListPlaylistObjects()) {
            if (name.equals(p.getName())) {
                return p;
            }
        }
        return null;
    }

    @Test
    public void createRenameDeleteWithNameToasts() throws Exception {
        MainActivity a = launchMain().get();
        ((TabLayout) a.findViewById(R.id.tab_layout)).getTabAt(1).select();
        View add = a.findViewById(R.id.btn_add_playlist);
        add.performClick();
        // A blank name is refused with an error toast.
        save(" ");
        toast(a, R.string.info_playlistname_error);
        add.performClick();
        save("Road");
        add.performClick();
        save("Road");
        // The second "Road" is refused as already existing, leaving one playlist.
        toast(a, R.string.info_playlist_name_existed);
        assertEquals(1, ((ListView) a.findViewById(R.id.list_playlist)).getAdapter().getCount());
        row(a, "Road").findViewById(R.id.layout_root).performClick();
        // Tapping a row opens a menu. Item 1 renames the playlist, and item 2 deletes it after a
        // confirm.
        pick(1);
        save("Trip");
        assertNull(row(a, "Road"));
        row(a, "Trip").findViewById(R.id.layout_root).performClick();
        pick(2);
        ok();
        assertNull(row(a, "Trip"));
        assertEquals(0, ((ListView) a.findViewById(R.id.list_playlist)).getAdapter().getCount());
    }

    @Test
    public void addTracksPlayAllRemoveAndReadBack() throws Exception {
        MainActivity a = launchMain().get();
        TrackObject[] t = new TrackObject[3];
        // Plays the first three top tracks. The song picker below then lists exactly three tracks.
        for (int i = 0; i < 3; i++) {
            View r = topRow(a, i);
            t[i] = (TrackObject) r.getTag();
            r.performClick();
        }
        ((TabLayout) a.findViewById(R.id.tab_layout)).getTabAt(1).select();
        a.findViewById(R.id.btn_add_playlist).performClick();
        save("Mix");
        row(a, "Mix").findViewById(R.id.btn_add_songs).performClick();
        ListView select = screen(a).findViewById(R.id.list_songs);
        idleUntil("no tracks to select", () -> select.getChildCount() == 3);
        // Taps rows 0, 1 and 2, then row 0 again. The play queue below shows that only t[1] and
        // t[0] end up in the playlist, in that order.
        for (int i : new int[] {0, 1, 2, 0}) {
            select.getChildAt(i).findViewById(R.id.layout_root).performClick();
        }
        screen(a).findViewById(R.id.btn_done).performClick();
        row(a, "Mix").findViewById(R.id.layout_root).performClick();
        pick(0);
        View detail = screen(a);
        // Clears earlier starts so the next started activity is the one from Play all.
        shadowOf(a).clearNextStartedActivities();
        detail.findViewById(R.id.btn_play_all).performClick();
        assertEquals(MusicPlayerActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        ArrayList<TrackObject> q = MusicDataMng.getInstance().getListPlayingTrackObjects();
        // Play all loads the playlist as the queue: t[1] then t[0].
        assertEquals(2, q.size());
        assertEquals(t[1].getId(), q.get(0).getId());
        assertEquals(t[0].getId(), q.get(1).getId());
        ListView songs = detail.findViewById(R.id.list_songs);
        idleUntil("detail not shown", () -> songs.getChildCount() == 3);
        songs.getChildAt(1).findViewById(R.id.img_menu).performClick();
        tapPopupItem(a.getString(R.string.title_remove_from_playlist));
        idleUntil("not removed", () -> songs.getAdapter().getCount() == 2);

        boolean[] saved = new boolean[1];
        // Waits until a marker action queued after the removal has run, so the queued save is done
        // before the reload.
        DBListExcuteAction.getInstance().queueAction(() -> saved[0] = true);
        idleUntil("not saved", () -> saved[0]);
        // Drops the singleton and reads playlists back from storage, so the checks see what was
        // saved rather than memory.
        TotalDataManager.getInstance().onDestroy();
        TotalDataManager m = TotalDataManager.getInstance();
        m.readCached(a, 5);
        m.readPlaylistCached(a);
        ArrayList<TrackObject> back = playlist("Mix").getListTrackObjects();
        assertEquals(1, back.size());
        // Only t[0] is left, matched by id and title.
        assertEquals(t[0].getId(), back.get(0).getId());
        assertEquals(t[0].getTitle(), back.get(0).getTitle());
    }

    @Test
    public void saveExplorePlaylistAsOwn() throws Exception {
        MainActivity a = launchMain().get();
        RecyclerView rv = a.findViewById(R.id.recycler_playlist);
        idleUntil("no playlists row", () -> rv.getChildCount() > 0);
        rv.getChildAt(0).findViewById(R.id.layout_root).performClick();
        // The playlist Explore is now showing, read from the main activity's manager.
        PlaylistObject shown = a.mTotalMng.getPlaylistObject();
        View save = screen(a).findViewById(R.id.btn_save_all);
        save.performClick();
        // Saving asks for confirmation. The second save runs into the name that now exists.
        ok();
        toast(a, R.string.info_save_playlist_done);
        save.performClick();
        ok();
        toast(a, R.string.info_playlist_name_existed);
        PlaylistObject own = playlist(shown.getName());
        // The saved playlist is a separate object with the same number of tracks.
        assertNotSame(shown, own);
        assertEquals(shown.getListTrackObjects().size(), own.getListTrackObjects().size());
        assertNotNull(row(a, shown.getName()));
    }

    @Test
    public void addCurrentTrackFromPlayer() throws Exception {
        MainActivity a = launchMain().get();
        View r = topRow(a, 0);
        r.performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        MusicPlayerActivity p = Robolectric.buildActivity(MusicPlayerActivity.class, open).setup().get();
        p.findViewById(R.id.img_add_playlist).performClick();
        // The first dialog is confirmed, then the name dialog takes "Fav".
        ok();
        save("Fav");
        toast(a, R.string.info_add_playlist_done);
        p.findViewById(R.id.img_add_playlist).performClick();
        // Picking "Fav" (item 0) again reports that the song is already there, so it is stored
        // once.
        pick(0);
        toast(a, R.string.info_song_already_playlist);
        ArrayList<TrackObject> in = playlist("Fav").getListTrackObjects();
        assertEquals(1, in.size());
        assertEquals(((TrackObject) r.getTag()).getId(), in.get(0).getId());
    }
}
