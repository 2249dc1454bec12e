/*
 * Plays one video in an embedded YouTube player and keeps PlayerService in step with it. onCreate
 * reads the song from the intent, binds the service and starts the player. When the player reports
 * ready it loads the video at the intent's offset. When the service connects, the current video is
 * matched in the service's list. Depending on how the screen was opened, it also asks the cloud
 * for a channel chart, the artist's songs or an idol group photo. At a video's end it asks the
 * service for the next song according to the repeat setting.
 */
package kr.co.teldero.kpopplayer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.pierfrancescosoffritti.youtubeplayer.player.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayer;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerInitListener;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerView;
import com.pierfrancescosoffritti.youtubeplayer.utils.YouTubePlayerStateTracker;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * The big player. It plays the video its opener names from the given time, hands the play list on
 * to PlayerService, and on leaving hands the playback on to the mini player (back) or to the
 * floating player (leaving the app).
 */
public class YouTubeActivity extends AppCompatActivity {
    private static final String TAG = "YouTubeActivity";
    /**
     * Passed to the service with every floating-player request made from onPause.
     */
    private static final int FLOATING_PLAYER_DELAY = 500;

    private YouTubePlayerView mYTPlayerViewer;
    /**
     * Registered as a player listener in onReady, it supplies the state (1 means playing) and the
     * current second that back and pause report.
     */
    private YouTubePlayerStateTracker mYTPTracker;
    /**
     * Null until the player fires onReady. Code that drives playback either checks it or runs only
     * from player callbacks.
     */
    private YouTubePlayer mYTPlayer;
    private ImageView mIVAlbumart;
    private TextView mTVTitle, mTVArtist;

    /**
     * Null until onServiceConnected. setMusicList, onResume and onPause do nothing with it before
     * then.
     */
    private PlayerService mService;
    private CloudProcessCls mCloudCls;
    private CommonAPI mCommonAPI;
    private UtilCls mUtilCls;
    private DBHelper mDBHelper;

    /**
     * Filled by takeIntent and by showSong, which also runs for each next song.
     */
    private String mVideoID, mListID, mTitle, mArtist, mImgPath;
    /**
     * mSeekMils is the start offset in milliseconds, mState 2 means load paused, and mType is only
     * handed on to the floating player.
     */
    private int mSeekMils, mState, mType;

