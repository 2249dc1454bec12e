/*
 * Tests the floating player that PlayerService shows over other apps, reading its private fields
 * by reflection. setUp starts the service with four songs, a1 to a4, and shows the floating player
 * on a1. The tests cover buttons, modes and dragging, and a double tap that hands the song to a
 * big player left open under Home. They also cover a screen-off broadcast, a song ending with no
 * list, and the floating player replacing the overlay banner.
 */
package kr.co.teldero.kpopplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.pierfrancescosoffritti.youtubeplayer.utils.YouTubePlayerStateTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;

/** PlayerService's floating player over other apps. */
@RunWith(RobolectricTestRunner.class)
public class FloatingTest {
    private PlayerService mService;
    private View mPlayer;

    @Before
    public void setUp() {
        mService = TestPhone.startPlayerService();
        idle();
        ArrayList<MusicInfoCls> list = new ArrayList<>();
        for (int i = 1; i <= 4; i++) list.add(new MusicInfoCls(i, "a" + i, null, "", "", "T" + i, "A" + i, new Date(), 0, 0));
        mService.ISetMusicList(list);
        mService.IShowFloatingPlayer("a1", null, "T1", "A1", 0, true, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // it loads the video a second later
        // The window's root view, from which every button is found.
        mPlayer = ReflectionHelpers.getField(mService, "mFloatingContainer");
    }

    @Test
    public void floatingPlayerControlsPlaybackTheListAndItsModes() {
        assertEquals(1, tracker().getCurrentState());
        // Play toggles between playing (1) and paused (2).
        click(R.id.iv_play);
        assertEquals(2, tracker().getCurrentState());
        click(R.id.iv_play);
        assertEquals(1, tracker().getCurrentState());

        click(R.id.iv_ff);
        assertEquals("a2", video());
        // Spread steps back: from a2 the first press gives a1 and the second wraps to a4.
        click(R.id.spread);
        click(R.id.spread);
        assertEquals("a4", video());                                     // wraps to the end

        click(R.id.iv_shuffle);
        // After shuffling, the current song a4 heads the shuffled list, which still has all four
        // songs.
        assertEquals("a4", mService.IGetShuffleMusicData().get(0).getVideoID());
        assertEquals(4, mService.IGetShuffleMusicData().size());

        CommonAPI prefs = new CommonAPI(RuntimeEnvironment.getApplication());
        int[] icons = {R.mipmap.overlay_all_repeat_btn, R.mipmap.overlay_one_repeat_btn, R.mipmap.overlay_all_play_btn};
        // Each press moves the repeat value to (i + 1) % 3, giving 1, 2, 0. The icons shown are
        // all-repeat for 1, one-repeat for 2 and all-play for 0.
        for (int i = 0; i < 3; i++) {
            click(R.id.iv_repeat);
            assertEquals((i + 1) % 3, prefs.getRepeatVal());
            ImageView repeat = mPlayer.findViewById(R.id.iv_repeat);
            assertEquals(icons[i], shadowOf(repeat.getDrawable()).getCreatedFromResId());
        }

        WindowManager.LayoutParams where = ReflectionHelpers.getField(mService, "mWFloatingparams");
        int x = where.x;
        // Dragging the cover by 60 pixels moves the window's x by the same 60.
        drag(mPlayer.findViewById(R.id.layout_music_detail_cover), 60);
        assertEquals(x + 60, where.x);

        // Exit pauses playback, drops the list and broadcasts TERMINATE_APP to the rest of the
        // app.
        click(R.id.bt_exit);
        assertEquals(2, tracker().getCurrentState());
        assertNull(mService.IGetMusicList());
        Intent terminate = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> Constants.TERMINATE_APP.equals(i.getAction())).findFirst().orElse(null);
        assertTrue(terminate != null);
    }

