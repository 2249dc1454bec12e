/*
 * Drives the search box the way a keyboard would, setting the text and firing the search action
 * through the private helper. From home, a search opens the search fragment with the stored
 * history and the server's results. An empty query only raises a toast, and Back before the answer
 * arrives leaves the fragment closed. Inside the hot 100 list, the same text filters that list
 * instead, and Back restores all 100 rows.
 */
package kr.co.teldero.kpopplayer;

import static kr.co.teldero.kpopplayer.TestPhone.count;
import static kr.co.teldero.kpopplayer.TestPhone.row;
import static kr.co.teldero.kpopplayer.TestPhone.text;
import static kr.co.teldero.kpopplayer.TestPhone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Search, and the filter that a search in a list applies first. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends HomeScreenTest {
    private TextView mSearchBox;

    @Before
    public void setUp() {
        mSearchBox = mMain.findViewById(R.id.et_search);
    }

    @Test
    public void searchListsTheHistoryAndTheServerResultsAndRefusesEmptyText() {
        // One stored query, so the history list should show exactly one row once the search screen
        // opens.
        new DBHelper(mMain, Constants.DB_NAME, null, Constants.DB_VERSION).addSearchHistory("Lumina");
        mMain.findViewById(R.id.bt_search).performClick();
        waitFor("history", () -> mMain.mSearchFragment.getView() != null
                && count(mMain.mSearchFragment.getView().findViewById(R.id.recycle_search_history)) == 1);

        search("");
        // An empty query is refused with the input_search_keyword toast.
        assertEquals(mMain.getString(R.string.input_search_keyword), ShadowToast.getTextOfLatestToast());

        search("Starlight");
        RecyclerView results = mMain.mSearchFragment.getView().findViewById(R.id.recycle_music_list);
        waitFor("results", () -> count(results) == 8);
        // Rows appear before their detail line is filled, so this waits for the " views" ending.
        waitFor("detail line", () -> text(row(results, 0), R.id.tv_subinfo).endsWith(" views"));
        assertTrue(text(row(results, 0), R.id.tv_subinfo).startsWith(text(row(results, 0), R.id.tv_title) + " · "));
        assertTrue(new DBHelper(mMain, Constants.DB_NAME, null, Constants.DB_VERSION).getSearchHistory().contains("Starlight"));

        // The ampersand must stay part of the query: the result is exactly one row, with that
        // title.
        search("Sweet & Sour");
        waitFor("one result", () -> count(results) == 1);
        assertEquals("Sweet & Sour", text(row(results, 0), R.id.tv_title));

        search("Lumina");
        // Back comes while the search answer is still pending. settle then lets that answer
        // arrive, and the fragment must stay closed.
        mMain.onBackPressed();   // before the answer comes
        TestPhone.settle();
        assertNull(mMain.mSearchFragment);
    }

    @Test
    public void insideTheHot100ListTheTextFiltersItAndBackRestoresIt() {
        mMain.findViewById(R.id.layout_hot100).performClick();
        waitFor("100 rows", () -> mMain.mHot100Fragment.getView() != null && rows() == 100);
        TestPhone.settle(); // the list asks once more after its 100 rows; a user is slower than that

        mMain.findViewById(R.id.bt_search).performClick();
        search("Starlight");
        waitFor("filtered", () -> rows() == 8);
        assertTrue(mMain.mHot100Fragment.isFilterMode());
        assertEquals(View.VISIBLE, mMain.findViewById(R.id.tv_app_title).getVisibility());

        // There is no wait after Back, so the full 100 rows must be back at once.
        mMain.onBackPressed();
        assertEquals(100, rows());
    }

    private int rows() {
        return count(mMain.mHot100Fragment.getView().findViewById(R.id.recycle_music_list));
    }

    private void search(String text) {
        mSearchBox.setText(text);
        mSearchBox.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }
}
