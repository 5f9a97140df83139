/*
 * Converts JSON text or byte streams into the app's model objects: categories, keywords, settings
 * with ad placements, playlists, saved tracks, countries, and a combined TotalDataObject. Two
 * parsing styles sit side by side. The String and JSONObject overloads build an org.json tree and
 * read required keys with get*, so one missing or mistyped required key makes that parse return
 * null instead of a partial result. The JsonReader path, driven by parsingTotalData(Context,
 * InputStream), walks tokens once, matches keys case-insensitively and skips unknown ones; its
 * helpers must be entered at the right token and must leave the reader just past their value.
 * Track filtering depends on SettingManager's premium flag and on files in TotalDataManager's
 * download directory.
 */
package com.zennenex.app.dataMng;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;

import com.zennenex.app.constants.IVoleMusicConstants;
import com.zennenex.app.object.AdObject;
import com.zennenex.app.object.CategoryObject;
import com.zennenex.app.object.CountryObject;
import com.zennenex.app.object.PlaylistObject;
import com.zennenex.app.object.SettingObject;
import com.zennenex.app.object.TotalDataObject;
import com.zennenex.app.object.TrackObject;
import com.zennenex.app.setting.SettingManager;
import com.ypyproductions.utils.DBLog;
import com.ypyproductions.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method is static and keeps no state between calls; implementing IVoleMusicConstants only
 * brings that interface's constants into scope unqualified.
 */
public class JsonParsingUtils implements IVoleMusicConstants {
    /**
     * Used as the log tag for DBLog and as the prefix of the message printed when a null stream is
     * passed in.
     */
    public static final String TAG = JsonParsingUtils.class.getSimpleName();

    /**
     * Expects a top-level JSON array of objects, each holding "type", "name" and "keyword"
     * strings.
     */
    public static ArrayList<CategoryObject> parsingGenreObject(String data) {
        // return a arraylist parsing from string
        if (!StringUtils.isEmptyString(data)) {
            try {
                // Throws JSONException when the text is not a JSON array, which lands in the catch
                // below and yields null.
                JSONArray mJsonArray = new JSONArray(data);
                int size = mJsonArray.length();
                // An empty array returns null, the same as empty input, so callers cannot tell "no
                // genres" from "bad data".
                if (size > 0) {
                    ArrayList<CategoryObject> list = new ArrayList<CategoryObject>();
                    for (int i = 0; i < size; i++) {
                        JSONObject mJs = mJsonArray.getJSONObject(i);
                        // The category id is read from the "type" key, not from an "id" key.
                        String id = mJs.getString("type");
                        String name = mJs.getString("name");
                        String keyword = mJs.getString("keyword");
                        CategoryObject mGenreObject = new CategoryObject(id, name, keyword);
                        list.add(mGenreObject);
                    }
                    return list;
                }
            } catch (JSONException e) {
                // A failure on any element discards the elements already parsed, because the list
                // is only returned after the loop finishes.
                e.printStackTrace();
            }

        }
        return null;
    }

