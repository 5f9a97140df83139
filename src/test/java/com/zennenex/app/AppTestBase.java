/*
 * Base class for the Robolectric app tests. Before each test it starts the API server through
 * AppHost and reports external storage as mounted. After each test it stops the server and tears
 * down the MusicDataMng, TotalDataManager and ImageLoader singletons so that no state crosses
 * tests. Its helpers wait on the app through AppHost.idleUntil and follow the launcher path from
 * SplashActivity into MainActivity.
 */
package com.zennenex.app;

import android.content.Intent;
import android.os.Environment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennenex.app.dataMng.MusicDataMng;
import com.zennenex.app.dataMng.TotalDataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import apphost.AppHost;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the API replacement for each test and clears the app's singletons after it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Subclasses stop this server to make requests fail, read its base URL or port, and may assign
     * a restarted server to it.
     */
    protected ApiServer server;

    @Before
    public void startHost() throws Exception {
        server = AppHost.startApi();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void stopHost() {
        // Stops whatever server the field holds at the end, including one that a test restarted
        // into this field.
        server.stop();
        MusicDataMng.getInstance().onDestroy();
        TotalDataManager.getInstance().onDestroy();
        // ImageLoader is destroyed only when the test got far enough to initialise it.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
    }

    protected static void idleUntil(String what, BooleanSupplier condition) throws InterruptedException {
        // Fails with the given message unless the condition turns true within 20000 ms.
        assertTrue(what, AppHost.idleUntil(condition, 20000));
    }

    /** Launches SplashActivity as the launcher does and returns the intent it starts. */
    protected Intent launchSplash() throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Intent[] next = new Intent[1];
        // Polls the Splash shadow for its next started activity; the array carries the result out
        // of the lambda.
        idleUntil("Splash opened nothing", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Launch, follow Splash into MainActivity and wait until Explore has loaded. */
    protected ActivityController<MainActivity> launchMain() throws InterruptedException {
        Intent next = launchSplash();
        // Splash must start an explicit activity, which the next line builds as MainActivity.
        assertNotNull(next.getComponent());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        android.widget.LinearLayout topList = main.get().findViewById(R.id.layout_top_list);
        idleUntil("Explore did not load", () -> topList.getChildCount() > 0);
        return main;
    }
}
