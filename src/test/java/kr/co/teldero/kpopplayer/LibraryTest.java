/*
 * Drives the library, the per-song menu and the add-to-playlist dialog on the home screen that
 * HomeScreenTest provides as mMain. The tests click real views and wait with TestPhone.waitFor for
 * asynchronous loads. A DBHelper opened on the app's database is used to seed songs and check what
 * the UI wrote. The Hot 100 list is the source of songs for the menu tests, and its first row is
 * the song with video id v098.
 */
package kr.co.teldero.kpopplayer;

import static kr.co.teldero.kpopplayer.TestPhone.count;
import static kr.co.teldero.kpopplayer.TestPhone.createPlaylist;
import static kr.co.teldero.kpopplayer.TestPhone.row;
import static kr.co.teldero.kpopplayer.TestPhone.text;
import static kr.co.teldero.kpopplayer.TestPhone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The library, the song menu, and adding a song to a playlist. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest extends HomeScreenTest {
    /**
     * A second handle on the app's database, used to seed playlist songs and check stored rows
     * directly.
     */
    private DBHelper mDB;

    @Before
    public void setUp() {
        // The same name and version constants the app uses, so this helper sees the same database.
        mDB = new DBHelper(mMain, Constants.DB_NAME, null, Constants.DB_VERSION);
    }

    @Test
    public void libraryCreatesOpensAndDeletesPlaylistsAndTheirSongs() {
        mMain.findViewById(R.id.layout_library).performClick();
        // The library fragment builds its view asynchronously after the click, so the test waits
        // for it before looking up its list.
        waitFor("library", () -> mMain.mMyListFragment.getView() != null);
        View library = mMain.mMyListFragment.getView();
        RecyclerView list = library.findViewById(R.id.recycle_music_list);

        // An empty title is refused with a toast. A repeated title is refused with another toast,
        // and the list stays at one row.
        createPlaylist(library, "");
        assertEquals(mMain.getString(R.string.input_playlist_title), ShadowToast.getTextOfLatestToast());
        createPlaylist(library, "Road trip");
        assertEquals(1, count(list));
        createPlaylist(library, "Road trip");
        assertEquals(mMain.getString(R.string.input_playlist_duplicated), ShadowToast.getTextOfLatestToast());
        assertEquals(1, count(list));

        // The playlist is looked up by title, then two songs are inserted straight into the
        // database under its id.
        int id = mDB.getPlayListID("Road trip");
        String img = Constants.CLOUD_BASE_URL + "img/";
        mDB.addPlaylist(id, "v001", "Lonely Sky", "Han River Band", img + "v001_def.png", img + "v001.png");
        mDB.addPlaylist(id, "v002", "Blue Road", "Moon Jiwoo", img + "v002_def.png", img + "v002.png");
        // Reloads the library so the row's artist line shows the song count, which is 2 after the
        // two inserts.
        mMain.mMyListFragment.getMylist(0);
        assertEquals("노래 2 곡", text(row(list, 0), R.id.tv_artist));

        // Tapping the playlist row switches the same list to that playlist's songs, so its count
        // becomes 2.
        row(list, 0).performClick();
        assertEquals(2, count(list));
        // Waits for the first song's cover image to load before opening its menu.
        waitFor("cover", () -> ((ImageView) row(list, 0).findViewById(R.id.iv_albumart)).getDrawable() != null);
        row(list, 0).findViewById(R.id.iv_more).performClick();
        // Deleting the first song, "Lonely Sky", leaves "Blue Road" as the first stored song of
        // the playlist.
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_delete_playlist).performClick();
        waitFor("deleted", () -> count(list) == 1);
        assertEquals("Blue Road", mDB.getPlayList(id).get(0).getTitle());

        mMain.onBackPressed();   // closes the create layer left open by the refused title
        mMain.onBackPressed();   // back to the playlists
        assertEquals("Road trip", text(row(list, 0), R.id.tv_title));
        row(list, 0).findViewById(R.id.iv_more).performClick();
        // The support PopupMenu draws no window here; its "remove" item runs this.
        ReflectionHelpers.callInstanceMethod(mMain.mMyListFragment, "removeItemFromLibrary",
                ClassParameter.from(String.class, "Road trip"), ClassParameter.from(int.class, id), ClassParameter.from(int.class, 0));
        // Removing the playlist clears both its folder entry and its songs, so both queries come
        // back empty.
        assertEquals(0, count(list));
        assertTrue(mDB.getPlayListFolder().isEmpty());
        assertTrue(mDB.getPlayList(id).isEmpty());
    }

    @Test
    public void eachSongMenuEntryDoesItsJob() {
        RecyclerView rows = openHot100();

        // Share wraps an ACTION_SEND in a chooser, so the send intent is read from the chooser's
        // EXTRA_INTENT. Its text is the watch URL built from the row's video id v098.
        openMenu(rows).findViewById(R.id.layout_share).performClick();
        Intent chooser = shadowOf(mMain).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://www.youtube.com/watch?v=v098", send.getStringExtra(Intent.EXTRA_TEXT));

        // Play starts the player with the same video id once its asynchronous work is done.
        openMenu(rows).findViewById(R.id.layout_play).performClick();
        waitFor("player", () -> shadowOf(mMain).peekNextStartedActivity() != null);
        assertEquals("v098", shadowOf(mMain).getNextStartedActivity().getStringExtra("videoID"));

        // This entry opens the playlist picker dialog, which is dismissed so the next menu opens
        // on a clean stack.
        openMenu(rows).findViewById(R.id.layout_add_playlist).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PlayListMenuDlg);
        ShadowDialog.getLatestDialog().dismiss();

        Dialog menu = openMenu(rows);
        // Songs outside a playlist get the menu without its delete entry.
        assertEquals(View.GONE, menu.findViewById(R.id.layout_delete_playlist).getVisibility());
        // Adding to the queue toasts confirmation and puts the home screen in play mode. The mini
        // player then shows the song's title, "Electric Train".
        menu.findViewById(R.id.layout_add_queue).performClick();
        waitFor("queue", () -> mMain.getString(R.string.list_added).equals(ShadowToast.getTextOfLatestToast()));
        waitFor("banner", () -> mMain.isPlayMode());
        assertEquals("Electric Train", text(mMain.findViewById(R.id.layout_player), R.id.tv_title));
    }

    @Test
    public void addToPlaylistCreatesAPlaylistAndAddsTheSongToItWhichTheLibraryCounts() {
        // The library is opened first so that its fragment exists before the playlist is created
        // from the picker dialog.
        mMain.findViewById(R.id.layout_library).performClick();
        waitFor("library", () -> mMain.mMyListFragment.getView() != null);
        RecyclerView rows = openHot100();
        openMenu(rows).findViewById(R.id.layout_add_playlist).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();

        // The picker dialog carries its own create-playlist controls, so the same helper runs
        // against its decor view.
        createPlaylist(dialog.getWindow().getDecorView(), "Favourites");
        RecyclerView playlists = dialog.findViewById(R.id.recycle_playlist);
        assertEquals(1, count(playlists));

        // Picking a playlist closes the dialog and toasts the added message followed by the
        // playlist's title. It stores v098 as the playlist's first song.
        row(playlists, 0).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(mMain.getString(R.string.added_playlist) + " Favourites", ShadowToast.getTextOfLatestToast());
        assertEquals("v098", mDB.getPlayList(mDB.getPlayListID("Favourites")).get(0).getVideoID());

        mMain.findViewById(R.id.layout_library).performClick();
        // Reopening the library shows the new playlist's artist line counting one song.
        assertEquals("노래 1 곡", text(row(mMain.mMyListFragment.getView().findViewById(R.id.recycle_music_list), 0), R.id.tv_artist));
    }

    private RecyclerView openHot100() {
        mMain.findViewById(R.id.layout_hot100).performClick();
        // Waits until all 100 rows are bound, then settles, so menu clicks hit fully built rows.
        waitFor("100 rows", () -> mMain.mHot100Fragment.getView() != null
                && count(mMain.mHot100Fragment.getView().findViewById(R.id.recycle_music_list)) == 100);
        TestPhone.settle();
        return mMain.mHot100Fragment.getView().findViewById(R.id.recycle_music_list);
    }

    /**
     * Opens the first row's song menu and checks it is the song-menu dialog type before handing it
     * back.
     */
    private static Dialog openMenu(RecyclerView rows) {
        row(rows, 0).findViewById(R.id.iv_more).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu instanceof PopupMenuDlg);
        return menu;
    }
}