    @Test
    public void doubleTapPlaysTheFloatingSongInTheBigPlayerLeftOpen() {
        Intent first = new Intent(RuntimeEnvironment.getApplication(), YouTubeActivity.class)
                .putExtra("videoID", "a1").putExtra("title", "T1").putExtra("artist", "A1");
        ActivityController<YouTubeActivity> big = Robolectric.buildActivity(YouTubeActivity.class, first).setup();
        idle();
        // Pausing without finishing is the big player's path that asks the service for the
        // floating player.
        big.pause().stop();   // Home: the big player stays open under the floating player
        click(R.id.iv_ff);
        // Seven seconds let the new song play on, so its position is not zero when it is handed
        // over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        float at = tracker().getCurrentSecond();

        View cover = mPlayer.findViewById(R.id.layout_music_detail_cover);
        long t = SystemClock.uptimeMillis();
        // Two down and up pairs 150 ms apart make the double tap on the cover.
        for (long down : new long[] {t, t + 150}) {
            cover.dispatchTouchEvent(MotionEvent.obtain(t, down, MotionEvent.ACTION_DOWN, 50, 50, 0));
            cover.dispatchTouchEvent(MotionEvent.obtain(t, down + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        }
        // The started intent is delivered to the existing player as onNewIntent, not as a new
        // activity.
        big.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).resume();
        idle();

        Object player = ReflectionHelpers.getField(big.get(), "mYTPlayer");
        assertEquals("a2", ReflectionHelpers.getField(player, "mVideoId"));
        YouTubePlayerStateTracker bigTracker = ReflectionHelpers.getField(big.get(), "mYTPTracker");
        assertEquals(1, bigTracker.getCurrentState());
        // The big player goes on from the floating player's second, within 0.01.
        assertEquals(at, bigTracker.getCurrentSecond(), 0.01);
    }

    @Test
    public void screenOffMutesAndPauses() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        // After screen off the player is paused and its volume is 0.
        assertEquals(2, tracker().getCurrentState());
        assertEquals(0, (int) ReflectionHelpers.getField(ReflectionHelpers.getField(mService, "mYTPlayer"), "mVolume"));
    }

    @Test
    public void aSongEndingWithNoListStopsAndAStoredShuffleGoesOnThroughANewList() {
        // With the list cleared, the song that ends has no successor.
        mService.IresetList();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));   // all-play, and nothing follows
        assertEquals(0, tracker().getCurrentState());

        // Shuffle is stored in the preferences before the new list arrives, and the next song must
        // come from the b list.
        new CommonAPI(RuntimeEnvironment.getApplication()).setShuffleVal(true);
        ArrayList<MusicInfoCls> list = new ArrayList<>();
        for (int i = 1; i <= 3; i++) list.add(new MusicInfoCls(i, "b" + i, null, "", "", "U" + i, "B" + i, new Date(), 0, 0));
        mService.ISetMusicList(list);
        click(R.id.iv_ff);
        assertTrue(video().startsWith("b"));
    }

    @Test
    public void theFloatingPlayerComesBackOverTheBannerInItsPlace() {
        mService.IHideOverlayPlayer();
        // The overlay banner is added to the window manager as a view of its own.
        mService.IShowOverlayPlayer(0, "T1", "A1", "a1", true, 0);
        View banner = ReflectionHelpers.getField(mService, "mMusicContainer");
        ShadowWindowManagerImpl windows = Shadow.extract(ReflectionHelpers.getField(mService, "mWm"));
        assertTrue(windows.getViews().contains(banner));

        // Showing the floating player removes the banner and adds its own container.
        mService.IShowFloatingPlayer("a1", null, "T1", "A1", 0, true, false);
        assertFalse(windows.getViews().contains(banner));
        assertTrue(windows.getViews().contains(mPlayer));
        View viewer = ReflectionHelpers.getField(mService, "mYTPlayerViewer");
        // The single YouTube player view is moved into the floating layout rather than duplicated.
        assertEquals(ReflectionHelpers.getField(mService, "mLayoutFloatingYTPlayer"), viewer.getParent());
    }

    private void click(int id) {
        mPlayer.findViewById(id).performClick();
        // Idles after each click so the click's posted work has run before the test checks
        // anything.
        idle();
    }

    private static void drag(View view, int dx) {
        long t = SystemClock.uptimeMillis();
        // The events run from down to up over 100 ms, and the move carries the whole dx.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100 + dx, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100 + dx, 100, 0));
    }

    private YouTubePlayerStateTracker tracker() {
        return ReflectionHelpers.getField(mService, "mYTPTracker");
    }

    private String video() {
        return ReflectionHelpers.getField(mService, "mVideoID");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
