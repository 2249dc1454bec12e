/*
 * Checks the Hot 100 screen with its rank-history detail pane, and the other numbered lists, on
 * the home screen from HomeScreenTest. Rank data comes from the test server, and each expected
 * number is traced from a row's rank history in the inline comments. The tests wait for
 * asynchronous binding, then read row texts, drawable resource ids and chart entries. Helpers open
 * a list, check its numbering from 1 to its size, and back out, except for the artist list, which
 * is left open so a row can be clicked.
 */
package kr.co.teldero.kpopplayer;

import static kr.co.teldero.kpopplayer.TestPhone.count;
import static kr.co.teldero.kpopplayer.TestPhone.row;
import static kr.co.teldero.kpopplayer.TestPhone.text;
import static kr.co.teldero.kpopplayer.TestPhone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.Entry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The Hot 100 list with its detail pane, and the other lists. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest extends HomeScreenTest {
    @Test
    public void hot100ListsAHundredRowsAndARowShowsItsRankHistory() {
        View list = openHot100();
        // An alpha of 0xFF means the detail pane's background is fully opaque.
        assertEquals(0xFF, ((ColorDrawable) detail().getBackground()).getAlpha());   // home can't show through
        View first = row((RecyclerView) list, 0);
        assertEquals("1", text(first, R.id.tv_ranking));
        assertEquals("Electric Train", text(first, R.id.tv_title));
        assertEquals("Moon Jiwoo", text(first, R.id.tv_artist));

        row((RecyclerView) list, 0).performClick();
        // Tapping a row loads its history into the detail pane. The peak and day ranks are shown
        // with the "위" suffix.
        waitFor("detail", () -> text(detail(), R.id.tv_peak_ranking).equals("1위"));
        assertEquals("7위", text(detail(), R.id.tv_day_ranking));
        // The first line data set's y values for the first row, checked point by point with zero
        // tolerance.
        List<Entry> entries = ((CombinedChart) detail().findViewById(R.id.chart)).getData().getLineData()
                .getDataSets().get(0).getValues();
        float[] expected = {89, 87, 97, 99};
        for (int x = 0; x < expected.length; x++) assertEquals(expected[x], entries.get(x).getY(), 0);

        // The play button in the detail pane opens the big player on the row's video id.
        detail().findViewById(R.id.bt_play).performClick();
        waitFor("player", () -> shadowOf(mMain).peekNextStartedActivity() != null);
        Intent play = shadowOf(mMain).getNextStartedActivity();
        assertEquals(YouTubeActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("v098", play.getStringExtra("videoID"));
    }

    @Test
    public void rankChangeArrowsFollowTheLastTwoPointsOfTheHistory() {
        RecyclerView list = (RecyclerView) openHot100();
        // The arrow and the moved count come from the last two history points. Example: row 0 went
        // from rank 3 to rank 1, so it shows an up arrow and 3 - 1 = 2.
        assertArrow(list, 0, R.mipmap.ic_ranking_up, "2");      // 3 -> 1
        assertArrow(list, 76, R.mipmap.ic_ranking_down, "10");  // 67 -> 77
        // A row with a single history point shows the same-rank icon and a move of 0.
        assertArrow(list, 35, R.mipmap.ic_ranking_same, "0");   // new at 36
        assertArrow(list, 23, R.mipmap.ic_ranking_down, "6");   // "Sweet & Sour": 18 -> 24

        // Row 7 rose from 39 to 8 and gets an animation on its arrow.
        ImageView rising = row(list, 7).findViewById(R.id.iv_ranking_change);   // 39 -> 8
        waitFor("rise animation", () -> rising.getAnimation() != null);
        RecyclerView.ViewHolder reused = list.findViewHolderForAdapterPosition(7);
        // Rebinding that holder with row 0's data (3 to 1) must clear the rising animation on the
        // reused arrow view, not only update the text.
        list.getAdapter().bindViewHolder(reused, 0);                             // 3 -> 1
        waitFor("reused row", () -> text(reused.itemView, R.id.tv_changed_ranking).equals("2"));
        assertNull(rising.getAnimation());
    }

    @Test
    public void backLeavesNoListBehindAndAListOpenedAnewIsNoLongerFiltered() {
        TestPhone.settle();
        // The fragment count is taken after settling, then compared after two open-and-back
        // rounds, so each back must remove what its open added.
        int fragments = mMain.getSupportFragmentManager().getFragments().size();
        for (int i = 0; i < 2; i++) {
            openHot100();
            mMain.onBackPressed();
        }
        TestPhone.settle();
        assertEquals(fragments, mMain.getSupportFragmentManager().getFragments().size());

        String home = mMain.getCurContainerTitle();
        // The artist list is left open, so the search below filters that list screen.
        assertList(R.id.bt_artist_btn, 12);
        mMain.findViewById(R.id.bt_search).performClick();
        TextView searchBox = mMain.findViewById(R.id.et_search);
        searchBox.setText("Lumina");
        searchBox.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Searching "Lumina" leaves one row in the list.
        waitFor("filtered", () -> count(mMain.mMultiListFragment.getView()) == 1);
        // Home is tapped, and the list then opened in the same list screen must show all 100 rows
        // again, not the filtered one.
        mMain.findViewById(R.id.layout_home).performClick();
        assertList(R.id.bt_hot_all_btn, 100);   // opened in the same list screen, then back
        assertEquals(home, mMain.getCurContainerTitle());
    }

    @Test
    public void detailPaneTellsSuddenRiseSuddenDescentAndNew() {
        RecyclerView list = (RecyclerView) openHot100();
        // Row 66 moved from 98 to 67, a rise of 31, and gets the sudden-rise text. Row 70 fell
        // from 46 to 71, a drop of 25, and gets the sudden-descent text. Both show the icon.
        assertSudden(list, 66, R.string.sudden_raise);    // 98 -> 67
        assertSudden(list, 70, R.string.sudden_descent);  // 46 -> 71
        row(list, 35).performClick();                     // only one point: new
        waitFor("NEW", () -> text(detail(), R.id.tv_sudden_change).equals("NEW"));
        // For a new entry the pane writes "NEW" and hides the sudden-change icon.
        assertEquals(View.GONE, detail().findViewById(R.id.iv_sudden_change).getVisibility());
    }

    @Test
    public void eachOtherListShowsNumberedRowsAndArtistRowsOpenTheArtistPage() {
        assertList(R.id.bt_new_100_btn, 100);
        assertList(R.id.bt_hot_all_btn, 100);
        RecyclerView artists = (RecyclerView) assertList(R.id.bt_artist_btn, 12);
        assertEquals("Han River Band", text(row(artists, 0), R.id.tv_title));
        row(artists, 0).performClick();
        // Tapping an artist row opens the artist page asynchronously, and its title becomes the
        // container title.
        TestPhone.waitFor("artist page", () -> mMain.mArtistFragment != null && mMain.mArtistFragment.getView() != null);
        assertEquals("Han River Band", mMain.getCurContainerTitle());
    }

    private View assertList(int button, int rows) {
        mMain.findViewById(button).performClick();
        // The list fragment's view is the RecyclerView itself, which is why it is counted and cast
        // directly.
        waitFor("list of " + rows, () -> mMain.mMultiListFragment.getView() != null
                && count(mMain.mMultiListFragment.getView()) == rows);
        assertEquals("1", text(row((RecyclerView) mMain.mMultiListFragment.getView(), 0), R.id.tv_ranking));
        // The last row's rank must equal the row count, e.g. "100" for a 100-row list.
        assertEquals(String.valueOf(rows), text(row((RecyclerView) mMain.mMultiListFragment.getView(), rows - 1), R.id.tv_ranking));
        View shown = mMain.mMultiListFragment.getView();
        // Back is pressed for every list but the artists, so the caller can still click an artist
        // row.
        if (button != R.id.bt_artist_btn) mMain.onBackPressed();
        return shown;
    }

    private View openHot100() {
        mMain.findViewById(R.id.layout_hot100).performClick();
        // Hot 100 rows live inside the fragment's detail view, not in the view's root.
        waitFor("100 rows", () -> detail() != null && count(detail().findViewById(R.id.recycle_music_list)) == 100);
        return detail().findViewById(R.id.recycle_music_list);
    }

    /**
     * Waits for the move count text before reading the arrow, since binding is asynchronous.
     */
    private void assertArrow(RecyclerView list, int position, int icon, String moved) {
        waitFor("arrow of row " + position, () -> text(row(list, position), R.id.tv_changed_ranking).equals(moved));
        ImageView arrow = row(list, position).findViewById(R.id.iv_ranking_change);
        assertEquals(icon, shadowOf(arrow.getDrawable()).getCreatedFromResId());
    }

    private void assertSudden(RecyclerView list, int position, int text) {
        row(list, position).performClick();
        waitFor("sudden change of row " + position, () -> text(detail(), R.id.tv_sudden_change).equals(mMain.getString(text)));
        assertEquals(View.VISIBLE, detail().findViewById(R.id.iv_sudden_change).getVisibility());
    }

    /**
     * The Hot 100 fragment's whole view, which holds both the list and the detail pane.
     */
    private View detail() {
        return mMain.mHot100Fragment.getView();
    }
}
