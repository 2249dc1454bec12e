/*
 * Walks the splash and intro screens through a simulated first run under Robolectric, with the
 * main looper's fake clock standing in for the splash delays. The first test asks for the overlay
 * permission, grants it, and then pages through the eight-page tour before returning home. The
 * other tests cover the three-page what's-new case, a splash torn down while it waits for the
 * permission, and a tour that is recreated. Each step feeds the intent one activity started into a
 * freshly built activity, so the chain of screens is checked one hop at a time.
 */
package kr.co.teldero.kpopplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

/** A first run: the overlay permission, then the tour, then home. */
@RunWith(RobolectricTestRunner.class)
public class IntroTest {
    /**
     * Built on the test application, so it reads and writes the same preferences the activities
     * use. That lets the tests seed the first-run flags and check them afterwards.
     */
    private final CommonAPI mPrefs = new CommonAPI(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        // Both packages are installed before every test so the splash passes its phone check and
        // reaches the overlay and tour logic.
        TestPhone.installPackage("com.google.android.gms");
        TestPhone.installPackage("com.google.android.youtube");
    }

    @Test
    public void firstRunAsksForTheOverlayThenShowsEightPagesThenHome() {
        // With no overlay permission granted, the splash's first hop after 1500 ms of fake time is
        // the system overlay-settings screen.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent settings = next(splash, 1500);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());

        // Granting the permission only after the settings intent is out simulates the user coming
        // back from settings. The intent the old splash starts 1000 ms later is then built as a
        // new splash.
        ShadowSettings.setCanDrawOverlays(true);
        Activity again = Robolectric.buildActivity(SplashActivity.class, next(splash, 1000)).setup().get();
        // Because the first-run flag is still unset, that second splash opens the intro after its
        // own 1500 ms delay.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, next(again, 1500)).setup().get();

        ViewPager pager = intro.findViewById(R.id.pager);
        assertEquals(8, pager.getAdapter().getCount());
        // Page index 3 is the fourth page, so only the fourth dot should use the current-page
        // drawable and the first dot turns back to normal.
        pager.setCurrentItem(3);
        assertEquals(R.drawable.round_cur_page, dot(intro, R.id.iv_fourth_page));
        assertEquals(R.drawable.round_nor_page, dot(intro, R.id.iv_first_page));
        pager.setCurrentItem(7);
        assertEquals(R.drawable.round_cur_page, dot(intro, R.id.iv_eight_page));
        // The start button is visible once the last page, index 7, is shown.
        assertEquals(View.VISIBLE, intro.findViewById(R.id.bt_start).getVisibility());
        // Lets any work the page changes posted to the main thread run before the start button is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();

        intro.findViewById(R.id.bt_start).performClick();
        // One click on start clears both the first-run and the what's-new flags. The splash it
        // opens then goes to MainActivity after 1500 ms.
        assertFalse(mPrefs.getIsFirstRun());
        assertFalse(mPrefs.getIsFirstWhatsNew());
        Activity back = Robolectric.buildActivity(SplashActivity.class, shadowOf(intro).getNextStartedActivity()).setup().get();
        assertEquals(MainActivity.class.getName(), next(back, 1500).getComponent().getClassName());
    }

    @Test
    public void whatsNewShowsThreePagesAndBackOnTheFirstGoesOn() {
        // Marks only the first run as done, leaving what's-new unseen, which is the case that
        // gives the three-page variant.
        mPrefs.setIsFirstRun();
        ShadowSettings.setCanDrawOverlays(true);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, next(splash, 1500)).setup().get();

        assertEquals(3, ((ViewPager) intro.findViewById(R.id.pager)).getAdapter().getCount());
        // In this variant the tour's layout is hidden, and its first page lights the sixth dot
        // rather than the first.
        assertEquals(View.GONE, intro.findViewById(R.id.layout_intro).getVisibility());
        assertEquals(R.drawable.round_cur_page, dot(intro, R.id.iv_six_page));

        // Back on the first page still counts as finishing what's-new: the flag is cleared and a
        // splash is started.
        intro.onBackPressed();
        assertFalse(mPrefs.getIsFirstWhatsNew());
        assertEquals(SplashActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSplashClosedWhileAskingForTheOverlayAsksNoMore() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        next(splash.get(), 1500);
        // Destroying the splash while the settings screen is up must stop its wait. Granting the
        // permission afterwards then gives no further hop after 1000 ms.
        splash.pause().stop().destroy();
        ShadowSettings.setCanDrawOverlays(true);
        assertNull(next(splash.get(), 1000));
    }

    @Test
    public void aRotatedTourKeepsItsPages() {
        ActivityController<IntroActivity> intro = Robolectric.buildActivity(IntroActivity.class).setup();
        // A rebuild, as on rotation, must rebuild the adapter with the same eight pages.
        intro.recreate();
        assertEquals(8, ((ViewPager) intro.get().findViewById(R.id.pager)).getAdapter().getCount());
    }

    /**
     * Advances the fake clock by the given milliseconds so posted delays fire, then pops the next
     * intent the activity started. It returns null when nothing was started.
     */
    private static Intent next(Activity activity, long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Reads which drawable resource a page dot was inflated from, so the current and normal dots
     * can be compared by resource id.
     */
    private static int dot(Activity intro, int id) {
        return shadowOf(((ImageView) intro.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
