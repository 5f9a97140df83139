/*
 * The start: runs the app in its host, Robolectric, as a launcher and a screen would. It starts
 * the API replacement, launches SplashActivity, follows it into MainActivity, lets the Explore
 * tab load, prints the texts the screen shows and saves target/screenshot-explore.png.
 * Run: mvn test -Dtest=StartApp   (it is not one of the tests `mvn test` runs by default)
 */
package apphost;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennenex.app.MainActivity;
import com.zennenex.app.R;
import com.zennenex.app.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import apiserver.ApiServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * NATIVE graphics mode makes root.draw render real pixels for the screenshot. The qualifiers fix a
 * 411×891 dp screen at xxhdpi.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Started before any activity is built, so the API replacement is already serving when the
        // app makes its first request.
        ApiServer server = AppHost.startApi();
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
            Intent[] next = new Intent[1];
            // getNextStartedActivity hands out the recorded intent. The one-element array carries
            // it out of the lambda, which cannot assign a local, and the poll gives up after 30 s.
            AppHost.idleUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null, 30000);
            assertNotNull("SplashActivity opened nothing", next[0]);
            System.out.println("Splash opened " + next[0].getComponent().getClassName());
            // Robolectric only records a started activity, so MainActivity is built here from that
            // same intent.
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
            LinearLayout topList = main.findViewById(R.id.layout_top_list);
            // Explore counts as loaded once layout_top_list has a child. A missing view fails the
            // same way as a timeout does.
            assertTrue("Explore did not load", AppHost.idleUntil(() -> topList != null && topList.getChildCount() > 0, 30000));
            View root = main.getWindow().getDecorView();
            System.out.println("=== The screen shows:");
            printTexts(root);
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screenshot-explore.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("=== Screenshot: target/screenshot-explore.png");
        } finally {
            // Runs in finally, so the server stops even when an assertion fails.
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // Hidden views, and views with no visible area on screen, are skipped together with their
        // whole subtree.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Only non-empty texts are printed, depth-first in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
