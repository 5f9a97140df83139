/*
 * Drives playback end to end. It taps a top track on Explore, opens MusicPlayerActivity, and
 * checks the player controls, favorites, history, the equalizer and the home-screen widget. pump
 * feeds every started intent to a single MusicService controller. runFor and waitFor build on
 * pump, so every wait also delivers pending service commands. Playback state is read through the
 * MusicDataMng singleton. Each test must set main from launchMain first, because row, open and
 * filter read it.
 */
package com.zennenex.app;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zennenex.app.dataMng.MusicDataMng;
import com.zennenex.app.object.TrackObject;
import com.zennenex.app.playerservice.MusicService;
import com.zennenex.app.setting.SettingManager;
import com.zennenex.app.view.SliderView;
import com.zennenex.app.widget.MusicWidgetProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayerTest extends AppTestBase {

    private ActivityController<MainActivity> main;
    /**
     * Built from the first started intent and reused for later commands, as one running service
     * would be.
     */
    private ServiceController<MusicService> service;
    /**
     * Counts start commands so each one gets a new id, starting at 1.
     */
    private int startId;

    /** Hands the intents the app started to MusicService as the system would, then runs the looper. */
    private void pump() {
        // Loops until no started intent is left, so several commands queued by one click are all
        // delivered in the order they were started.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (service == null) {
                service = Robolectric.buildService(MusicService.class, i).create();
            }
            service.withIntent(i).startCommand(0, ++startId);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Advances the fake clock by ms. It pumps before, so pending commands start, and after, so
     * commands started during that time are delivered.
     */
    private void runFor(long ms) {
        pump();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        pump();
    }

    /**
     * Each check of the condition first pumps service commands. Once the condition holds, 100 ms
     * more pass so follow-up work settles; what labels the wait.
     */
    private void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        idleUntil(what, () -> {
            pump();
            return condition.getAsBoolean();
        });
        runFor(100);
    }

    private static MediaPlayer player() {
        return MusicDataMng.getInstance().getPlayer();
    }

    private static boolean playing() {
        // The player is null until a track has been set up, so it is checked before isPlaying.
        return player() != null && player().isPlaying();
    }

    private static int index() {
        return MusicDataMng.getInstance().getCurrentIndex();
    }

    private static TrackObject current() {
        return MusicDataMng.getInstance().getCurrentTrackObject();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** The n-th top track row of Explore. */
    private View row(int n) {
        LinearLayout top = main.get().findViewById(R.id.layout_top_list);
        for (int i = 0; i < top.getChildCount(); i++) {
            View row = top.getChildAt(i).findViewById(R.id.layout_root);
            // Untagged children are skipped. n counts down on each tagged row. For example, with n
            // = 1 the first tagged row turns n to 0 and the second tagged row is returned.
            if (row != null && row.getTag() instanceof TrackObject && n-- == 0) {
                return row;
            }
        }
        throw new AssertionError("no row");
    }

    /** Taps the n-th top track and opens the player screen the tap starts. */
    private MusicPlayerActivity open(int n) {
        // frames at the display's pace, or the turning artwork runs the clock ahead
        ShadowChoreographer.setPaused(true);
        row(n).performClick();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(MusicPlayerActivity.class.getName(), next.getComponent().getClassName());
        // The player is built from the exact intent the tap started, so it receives the same
        // extras.
        return Robolectric.buildActivity(MusicPlayerActivity.class, next).setup().get();
    }

    private MusicPlayerActivity play(int n) throws InterruptedException {
        MusicPlayerActivity player = open(n);
        waitFor("not playing", PlayerTest::playing);
        return player;
    }

    /** Track titles the list shows, ad rows left out. */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TrackObject t = (TrackObject) list.getAdapter().getItem(i);
            // A null or empty banner type marks a song; any other value marks an ad row.
            if (t.getBannerType() == null || t.getBannerType().isEmpty()) {
                titles.add(t.getTitle());
            }
        }
        return titles;
    }

    private void filter(int field, String text, ListView list, String... expected) throws InterruptedException {
        ((EditText) main.get().findViewById(field)).setText(text);
        // Waits until the list shows exactly the expected titles, in that order.
        waitFor("filter " + text, () -> titles(list).equals(Arrays.asList(expected)));
    }

    @Test
    public void tappedTrackPlaysWithTitleTimeSeekPauseAndNext() throws Exception {
        main = launchMain();
        TrackObject tapped = (TrackObject) row(0).getTag();
        tapped.setBannerType(""); // as a top track may come: an empty banner type, still a song
        MusicPlayerActivity player = play(0);
        TrackObject first = current();
        // The tapped track becomes the current one, at queue index 0.
        assertEquals(tapped, first);
        assertEquals(0, index());
        assertEquals(first.getTitle(), player.getSupportActionBar().getTitle());
        assertTrue(text(player, R.id.tv_current_song).contains(first.getTitle()));
        // Durations are held in milliseconds, while the screen formats whole seconds.
        assertEquals(player.getStringDuration(first.getDuration() / 1000), text(player, R.id.tv_duration));
        View artwork = player.findViewById(R.id.img_track);
        assertTrue("artwork does not turn", artwork.getAnimation() != null && !artwork.getAnimation().hasEnded());

        // 0:03 means three seconds played under the fake clock.
        waitFor("time not shown", () -> "0:03".equals(text(player, R.id.tv_current_time)));
        SliderView seek = player.findViewById(R.id.seekBar1);
        // The seek bar shows percent played, using integer division. For example, a 200000 ms
        // track gives 3000 * 100 / 200000 = 1.
        assertEquals(3000 * 100 / first.getDuration(), seek.getProgress());
        // Seeking to 0 between the start and stop of a touch, as a drag would, moves playback back
        // near the start.
        seek.onStartTrackingTouch(seek);
        seek.setProgress(0);
        seek.onStopTrackingTouch(seek);
        pump();
        assertTrue(player().getCurrentPosition() < 500);

        click(player, R.id.btn_play);
        pump();
        assertFalse(playing());
        // While paused, the position must not move as a second passes.
        int pos = player().getCurrentPosition();
        runFor(1000);
        assertEquals(pos, player().getCurrentPosition());
        click(player, R.id.btn_play);
        pump();
        assertTrue(playing());

        click(player, R.id.cb_shuffle); // shuffle starts on
        click(player, R.id.btn_next);
        pump();
        // With shuffle now off, next moves the index to 1 at once, before the new track has
        // started playing.
        assertEquals(1, index());
        waitFor("next not playing", PlayerTest::playing);
        assertEquals(current().getTitle(), player.getSupportActionBar().getTitle());
        assertTrue(text(player, R.id.tv_current_song).contains(current().getTitle()));
    }

    @Test
    public void repeatReplaysEndedTrackElseNextPlaysAndShuffleJumps() throws Exception {
        main = launchMain();
        MusicPlayerActivity player = play(0);
        click(player, R.id.cb_shuffle);
        // The first click turns shuffle off, so track order stays in sequence for the rest of the
        // test.
        assertFalse(SettingManager.getShuffle(player));
        click(player, R.id.cb_repeat);
        assertTrue(SettingManager.getRepeat(player));
        MediaPlayer first = player();
        // The replay uses a new MediaPlayer. A different instance that is playing, with the index
        // still 0, shows the ended track started again.
        waitFor("repeat did not replay", () -> player() != first && playing());
        assertEquals(0, index());
        click(player, R.id.cb_repeat);
        // With repeat off, the next track end moves on to index 1.
        waitFor("ended track did not go on", () -> index() == 1 && playing());
        click(player, R.id.btn_prev);
        waitFor("previous not playing", () -> index() == 0 && playing());
        click(player, R.id.cb_shuffle);
        click(player, R.id.btn_prev);
        pump();
        // With shuffle back on, previous from index 0 jumps to another index instead of giving -1.
        assertTrue("shuffle did not jump", index() > 0);
    }

    @Test
    public void failingStreamShowsPlayError() throws Exception {
        main = launchMain();
        TrackObject track = (TrackObject) row(1).getTag();
        // Makes the fake player throw when given this track's URI, so preparing the track fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource(track.getURI(main.get())), new IOException("refused"));
        MusicPlayerActivity player = open(1);
        String error = player.getString(R.string.info_play_song_error);
        waitFor("no error shown", () -> error.equals(ShadowToast.getTextOfLatestToast()));
        // No player is kept after the failure.
        assertNull(player());
    }

    @Test
    public void favoriteAddedInPlayerIsListedFilteredAndRemoved() throws Exception {
        main = launchMain();
        MusicPlayerActivity player = play(0);
        String first = current().getTitle();
        click(player, R.id.img_add_fav);
        assertEquals(player.getString(R.string.info_add_favorite_done), ShadowToast.getTextOfLatestToast());
        click(player, R.id.btn_next);
        waitFor("next not playing", () -> index() != 0 && playing());
        String second = current().getTitle();
        click(player, R.id.img_add_fav);
        ListView list = main.get().findViewById(R.id.list_favorite_songs);
        // Favorites list the most recently added first, so second comes above first.
        waitFor("favorites not listed", () -> titles(list).equals(Arrays.asList(second, first)));
        filter(R.id.ed_favorite_search, first, list, first);

        // A tap on the heart of the current, already-favorite second track removes it. Clearing
        // the search then leaves only first.
        click(player, R.id.img_add_fav);
        assertEquals(player.getString(R.string.info_remove_favorite_done), ShadowToast.getTextOfLatestToast());
        filter(R.id.ed_favorite_search, "", list, first);
    }

    @Test
    public void historyListsPlayedTracksFiltersAndDeletesAll() throws Exception {
        main = launchMain();
        String first = ((TrackObject) row(0).getTag()).getTitle();
        String second = ((TrackObject) row(1).getTag()).getTitle();
        // Playing first, second, then first again lists each title once, most recent first.
        row(0).performClick();
        row(1).performClick();
        row(0).performClick();
        ListView list = main.get().findViewById(R.id.list_history_songs);
        waitFor("history not listed", () -> titles(list).equals(Arrays.asList(first, second)));
        filter(R.id.ed_history_search, second, list, second);

        click(main.get(), R.id.btn_history_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pump();
        assertTrue(titles(list).isEmpty());
        // The empty-state text lives in the list's parent.
        assertEquals(View.VISIBLE, ((View) list.getParent()).findViewById(R.id.tv_no_result).getVisibility());
    }

    @Test
    public void equalizerSwitchIsStoredAndAppliedToPlayingSession() throws Exception {
        main = launchMain();
        MusicPlayerActivity player = play(0);
        // Robolectric's equalizer offers no presets and a flat level range, so these come stored
        SettingManager.setEqualizerPreset(player, "2");
        SettingManager.setEqualizerParams(player, "300,-200");
        // Opens the equalizer screen from the player's menu.
        shadowOf(player).clickMenuItem(R.id.action_equalizer);
        Intent next = shadowOf(player).getNextStartedActivity();
        EqualizerActivity screen = Robolectric.buildActivity(EqualizerActivity.class, next).setup().get();

        click(screen, R.id.switch_equalizer);
        pump();
        assertTrue(SettingManager.getEqualizer(screen));
        // The service's equalizer is read by field name through reflection. Turning the switch on
        // enables it and applies the stored preset and band levels.
        Equalizer eq = ReflectionHelpers.getField(service.get(), "mEqualizer");
        assertTrue(eq.getEnabled());
        assertEquals(2, eq.getCurrentPreset());
        assertEquals(300, eq.getBandLevel((short) 0));
        assertEquals(-200, eq.getBandLevel((short) 1));

        click(screen, R.id.switch_equalizer);
        pump();
        assertFalse(SettingManager.getEqualizer(screen));
        // Switching off stores false and disables the service's equalizer.
        assertFalse(ReflectionHelpers.<Equalizer>getField(service.get(), "mEqualizer").getEnabled());
    }

    @Test
    public void widgetShowsSongTogglesPlaybackAndCoverOpensTurningPlayer() throws Exception {
        main = launchMain();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(main.get()));
        // Adds one widget instance, so the provider has an id to update.
        int id = widgets.createWidget(MusicWidgetProvider.class, R.layout.layout_widget);
        play(0);
        View widget = widgets.getViewFor(id);
        assertEquals(current().getTitle(), ((TextView) widget.findViewById(R.id.tv_song)).getText().toString());
        MediaPlayer playing = player();
        widget.findViewById(R.id.btn_play).performClick();
        // Pausing from the widget must keep the same MediaPlayer rather than starting a new one.
        waitFor("widget did not pause", () -> player() == playing && !playing.isPlaying());
        // The widget's view is fetched anew for each click, so the latest update is the one
        // tapped.
        widgets.getViewFor(id).findViewById(R.id.btn_play).performClick();
        waitFor("widget did not resume", () -> player() == playing && playing.isPlaying());
        widgets.getViewFor(id).findViewById(R.id.img_play).performClick();
        // The cover tap starts the player through the application, so it is read from there rather
        // than from main.
        Intent cover = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MusicPlayerActivity.class.getName(), cover.getComponent().getClassName());
        MusicPlayerActivity player = Robolectric.buildActivity(MusicPlayerActivity.class, cover).setup().get();
        runFor(100);
        // After 100 ms the new player screen has its turning artwork animation.
        assertTrue("artwork does not turn", player.findViewById(R.id.img_track).getAnimation() != null);
    }
}
