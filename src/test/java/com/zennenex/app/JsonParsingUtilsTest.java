/*
 * Tests JsonParsingUtils and TotalDataManager's asset readers, run under Robolectric for a
 * Context. The fixtures are built from string pieces. COUNTS holds the ad counters, BANNERS the
 * four banner slots, and SETTINGS adds the cell banner and its frequencies. TOTAL wraps the
 * settings, a track list with an ad slot between two tracks, and one playlist. Tests cover
 * settings with and without banners, total data from a String and from a stream for free and
 * premium users, documents that must parse to null, genre and country assets, saved tracks that
 * need their files, and a playlist round trip through toJson. The TotalDataManager singleton is
 * destroyed after each test.
 */
package com.zennenex.app;

import android.content.Context;

import com.zennenex.app.dataMng.JsonParsingUtils;
import com.zennenex.app.dataMng.TotalDataManager;
import com.zennenex.app.object.CountryObject;
import com.zennenex.app.object.PlaylistObject;
import com.zennenex.app.object.SettingObject;
import com.zennenex.app.object.TotalDataObject;
import com.zennenex.app.object.TrackObject;
import com.zennenex.app.setting.SettingManager;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class JsonParsingUtilsTest {

    /**
     * Counters alone are enough for a settings object; without banners, the banner getters and
     * cellBannerFreq return null.
     */
    private static final String COUNTS = "\"inAppPurchaseEnabled\":true,\"inAppPurchaseTypeSubscription\":false,"
            + "\"countForButtonClick\":5,\"countForPlayerOpened\":3,\"countForBannerDidLoad\":4";
    private static final String BANNERS = "\"bottomBanner\":{\"admob\":\"b1\"},\"playerBanner\":{\"facebook\":\"p1\"},"
            + "\"mainInterstitial\":{\"admob\":\"m1\"},\"playerInterstitial\":{\"heyzap\":\"i1\"}";
    private static final String SETTINGS = "{" + COUNTS + ",\"yereling\":true,\"banners\":{" + BANNERS
            + ",\"cellBanner\":{\"facebook\":\"c1\"},\"cellBannerFreq\":[3,10],\"giftBoxBannerFreq\":60}}";
    /**
     * The middle track is an ad slot with no trackID, which only non-premium parsing keeps.
     */
    private static final String TOTAL = "{\"settings\":" + SETTINGS + ",\"tracks\":["
            + "{\"trackID\":7,\"title\":\"Pop One\",\"duration\":4000,\"artwork_url\":\"http://127.0.0.1/a.png\"},"
            + "{\"bannerType\":\"facebook\",\"bannerID\":\"c1\",\"type\":\"native\"},"
            + "{\"trackID\":8,\"title\":\"Pop Two\",\"duration\":5000,\"artwork_url\":null}],"
            + "\"playlists\":[{\"title\":\"Hits\",\"tracks\":[{\"trackID\":8,\"title\":\"Pop Two\",\"duration\":5000}]}]}";

    private final Context ctx = RuntimeEnvironment.getApplication();

    @After
    public void clear() {
        TotalDataManager.getInstance().onDestroy();
    }

    /**
     * Wraps a string as a UTF-8 stream, so the InputStream overload can be tested with the same
     * fixtures.
     */
    private static InputStream in(String s) {
        return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void settingsWithAndWithoutBanners() {
        SettingObject s = JsonParsingUtils.parsingSettingObject("{\"settings\":" + SETTINGS + "}");
        assertEquals(4, s.getCountForBannerDidLoad());
        assertEquals(5, s.getCountForButtonClick());
        assertEquals(true, s.isAllowDownload());
        assertEquals("admob", s.getBottomBanner().getType());
        assertEquals("b1", s.getBottomBanner().getId());
        assertEquals("heyzap", s.getPlayerInterstitial().getType());
        assertEquals("c1", s.getCellBanner().getId());
        assertEquals(Arrays.asList(3, 10), s.getCellBannerFreq());
        assertEquals(60, s.getGiftBoxFreq());

        s = JsonParsingUtils.parsingSettingObject("{\"settings\":{" + COUNTS + "}}");
        assertEquals(3, s.getCountForPlayerOpened());
        assertNull(s.getBottomBanner());
        assertNull(s.getCellBannerFreq());
    }

    @Test
    public void totalDataInBothFormsDropsAdSlotsOnlyForPremium() {
        for (boolean premium : new boolean[]{false, true}) {
            // Runs once without premium and once with it. Premium drops the ad slot, so the list
            // goes from 3 to 2 entries and track 8 moves from index 2 to index 1.
            SettingManager.setFullPremium(ctx, premium);
            // The String and InputStream overloads must produce the same result.
            TotalDataObject[] forms = {JsonParsingUtils.parsingTotalData(ctx, TOTAL),
                    JsonParsingUtils.parsingTotalData(ctx, in(TOTAL))};
            for (TotalDataObject d : forms) {
                assertEquals(Arrays.asList(3, 10), d.getSettingObject().getCellBannerFreq());
                ArrayList<TrackObject> tracks = d.getListTrackObjects();
                assertEquals(premium ? 2 : 3, tracks.size());
                assertEquals(7, tracks.get(0).getId());
                assertEquals("Pop One", tracks.get(0).getTitle());
                assertEquals("http://127.0.0.1/a.png", tracks.get(0).getArtworkUrl());
                assertEquals(8, tracks.get(premium ? 1 : 2).getId());
                if (!premium) {
                    assertEquals("facebook", tracks.get(1).getBannerType());
                    assertEquals("c1", tracks.get(1).getBannerID());
                }
            }
            // The playlist is checked on the stream form only.
            PlaylistObject hits = forms[1].getPlaylistObjects().get(0);
            assertEquals("Hits", hits.getName());
            assertEquals(8, hits.getListTrackObjects().get(0).getId());
        }
    }

    @Test
    public void badDocumentsGiveNull() {
        // Each of these must give null: text that is not JSON, a truncated stream, a null stream,
        // a track list whose only entry is an ad slot without bannerID, settings without a
        // "settings" key, and banners lacking the cell banner and frequency fields.
        assertNull(JsonParsingUtils.parsingTotalData(ctx, "not json"));
        assertNull(JsonParsingUtils.parsingTotalData(ctx, in("{\"tracks\":[{\"trackID\":1")));
        assertNull(JsonParsingUtils.parsingTotalData(ctx, (InputStream) null));
        assertNull(JsonParsingUtils.parsingTotalData(ctx,
                "{\"tracks\":[{\"bannerType\":\"facebook\",\"type\":\"native\"}]}"));
        assertNull(JsonParsingUtils.parsingSettingObject("{}"));
        assertNull(JsonParsingUtils.parsingSettingObject("{\"settings\":{" + COUNTS + ",\"banners\":{" + BANNERS + "}}}"));
    }

    @Test
    public void genreAndCountryAssetsParseAndMissingFieldGivesNull() {
        TotalDataManager mng = TotalDataManager.getInstance();
        // The stored key is lower case "de", yet the country with code "DE" is reported as
        // selected.
        SettingManager.setKeyCountry(ctx, "de");
        mng.readGenreData(ctx);
        mng.readDataCountry(ctx);
        assertEquals("Pop", mng.getListGenreObjects().get(0).getName());
        assertEquals("pop", mng.getListGenreObjects().get(0).getKeyword());
        CountryObject us = mng.getListCountryObjects().get(0);
        assertEquals("United States", us.getName());
        assertEquals("US", us.getCode());
        assertEquals("us.png", us.getImg());
        assertEquals(true, mng.getCountryObject("DE").isSelect());
        assertEquals(false, us.isSelect());
        // A genre without a keyword field, or a country without an image field, makes the whole
        // list parse to null.
        assertNull(JsonParsingUtils.parsingGenreObject("[{\"type\":\"1\",\"name\":\"Pop\"}]"));
        assertNull(JsonParsingUtils.parsingCountryObject("[{\"code\":\"US\",\"name\":\"United States\"}]"));
    }

    @Test
    public void savedTrackKeptOnlyWhenItsFileIsInTheDownloadFolder() throws Exception {
        TotalDataManager mng = TotalDataManager.getInstance();
        File kept = new File(mng.getDirectoryDownloaded(ctx), "Kept.mp3");
        // A one-byte Kept.mp3 is written to the download folder, so only that track's file exists
        // as a plain file.
        try (FileOutputStream out = new FileOutputStream(kept)) {
            out.write(1);
        }
        // Called before parsing. Only Kept survives: Gone.mp3 has no file and the "images" entry
        // is dropped, leaving one track whose URI is Kept's absolute path.
        mng.getDirectoryDownloadedImg(ctx);
        TotalDataObject d = JsonParsingUtils.parsingTotalData(ctx, in("{\"tracks\":["
                + "{\"trackID\":1,\"title\":\"Kept\",\"duration\":1,\"path\":\"Kept.mp3\"},"
                + "{\"trackID\":2,\"title\":\"Gone\",\"duration\":1,\"path\":\"Gone.mp3\"},"
                + "{\"trackID\":3,\"title\":\"Dir\",\"duration\":1,\"path\":\"images\"}]}"));
        assertEquals(1, d.getListTrackObjects().size());
        assertEquals(kept.getAbsolutePath(), d.getListTrackObjects().get(0).getURI(ctx));
    }

    @Test
    public void playlistsParseBackWhatToJsonWrites() {
        PlaylistObject road = new PlaylistObject(7, "Road");
        // Tracks are added as 3 then 1, and the round trip keeps that order instead of sorting by
        // id.
        road.addTrackObject(new TrackObject(3, 1, "a", ""));
        road.addTrackObject(new TrackObject(1, 1, "b", ""));
        // An empty playlist must also survive toJson and parse back with an empty id list.
        JSONArray saved = new JSONArray().put(road.toJson()).put(new PlaylistObject(8, "Empty").toJson());
        ArrayList<PlaylistObject> back = JsonParsingUtils.parsingPlaylistObject(saved.toString());
        assertEquals(2, back.size());
        assertEquals(7, back.get(0).getId());
        assertEquals("Road", back.get(0).getName());
        assertEquals(Arrays.asList(3L, 1L), back.get(0).getListTrackIds());
        assertEquals("Empty", back.get(1).getName());
        assertEquals(0, back.get(1).getListTrackIds().size());
    }
}
