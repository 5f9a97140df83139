/*
 * Each public getter builds a path with its query parameters and passes it to downloadString,
 * which prefixes getBaseUrl and returns the UTF-8 body of a 200 answer. The getter then hands that
 * text to a parser. Only the banner answer is parsed in this class. The explore call wraps the
 * text in a byte stream for the stream-taking parser overload. Nothing is cached between calls.
 */
package com.zennenex.app.dataMng;

import android.content.Context;

import com.zennenex.app.object.BannerObject;
import com.zennenex.app.object.SettingObject;
import com.zennenex.app.object.TotalDataObject;
import com.zennenex.app.setting.SettingManager;
import com.ypyproductions.utils.DBLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Calls the app's API server with plain HTTP GETs and parses the answers with JsonParsingUtils.
 * Always called from a background task. A failed request or a bad answer gives null.
 */
public class LugeSoftNetUtils {
    public static final String TAG = LugeSoftNetUtils.class.getSimpleName();

    /**
     * The API's base URL, set by the system property zennenex.api.url.
     */
    public static String getBaseUrl() {
        // The property is read again on every request, so a change takes effect with the next
        // call; the default applies only while the property is unset.
        return System.getProperty("zennenex.api.url", "https://media.example/api/");
    }

    public static SettingObject getSettingObject() {
        return JsonParsingUtils.parsingSettingObject(downloadString("settings.php"));
    }

    /**
     * The answer is {"banner":{"id","html","width","height"}}, or {"banner":null} when no banner
     * fits the screen.
     */
    public static BannerObject getPopupBannerData(Context mContext, int width, int height) {
        // Width and height are ints, so they go into the query without encoding.
        String data = downloadString("banner.php?width=" + width + "&height=" + height);
        if (data != null) {
            try {
                // optJSONObject gives null both for a missing key and for a JSON null, so
                // {"banner":null} ends in the null return below without an exception.
                JSONObject mJs = new JSONObject(data).optJSONObject("banner");
                if (mJs != null) {
                    // getString and getInt throw when a field is missing or of the wrong type; the
                    // catch below turns that into a null result.
                    return new BannerObject(mJs.getString("id"), mJs.getString("html"),
                            mJs.getInt("width"), mJs.getInt("height"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static TotalDataObject getExploreDatas(Context mContext) {
        // The stored country code is URL-encoded; a null code becomes an empty parameter through
        // encode.
        String data = downloadString("explore.php?country=" + encode(SettingManager.getKeyCountry(mContext)));
        if (data != null) {
            return JsonParsingUtils.parsingTotalData(mContext,
                    new ByteArrayInputStream(data.getBytes(Charset.forName("UTF-8"))));
        }
        return null;
    }

    public static TotalDataObject getListTrackObjects(Context mContext, String keyword, int page) {
        // Here the parser gets the string itself, null included when the request failed, rather
        // than a stream as in getExploreDatas.
        return JsonParsingUtils.parsingTotalData(mContext,
                downloadString("search.php?q=" + encode(keyword) + "&page=" + page));
    }

    public static ArrayList<String> getListKeywords(Context mContext) {
        return JsonParsingUtils.parsingListKeywords(downloadString("keywords.php"));
    }

    /**
     * For example, "rock & roll" becomes "rock+%26+roll", so the ampersand cannot split the query;
     * a null value makes URLEncoder throw, which is caught so that "" is sent instead.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the body of a 200 answer, or null on any other status or error.
     */
    private static String downloadString(String path) {
        String url = getBaseUrl() + path;
        DBLog.d(TAG, "=========>url=" + url);
        HttpURLConnection mConnection = null;
        try {
            mConnection = (HttpURLConnection) new URL(url).openConnection();
            // A connect taking over 10 s, or a single read waiting over 20 s, throws a timeout
            // that the catch below turns into null.
            mConnection.setConnectTimeout(10000);
            mConnection.setReadTimeout(20000);
            // The finally block still disconnects on this early return.
            if (mConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = mConnection.getInputStream();
            ByteArrayOutputStream mOut = new ByteArrayOutputStream();
            // The whole body is collected in memory in 4 KB reads before it is decoded.
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                mOut.write(buffer, 0, len);
            }
            in.close();
            // The body is always decoded as UTF-8, whatever charset the answer declares.
            return mOut.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mConnection != null) {
                mConnection.disconnect();
            }
        }
        return null;
    }
}
