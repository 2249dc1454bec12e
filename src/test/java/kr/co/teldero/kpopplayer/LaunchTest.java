package kr.co.teldero.kpopplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Job 1: the launcher checks the phone and opens the home screen with the notification extras. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashOpensMainWithExtrasWhenYouTubeAndPlayServicesArePresent() {
        TestPhone.installPackage("com.google.android.gms");
        TestPhone.installPackage("com.google.android.youtube");
        TestPhone.markToursSeen();

        Intent start = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("videoID", "v01").putExtra("artist", "IU").putExtra("title", "Blueming")
                .putExtra("type", "1").putExtra("listID", "L1").putExtra("directUrl", "http://x");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("v01", next.getStringExtra("videoID"));
        assertEquals("IU", next.getStringExtra("artist"));
        assertEquals("Blueming", next.getStringExtra("title"));
        assertEquals(1, next.getIntExtra("type", -1));
        assertEquals("L1", next.getStringExtra("listID"));
        assertEquals("http://x", next.getStringExtra("directUrl"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashFinishesWithAToastWhenYouTubeIsMissing() {
        TestPhone.installPackage("com.google.android.gms");

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().contains(splash.getString(R.string.youtube_not_installed)));
    }

    @Test
    public void mainActivityBuildsEveryViewItLooksUp() throws Exception {
        MainActivity main = TestPhone.openHome();
        int[] ids = {R.id.tv_app_title, R.id.layout_root, R.id.iv_topleft_menu, R.id.bt_exit, R.id.layout_player,
                R.id.layout_search_textbox, R.id.et_search, R.id.frame_main, R.id.iv_albumart, R.id.tv_title,
                R.id.tv_artist, R.id.iv_play, R.id.iv_exit, R.id.youtube_player_view, R.id.adView};
        for (int id : ids) assertNotNull(main.findViewById(id));
        TestPhone.closeHome();
    }
}
