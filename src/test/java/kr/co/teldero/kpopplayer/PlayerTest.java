/*
 * Checks the big YouTube player activity and the mini player on the home screen, using the
 * player's state tracker read by reflection. Time is advanced with the main looper's fake clock.
 * The big player is opened through MainActivity.goYTPlayer, and the activity it starts is built by
 * hand. Back hands playback to the mini player, which keeps the current second. A tap on the mini
 * player reopens the big player with that time in milliseconds. What plays after a video ends
 * depends on the repeat value in CommonAPI and on the song list held by the bound PlayerService.
 */
package kr.co.teldero.kpopplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayer;
import com.pierfrancescosoffritti.youtubeplayer.utils.YouTubePlayerStateTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;

/** The big player, the mini player that goes on from it, and what plays next. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest extends HomeScreenTest {
    @Before
    public void setUp() {
        // Runs pending main-thread work from the home screen's setup before each test.
        idle();
    }

    @Test
    public void aSongOpensTheBigPlayerWhichPlaysItAndRecordsThePlay() {
        YouTubeActivity big = openBigPlayer();

        assertEquals("Title7", ((TextView) big.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Artist7", ((TextView) big.findViewById(R.id.tv_artist)).getText().toString());
        assertEquals("Queue", ((TextView) big.findViewById(R.id.tv_app_title)).getText().toString());
        // The player's private video id field is read through the activity's private player field
        // to confirm v07 was loaded.
        assertEquals("v07", ReflectionHelpers.getField(ReflectionHelpers.getField(big, "mYTPlayer"), "mVideoId"));
        // Per the YouTube player state codes, 1 is playing.
        assertEquals(1, tracker(big).getCurrentState());
        // Playing a song adds its artist to the news preferences in the database.
        assertTrue(new DBHelper(big, Constants.DB_NAME, null, Constants.DB_VERSION).getNewsPreference().contains("Artist7"));
    }

    @Test
    public void backFromTheBigPlayerLetsTheMiniPlayerGoOnAndTapReturnsAtThatTime() {
        YouTubeActivity big = openBigPlayer();
        // Five seconds of fake time must advance the tracked second to at least 5.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        float at = tracker(big).getCurrentSecond();
        assertTrue(at >= 5);

        big.onBackPressed();
        idle();

        assertTrue(big.isFinishing());
        assertEquals(View.VISIBLE, mMain.findViewById(R.id.layout_player).getVisibility());
        assertEquals("Title7", ((TextView) mMain.findViewById(R.id.layout_player).findViewById(R.id.tv_title)).getText().toString());
        assertEquals(1, tracker(mMain).getCurrentState());
        // The mini player resumes at the second the big player reached, within 0.01 s.
        assertEquals(at, tracker(mMain).getCurrentSecond(), 0.01);

        mMain.findViewById(R.id.layout_music_info).performClick();
        Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(YouTubeActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("v07", again.getStringExtra("videoID"));
        // The reopen intent carries the time as whole milliseconds: for example, 5.2 s becomes
        // 5200.
        assertEquals((int) (at * 1000), again.getIntExtra("seekMils", 0));
        YouTubeActivity reopened = Robolectric.buildActivity(YouTubeActivity.class, again).setup().get();
        idle();
        assertEquals(at, tracker(reopened).getCurrentSecond(), 0.01);
    }

    @Test
    public void atAVideosEndTheBigPlayerGoesOnPerRepeatMode() {
        // Gives the service a two-song list, so Title8 follows Title7.
        handTwoSongsToTheService();
        YouTubeActivity big = openBigPlayer();
        CommonAPI prefs = new CommonAPI(big);
        TextView title = big.findViewById(R.id.tv_title);

        prefs.setRepeatVal(0);
        // Trace: all-play moves Title7 to Title8. One-repeat replays Title8. All-play at the last
        // song ends with state 0. All-repeat, after play() restarts, wraps back to Title7.
        playToTheEnd();
        assertEquals("Title8", title.getText().toString());     // all-play: the next song
        prefs.setRepeatVal(2);
        playToTheEnd();
        assertEquals("Title8", title.getText().toString());     // one-repeat: the same song again
        assertEquals(1, tracker(big).getCurrentState());
        prefs.setRepeatVal(0);
        playToTheEnd();
        assertEquals(0, tracker(big).getCurrentState());         // all-play stops after the last
        prefs.setRepeatVal(1);
        ReflectionHelpers.<YouTubePlayer>getField(big, "mYTPlayer").play();
        playToTheEnd();
        assertEquals("Title7", title.getText().toString());     // all-repeat wraps to the first
    }

    @Test
    public void aTappedListRowPlaysOnToTheRowBelowIt() {
        mMain.findViewById(R.id.bt_new_100_btn).performClick();
        TestPhone.waitFor("new 100", () -> mMain.mMultiListFragment.getView() != null
                && TestPhone.count(mMain.mMultiListFragment.getView()) == 100);
        RecyclerView list = (RecyclerView) mMain.mMultiListFragment.getView();
        String fifth = TestPhone.text(TestPhone.row(list, 4), R.id.tv_title);
        // Tapping the fourth row, index 3, and playing it to the end must leave the big player on
        // the fifth row's title.
        TestPhone.row(list, 3).performClick();
        idle();
        YouTubeActivity big = Robolectric.buildActivity(YouTubeActivity.class, shadowOf(mMain).getNextStartedActivity()).setup().get();
        idle();
        playToTheEnd();
        assertEquals(fifth, ((TextView) big.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void atAVideosEndTheMiniPlayerGoesToTheNextSong() {
        // The big player is closed at once, so the end of the video is handled by the mini player
        // on the home screen.
        handTwoSongsToTheService();
        openBigPlayer().onBackPressed();
        idle();
        playToTheEnd();
        assertEquals("Title8", ((TextView) mMain.findViewById(R.id.layout_player).findViewById(R.id.tv_title)).getText().toString());
        assertEquals(1, tracker(mMain).getCurrentState());
    }

    private void handTwoSongsToTheService() {
        ArrayList<MusicInfoCls> list = new ArrayList<>();
        list.add(new MusicInfoCls(1, "v07", null, "", "", "Title7", "Artist7", new Date(), 0, 0));
        list.add(new MusicInfoCls(2, "v08", null, "", "", "Title8", "Artist8", new Date(), 0, 0));
        // The list is set on the home screen's bound service, read from its private mService
        // field.
        ReflectionHelpers.<PlayerService>getField(mMain, "mService").ISetMusicList(list);
    }

    private static void playToTheEnd() {
        // 181 seconds of fake time is enough, in these tests, for the playing video to reach its
        // end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
    }

    private YouTubeActivity openBigPlayer() {
        // "Queue" is the caller title that the big player shows in its app title.
        mMain.goYTPlayer("v07", "Title7", "Artist7", null, Constants.MULTI_LIST_CALLER_ID, "Queue", 4);
        idle();
        Intent open = shadowOf(mMain).getNextStartedActivity();
        assertEquals(YouTubeActivity.class.getName(), open.getComponent().getClassName());
        YouTubeActivity big = Robolectric.buildActivity(YouTubeActivity.class, open).setup().get();
        idle();
        return big;
    }

    /**
     * Both activities keep their tracker in a private field of the same name, so one helper serves
     * either.
     */
    private static YouTubePlayerStateTracker tracker(Object activity) {
        return ReflectionHelpers.getField(activity, "mYTPTracker");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
