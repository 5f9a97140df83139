/*
 * Robolectric tests that launch the app, tap tracks and deliver push messages, then check the ads
 * and notifications that result. The ads checked are a popup banner dialog, a native ad row in the
 * Explore list, a gift-box activity and interstitials, which are counted as log lines tagged
 * "InterstitialAd". The notifications open a URL, a store page or the splash screen. AppTestBase
 * starts the API server and follows Splash into MainActivity. The SettingsPremiumTest helpers
 * next, opened and push read started intents and deliver pushes. Started activities do not run on
 * their own, so each test builds them from the intent it reads.
 */
package com.zennenex.app;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennenex.app.dataMng.NativeAdsMng;
import com.zennenex.app.object.SettingObject;
import com.zennenex.app.setting.SettingManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import static com.zennenex.app.SettingsPremiumTest.next;
import static com.zennenex.app.SettingsPremiumTest.opened;
import static com.zennenex.app.SettingsPremiumTest.push;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdsPushTest extends AppTestBase {

    /**
     * Depth-first search for the first WebView: it returns v itself if v is one, otherwise it
     * recurses into each child in order. It returns null when nothing matches or when v is not a
     * ViewGroup, because the loop condition checks the type before each getChildCount call.
     */
    static WebView webView(View v) {
        if (v instanceof WebView) return (WebView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = webView(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }

    /**
     * Works for a single row or for a whole activity's decor view, since findViewById searches the
     * subtree; it throws if no tv_title_ads is found.
     */
    static String title(View row) {
        return ((TextView) row.findViewById(R.id.tv_title_ads)).getText().toString();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp") // a phone screen; no banner of the API fits the default one
    public void launchShowsPopupBannerNativeRowAndGiftBox() throws Exception {
        // launchMain returns only after Explore has at least one row, so the launch banner dialog
        // is already showing here.
        MainActivity main = launchMain().get();
        Dialog banner = ShadowDialog.getLatestDialog();
        assertTrue(banner.isShowing());
        assertEquals(main.getString(R.string.title_close),
                ((AlertDialog) banner).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The banner's HTML is passed through loadDataWithBaseURL, so the test checks the data
        // string given to the WebView, not a loaded URL.
        assertTrue(shadowOf(webView(banner.getWindow().getDecorView())).getLastLoadDataWithBaseURL().data.contains("Test banner"));
        LinearLayout top = main.findViewById(R.id.layout_top_list);
        // The list is complete at six children, and the third child (index 2) must be the native
        // ad row whose title matches NativeAdsMng's native ad.
        idleUntil("no native ad row", () -> top.getChildCount() == 6);
        assertEquals(NativeAdsMng.getInstance().getNativeAd().getAdTitle(), title(top.getChildAt(2)));
        // A one-element array lets the lambda keep the intent it polled, because captured locals
        // must be effectively final.
        Intent[] gift = new Intent[1];
        // Any intent that is not for NativeAdsActivity makes the condition false, so polling goes
        // on until next() returns the gift-box intent or the wait times out.
        idleUntil("no gift box", () -> (gift[0] = next()) != null
                && gift[0].getComponent().getClassName().equals(NativeAdsActivity.class.getName()));
        NativeAdsActivity giftBox = Robolectric.buildActivity(NativeAdsActivity.class, gift[0]).setup().get();
        assertFalse(giftBox.isFinishing());
        assertEquals(NativeAdsMng.getInstance().getNativeAdGiftBox().getAdTitle(), title(giftBox.getWindow().getDecorView()));
        // A second MainActivity in the same process must not open the gift box again, since the
        // giftBoxFreq interval has not passed.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse("gift box again before giftBoxFreq", opened(NativeAdsActivity.class));
        LinearLayout topAgain = again.findViewById(R.id.layout_top_list);
        idleUntil("Explore did not load", () -> topAgain.getChildCount() > 0);
    }

    @Test
    public void playerBannerAndInterstitialOnEveryNthOpenAndClick() throws Exception {
        MainActivity main = launchMain().get();
        SettingObject settings = main.mTotalMng.getSettingObject();
        View track = ((LinearLayout) main.findViewById(R.id.layout_top_list)).getChildAt(0);
        // Launching already shows one interstitial, so the per-tap counts start from a log size of
        // one.
        idleUntil("no launch interstitial", () -> ShadowLog.getLogsForTag("InterstitialAd").size() == 1);
        for (int i = 1; i <= settings.getCountForButtonClick(); i++) {
            int shown = ShadowLog.getLogsForTag("InterstitialAd").size();
            track.findViewById(R.id.layout_root).performClick();
            idleUntil("player not opened", () -> opened(MusicPlayerActivity.class));
            // For tap i, one interstitial is added when i is a multiple of countForPlayerOpened
            // and one more when it is a multiple of countForButtonClick. For example, with counts
            // 3 and 5, tap 3 adds one and tap 5 adds one. The loop ends at countForButtonClick, so
            // its last tap always adds the button-click interstitial.
            int expected = shown + (i % settings.getCountForPlayerOpened() == 0 ? 1 : 0)
                    + (i % settings.getCountForButtonClick() == 0 ? 1 : 0);
            assertEquals("interstitials after tap " + i, expected, ShadowLog.getLogsForTag("InterstitialAd").size());
        }
        // A freshly built player must show its ad container with exactly one child, the banner
        // view.
        MusicPlayerActivity player = Robolectric.buildActivity(MusicPlayerActivity.class).setup().get();
        View ad = player.findViewById(R.id.layout_ad);
        idleUntil("player banner hidden", () -> ad.getVisibility() == View.VISIBLE);
        assertEquals(1, ((ViewGroup) ad).getChildCount());
    }

    @Test
    public void updatePushOpensUrlFromItsNotification() throws Exception {
        // The online flag is set before the push is delivered.
        SettingManager.setOnline(RuntimeEnvironment.getApplication(), true);
        String site = "http://127.0.0.1/news";
        push("{\"type\":\"update\",\"site\":\"" + site + "\",\"alert\":\"New version\"}", "gcm");
        Notification n = notification();
        assertEquals("New version", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Firing the notification's PendingIntent records a started activity, and next() then
        // returns it.
        n.contentIntent.send();
        Intent open = next();
        assertEquals(ShowUrlActivity.class.getName(), open.getComponent().getClassName());
        ShowUrlActivity page = Robolectric.buildActivity(ShowUrlActivity.class, open).setup().get();
        // ShowUrlActivity loads the push's site into its WebView as a plain URL.
        assertEquals(site, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void pushBranches() throws Exception {
        // Neither this push nor the truncated JSON below may leave a notification, which the size
        // check of 0 confirms.
        push("{\"type\":\"update\",\"site\":\"http://127.0.0.1/a\"}", "deleted_messages");
        push("{\"type\":\"update\",", null);
        ShadowNotificationManager nm = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
        assertEquals(0, nm.size());
        // The inapp notification's PendingIntent is kept so it can be fired after a later push.
        push("{\"type\":\"inapp\",\"alert\":\"Go premium\"}", null);
        PendingIntent inapp = notification().contentIntent;
        SettingManager.setOnline(RuntimeEnvironment.getApplication(), true);
        String store = "https://play.google.com/store/apps/details?id=com.zennenex.app";
        push("{\"type\":\"update\",\"site\":\"" + store + "\"}", null);
        // getSavedIntent exposes the intent wrapped in the PendingIntent: an ACTION_VIEW of the
        // store URL instead of a ShowUrlActivity start.
        Intent view = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(store, view.getDataString());
        // Only one notification is held after the inapp and update pushes, so the update took the
        // place of the inapp one; notification() above therefore read the update.
        assertEquals(1, nm.size());
        // The kept inapp PendingIntent still fires even though its notification was replaced, and
        // it leads through Splash to MainActivity.
        inapp.send();
        Intent splash = next();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        Robolectric.buildActivity(SplashActivity.class, splash).setup();
        Intent[] main = new Intent[1];
        idleUntil("Splash opened nothing", () -> (main[0] = next()) != null);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main[0]).setup().get();
        // MainActivity reached from the inapp push opens ShowPremiumActivity.
        assertTrue(opened(ShowPremiumActivity.class));
        LinearLayout top = home.findViewById(R.id.layout_top_list);
        idleUntil("Explore did not load", () -> top.getChildCount() > 0);
    }

    /**
     * Returns the first notification held by the shadow manager, and throws
     * IndexOutOfBoundsException when none was posted.
     */
    static Notification notification() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications().get(0);
    }
}