    ServiceConnection mSrvConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "+++ RemoteService disconnected +++");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            Log.d(TAG, "+++ RemoteService connected +++");
            mService = ((PlayerService.LocalBinder) iBinder).getService();
            // Tells the service a big player is attached, then points the service's index at this
            // video in whatever list it already holds.
            mService.ISetBigPlayerConnected(true);
            selectCurSong(mService.IGetMusicList());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube);

        mCloudCls = new CloudProcessCls(this);
        mCommonAPI = new CommonAPI(this);
        mUtilCls = new UtilCls(this);
        mDBHelper = new DBHelper(this, Constants.DB_NAME, null, Constants.DB_VERSION);

        mIVAlbumart = (ImageView) findViewById(R.id.iv_albumart);
        mTVTitle = (TextView) findViewById(R.id.tv_title);
        mTVArtist = (TextView) findViewById(R.id.tv_artist);

        // The views are looked up first because takeIntent writes the title, artist and cover into
        // them.
        Intent intent = getIntent();
        takeIntent(intent);
        // Both extras default to -1 when absent, so an intent without a channel skips the chart
        // request.
        int callerID = intent.getIntExtra("callerID", -1);
        int chnID = intent.getIntExtra("chnID", -1);

        // Binding is asynchronous, so mService stays null until onServiceConnected. Anything
        // needing the service waits for that callback.
        bindService(new Intent(this, PlayerService.class), mSrvConn, Context.BIND_AUTO_CREATE);
        initYTPlayer();

        try {
            // A channel wins over the main screen: with chnID 3 the chart of channel 3 is
            // requested and the artist query is skipped. The artist is URL-encoded, so "Han River
            // Band" is sent as Han+River+Band.
            if (chnID >= 0)
                mCloudCls.getData(Constants.CLOUD_BASE_URL + "hot100?hot100AllChnID=" + chnID, chnID, 8);
            else if (callerID == Constants.MAIN_ACTIVITY_CALLER_ID)
                mCloudCls.getData(Constants.CLOUD_BASE_URL + "hot100?artistAllSongName=" + URLEncoder.encode(mArtist, "UTF-8"), -1, 9);
            // This check is outside the else chain, so an idol caller gets the group photo request
            // whatever else was asked for.
            if (callerID == Constants.KPOP_IDOL_CALLER_ID)
                mCloudCls.getData(Constants.CLOUD_BASE_URL + "hot100?idolGroupPhoto=" + URLEncoder.encode(mArtist, "UTF-8"), -1, 12);
        } catch (IOException e) {
            // A failed request is only logged; the player still starts.
            e.printStackTrace();
        }
    }

    /**
     * The floating player hands its song to this player while it is still open.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        takeIntent(intent);
        // If the player is not ready yet, onReady later loads the fields that takeIntent has just
        // set.
        if (mYTPlayer != null)
            loadSong();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppController.activityResumed();
        // Reported again on each return, because the connect callback runs only once per binding.
        if (mService != null)
            mService.ISetBigPlayerConnected(true);
    }

    @Override
    protected void onPause() {
        // The app is marked hidden before the floating player is considered, since that player
        // appears only while no activity is visible.
        AppController.activityPaused();
        super.onPause();

        // isFinishing tells leaving the app, for example with Home, apart from back. Back has
        // already called finish and handed playback to the mini player. Without the service or a
        // ready player there is nothing to hand over.
        if (!isFinishing() && mService != null && mYTPlayer != null) {
            // The state is read before pausing, so isPlaying reflects what was happening when the
            // user left.
            boolean isPlaying = mYTPTracker.getCurrentState() == 1;
            mYTPlayer.pause();
            mService.ICheckNShowFloatingPlayer(true, getPlayTime(), mVideoID, mListID, mTitle, mArtist,
                    isPlaying, FLOATING_PLAYER_DELAY, mType);
        }
    }

    @Override
    public void onDestroy() {
        // Releases the player view and unbinds, pairing with initYTPlayer and bindService in
        // onCreate.
        mYTPlayerViewer.release();
        unbindService(mSrvConn);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Read before the pause below, for the same reason as in onPause.
        boolean isPlaying = mYTPTracker.getCurrentState() == 1;
        Intent intent = new Intent(Constants.OVERLAY_PLAYER_SHOW);
        intent.putExtra("playTime", getPlayTime());
        intent.putExtra("title", mTitle);
        intent.putExtra("artist", mArtist);
        intent.putExtra("videoID", mVideoID);
        intent.putExtra("listID", mListID);
        intent.putExtra("imgPath", mImgPath);
        intent.putExtra("isPlaying", isPlaying);
        // The player may not be ready yet, and then there is nothing to pause.
        if (mYTPlayer != null)
            mYTPlayer.pause();
        sendBroadcast(intent);
        // finish makes the following onPause see isFinishing, so it does not also show the
        // floating player.
        finish();
    }

    public void setAlbumCover(BitmapDrawable cover) {
        mIVAlbumart.setImageDrawable(cover);
        // Before binding completes, only this view gets the cover.
        if (mService != null)
            mService.ISetAlbumArt(cover);
    }

    /**
     * The chart of the channel the song was picked from becomes the play list.
     */
    public void setMusicList(ArrayList<MusicInfoCls> list) {
        // Nothing is stored until the service is bound.
        if (mService == null)
            return;

        mService.ISetMusicList(list);
        selectCurSong(list);
    }

    /**
     * The service goes on from this player's video in the list it holds.
     */
    private void selectCurSong(ArrayList<MusicInfoCls> list) {
        // A null list skips the loop. Matching ignores case, and without a break a video listed
        // twice leaves the service on its later index.
        for (int i = 0; list != null && i < list.size(); i++) {
            if (list.get(i).getVideoID().equalsIgnoreCase(mVideoID))
                mService.ISetCurSelIdx(i);
        }
    }

    /**
     * A single song with no list of its own plays on through the artist's songs.
     */
    public void setSimilarList(ArrayList<MusicInfoCls> list) {
        setMusicList(list);
    }

    public void getIdolGroupPhoto(final String artist, final String photoPath) {
        // Runs on the thread pool rather than behind other AsyncTasks on the default serial
        // executor.
        new AsyncTask<Void, Void, Drawable>() {
            @Override
            protected Drawable doInBackground(Void... params) {
                try (InputStream in = new URL(photoPath).openStream()) {
                    return Drawable.createFromStream(in, photoPath);
                } catch (IOException e) {
                    Log.e(TAG, "+++ group photo : " + e.getMessage() + " +++");
                    // A failed download yields a null photo, and the dialog is still shown with
                    // it.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Drawable photo) {
                // The player may have closed during the download; then no dialog is shown on it.
                if (isFinishing())
                    return;
                PopupAdsDlg dlg = new PopupAdsDlg(YouTubeActivity.this, photo, artist);
                dlg.setCanceledOnTouchOutside(true);
                dlg.show();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private int getPlayTime() {
        // Converts seconds to milliseconds and truncates: 12.3456 s gives 12345.
        return (int) (mYTPTracker.getCurrentSecond() * 1000);
    }

    private void takeIntent(Intent intent) {
        mListID = intent.getStringExtra("listID");
        // When the extras are missing, the defaults are seek 0, state 1 (play) and type 0.
        mSeekMils = intent.getIntExtra("seekMils", 0);
        mState = intent.getIntExtra("state", 1);
        mType = intent.getIntExtra("type", 0);
        ((TextView) findViewById(R.id.tv_app_title)).setText(intent.getStringExtra("container"));
        showSong(intent.getStringExtra("videoID"), intent.getStringExtra("title"), intent.getStringExtra("artist"), intent.getStringExtra("imgPath"));
    }

    private void showSong(String videoID, String title, String artist, String imgPath) {
        mVideoID = videoID;
        mTitle = title;
        mArtist = artist;
        mImgPath = imgPath;
        mTVTitle.setText(title);
        mTVArtist.setText(artist);
        // Without an image path no download runs, so the cover view keeps what it showed before.
        if (imgPath != null)
            new DownloadImageTask(this, mIVAlbumart, imgPath).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // The song is recorded in the database only when both title and artist are known.
        if (title != null && artist != null)
            mDBHelper.addCRMData(title, artist, null);
    }

    private void initYTPlayer() {
        mYTPlayerViewer = (YouTubePlayerView) findViewById(R.id.youtube_player_view);
        mYTPlayerViewer.getPlayerUIController().showYouTubeButton(false);

        mYTPTracker = new YouTubePlayerStateTracker();
        mYTPlayerViewer.initialize(new YouTubePlayerInitListener() {
            @Override
            public void onInitSuccess(final YouTubePlayer initializedYouTubePlayer) {
                initializedYouTubePlayer.addListener(new AbstractYouTubePlayerListener() {
                    @Override
                    public void onReady() {
                        mYTPlayer = initializedYouTubePlayer;
                        // Starts at the volume value UtilCls reads from the system.
                        mYTPlayer.setVolume(mUtilCls.getSysVolumeVal());
                        mYTPlayer.addListener(mYTPTracker);
                        mYTPlayer.addListener(mYTPlayerListener);
                        // Loads whatever video the intent, or a later onNewIntent, left in the
                        // fields.
                        loadSong();
                    }
                });
            }
        }, true);
    }

    private void loadSong() {
        // Converts the offset from milliseconds to seconds: 90500 becomes 90.5.
        mYTPlayer.loadVideo(mVideoID, mSeekMils / 1000f);
        // State 2 loads the video at its offset and pauses at once instead of playing.
        if (mState == 2)
            mYTPlayer.pause();
    }

    private AbstractYouTubePlayerListener mYTPlayerListener = new AbstractYouTubePlayerListener() {
        @Override
        public void onStateChange(int state) {
            // The cover is hidden while playing (1) and shown over the video in every other state.
            mIVAlbumart.setAlpha(state == 1 ? 0.0f : 1.0f);
            // State 0 is a video's end, and only it triggers the next-song logic.
            if (state == 0)
                checkNGoNextSong();
        }
    };

    /**
     * At a video's end: repeat 0 stops after the list's last song, 1 goes on and wraps, and any
     * other value plays the same video again.
     */
    private void checkNGoNextSong() {
        // Nothing follows without a bound service or a list.
        if (mService == null || mService.IGetMusicList() == null)
            return;

        if (mCommonAPI.getRepeatVal() == 0) {
            // Only repeat mode 0 consults whether the current song is the list's last.
            if (mService.IgetIsLast())
                return;
            playNextSong();
        } else if (mCommonAPI.getRepeatVal() == 1) {
            playNextSong();
        } else {
            // Plays the same video in the player again rather than loading another.
            mYTPlayer.play();
        }
    }

    private void playNextSong() {
        // The service advances its own index. A null result means it has nothing to give, and
        // playback stops.
        MusicDataCls nextInfo = mService.IgetNextSong(true);
        if (nextInfo == null)
            return;

        // showSong sets mVideoID before loadVideo reads it. Each next song starts at 0, not at
        // mSeekMils.
        showSong(nextInfo.getVideoID(), nextInfo.getTitle(), nextInfo.getArtist(), nextInfo.getImgPath());
        mYTPlayer.loadVideo(mVideoID, 0);
    }
}
