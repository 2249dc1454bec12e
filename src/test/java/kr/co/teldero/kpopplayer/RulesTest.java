/*
 * Checks two display rules with the app's own code and the server data: the detail line built for
 * one video, an age then a view count shortened to K, M or B, and the news cards, which must run
 * newest first even as the age unit changes from minutes to months.
 */
package kr.co.teldero.kpopplayer;

import static kr.co.teldero.kpopplayer.TestPhone.count;
import static kr.co.teldero.kpopplayer.TestPhone.row;
import static kr.co.teldero.kpopplayer.TestPhone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;

/** The rules the lists rest on: search's detail line (age and view count) and the news order. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends HomeScreenTest {
    @Test
    public void detailLineAbbreviatesTheViewCountAndTellsTheAge() {
        assertDetail("v059", "Secret Road", " · 850 views");          // under a thousand
        assertDetail("v044", "Falling Fire", " · 7K views");          // thousands
        assertDetail("v001", "Lonely Sky", " · 428M views");          // millions
        assertDetail("v098", "Electric Train", " · 1B views");        // billions
    }

    @Test
    public void newsCardsRunFromNewestToOldestWhateverTheAgeUnit() {
        RecyclerView news = mMain.findViewById(R.id.view_news);
        waitFor("news", () -> count(news) == 8);
        // Each age is older than the one before; ordering by the number alone would fail here,
        // putting 1mo before 2w and 2d before 3h.
        String[] ages = {"45m", "3h", "5h", "1d", "2d", "2w", "3w", "1mo"};
        for (int i = 0; i < ages.length; i++) {
            String source = ((TextView) row(news, i).findViewById(R.id.tv_source)).getText().toString();
            assertTrue(source, source.endsWith(" - " + ages[i] + " ago"));
        }
    }

    /**
     * Builds a one-item list for the video and lets CloudProcessCls fetch its hot100 detail into a
     * fresh TextView. The same text must then also be stored as the item's list ID.
     */
    private void assertDetail(String videoID, String title, String views) {
        ArrayList<MusicInfoCls> list = new ArrayList<>();
        list.add(new MusicInfoCls(1, videoID, null, "", "", title, "", new Date(), -100, 0));
        TextView line = new TextView(mMain);
        new CloudProcessCls(mMain).getData(mBase + "hot100?YTGetDetailInfoVideoID=" + videoID, line, 100, 0, list);
        // The answer arrives asynchronously, so the looper runs until the view has text.
        waitFor(videoID, () -> line.getText().length() > 0);
        String text = line.getText().toString();
        // Matches text such as "Lonely Sky · 3d ago · 428M views". The title goes into the pattern
        // unescaped, so it must hold no regex metacharacters.
        assertTrue(text, text.matches(title + " · \\d+(y|mo|w|d|h|m) ago" + views));
        assertEquals(text, list.get(0).getListID());
    }
}
