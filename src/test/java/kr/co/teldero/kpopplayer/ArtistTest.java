/*
 * Drives the artist and idol screens reached from the home rows, with mMain and mBase set up by
 * HomeScreenTest. Each test opens a page through openFromHomeRow, which clicks a row and waits
 * until the page shows the expected number of songs and albums. The tests check the page texts,
 * adding an album to a new playlist, and the idol-more row that follows the store check. They also
 * check the group photo popup the big player shows when opened from an idol page.
 */
package kr.co.teldero.kpopplayer;

import static kr.co.teldero.kpopplayer.TestPhone.count;
import static kr.co.teldero.kpopplayer.TestPhone.createPlaylist;
import static kr.co.teldero.kpopplayer.TestPhone.row;
import static kr.co.teldero.kpopplayer.TestPhone.text;
import static kr.co.teldero.kpopplayer.TestPhone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Artist and idol pages, and the idol app promotion in the big player. */
@RunWith(RobolectricTestRunner.class)
public class ArtistTest extends HomeScreenTest {
    @Test
    public void artistPageShowsGenreDescriptionSongsAndAlbums() {
        View page = openFromHomeRow(R.id.view_artist, 0, 9, 2);
        assertEquals("Rock", text(page, R.id.tv_genres));
        assertEquals("A four-piece rock band from Seoul, loud guitars and river songs.", text(page, R.id.tv_description));
        // The open artist's name becomes the container title of the main screen.
        assertEquals("Han River Band", mMain.getCurContainerTitle());

        RecyclerView albums = page.findViewById(R.id.view_album);   // an album row's menu adds that album
        // Waits until the second album row has loaded its cover before opening that row's menu.
        waitFor("cover", () -> ((ImageView) row(albums, 1).findViewById(R.id.iv_albumart)).getDrawable() != null);
        row(albums, 1).findViewById(R.id.iv_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_add_playlist).performClick();
        Dialog playlists = ShadowDialog.getLatestDialog();
        // A new playlist named Albums is created in the dialog, then its first row is picked to
        // receive the album.
        createPlaylist(playlists.getWindow().getDecorView(), "Albums");
        row((RecyclerView) playlists.findViewById(R.id.recycle_playlist), 0).performClick();
        DBHelper db = new DBHelper(mMain, Constants.DB_NAME, null, Constants.DB_VERSION);
        // Reads back through a fresh DBHelper on the same database to check that the album's
        // default thumbnail path was stored.
        assertEquals(mBase + "img/album_Han_River_Band_Vol_2_def.png",
                db.getPlayList(db.getPlayListID("Albums")).get(0).getThumbDefPath());
    }

    @Test
    public void idolMoreShowsOnlyForAnIdolWhoseAppIsInTheStoreAndOpensItsStorePage() {
        View page = openFromHomeRow(R.id.view_idol, 0, 8, 2);
        waitFor("mv rows", () -> count(page.findViewById(R.id.view_mv)) == 8);
        // The row turns visible only after the background store check reports a page for this
        // idol's app.
        waitFor("idol more", () -> page.findViewById(R.id.layout_idol_more).getVisibility() == View.VISIBLE);

        page.findViewById(R.id.bt_idol_more).performClick();
        Intent store = shadowOf(mMain).getNextStartedActivity();
        // The store link is built from the idol's package name under the test server's base URL.
        assertEquals(mBase + "store/apps/details?id=kr.co.teldero.kpopidol.STARLIGHT", store.getDataString());

        page.findViewById(R.id.bt_idol_song).performClick();
        waitFor("idol songs", () -> mMain.mMultiListFragment != null && count(mMain.mMultiListFragment.getView()) == 8);
        // Each back closes the list screen just opened. The third back leaves the idol page before
        // the next idol is opened.
        mMain.onBackPressed();
        page.findViewById(R.id.bt_idol_mv).performClick();
        waitFor("idol MVs", () -> mMain.mMultiListFragment != null && count(mMain.mMultiListFragment.getView()) == 8);
        mMain.onBackPressed();
        mMain.onBackPressed();

        View prism = openFromHomeRow(R.id.view_idol, 6, 8, 2);
        TestPhone.settle();
        // The idol at position 6 has no store page, so its idol-more row stays gone.
        assertEquals(View.GONE, prism.findViewById(R.id.layout_idol_more).getVisibility());
    }

    @Test
    public void bigPlayerOpenedFromAnIdolPagePromotesTheIdolApp() {
        View page = openFromHomeRow(R.id.view_idol, 0, 8, 2);
        waitFor("mv rows", () -> count(page.findViewById(R.id.view_mv)) == 8);
        row((RecyclerView) page.findViewById(R.id.view_mv), 0).findViewById(R.id.bt_music).performClick();
        waitFor("player", () -> shadowOf(mMain).peekNextStartedActivity() != null);
        Intent open = shadowOf(mMain).getNextStartedActivity();
        // The player is built by hand from the captured intent, because Robolectric records
        // started activities without launching them.
        Robolectric.buildActivity(YouTubeActivity.class, open).setup();

        // The popup comes from the group photo request that an idol caller makes in the player's
        // onCreate.
        waitFor("popup", () -> ShadowDialog.getLatestDialog() instanceof PopupAdsDlg);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("All That Starlight", ((TextView) popup.findViewById(R.id.tv_popup_title)).getText().toString());
        popup.findViewById(R.id.bt_install).performClick();
        // The install button dismisses the popup.
        assertFalse(popup.isShowing());
    }

    @Test
    public void anIdolPageOpenedAfterHomeOverAnArtistPageShowsOnlyTheIdol() {
        openFromHomeRow(R.id.view_artist, 0, 9, 2);
        // Home is pressed over an open artist page, so the idol page that follows must not show
        // the artist's genre, description or idol-more row.
        mMain.findViewById(R.id.layout_home).performClick();
        View prism = openFromHomeRow(R.id.view_idol, 6, 8, 2);
        TestPhone.settle();
        assertEquals("Dance", text(prism, R.id.tv_genres));
        assertEquals("A seven-member group of many colours.", text(prism, R.id.tv_description));
        assertEquals(View.GONE, prism.findViewById(R.id.layout_idol_more).getVisibility());
    }

    private View openFromHomeRow(int rowList, int position, int songs, int albums) {
        // Waits until the row has more than position items, so that row(position) exists.
        waitFor("home row", () -> count(mMain.findViewById(rowList)) > position);
        row((RecyclerView) mMain.findViewById(rowList), position).findViewById(R.id.bt_music).performClick();
        // Both counts must match, which means the page has finished filling from the server.
        waitFor("artist page", () -> mMain.mArtistFragment != null && mMain.mArtistFragment.getView() != null
                && count(mMain.mArtistFragment.getView().findViewById(R.id.recycle_music_list)) == songs
                && count(mMain.mArtistFragment.getView().findViewById(R.id.view_album)) == albums);
        return mMain.mArtistFragment.getView();
    }
}