    /**
     * Expects an object wrapping the array, for example {"keywords":["pop","rock"]}, which yields
     * a two-element list in array order.
     */
    public static ArrayList<String> parsingListKeywords(String data) {
        // return a arraylist parsing from string
        if (!StringUtils.isEmptyString(data)) {
            try {
                JSONArray mJsonArray = new JSONObject(data).getJSONArray("keywords");
                int size = mJsonArray.length();
                // An empty "keywords" array falls through to the null return rather than giving an
                // empty list.
                if (size > 0) {
                    ArrayList<String> list = new ArrayList<String>();
                    for (int i = 0; i < size; i++) {
                        list.add(mJsonArray.getString(i));
                    }
                    return list;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return null;
    }

    /**
     * Unwraps the "settings" member and hands it to the JSONObject overload; text without that
     * member throws and returns null.
     */
    public static SettingObject parsingSettingObject(String data) {
        // return a SettingObject parsing from string
        if (!StringUtils.isEmptyString(data)) {
            try {
                return parsingSettingObject(new JSONObject(data).getJSONObject("settings"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return null;
    }

    /**
     * Required here: inAppPurchaseEnabled, inAppPurchaseTypeSubscription and the three count
     * fields; any of them missing or of the wrong type makes the whole result null. The PayPal
     * price and the purchase gateway are read only by the JsonReader overload.
     */
    public static SettingObject parsingSettingObject(JSONObject mJs) {
        // return a SettingObject parsing from a JSONObject
        if (mJs != null) {
            try {
                SettingObject mSettingObject = new SettingObject();
                mSettingObject.setInAppPurchaseEnabled(mJs.getBoolean("inAppPurchaseEnabled"));
                mSettingObject.setInAppPurchaseTypeSubscription(mJs
                        .getBoolean("inAppPurchaseTypeSubscription"));
                mSettingObject.setCountForButtonClick(mJs.getInt("countForButtonClick"));
                mSettingObject.setCountForPlayerOpened(mJs.getInt("countForPlayerOpened"));
                mSettingObject.setCountForBannerDidLoad(mJs.getInt("countForBannerDidLoad"));
                // opt returns null only for an absent key, so these optional fields keep the
                // SettingObject defaults when left out.
                if (mJs.opt("yereling") != null) {
                    mSettingObject.setAllowDownload(mJs.getBoolean("yereling"));
                }
                if (mJs.opt("forceRedirectUrl") != null) {
                    mSettingObject.setForceRedirectUrl(mJs.getString("forceRedirectUrl"));
                }
                // Once "banners" is present, bottomBanner, playerBanner, mainInterstitial,
                // playerInterstitial and cellBanner are all required; only giftBoxBanner and the
                // two frequency fields may be absent.
                if (mJs.opt("banners") != null) {
                    JSONObject mJsBanner = mJs.getJSONObject("banners");
                    // parsing bottom Banner
                    JSONObject mJsBottomBanner = mJsBanner.getJSONObject("bottomBanner");
                    // Each key/value pair in the sub-object becomes a new AdObject with the key as
                    // type and the value as id. The setter is called once per pair, so with
                    // several pairs the last one iterated is the final call.
                    Iterator<String> keys = mJsBottomBanner.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // getString fails on a nested object or array value, which aborts the
                        // whole settings parse.
                        AdObject adObject = new AdObject(key, mJsBottomBanner.getString(key));
                        mSettingObject.setBottomBanner(adObject);
                    }
                    // parsingPlayerBanner
                    JSONObject playerBanner = mJsBanner.getJSONObject("playerBanner");
                    Iterator<String> keyplayerBanners = playerBanner.keys();
                    while (keyplayerBanners.hasNext()) {
                        String key = keyplayerBanners.next();
                        AdObject adObject = new AdObject(key, playerBanner.getString(key));
                        mSettingObject.setPlayerBanner(adObject);
                    }
                    // parsingMainInterstitial
                    JSONObject mainInterstitial = mJsBanner.getJSONObject("mainInterstitial");
                    Iterator<String> keyMainIntertes = mainInterstitial.keys();
                    while (keyMainIntertes.hasNext()) {
                        String key = keyMainIntertes.next();
                        AdObject adObject = new AdObject(key, mainInterstitial.getString(key));
                        mSettingObject.setMainInterstitial(adObject);
                    }
                    // parsingPlayer Interstitial
                    JSONObject playerInterstitial = mJsBanner.getJSONObject("playerInterstitial");
                    Iterator<String> playerInterstitialKeys = playerInterstitial.keys();
                    while (playerInterstitialKeys.hasNext()) {
                        String key = playerInterstitialKeys.next();
                        AdObject adObject = new AdObject(key, playerInterstitial.getString(key));
                        mSettingObject.setPlayerInterstitial(adObject);
                    }

                    // parsing gitbox Banner
                    if (mJsBanner.opt("giftBoxBanner") != null) {
                        JSONObject giftBoxBanner = mJsBanner.getJSONObject("giftBoxBanner");
                        Iterator<String> giftBoxBannerKeys = giftBoxBanner.keys();
                        while (giftBoxBannerKeys.hasNext()) {
                            String key = giftBoxBannerKeys.next();
                            AdObject adObject = new AdObject(key, giftBoxBanner.getString(key));
                            mSettingObject.setGiftBoxBanner(adObject);
                        }
                    }
                    // parsing cell banner
                    JSONObject cellBanner = mJsBanner.getJSONObject("cellBanner");
                    Iterator<String> cellBannerKey = cellBanner.keys();
                    while (cellBannerKey.hasNext()) {
                        String key = cellBannerKey.next();
                        AdObject adObject = new AdObject(key, cellBanner.getString(key));
                        mSettingObject.setCellBanner(adObject);
                    }
                    // set Cell Banner Frequency
                    if (mJsBanner.opt("cellBannerFreq") != null) {
                        JSONArray mJsonArray = mJsBanner.getJSONArray("cellBannerFreq");
                        int size = mJsonArray.length();
                        // An empty frequency array leaves cellBannerFreq unset rather than setting
                        // an empty list.
                        if (size > 0) {
                            ArrayList<Integer> listIndexs = new ArrayList<Integer>();
                            // The list is handed to the setter before it is filled and is then
                            // filled in place; for example [3,8] ends with the stored list holding
                            // 3 and 8.
                            mSettingObject.setCellBannerFreq(listIndexs);
                            for (int i = 0; i < size; i++) {
                                listIndexs.add(mJsonArray.getInt(i));
                            }
                        }
                    }
                    // set Gift box Banner Frequency
                    if (mJsBanner.opt("giftBoxBannerFreq") != null) {
                        // Read as a long, so a fractional JSON number is truncated by getLong.
                        mSettingObject.setGiftBoxFreq(mJsBanner.getLong("giftBoxBannerFreq"));
                    }
                }
                // Reached only when every required key parsed; the catch below turns any failure
                // into null.
                return mSettingObject;
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return null;
    }

    /**
     * Each array element needs a numeric "id", a "name" and a "tracks" array of numeric track ids.
     */
    public static ArrayList<PlaylistObject> parsingPlaylistObject(String data) {
        // return a arraylist parsing from string
        if (!StringUtils.isEmptyString(data)) {
            try {
                JSONArray mJsonArray = new JSONArray(data);
                int size = mJsonArray.length();
                if (size > 0) {
                    ArrayList<PlaylistObject> list = new ArrayList<PlaylistObject>();
                    for (int i = 0; i < size; i++) {
                        JSONObject mJs = mJsonArray.getJSONObject(i);
                        long id = mJs.getLong("id");
                        String name = mJs.getString("name");
                        PlaylistObject mPlaylistObject = new PlaylistObject(id, name);
                        // "tracks" is required; an empty array still gives the playlist an empty
                        // id list, not null.
                        JSONArray mJsonArrayId = mJs.getJSONArray("tracks");
                        int len = mJsonArrayId.length();
                        ArrayList<Long> listIds = new ArrayList<Long>();
                        if (len > 0) {
                            for (int t = 0; t < len; t++) {
                                // Ids are read as longs, so {"id":1,"name":"Mix","tracks":[10,20]}
                                // gives playlist 1 with ids 10 and 20.
                                listIds.add(mJsonArrayId.getLong(t));
                            }
                        }
                        mPlaylistObject.setListTrackIds(listIds);
                        list.add(mPlaylistObject);
                    }
                    return list;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return null;
    }

    /**
     * Reads saved tracks whose id key is "trackID"; "duration" and "title" are required, while
     * "artwork_url" is optional.
     */
    public static ArrayList<TrackObject> parsingListSavingTrackObject(String data) {
        // return a arraylist parsing from string
        if (!StringUtils.isEmptyString(data)) {
            try {
                JSONArray mJsonArray = new JSONArray(data);
                int size = mJsonArray.length();
                if (size > 0) {
                    ArrayList<TrackObject> list = new ArrayList<TrackObject>();
                    for (int i = 0; i < size; i++) {
                        JSONObject mJs = mJsonArray.getJSONObject(i);
                        long id = mJs.getLong("trackID");
                        long duration = mJs.getLong("duration");
                        String title = mJs.getString("title");
                        // Defaults to the empty string so the TrackObject never receives a null
                        // artwork url when the key is absent.
                        String artwork = "";
                        if (mJs.opt("artwork_url") != null) {
                            artwork = mJs.getString("artwork_url");
                        }

                        TrackObject mTrackObject = new TrackObject(id, duration, title, artwork);
                        list.add(mTrackObject);
                    }
                    return list;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return null;
    }

    /**
     * Each element needs "code", "img" and "name" strings.
     */
    public static ArrayList<CountryObject> parsingCountryObject(String data) {
        // return a arraylist parsing from string
        if (!StringUtils.isEmptyString(data)) {
            try {
                JSONArray mJsonArray = new JSONArray(data);
                int size = mJsonArray.length();
                if (size > 0) {
                    ArrayList<CountryObject> list = new ArrayList<CountryObject>();
                    for (int i = 0; i < size; i++) {
                        JSONObject mJs = mJsonArray.getJSONObject(i);
                        String code = mJs.getString("code");
                        String img = mJs.getString("img");
                        String name = mJs.getString("name");
                        // The constructor takes name first, then code and image, which differs
                        // from the order the keys are read.
                        CountryObject mCountryObject = new CountryObject(name, code, img);
                        list.add(mCountryObject);
                    }
                    return list;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return null;
    }

    /**
     * Expects the reader to be positioned just before the settings object value, and consumes that
     * whole object including its closing brace. On success the caller's next token is the
     * following member name.
     */
    public static SettingObject parsingSettingObject(JsonReader reader) {
        SettingObject mSettingObject = null;
        try {
            reader.beginObject();
            mSettingObject = new SettingObject();
            while (reader.hasNext()) {
                String tag = reader.nextName();
                // Keys match case-insensitively, so "InAppPurchaseEnabled" is accepted the same as
                // "inAppPurchaseEnabled".
                if (tag.equalsIgnoreCase("inAppPurchaseEnabled")) {
                    mSettingObject.setInAppPurchaseEnabled(reader.nextBoolean());
                } else if (tag.equalsIgnoreCase("inAppPurchaseTypeSubscription")) {
                    mSettingObject.setInAppPurchaseTypeSubscription(reader.nextBoolean());

                } else if (tag.equalsIgnoreCase("inappPurchasePriceForPaypal")) {
                    // JsonReader.nextString also returns a numeric token as text, so both "1.99"
                    // and 1.99 parse to 1.99f; unparsable text throws NumberFormatException and
                    // the whole settings result becomes null.
                    mSettingObject.setInappPurchasePriceForPaypal(Float.parseFloat(reader
                            .nextString()));

                } else if (tag.equalsIgnoreCase("inAppPurchaseGateway")) {
                    mSettingObject.setInAppPurchaseGateway(reader.nextString());

                } else if (tag.equalsIgnoreCase("countForButtonClick")) {
                    mSettingObject.setCountForButtonClick(reader.nextInt());

                } else if (tag.equalsIgnoreCase("countForPlayerOpened")) {
                    mSettingObject.setCountForPlayerOpened(reader.nextInt());

                } else if (tag.equalsIgnoreCase("countForBannerDidLoad")) {
                    mSettingObject.setCountForBannerDidLoad(reader.nextInt());

                } else if (tag.equalsIgnoreCase("yereling")) {
                    mSettingObject.setAllowDownload(reader.nextBoolean());

                } else if (tag.equalsIgnoreCase("forceRedirectUrl")) {
                    mSettingObject.setForceRedirectUrl(reader.nextString());

                } else if (tag.equalsIgnoreCase("banners")) {
                    // Walks the nested banners object; each placement creates an AdObject,
                    // attaches it, and lets parsingAdObject fill it in place.
                    reader.beginObject();
                    while (reader.hasNext()) {
                        String tagName = reader.nextName();
                        if (tagName.equalsIgnoreCase("bottomBanner")) {
                            AdObject mAdObject = new AdObject();
                            // Attaching before filling means the setting still holds the AdObject
                            // even if parsingAdObject fails partway, since that helper only logs
                            // its errors.
                            mSettingObject.setBottomBanner(mAdObject);
                            parsingAdObject(reader, mAdObject);

                        } else if (tagName.equalsIgnoreCase("playerBanner")) {
                            AdObject mAdObject = new AdObject();
                            mSettingObject.setPlayerBanner(mAdObject);
                            parsingAdObject(reader, mAdObject);

                        } else if (tagName.equalsIgnoreCase("mainInterstitial")) {
                            AdObject mAdObject = new AdObject();
                            mSettingObject.setMainInterstitial(mAdObject);
                            parsingAdObject(reader, mAdObject);

                        } else if (tagName.equalsIgnoreCase("playerInterstitial")) {
                            AdObject mAdObject = new AdObject();
                            mSettingObject.setPlayerInterstitial(mAdObject);
                            parsingAdObject(reader, mAdObject);

                        } else if (tagName.equalsIgnoreCase("giftBoxBanner")) {
                            AdObject mAdObject = new AdObject();
                            mSettingObject.setGiftBoxBanner(mAdObject);
                            parsingAdObject(reader, mAdObject);

                        } else if (tagName.equalsIgnoreCase("cellBanner")) {
                            AdObject mAdObject = new AdObject();
                            mSettingObject.setCellBanner(mAdObject);
                            parsingAdObject(reader, mAdObject);

                        } else if (tagName.equalsIgnoreCase("cellBannerFreq")) {
                            // The list is attached first and filled while reading, so [2,5,9]
                            // leaves the stored frequencies as 2, 5 and 9; an empty array stores
                            // an empty list here, unlike the JSONObject overload.
                            ArrayList<Integer> listIndexs = new ArrayList<Integer>();
                            mSettingObject.setCellBannerFreq(listIndexs);
                            reader.beginArray();
                            while (reader.hasNext()) {
                                int index = reader.nextInt();
                                listIndexs.add(index);
                            }
                            reader.endArray();
                        } else if (tagName.equalsIgnoreCase("giftBoxBannerFreq")) {
                            // nextLong also accepts a numeric string token.
                            mSettingObject.setGiftBoxFreq(reader.nextLong());
                        } else {
                            // Unknown banner keys are skipped whole, nested values included, so
                            // the loop stays aligned on member names.
                            reader.skipValue();
                        }
                    }
                    reader.endObject();
                } else {
                    // Unknown top-level settings keys are skipped the same way.
                    reader.skipValue();
                }
            }
            // Consuming the closing brace here is what lets the caller's loop read the next name.
            reader.endObject();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure discards the partly built object, so callers must handle null.
            mSettingObject = null;
        }
        return mSettingObject;
    }

    /**
     * Consumes one object of name/value string pairs and writes them into the given AdObject;
     * errors are only printed and never reach the caller.
     */
    private static void parsingAdObject(JsonReader reader, AdObject mAdObject) {
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                // For {"a":"1","b":"2"} setType and setId are called with "a" and "1", then with
                // "b" and "2", so the last pair is the final call.
                mAdObject.setType(reader.nextName());
                mAdObject.setId(reader.nextString());
            }
            reader.endObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the members of one track object but not its braces; the caller must call beginObject
     * before and endObject after. Returns null for tracks that are filtered out or fail to parse.
     */
    private static TrackObject parsingTrackObject(Context mContext, JsonReader reader) {
        TrackObject mTrackObject = null;
        try {
            mTrackObject = new TrackObject();
            // Song entries fill trackID, duration, title and artwork, ad entries fill bannerType,
            // bannerID and type, and local entries add a path; one loop handles all three because
            // any key may appear.
            while (reader.hasNext()) {
                String tag = reader.nextName();
                if (tag.equalsIgnoreCase("trackID")) {
                    mTrackObject.setId(reader.nextLong());
                } else if (tag.equalsIgnoreCase("duration")) {
                    mTrackObject.setDuration(reader.nextLong());
                } else if (tag.equalsIgnoreCase("title")) {
                    mTrackObject.setTitle(reader.nextString());
                } else if (tag.equalsIgnoreCase("artwork_url")) {
                    // an explicit null is read as a missing url
                    if (reader.peek() == JsonToken.NULL) {
                        reader.nextNull();
                    } else {
                        mTrackObject.setArtworkUrl(reader.nextString());
                    }
                } else if (tag.equalsIgnoreCase("path")) {
                    mTrackObject.setPath(reader.nextString());
                } else if (tag.equalsIgnoreCase("bannerType")) {
                    mTrackObject.setBannerType(reader.nextString());
                } else if (tag.equalsIgnoreCase("bannerID")) {
                    mTrackObject.setBannerID(reader.nextString());
                } else if (tag.equalsIgnoreCase("type")) {
                    mTrackObject.setType(reader.nextString());
                } else {
                    // Unknown members are skipped so the caller's endObject finds the closing
                    // brace.
                    reader.skipValue();
                }
            }
            // premium users get no banner entries; local tracks need their file, resolved inside
            // the download folder as TrackObject.getURI does
            if (SettingManager.getFullPremium(mContext)
                    && !StringUtils.isEmptyString(mTrackObject.getBannerID())) {
                mTrackObject = null;
            }
            if (mTrackObject != null && !StringUtils.isEmptyString(mTrackObject.getPath())) {
                File mFilePath = new File(TotalDataManager.getInstance().getDirectoryDownloaded(mContext), mTrackObject.getPath());
                // A path that names a directory is dropped as well as one that does not exist.
                if (!mFilePath.exists() || !mFilePath.isFile()) {
                    mTrackObject = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any read failure yields null, which the callers treat as "leave this track out".
            mTrackObject = null;
        }
        return mTrackObject;
    }

    /**
     * Reads the members of one playlist object but not its braces, which the caller supplies. A
     * playlist without a "tracks" key keeps whatever track list the PlaylistObject starts with.
     */
    private static PlaylistObject parsingPlaylistObject(Context mContext, JsonReader reader) {
        PlaylistObject mPlaylistObject = null;
        try {
            mPlaylistObject = new PlaylistObject();
            while (reader.hasNext()) {
                String tag = reader.nextName();
                // The playlist name comes from "title" here, whereas the String overload reads
                // "name".
                if (tag.equalsIgnoreCase("title")) {
                    mPlaylistObject.setName(reader.nextString());
                } else if (tag.equalsIgnoreCase("tracks")) {
                    // The list is attached before filling, so tracks added below are visible
                    // through the playlist.
                    ArrayList<TrackObject> listTrackObjects = new ArrayList<TrackObject>();
                    mPlaylistObject.setListTrackObjects(listTrackObjects);
                    reader.beginArray();
                    while (reader.hasNext()) {
                        // This method supplies the braces that parsingTrackObject expects its
                        // caller to open and close.
                        reader.beginObject();
                        TrackObject mTrackObject = parsingTrackObject(mContext, reader);
                        // Filtered tracks are dropped, so the playlist can end up shorter than the
                        // JSON array or empty.
                        if (mTrackObject != null) {
                            listTrackObjects.add(mTrackObject);
                        }
                        reader.endObject();
                    }
                    reader.endArray();
                } else {
                    reader.skipValue();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            mPlaylistObject = null;
        }
        return mPlaylistObject;
    }

    /**
     * Builds the combined data from a JSON string; "settings" and "tracks" are both optional, and
     * any JSONException outside the settings parse voids the whole result.
     */
    public static TotalDataObject parsingTotalData(Context mContext, String data) {
        // return a TotalDataObject parsing from string
        if (!StringUtils.isEmptyString(data)) {
            try {
                JSONObject mJsonObject = new JSONObject(data);
                TotalDataObject mTotalDataObject = new TotalDataObject();
                // parsing setting object
                if (mJsonObject.opt("settings") != null) {
                    SettingObject mSettingObject = parsingSettingObject(mJsonObject
                            .getJSONObject("settings"));
                    mTotalDataObject.setSettingObject(mSettingObject);
                }
                // parsing tracks object
                if (mJsonObject.opt("tracks") != null) {
                    JSONArray mJsonArray = mJsonObject.getJSONArray("tracks");
                    int size = mJsonArray.length();
                    // An empty "tracks" array leaves the track list unset on the TotalDataObject.
                    if (size > 0) {
                        // parsing Top list song
                        ArrayList<TrackObject> listTrackObjects = new ArrayList<TrackObject>();
                        for (int i = 0; i < size; i++) {
                            JSONObject mJsonTrack = mJsonArray.getJSONObject(i);
                            // The presence of "trackID" decides between a song entry and an ad
                            // entry.
                            if (mJsonTrack.opt("trackID") != null) {
                                long id = mJsonTrack.getLong("trackID");
                                long duration = mJsonTrack.getLong("duration");
                                String title = mJsonTrack.getString("title");
                                String artworkUrl = "";
                                // The isNull check turns an explicit JSON null into the empty
                                // string, so the artwork url is never the text "null".
                                if (mJsonTrack.opt("artwork_url") != null
                                        && !mJsonTrack.isNull("artwork_url")) {
                                    artworkUrl = mJsonTrack.getString("artwork_url");
                                }

                                TrackObject mTrackObject = new TrackObject(id, duration, title,
                                        artworkUrl);
                                listTrackObjects.add(mTrackObject);
                            } else {
                                // Premium users skip ad entries entirely; for others, bannerType,
                                // bannerID and type are all required and a missing one aborts the
                                // whole parse.
                                if (!SettingManager.getFullPremium(mContext)) {
                                    // do advertise fetch parsing
                                    String bannerType = mJsonTrack.getString("bannerType");
                                    String bannerID = mJsonTrack.getString("bannerID");
                                    String type = mJsonTrack.getString("type");

                                    TrackObject mTrackObject = new TrackObject(bannerType,
                                            bannerID, type);
                                    listTrackObjects.add(mTrackObject);
                                }
                            }

                        }
                        // The logged count includes ad entries, so it can exceed the number of
                        // songs.
                        DBLog.d(TAG, "==========>listTopList=" + listTrackObjects.size());
                        mTotalDataObject.setListTrackObjects(listTrackObjects);
                    }
                }
                // Returned even when neither key was present, giving an object with nothing set.
                return mTotalDataObject;
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return null;
    }

    /**
     * Streams the combined data from the input, which this method closes in every case. Top-level
     * keys "settings", "tracks" and "playlists" are read in whatever order they appear.
     */
    @SuppressWarnings("resource")
    public static TotalDataObject parsingTotalData(Context mContext, InputStream in) {
        // return a TotalDataObject parsing from stream
        TotalDataObject mTotalDataObject = null;
        // A null stream is only logged, and the method returns null.
        if (in == null) {
            new Exception(TAG + " data can not null").printStackTrace();
        } else {
            try {
                // The bytes are decoded as UTF-8 regardless of platform default.
                JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
                mTotalDataObject = new TotalDataObject();
                reader.beginObject();
                while (reader.hasNext()) {
                    String tag = reader.nextName();
                    if (tag.equalsIgnoreCase("settings")) {
                        SettingObject mSettingObject = parsingSettingObject(reader);
                        // A failed settings parse is not stored, so the TotalDataObject keeps its
                        // previous setting value.
                        if (mSettingObject != null) {
                            mTotalDataObject.setSettingObject(mSettingObject);
                        }
                    } else if (tag.equalsIgnoreCase("tracks")) {
                        // The list is attached up front, so an empty "tracks" array still results
                        // in an empty, non-null list.
                        ArrayList<TrackObject> listTopTracks = new ArrayList<TrackObject>();
                        mTotalDataObject.setListTrackObjects(listTopTracks);
                        reader.beginArray();
                        while (reader.hasNext()) {

                            // Each element's braces are handled here because parsingTrackObject
                            // reads only the members.
                            reader.beginObject();
                            // tracks
                            TrackObject mTrackObject = parsingTrackObject(mContext, reader);
                            if (mTrackObject != null) {
                                listTopTracks.add(mTrackObject);
                            }
                            reader.endObject();
                        }
                        reader.endArray();
                    } else if (tag.equalsIgnoreCase("playlists")) {
                        // Playlists follow the same pattern: attach the list, then fill it element
                        // by element.
                        ArrayList<PlaylistObject> listPlaylistObjects = new ArrayList<PlaylistObject>();
                        mTotalDataObject.setPlaylistObjects(listPlaylistObjects);
                        reader.beginArray();
                        while (reader.hasNext()) {

                            // Opening the brace here matches the contract of
                            // parsingPlaylistObject, which reads members only.
                            reader.beginObject();
                            PlaylistObject mPlaylistObject = parsingPlaylistObject(mContext, reader);

                            if (mPlaylistObject != null) {
                                listPlaylistObjects.add(mPlaylistObject);
                            }
                            reader.endObject();
                        }
                        reader.endArray();
                    } else {
                        // Unknown top-level values are skipped whole so the loop keeps reading
                        // names.
                        reader.skipValue();
                    }
                }
                reader.endObject();
                // Closing the reader also closes the wrapped stream; the finally block below
                // closes the stream again.
                reader.close();
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while reading discards everything parsed so far, including settings
                // and tracks.
                mTotalDataObject = null;
            } finally {
                // Runs on success and failure alike, so the stream is closed even when parsing
                // throws.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Null when the stream was null or parsing failed; otherwise it holds only the sections
        // that appeared in the input.
        return mTotalDataObject;
    }
}
