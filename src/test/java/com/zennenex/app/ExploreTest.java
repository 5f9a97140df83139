/*
 * Tests the Explore screen and the list screens opened from it. On launch, Explore must show top
 * tracks, playlists and genres. Other tests cover pull-to-refresh with the server stopped or
 * without a network, the Top 100 list, genre and search lists that grow by pages of five as they
 * scroll, the country picker, and leaving lists while a page is in flight. Helpers find the
 * fragment in layout_container, scroll its list to its end, and watch the loading footer to tell
 * when a page was asked for and when it ended.
 */
package com.zennenex.app;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zennenex.app.fragment.FragmentListTrackOfCategory;
import com.zennenex.app.fragment.FragmentSearchTrack;
import com.zennenex.app.fragment.FragmentTop100Track;
import com.zennenex.app.object.TrackObject;
import com.zennenex.app.setting.SettingManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apiserver.ApiServer;
import apphost.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ExploreTest extends AppTestBase {

    /**
     * Pop titles in the order the test server returns them; there are 22, so the fifth page of
     * five holds only two.
     */
    static final List<String> POP = Arrays.asList("Summer Lights", "Paper Hearts", "Neon Skyline", "Golden Hour",
            "Pop Radio Dreams", "City of Echoes", "Midnight Call", "Sugar Rain", "Blue Velvet Morning",
            "Heartbeat Avenue", "Waves and Wires", "Little Fires", "Satellite Love", "Stay Till Sunrise",
            "Silver Lining", "Open Windows", "Cherry Blossom Road", "Dance With Me Tonight", "Echo Park",
            "Colour of You", "Kite Strings", "Lemonade Sky");
    /**
     * The five US top tracks shown in Explore and at the head of the Top 100 list.
     */
    static final List<String> TOP_US = Arrays.asList("Summer Lights", "Neon Skyline", "Dance With Me Tonight",
            "Paper Hearts", "Lemonade Sky");

    MainActivity main;

    /**
     * Reads titles from the adapter rather than the visible children, so rows scrolled off screen
     * still count; ad slots (items with a bannerType) are skipped. The result is empty when no
     * adapter is set.
     */
    static List<String> titles(ListView list) {
        List<String> out = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            TrackObject t = (TrackObject) a.getItem(i);
            if (t.getBannerType() == null) out.add(t.getTitle());
        }
        return out;
    }

    /** Titles shown in the Explore top-track rows. */
    List<String> topRows() {
        ViewGroup rows = main.findViewById(R.id.layout_top_list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView song = rows.getChildAt(i).findViewById(R.id.tv_song);
            // Rows without tv_song, such as an ad row, are skipped.
            if (song != null) out.add(song.getText().toString());
        }
        return out;
    }

    /**
     * Waits until layout_container holds a fragment of the given type, then returns that
     * fragment's view.
     */
    View screen(Class<?> type) throws InterruptedException {
        idleUntil("no " + type.getSimpleName(), () -> type.isInstance(
                main.getSupportFragmentManager().findFragmentById(R.id.layout_container)));
        return main.getSupportFragmentManager().findFragmentById(R.id.layout_container).getView();
    }

    /** Scrolls the list in small steps to its end; true when that asked for a page (footer shown). */
    static boolean scrollToEnd(View screen) {
        ListView list = screen.findViewById(R.id.list_songs);
        list.scrollListBy(-1);
        // At most 200 steps of 16 px (3200 px in all), so a list that keeps growing cannot loop
        // forever.
        for (int i = 0; i < 200 && list.canScrollList(1); i++) list.scrollListBy(16);
        return screen.findViewById(R.id.loading_footer).getVisibility() == View.VISIBLE;
    }

    /**
     * Asserts that scrolling asked for a page, then waits until the list holds exactly size titles
     * and the footer is hidden. For example, size 10 follows the first 5.
     */
    static List<String> nextPage(View screen, int size) throws InterruptedException {
        ListView list = screen.findViewById(R.id.list_songs);
        assertTrue("no page asked at " + titles(list).size(), scrollToEnd(screen));
        idleUntil("page not added", () -> titles(list).size() == size
                && screen.findViewById(R.id.loading_footer).getVisibility() != View.VISIBLE);
        return titles(list);
    }

    static void assertToast(int res) {
        assertEquals(RuntimeEnvironment.getApplication().getString(res), ShadowToast.getTextOfLatestToast());
    }

    void pull() throws Exception {
        View swipe = main.findViewById(R.id.swipe_to_refresh);
        // A drag from y 5 down to y 600 in 20 px steps, with event times t plus y, followed by a
        // release at t plus 620.
        long t = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        for (int y = 20; y <= 600; y += 20) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 620, MotionEvent.ACTION_UP, x, 600, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric runs the spinner's animation but not View.onAnimationEnd, which hands the pull on
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        // Each child of the swipe layout gets the call, so the spinner's child finishes its
        // animation.
        for (int i = 0; i < ((ViewGroup) swipe).getChildCount(); i++) end.invoke(((ViewGroup) swipe).getChildAt(i));
    }

    void back() {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Only a key-down event is sent, and the main looper is idled so the back handling runs
        // before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    View openGenre(int index) throws InterruptedException {
        ((ViewGroup) main.findViewById(R.id.layout_categories)).getChildAt(index).performClick();
        View screen = screen(FragmentListTrackOfCategory.class);
        // Waits for the genre screen and for its first page of titles.
        idleUntil("genre empty", () -> !titles(screen.findViewById(R.id.list_songs)).isEmpty());
        return screen;
    }

    View search(String keyword) throws InterruptedException {
        shadowOf(main).clickMenuItem(R.id.action_search);
        View screen = screen(FragmentSearchTrack.class);
        // Trending entries must be shown before typing, because they are the search screen's
        // starting state.
        idleUntil("no trending", () -> ((ViewGroup) screen.findViewById(R.id.layout_content_trending)).getChildCount() > 0);
        type(screen, keyword);
        return screen;
    }

    static void type(View screen, String keyword) {
        EditText ed = screen.findViewById(R.id.ed_search);
        ed.setText(keyword);
        // This acts like pressing the keyboard's search key.
        ed.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void exploreShowsTopTracksPlaylistsGenresAndRefreshes() throws Exception {
        main = launchMain().get();
        assertEquals(TOP_US, topRows());
        assertEquals(6, ((RecyclerView) main.findViewById(R.id.recycler_playlist)).getAdapter().getItemCount());
        ViewGroup genres = main.findViewById(R.id.layout_categories);
        assertEquals(6, genres.getChildCount());
        assertEquals("Hip Hop", ((TextView) genres.getChildAt(3).findViewById(R.id.tv_genre_name)).getText().toString());
        // With the server stopped, a refresh shows the server-error toast and keeps the earlier
        // rows.
        server.stop();
        ShadowToast.reset();
        pull();
        idleUntil("no toast on refresh", () -> ShadowToast.getTextOfLatestToast() != null);
        assertToast(R.string.info_server_error);
        assertEquals(TOP_US, topRows());
        // With no active network, the lose-internet toast must already be showing when pull()
        // returns, without any further wait.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        pull();
        assertToast(R.string.info_lose_internet);
    }

    @Test
    public void headerOpensTop100() throws Exception {
        main = launchMain().get();
        main.findViewById(R.id.layout_header_toplist).performClick();
        List<String> top = titles(screen(FragmentTop100Track.class).findViewById(R.id.list_songs));
        // Top 100 holds 14 titles, and its first five match the Explore rows.
        assertEquals(14, top.size());
        assertEquals(TOP_US, top.subList(0, 5));
    }

    @Test
    public void genreListsKeywordTracksPageByPageUpToFive() throws Exception {
        main = launchMain().get();
        View screen = openGenre(0);
        assertEquals("Pop", ((TextView) screen.findViewById(R.id.tv_header)).getText().toString());
        assertEquals(POP.subList(0, 5), titles(screen.findViewById(R.id.list_songs)));
        // Each scroll adds one page: 5, 10, 15, 20, then 22 with the short fifth page; after that
        // no sixth page is asked for.
        for (int size : new int[]{10, 15, 20, 22}) {
            assertEquals(POP.subList(0, size), nextPage(screen, size));
        }
        assertFalse("page 6 asked", scrollToEnd(screen));
    }

    @Test
    public void searchTrendingResultsNextPageEmptyFieldAndBack() throws Exception {
        main = launchMain().get();
        View screen = search("pop");
        ListView list = screen.findViewById(R.id.list_songs);
        idleUntil("no results", () -> !titles(list).isEmpty());
        // Results hide the trending panel, and the header shows the keyword.
        assertEquals(View.GONE, screen.findViewById(R.id.layout_trending_search).getVisibility());
        assertEquals("pop", ((TextView) screen.findViewById(R.id.tv_header)).getText().toString());
        assertEquals(POP.subList(0, 5), titles(list));
        assertEquals(POP.subList(0, 10), nextPage(screen, 10));
        // Searching an empty field shows the info_empty toast.
        type(screen, "");
        assertToast(R.string.info_empty);
        // The first back returns from results to trending with the list hidden; the second back
        // removes the search fragment.
        back();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_trending_search).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        back();
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.layout_container));
    }

    @Test
    public void leavingAListWhileItsNextPageLoads() throws Exception {
        ActivityController<MainActivity> c = launchMain();
        main = c.get();
        assertTrue(scrollToEnd(openGenre(0)));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Running pending transactions removes the genre fragment before the answer to its page
        // arrives.
        main.getSupportFragmentManager().executePendingTransactions(); // gone before the page's answer
        View screen = search("pop");
        idleUntil("no results", () -> titles(screen.findViewById(R.id.list_songs)).size() == 5);
        assertTrue(scrollToEnd(screen));
        // The activity is destroyed while the search page request is still open.
        c.pause().stop().destroy();
        // The condition is never true, so this only idles for 2000 ms while the late answers
        // arrive. The test passes if nothing throws during that time.
        AppHost.idleUntil(() -> false, 2000); // idles while the answers come after the screens are gone
    }

    @Test
    public void pickedCountryIsStoredAndExploreReloads() throws Exception {
        ActivityController<MainActivity> c = launchMain();
        main = c.get();
        shadowOf(main).clickMenuItem(R.id.action_country);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Main is paused while CountryActivity runs and resumed after the pick, as it would be on
        // a device.
        c.pause();
        CountryActivity country = Robolectric.buildActivity(CountryActivity.class, intent).setup().get();
        ListView rows = country.findViewById(R.id.list_country);
        idleUntil("no countries", () -> rows.getChildCount() == 6);
        // The sixth country (index 5) is picked, which stores "JP", and CountryActivity finishes
        // at once.
        rows.getChildAt(5).performClick();
        assertTrue(country.isFinishing());
        assertEquals("JP", SettingManager.getKeyCountry(main));
        c.resume();
        List<String> jp = Arrays.asList("Neon Skyline", "Satellite Love", "Cherry Blossom Road", "Sugar Rain", "Pulse Generator");
        // Resuming main must reload Explore with the JP top list.
        idleUntil("Explore not reloaded", () -> jp.equals(topRows()));
    }

    @Test
    public void pagingStopsAtPageFiveOrAnEmptyPage() throws Exception {
        main = launchMain().get();
        View screen = search("e");
        idleUntil("no results", () -> titles(screen.findViewById(R.id.list_songs)).size() == 5);
        // Searching "e" fills all five pages of five (25 titles), and no sixth page is then asked
        // for.
        for (int size = 10; size <= 25; size += 5) {
            nextPage(screen, size);
        }
        assertFalse("page 6 asked", scrollToEnd(screen));
        back();
        back();
        View rock = openGenre(1);
        // After the second Rock page the list holds 8 titles. A third page is asked for and comes
        // back empty, and after that no further page is asked for.
        nextPage(rock, 8);
        assertTrue("empty page 3 not asked", scrollToEnd(rock));
        idleUntil("page 3 not done", () -> rock.findViewById(R.id.loading_footer).getVisibility() != View.VISIBLE);
        assertFalse("asked past the empty page", scrollToEnd(rock));
    }

    @Test
    public void listsShowNoResultAndKeepPagesOnServerError() throws Exception {
        // In touch mode, as a user's, the list keeps its place when the footer resizes it.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        main = launchMain().get();
        View screen = search("zzz");
        idleUntil("no empty result", () -> screen.findViewById(R.id.tv_no_result).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.list_songs).getVisibility());
        back();
        back();
        View pop = openGenre(0);
        // The port is kept so the server can restart at the same address the app uses.
        int port = server.getPort();
        server.stop();
        ShadowToast.reset();
        assertTrue(scrollToEnd(pop));
        idleUntil("no toast", () -> ShadowToast.getTextOfLatestToast() != null
                && pop.findViewById(R.id.loading_footer).getVisibility() != View.VISIBLE);
        assertToast(R.string.info_server_error);
        // For 3 s, neither a second toast nor the footer may appear, so a failed page is not
        // retried without a scroll; AppHost.idleUntil returns false on timeout.
        assertFalse("failed page asked again without a scroll", AppHost.idleUntil(() -> ShadowToast.shownToastCount() > 1
                || pop.findViewById(R.id.loading_footer).getVisibility() == View.VISIBLE, 3000));
        assertEquals(POP.subList(0, 5), titles(pop.findViewById(R.id.list_songs)));
        // Assigning the restarted server to the field lets AppTestBase stop it after the test.
        server = ApiServer.start(port);
        // The next scroll asks for the failed page again, and it brings the list to 10 titles.
        assertEquals("failed page not asked again", POP.subList(0, 10), nextPage(pop, 10));
    }
}
