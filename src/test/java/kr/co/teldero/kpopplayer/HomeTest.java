/*
 * Checks the home screen against the test server's data: the top chart song, the row counts and
 * the chart date. It also checks stepping the chart with the down, up and refresh buttons and by
 * itself, and opening a news card. The chart is read from the first hot100 page fragment through
 * waitForChartSong, which polls until rank, title and artist all match.
 */
package kr.co.teldero.kpopplayer;

import static kr.co.teldero.kpopplayer.TestPhone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home screen filled from the server, chart stepping, a news card. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends HomeScreenTest {
    @Test
    public void homeShowsTheChartSongAndEveryRow() {
        waitForChartSong("1", "Electric Train", "Moon Jiwoo");
        for (int row : new int[] {R.id.view_latest_release, R.id.view_artist, R.id.view_teaser, R.id.view_hot,
                R.id.view_idol, R.id.view_news}) {
            // Every row must fill before the exact counts below are checked.
            waitFor("row " + row, () -> count(row) > 0);
        }
        assertEquals(30, count(R.id.view_latest_release));
        assertEquals(5, count(R.id.view_teaser));
        assertEquals(7, count(R.id.view_idol));
        assertEquals(8, count(R.id.view_news));
        assertTrue(chartText(R.id.tv_date).contains("2026.02.01"));
    }

    @Test
    public void downUpAndRefreshShowTheNextPreviousAndSameRank() {
        waitForChartSong("1", "Electric Train", "Moon Jiwoo");
        mMain.findViewById(R.id.bt_down_btn).performClick();
        waitForChartSong("2", "Sweet Letter", "Starlight");
        mMain.findViewById(R.id.bt_up_btn).performClick();
        waitForChartSong("1", "Electric Train", "Moon Jiwoo");
        // Up from rank 1 wraps to rank 100, and refresh keeps the same rank.
        mMain.findViewById(R.id.bt_up_btn).performClick();
        waitForChartSong("100", "Last Wave", "Lumina");
        mMain.findViewById(R.id.bt_refresh_btn).performClick();
        waitForChartSong("100", "Last Wave", "Lumina");
    }

    @Test
    public void theChartStepsByItselfEveryThreeSeconds() {
        // No buttons are pressed; ranks 1, 2 and 3 must appear in order by themselves.
        waitForChartSong("1", "Electric Train", "Moon Jiwoo", 50);
        waitForChartSong("2", "Sweet Letter", "Starlight", 50);
        waitForChartSong("3", "Falling Promise", "Nova Nine", 50);
    }

    @Test
    public void aNewsCardOpensItsLink() {
        waitFor("news", () -> count(R.id.view_news) > 0);
        RecyclerView news = mMain.findViewById(R.id.view_news);
        // Measuring and laying out the list creates its view holders; without layout,
        // findViewHolderForAdapterPosition returns null.
        news.measure(0, 0);
        news.layout(0, 0, 1000, 400);
        news.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent view = shadowOf(mMain).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().startsWith(mBase + "news/"));
    }

    private void waitForChartSong(String rank, String title, String artist) {
        waitForChartSong(rank, title, artist, 10);
    }

    private void waitForChartSong(String rank, String title, String artist, int stepMillis) {
        waitFor("rank " + rank, stepMillis, () -> {
            View cover = mMain.mMainFragment.getHot100PageFragments()[0].getView().findViewById(R.id.bt_top100_music);
            // The cover's tag holds the shown song as a string array whose first entry is the
            // rank.
            String[] song = (String[]) cover.getTag();
            return song != null && song[0].equals(rank) && chartText(R.id.tv_title).equals(title)
                    && chartText(R.id.tv_artist).equals(artist);
        });
    }

    private String chartText(int id) {
        return ((TextView) mMain.mMainFragment.getHot100PageFragments()[0].getView().findViewById(id)).getText().toString();
    }

    private int count(int recyclerId) {
        RecyclerView.Adapter adapter = ((RecyclerView) mMain.findViewById(recyclerId)).getAdapter();
        // A row without an adapter counts as empty.
        return adapter == null ? 0 : adapter.getItemCount();
    }
}
