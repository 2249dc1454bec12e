/*
 * Checks the launcher's decisions and the first build of the home screen under Robolectric. The
 * splash either forwards its notification extras to MainActivity, finishes with a toast, or stays
 * open under a Play services dialog, depending on which packages TestPhone installs. Two further
 * tests build MainActivity directly. One points the news fetch at a missing page and checks that
 * the news row is still built and that its scroll callback is cancelled when the fragment is
 * detached. The other checks that every view the activity looks up exists.
 */
package kr.co.teldero.kpopplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The launcher checks the phone and opens the home screen with the notification extras. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashOpensMainWithExtrasWhenYouTubeAndPlayServicesArePresent() {
        TestPhone.installPackage("com.google.android.gms");
        TestPhone.installPackage("com.google.android.youtube");
        // Marking the tours as seen skips the overlay and intro hops, so the splash's next hop
        // goes straight to MainActivity.
        TestPhone.markToursSeen();

        // The extras are the ones a notification would carry. Note that "type" goes in as the
        // string "1".
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("videoID", "v01").putExtra("artist", "IU").putExtra("title", "Blueming")
                .putExtra("type", "1").putExtra("listID", "L1").putExtra("directUrl", "http://x");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, start).setup().get();
        // 1500 ms of fake time covers the splash delay before it starts the next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("v01", next.getStringExtra("videoID"));
        assertEquals("IU", next.getStringExtra("artist"));
        assertEquals("Blueming", next.getStringExtra("title"));
        // The string "1" put in as "type" must come out as the int 1, so the splash converts it.
        // The -1 default would show a missing or unconverted extra.
        assertEquals(1, next.getIntExtra("type", -1));
        assertEquals("L1", next.getStringExtra("listID"));
        assertEquals("http://x", next.getStringExtra("directUrl"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashFinishesWithAToastWhenYouTubeIsMissing() {
        // Only Play services is installed, so the YouTube check fails. The splash must finish
        // without starting anything and toast the not-installed message.
        TestPhone.installPackage("com.google.android.gms");

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().contains(splash.getString(R.string.youtube_not_installed)));
    }

    @Test
    public void aResolvablePlayServicesErrorLeavesTheSplashUnderItsDialog() {
        // With YouTube present but Play services absent, the splash shows a dialog at once, with
        // no clock advance, and must not finish beneath it.
        TestPhone.installPackage("com.google.android.youtube");

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void aFailedNewsSearchStillBuildsTheNewsRowWhoseScrollStopsWithItsView() throws Exception {
        String base = TestPhone.pointAppAtServer();
        TestPhone.startPlayerService();
        // The prefix is a static field and must be set before MainActivity is built, so the
        // fragment's news request goes to a path the test server does not serve.
        Constants.NEWS_URL_PREFIX = base + "down/";   // the news page is not there
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView news = home.get().findViewById(R.id.view_news);
        // The adapter is set even when the request fails, which is why the row exists with zero
        // items.
        TestPhone.waitFor("news row", () -> news.getAdapter() != null);
        assertEquals(0, news.getAdapter().getItemCount());

        MainFragment fragment = home.get().mMainFragment;
        // The fragment's private handler and scroll runnable are read by reflection to check that
        // the auto-scroll was posted while the view is alive.
        Handler handler = ReflectionHelpers.getField(fragment, "handler");
        Runnable scroll = ReflectionHelpers.getField(fragment, "newsRunnable");
        assertTrue(handler.hasCallbacks(scroll));
        // Detaching with commitNow destroys the fragment's view synchronously, and the scroll
        // callback must be gone right after.
        home.get().getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        assertFalse(handler.hasCallbacks(scroll));
        // Lets the remaining background work finish before the activity is torn down.
        TestPhone.settle();
        home.pause().stop().destroy();
    }

    @Test
    public void mainActivityBuildsEveryViewItLooksUp() throws Exception {
        MainActivity main = TestPhone.openHome();
        int[] ids = {R.id.tv_app_title, R.id.layout_root, R.id.iv_topleft_menu, R.id.bt_exit, R.id.layout_player,
                R.id.layout_search_textbox, R.id.et_search, R.id.frame_main, R.id.iv_albumart, R.id.tv_title,
                R.id.tv_artist, R.id.iv_play, R.id.iv_exit, R.id.youtube_player_view, R.id.adView};
        // A null from any lookup means the layout no longer has that id.
        for (int id : ids) assertNotNull(main.findViewById(id));
        TestPhone.closeHome();
    }
}
