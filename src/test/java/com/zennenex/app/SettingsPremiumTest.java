/*
 * Checks the settings tab, the premium purchase screens, the premium prompt that follows ad views
 * or an in-app push, and the purchase-date check on the splash screen. next takes one activity
 * started through the application. opened drains all of them, so each call sees only the starts
 * since the last drain. push imitates a push delivery with a broadcast, runs the intent service
 * the receiver starts, and waits for that work to let go of its wake lock.
 */
package com.zennenex.app;

import android.content.Intent;
import android.os.PowerManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennenex.app.fragment.FragmentSettingHome;
import com.zennenex.app.gcm.GcmIntentService;
import com.zennenex.app.setting.SettingManager;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsPremiumTest extends AppTestBase {

    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Takes the started activities so far; true when one of them is of the class. */
    static boolean opened(Class<?> c) {
        boolean found = false;
        for (Intent i; (i = next()) != null; ) {
            // Keeps draining after a match so the next check starts empty. A start with no
            // component never matches.
            found |= i.getComponent() != null && c.getName().equals(i.getComponent().getClassName());
        }
        return found;
    }

    /** Delivers a push as the push service does and runs the service the receiver starts. */
    static void push(String alert, String messageType) throws InterruptedException {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", "News")
                .putExtra("alert", alert).putExtra("message_type", messageType);
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        Intent[] service = new Intent[1];
        // The intent is kept in an array because the lambda cannot assign a local. A started
        // service of another class is taken and the wait goes on.
        idleUntil("receiver started no push service", () -> (service[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedService()) != null && service[0].getComponent().getClassName().equals(GcmIntentService.class.getName()));
        // The wake lock taken while the push was received; its release shows the service's work
        // has finished.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        Robolectric.buildService(GcmIntentService.class, service[0]).create().startCommand(0, 1);
        idleUntil("wake lock kept", () -> !lock.isHeld());
    }

    @Test
    public void settingsTabRateLoginAndUpgrade() throws Exception {
        MainActivity main = launchMain().get();
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        tabs.getTabAt(4).select();
        View settings = null;
        // The settings view is found by fragment type among the added fragments.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentSettingHome) settings = f.getView();
        }
        assertEquals(String.format(main.getString(R.string.info_version_format), "1.0"),
                ((TextView) settings.findViewById(R.id.tv_version)).getText().toString());
        // The premium row shows for a user who has not paid.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.layout_premium).getVisibility());
        assertNotNull(tabs.getTabAt(4).getIcon());
        opened(Object.class); // drops the activities started so far
        settings.findViewById(R.id.layout_rate_me).performClick();
        Intent rate = next();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.zennenex.app", rate.getDataString());
        // Opening the store page to rate clears the tab's icon, and the row's indicator becomes
        // the chevron.
        assertNull(tabs.getTabAt(4).getIcon());
        assertEquals(R.drawable.ic_chevron_right_grey600_36dp,
                shadowOf(((ImageView) settings.findViewById(R.id.img_indicator)).getDrawable()).getCreatedFromResId());
        settings.findViewById(R.id.layout_share).performClick();
        // Share starts no activity.
        assertNull(next());
        settings.findViewById(R.id.login_button).performClick();
        // The login attempt ends with the login error toast.
        idleUntil("no login error toast",
                () -> main.getString(R.string.info_login_error).equals(ShadowToast.getTextOfLatestToast()));
        settings.findViewById(R.id.btn_upgrade).performClick();
        assertTrue(opened(ShowPremiumActivity.class));
    }

    @Test
    public void premiumScreensAnswerUnpaid() throws Exception {
        String invalid = RuntimeEnvironment.getApplication().getString(R.string.item_purchase_invalid);
        ShowPremiumActivity once = Robolectric.buildActivity(ShowPremiumActivity.class).setup().get();
        // Waits until the latest dialog is no longer showing before tapping.
        idleUntil("billing never initialised", () -> !ShadowDialog.getLatestDialog().isShowing());
        once.findViewById(R.id.btn_upgrade).performClick();
        assertEquals(invalid, ShadowToast.getTextOfLatestToast());
        ShowPremiumSubscriptionActivity sub = Robolectric.buildActivity(ShowPremiumSubscriptionActivity.class).setup().get();
        idleUntil("billing never initialised", () -> !ShadowDialog.getLatestDialog().isShowing());
        for (int id : new int[] {R.id.btn_subcription1, R.id.btn_subcription2, R.id.btn_subcription3}) {
            // Reset before each button so every click must show the invalid-purchase toast itself.
            ShadowToast.reset();
            sub.findViewById(id).performClick();
            assertEquals(invalid, ShadowToast.getTextOfLatestToast());
        }
        assertFalse(SettingManager.getFullPremium(sub));
        // Neither screen closes after the refused purchases.
        assertFalse(once.isFinishing() || sub.isFinishing());
    }

    @Test
    public void premiumPopupAfterNAdViewsAndOnInappPush() throws Exception {
        MainActivity main = launchMain().get();
        // The number of banner loads after which the premium screen is offered.
        int n = main.mTotalMng.getSettingObject().getCountForBannerDidLoad();
        ((LinearLayout) main.findViewById(R.id.layout_top_list)).getChildAt(0).findViewById(R.id.layout_root).performClick();
        opened(Object.class); // drops the activities started so far
        // Each new player screen adds one banner load, and only reaching n opens the premium
        // screen. For example, with a stored count of 2 and n = 4: view 3 opens nothing and view 4
        // opens it.
        for (int views = SettingManager.getAMTypeBannerLoaded(main) + 1; views <= n; views++) {
            Robolectric.buildActivity(MusicPlayerActivity.class).setup();
            int v = views;
            idleUntil("player banner not counted", () -> SettingManager.getAMTypeBannerLoaded(main) == v);
            assertEquals("ad view " + views, views == n, opened(ShowPremiumActivity.class));
        }
        // An inapp-type push opens the premium screen without any purchase.
        push("{\"type\":\"inapp\",\"alert\":\"Go premium\"}", null);
        idleUntil("no premium screen after the push", () -> opened(ShowPremiumActivity.class));
        assertFalse(SettingManager.getFullPremium(main));
    }

    @Test
    public void purchaseDateValidForTheMonthsOfThePlan() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).get();
        DateTime now = DateTime.now();
        // A 6-month plan covers 180 days: a purchase 180 days ago is valid, 181 days ago is not,
        // and a null date is invalid.
        assertTrue(splash.checkValidPurchaseDate(now.minusDays(180).toDate(), 6));
        assertFalse(splash.checkValidPurchaseDate(now.minusDays(181).toDate(), 6));
        assertFalse(splash.checkValidPurchaseDate(null, 6));
    }
}
