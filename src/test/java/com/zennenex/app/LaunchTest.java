/*
 * Checks the app's launch path. A normal start of the splash screen hands over to MainActivity.
 * When the test server is set to force a redirect, the splash instead shows a dialog with the
 * redirect message and starts nothing further.
 */
package com.zennenex.app;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTestBase {

    @Test
    public void launchOpensMainActivity() throws Exception {
        Intent next = launchSplash();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void forcedRedirectShowsDialogInsteadOfMain() throws Exception {
        server.setForceRedirectUrl("http://127.0.0.1/update");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The dialog is not read straight after setup; the looper runs until some dialog exists.
        idleUntil("no redirect dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(splash.getString(R.string.info_ridirect_url), message.getText().toString());
        // No started activity shows that the redirect holds the user on the splash rather than
        // moving on to the main screen.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(dialog.isShowing());
    }
}
