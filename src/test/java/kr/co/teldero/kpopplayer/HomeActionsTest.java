/*
 * Covers two home paths: a notification's extras passing through the splash and home screens into
 * the player, and leaving the app from home through the exit dialog.
 */
package kr.co.teldero.kpopplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** A notification's link, and leaving the app. */
@RunWith(RobolectricTestRunner.class)
public class HomeActionsTest {

    @After
    public void tearDown() {
        TestPhone.closeHome();
    }

    @Test
    public void notificationLinkOpensThePlayerOnItsVideo() throws Exception {
        // The splash is given the Google Play services and YouTube packages and marks the tours as
        // seen, so it moves on to home.
        TestPhone.installPackage("com.google.android.gms");
        TestPhone.installPackage("com.google.android.youtube");
        TestPhone.markToursSeen();
        Intent link = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("videoID", "v066").putExtra("title", "Sweet Letter").putExtra("artist", "Starlight").putExtra("type", "2");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        // Lets the splash's delay pass before reading the activity it started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        MainActivity main = TestPhone.openHome(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(YouTubeActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("v066", player.getStringExtra("videoID"));
        assertEquals("Sweet Letter", player.getStringExtra("title"));
        assertEquals(Constants.NOTIFICATION_CALLER_ID, player.getIntExtra("callerID", 0));
        // The container names the artist followed by the localized album label.
        assertEquals("Starlight(" + main.getString(R.string.album) + ")", player.getStringExtra("container"));
        // The notification's string type "2" reaches the player as the int 5.
        assertEquals(5, player.getIntExtra("type", 0));
    }

    @Test
    public void backOnHomeAsksBeforeLeavingAndYesClosesTheApp() throws Exception {
        MainActivity main = TestPhone.openHome();

        main.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof ExitDlg);
        // No only closes the dialog, and home stays open.
        ask.findViewById(R.id.bt_no).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ask.isShowing());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Yes finishes home and broadcasts TERMINATE_APP so the rest of the app closes too.
        assertTrue(main.isFinishing());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> Constants.TERMINATE_APP.equals(i.getAction())));
    }
}
