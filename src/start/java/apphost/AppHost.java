/*
 * The host's part of a run under Robolectric, shared by the start and the tests: the API
 * replacement on 127.0.0.1 with the app's API setting pointed at it, and what a device decoder
 * would tell the media player about the streams (the replacement serves 4-second tones).
 */
package apphost;

import android.os.Looper;

import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

import static org.robolectric.Shadows.shadowOf;

public final class AppHost {

    public static final int STREAM_MS = 4000;

    private AppHost() {
    }

    public static ApiServer startApi() throws Exception {
        ApiServer server = ApiServer.start(0);
        System.setProperty("zennenex.api.url", server.getBaseUrl());
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(STREAM_MS, 0));
        return server;
    }

    /** Runs the main looper, with its delayed work, until the condition holds (background tasks run on real threads). */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
