/*
 * Keeps one YouTube player view alive in a bound service and moves it between two overlay windows
 * drawn over other apps: a full-width banner strip and a draggable disk-shaped floating player
 * with a pop-out button menu. Activities bind through LocalBinder and call the I-prefixed methods
 * to show, hide or switch these windows, hand over the playback position and play state from the
 * full-screen player, and set the play queue. A state tracker and a player listener drive the
 * button icons and the auto-advance: when a video ends, checkNGoNextSong reads the stored repeat
 * mode and goNextSong picks the next entry from the plain queue or from its shuffled copy,
 * wrapping at both ends. The flags mIsOverlayPlayerShowing and mIsFloatingPlayerShowing record
 * which window is attached, and every WindowManager add or remove is paired with a change to them.
 * Screen-off and screen-on broadcasts mute and pause the player, then restore its volume.
 */
package kr.co.teldero.kpopplayer;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pierfrancescosoffritti.youtubeplayer.player.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayer;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerInitListener;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerView;
import com.pierfrancescosoffritti.youtubeplayer.ui.PlayerUIController;
import com.pierfrancescosoffritti.youtubeplayer.utils.YouTubePlayerStateTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * A bound service: onBind returns the LocalBinder, and clients call the public methods on the
 * instance that getService returns. The handler field is created while the service is constructed,
 * which for an Android service happens on the main thread, so Runnables posted to it run there
 * alongside the view callbacks.
 */
public class PlayerService extends Service{
    private static final String TAG = "PlayerService";
    /**
     * The same binder is returned from every onBind, so all clients share this one instance and
     * its state.
     */
    private final IBinder mBinder = new PlayerService.LocalBinder();

    /**
     * Root views of the two overlay windows: mMusicContainer for the banner and mFloatingContainer
     * for the floating disk. Each is built once, on first use, by initOverlayPlayer or
     * initFloatingPlayer, and is then added to and removed from mWm again as needed.
     */
    private LinearLayout mMusicContainer, mFloatingContainer;
    private ImageView mAlbumArtImg, mRepeatImg, mPlayerImg, mMenuShowImg, mShuffleImg, mCloseImg;
    private ImageView mImgPlay, mPlayImg, mAlbumartLayout, mFloatingAlbumartLayout, mPrevImg, mNextImg;
    private TextView mTVTitle, mTVArtist;
    /**
     * mLayoutYTPlayer and mLayoutFloatingYTPlayer are the two possible parents of the single
     * mYTPlayerViewer. Several methods compare getParent() against them to decide which window
     * currently owns the video and which album-art view to update.
     */
    private ConstraintLayout mLayout_disk, mLayoutYTPlayer, mLayoutFloatingYTPlayer;
    private LinearLayout mLayoutFloatingYTPlayerCover;

    /**
     * Cover image shown over the video while it is paused or ended; set through ISetAlbumArt and
     * null until then.
     */
    private Drawable mAlbumart;

    /**
     * Carries the posted and delayed Runnables of IShowFloatingPlayer and
     * ICheckNShowFloatingPlayer; onDestroy drops whatever is still queued.
     */
    private Handler handler = new Handler();

    /**
     * mWparams sizes the banner window (full width, 49 dp high); mWFloatingparams holds the
     * floating window, whose x and y follow drags and are saved by saveMusicOverlayPos.
     */
    private WindowManager.LayoutParams mWparams, mWFloatingparams;
    private WindowManager mWm;

    private YouTubePlayerView mYTPlayerViewer;
    private YouTubePlayer mYTPlayer;
    /**
     * Records the last reported state code and the current second (a float) of the player. Callers
     * multiply that second by 1000 to get the millisecond positions used everywhere else in the
     * class.
     */
    private YouTubePlayerStateTracker mYTPTracker;

    /**
     * mConnectedWithBigPlayer is set only through ISetBigPlayerConnected and is read by the
     * no-argument ICheckNShowFloatingPlayer.
     */
    private boolean mIsOverlayPlayerShowing, mIsFloatingPlayerShowing, mConnectedWithBigPlayer;
    private String mVideoID, mTitle, mArtist, mListID, mImgPath;
    /**
     * Both ints are positions or states: mCurPlayingTimeFromBigPlayer is in milliseconds, and
     * mYTPlayerStatusBeforeSearch keeps the tracker state from the moment the banner was hidden,
     * so that showing the banner again can resume playback.
     */
    private int mCurPlayingTimeFromBigPlayer, mYTPlayerStatusBeforeSearch;
    /**
     * While true, onStateChange pauses any switch to playing, and IGetCurPlayingTime reports
     * mCurPlayingTimeFromBigPlayer instead of the tracker's second. A tap on a play button and any
     * caller that passes isPlaying true clear it.
     */
    private boolean mIsPausedFromBigPlayer;
    /**
     * Index of the next menu button in the linear animation. It counts up from 0 when the menu
     * opens and down from the last index when it closes.
     */
    private int mMenuAniCount = 0;
    private int mOverlayMenuAniMode = -1;
    /**
     * Filled by initFloatingPlayer with seven buttons, in this order: player, close, repeat, next,
     * play, prev, shuffle. The linear animation shows them in this order and hides them in
     * reverse.
     */
    private ArrayList<ImageView> mOverlayMenuArray;

    /**
     * mCurSelIdx indexes whichever list the shuffle setting selects: mMediaShuffledData when
     * shuffle is on, mMusicList otherwise. mType is only passed on to YouTubeActivity.
     */
    private int mCurSelIdx, mType;
    /**
     * Repeat mode 0, 1 or 2, mirrored to CommonAPI by setRepeatVal. checkNGoNextSong reads the
     * mode from CommonAPI, not from this field.
     */
    public int mRepeatIdx;
    private ArrayList<MusicInfoCls> mMusicList;
    /**
     * A reordering of mMusicList that puts the song playing at shuffle time first. goNextSong and
     * IgetNextSong walk it when shuffle is on.
     */
    private ArrayList<MusicInfoCls> mMediaShuffledData;
    /**
     * Cleared by the screen-off broadcast; onStateChange pauses any switch to playing while it is
     * false.
     */
    private boolean mScreenOn = true;

    private UtilCls mUtilCls;
    private CommonAPI mCommonAPI;
    private DisplaySupportCls mDisplayCls;

    public boolean mIsMusicOverlay;

    /**
     * Drag state for the floating window: the window position and the raw touch point captured at
     * ACTION_DOWN. Each move adds the raw finger delta to that starting position.
     */
    float initialTouchX;
    float initialTouchY;
    int initialX;
    int initialY;

    @Override
    public void onCreate() {
        // Helpers are created first, then the player. mYTPlayer stays null until the asynchronous
        // onReady callback assigns it.
        super.onCreate();
        Log.d(TAG, "+++ ON CREATE +++");

        mUtilCls = new UtilCls(this);
        mCommonAPI = new CommonAPI(this);
        mDisplayCls = new DisplaySupportCls(this);
        mWm = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Runs after mUtilCls exists, because its onReady callback reads the system volume through
        // mUtilCls.
        initYTPlayer();

        // Screen-off and screen-on are listened for together; mReceiver tells them apart by action
        // name.
        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        // Registered here and unregistered first thing in onDestroy, so the receiver's lifetime
        // matches the service's.
        registerReceiver(mReceiver, screenFilter);
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "+++ ON DESTROY +++");
        unregisterReceiver(mReceiver);
        // The overlay windows and the pending posts go with the service.
        hideYTPlayer();
        // Queued Runnables call loadVideo, seekTo and play on the player, so they are removed
        // before the viewer is released below.
        handler.removeCallbacksAndMessages(null);
        if( mYTPlayerViewer != null ) {
            // Null-checked because ISetYTPlayer can replace the viewer reference.
            mYTPlayerViewer.release();
        }
        super.onDestroy();
    }

    public class LocalBinder extends Binder {
        PlayerService getService() {
            return PlayerService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "+++ onBind +++");
        return mBinder;
    }

    /**
     * Close path of the floating menu. It pauses, stores the window position so the next floating
     * show reopens there, removes the overlay window, empties the queue and broadcasts
     * TERMINATE_APP to the app's other components.
     */
    private void stopFloatingPlayer() {
        mYTPlayer.pause();
        saveMusicOverlayPos();
        hideYTPlayer();
        resetList();
        Intent intentTerminate = new Intent(Constants.TERMINATE_APP);
        sendBroadcast(intentTerminate);
    }

    /**
     * Clears both lists and then drops them. clear() empties the list objects themselves, so a
     * caller still holding a list from IGetMusicList or getShuffleData sees it empty. Afterwards
     * goNextSong and IgetNextSong return at once and IgetIsLast reports true.
     */
    private void resetList() {
        Log.d(TAG, "+++ PlayerService:resetList +++");
        if( mMediaShuffledData != null ) {
            mMediaShuffledData.clear();
            mMediaShuffledData = null;
        }
        if( mMusicList != null ) {
            mMusicList.clear();
            mMusicList = null;
        }
    }

    /**
     * Removes whichever window the flags mark as attached, checking the banner first. If both
     * flags were set, one call removes only the banner and clears its flag. Only hiding the banner
     * broadcasts OVERLAY_PLAYER_HIDE.
     */
    private void hideYTPlayer() {
        Log.d(TAG, "+++ hideYTPlayer:mIsOverlayPlayerShowing : " + mIsOverlayPlayerShowing + " +++");
        // With neither window attached the call does nothing, not even a pause. This is how
        // onDestroy can call it after a close has already removed the window.
        if( !mIsOverlayPlayerShowing && !mIsFloatingPlayerShowing ) return;

        // Pausing comes before the window removal, so the audio stops together with the view.
        mYTPlayer.pause();

        if( mIsOverlayPlayerShowing ) {
            mWm.removeViewImmediate(mMusicContainer);
            Intent bannerPlayerOff = new Intent(Constants.OVERLAY_PLAYER_HIDE);
            sendBroadcast(bannerPlayerOff);
            mIsOverlayPlayerShowing = false;
        }
        else if( mIsFloatingPlayerShowing ) {
            mWm.removeViewImmediate(mFloatingContainer);
            mIsFloatingPlayerShowing = false;
            Log.d(TAG, "+++ hideYTPlayer:hideYTPlayer = false +++");
        }
    }

    /**
     * Hands playback over to YouTubeActivity: it stores the floating position, removes the overlay
     * window and starts the activity with the video, the queue id, the text, a start offset in
     * milliseconds, the player state and which overlay it came from.
     */
    private void showYTPlayer(boolean isFloating) {
        saveMusicOverlayPos();

        // Read before hideYTPlayer pauses the player, so the activity receives the state as it was
        // while the window was showing.
        int state = mYTPTracker.getCurrentState();
        hideYTPlayer();

        // Seconds to milliseconds, truncated: 83.5 s gives 83500.
        int seekMils = (int) (mYTPTracker.getCurrentSecond() * 1000);
        Log.d(TAG, "+++ showYTPlayer:seekMils, mCurPlayingTimeFromBigPlayer, state : " + seekMils + ", " + mCurPlayingTimeFromBigPlayer + ", " + state + " +++");
        // 2 : paused
        if( mYTPTracker.getCurrentState() == 2 && mIsPausedFromBigPlayer ) {
            // After a pause requested by the big player, the activity receives the position that
            // player reported rather than the tracker's second.
            seekMils = mCurPlayingTimeFromBigPlayer;
        }
        Intent intent = new Intent(getBaseContext(), YouTubeActivity.class);
        intent.putExtra("videoID", mVideoID);
        intent.putExtra("listID", mListID);
        intent.putExtra("title", mTitle);
        intent.putExtra("artist", mArtist);
        intent.putExtra("seekMils", seekMils);
        intent.putExtra("state", state);
        intent.putExtra("isFloating", isFloating);
        intent.putExtra("type", mType);
        // NEW_TASK is required when starting an activity from a Service context; REORDER_TO_FRONT
        // brings an existing instance of the activity forward instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        getBaseContext().startActivity(intent);
    }

    /**
     * Affects only the floating player. While playing, the cover turns fully transparent so the
     * video shows; otherwise the album art is redrawn on the cover at full opacity. The banner's
     * own button is left as it is.
     */
    private void setPlayBtnState(boolean isPlaying) {
        if( mYTPlayerViewer.getParent() == mLayoutFloatingYTPlayer ) {
            if( isPlaying ) {
                mPlayImg.setImageResource(R.mipmap.pause_btn);
                mFloatingAlbumartLayout.setAlpha(0.0f);
            }
            else {
                mFloatingAlbumartLayout.setImageDrawable(mAlbumart);
                mPlayImg.setImageResource(R.mipmap.play_btn);
                mFloatingAlbumartLayout.setAlpha(1.0f);
            }
        }
    }

    /**
     * Builds the shared viewer with the library's controls and YouTube button hidden, and starts
     * the player's initialisation. The YouTubePlayer arrives later in onReady, which stores it,
     * applies the system volume and attaches the tracker and mYTPlayerListener. Only then can the
     * other methods drive playback.
     */
    public void initYTPlayer() {
        mYTPlayerViewer = new YouTubePlayerView(this);
        mYTPlayerViewer.setId(R.id.layout_ytp_viewer);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mYTPlayerViewer.setLayoutParams(layoutParams);

        PlayerUIController playerUIController = mYTPlayerViewer.getPlayerUIController();
        playerUIController.showUI(false);
        playerUIController.showYouTubeButton(false);
        mYTPTracker = new YouTubePlayerStateTracker();
        mYTPlayerViewer.initialize(new YouTubePlayerInitListener() {
            @Override
            public void onInitSuccess(final YouTubePlayer initializedYouTubePlayer) {
                initializedYouTubePlayer.addListener(new AbstractYouTubePlayerListener() {
                    @Override public void onReady() {
                        mYTPlayer = initializedYouTubePlayer;
                        mYTPlayer.setVolume(mUtilCls.getSysVolumeVal());
                        // The tracker is attached to this player in onReady only; a player
                        // installed through ISetYTPlayer does not get it.
                        mYTPlayer.addListener(mYTPTracker);
                        mYTPlayer.addListener(mYTPlayerListener);
                    }
                }); } }, true);
    }

    /**
     * Builds the banner once, as a horizontal row with weightSum 10: the video with its art cover
     * (2.5), the title and artist column (5), and the play and close buttons (2.5). It then adds
     * the window and sets the banner flag. Later shows reuse mMusicContainer.
     */
    private void initOverlayPlayer(String title, String artist) {
        mMusicContainer = new LinearLayout(this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)mUtilCls.convertDpToPixel(49.0f));
        mMusicContainer.setLayoutParams(layoutParams);
        mMusicContainer.setWeightSum(10);
        mMusicContainer.setGravity(Gravity.CENTER_VERTICAL);
        mMusicContainer.setOrientation(LinearLayout.HORIZONTAL);
        mMusicContainer.setBackground(getDrawable(R.drawable.rectangle_overlay_player_border));
        // A tap anywhere on the banner that no child consumes opens the full player activity.
        mMusicContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showYTPlayer(false);
            }
        });
        LinearLayout layout_phase1 = new LinearLayout(this);
        LinearLayout.LayoutParams subLayoutParams1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        subLayoutParams1.weight = 5.0f;
        subLayoutParams1.setMargins((int)mUtilCls.convertDpToPixel(5.0f), 0, 0, 0);
        layout_phase1.setLayoutParams(subLayoutParams1);
        layout_phase1.setOrientation(LinearLayout.VERTICAL);
        layout_phase1.setGravity(Gravity.CENTER_VERTICAL);

        mTVTitle = new TextView(this);
        ViewGroup.LayoutParams textViewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mTVTitle.setLayoutParams(textViewParams);
        mTVTitle.setGravity(Gravity.CENTER_VERTICAL);
        mTVTitle.setTypeface(null, Typeface.NORMAL);
        mTVTitle.setTextSize(13.0f);
        mTVTitle.setTextColor(Color.WHITE);
        mTVTitle.setSingleLine(true);
        mTVTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        mTVTitle.setHorizontalFadingEdgeEnabled(true);
        mTVTitle.setText(title);
        mTVTitle.setFocusable(true);
        // Marquee scrolling runs only on a selected view, so the title is marked selected. The
        // artist uses an end ellipsis and is not.
        mTVTitle.setSelected(true);
        mTVTitle.setPadding(5, 0, 15, 0);

        mTVArtist = new TextView(this);
        ViewGroup.LayoutParams textViewParams2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mTVArtist.setLayoutParams(textViewParams2);
        mTVArtist.setGravity(Gravity.CENTER_VERTICAL);
        mTVArtist.setTypeface(null, Typeface.NORMAL);
        mTVArtist.setTextSize(12.0f);
        mTVArtist.setTextColor(getResources().getColor(R.color.colorContents));
        mTVArtist.setSingleLine(true);
        mTVArtist.setEllipsize(TextUtils.TruncateAt.END);
        mTVArtist.setText(artist);
        mTVArtist.setFocusable(true);
        mTVArtist.setPadding(5, 0, 15, 0);

        layout_phase1.addView(mTVTitle);
        layout_phase1.addView(mTVArtist);

        LinearLayout layout_phase2 = new LinearLayout(this);
        LinearLayout.LayoutParams subLayoutParams2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        subLayoutParams2.weight = 2.5f;
        subLayoutParams2.setMargins((int)mUtilCls.convertDpToPixel(0), 0, 0, 0);
        layout_phase2.setLayoutParams(subLayoutParams2);
        layout_phase2.setOrientation(LinearLayout.HORIZONTAL);
        layout_phase2.setGravity(Gravity.CENTER);

        mImgPlay = new ImageView(this);
        LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams((int)mUtilCls.convertDpToPixel(35.0f),
                (int)mUtilCls.convertDpToPixel(35.0f));
        mImgPlay.setLayoutParams(imageViewParams);
        mImgPlay.setImageResource(R.mipmap.ic_play);
        mImgPlay.setBackground(getDrawable(R.drawable.ripple_oval_white_btn));
        mImgPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "+++ YTP tracker:state : " + mYTPTracker.getCurrentState() + ", " + mYTPTracker.getCurrentSecond() + " +++");
                // State 1 (playing) pauses; 0 (ended) and 2 (paused) play. Any other state code
                // leaves both the player and the icon unchanged.
                if( mYTPTracker.getCurrentState() == 1 ) {
                    mYTPlayer.pause();
                    mImgPlay.setImageResource(R.mipmap.ic_play);
                }
                else if( mYTPTracker.getCurrentState() == 0 ||
                        mYTPTracker.getCurrentState() == 2 ) {
                    // Cleared before play() so that onStateChange does not pause the playback it
                    // is about to report.
                    mIsPausedFromBigPlayer = false;
                    mYTPlayer.play();
                    mImgPlay.setImageResource(R.mipmap.ic_pause);
                }
            }
        });
        ImageView imgTerminate = new ImageView(this);
        // The same params object is used for mImgPlay, so these margins apply to both buttons. The
        // left margin is converted from dp; the right one is a raw pixel value.
        imageViewParams.setMargins((int)mUtilCls.convertDpToPixel(5), 0, 5, 0);
        imgTerminate.setLayoutParams(imageViewParams);
        imgTerminate.setImageResource(R.mipmap.ic_terminate);
        imgTerminate.setBackground(getDrawable(R.drawable.ripple_oval_white_btn));
        imgTerminate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null title makes the next IShowOverlayPlayer take the reload path instead of
                // reusing the banner.
                mTitle = null;
                // hideYTPlayer pauses, removes the banner window and broadcasts
                // OVERLAY_PLAYER_HIDE.
                hideYTPlayer();
            }
        });

        layout_phase2.addView(mImgPlay);
        layout_phase2.addView(imgTerminate);

        // Frame for the video in the banner. The album-art view is added after the viewer, so it
        // draws on top, and its alpha decides whether the video is visible.
        mLayoutYTPlayer = new ConstraintLayout(this);
        LinearLayout.LayoutParams layoutYTPlayerParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutYTPlayerParams.setMargins(0, (int)mUtilCls.convertDpToPixel(1), 0, (int)mUtilCls.convertDpToPixel(1));
        layoutYTPlayerParams.weight = 2.5f;
        mLayoutYTPlayer.setLayoutParams(layoutYTPlayerParams);
        mAlbumartLayout = new ImageView(this);
        LinearLayout.LayoutParams albumArtParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mAlbumartLayout.setLayoutParams(albumArtParams);
        mAlbumartLayout.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mAlbumartLayout.setBackgroundColor(getResources().getColor(R.color.colorMainMenu));
        mAlbumartLayout.setImageDrawable(mAlbumart);
        // A tap on the art cover also opens the full player, like a tap on the banner row.
        mAlbumartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { showYTPlayer(false); }
        });

        mLayoutYTPlayer.addView(mYTPlayerViewer);
        mLayoutYTPlayer.addView(mAlbumartLayout);

        mMusicContainer.addView(mLayoutYTPlayer);
        mMusicContainer.addView(layout_phase1);
        mMusicContainer.addView(layout_phase2);

        // From Android O on, apps can only draw windows over other apps with
        // TYPE_APPLICATION_OVERLAY; older releases use TYPE_PHONE.
        int LAYOUT_FLAG = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        mWparams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                (int)mUtilCls.convertDpToPixel(49.0f),
                LAYOUT_FLAG,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);

        mWparams.x = -mDisplayCls.mScreenWidth / 2 + (int)mUtilCls.convertDpToPixel(49);
        // The container has not been laid out yet, so getHeight() returns 0 here and y is half the
        // screen height minus 86 dp. On a screen 1920 px tall where 86 dp converts to 258 px, y is
        // 960 − 258 = 702.
        mWparams.y = mDisplayCls.mScreenHeight / 2 - mMusicContainer.getHeight() - (int)mUtilCls.convertDpToPixel(86);
        Log.d(TAG, "+++ mWparams.y : " + mWparams.y + " +++");
        mWm.addView(mMusicContainer, mWparams);
        // The flag is set right after addView; hideYTPlayer relies on it to know the banner can be
        // removed.
        mIsOverlayPlayerShowing = true;
    }

    /**
     * A view can have only one parent, so the viewer and the banner's art view are detached from
     * the banner frame before the viewer is added elsewhere. It acts only when the banner exists
     * and currently holds the viewer.
     */
    private void resetPlayerViewer() {
        if( mMusicContainer != null ) {
            if( mYTPlayerViewer.getParent() == mLayoutYTPlayer ) {
                mLayoutYTPlayer.removeView(mAlbumartLayout);
                mLayoutYTPlayer.removeView(mYTPlayerViewer);
            }
        }
    }

    /**
     * Reacts to player state codes. Playing updates the floating button unless playback is
     * blocked, paused updates it, and ended restores the cover and hands off to checkNGoNextSong.
     * A player error skips forward.
     */
    private AbstractYouTubePlayerListener mYTPlayerListener = new AbstractYouTubePlayerListener() {
        @Override
        public void onReady() {
            Log.d(TAG, "+++ YTPlayer onReady +++");
        }

        @Override
        public void onStateChange(int state) {
            super.onStateChange(state);
            Log.d(TAG, "+++ YTPlayer state : " + state + " +++");

            // 1 : playing, 2 : paused, 0 : ended
            if( state == 1 ) {
                // Any switch to playing is undone at once while a pause came from the big player
                // or the screen is off. The return skips the button update, so the icons keep
                // showing the paused state.
                if( mIsPausedFromBigPlayer || !mScreenOn ) {
                    mYTPlayer.pause();
                    return;
                }
                setPlayBtnState(true);
            }
            else if( state == 2 ) {
                // Only the floating player's icon follows the state here; the banner's mImgPlay
                // changes only when it is tapped.
                if( mYTPlayerViewer.getParent() == mLayoutFloatingYTPlayer ) {
                    mPlayImg.setImageResource(R.mipmap.play_btn);
                }
            }
            else if( state == 0 ) {
                if( mYTPlayerViewer.getParent() == mLayoutFloatingYTPlayer ) {
                    mFloatingAlbumartLayout.setImageDrawable(mAlbumart);
                    mPlayImg.setImageResource(R.mipmap.play_btn);
                    mFloatingAlbumartLayout.setAlpha(1.0f);
                }
                // Runs only after the floating cover has been restored, so a stop at the end of
                // the queue leaves the art visible.
                checkNGoNextSong();
            }
        }

        @Override
        public void onCurrentSecond(float second) { }

        @Override
        public void onError(int error) {
            Log.d(TAG, "+++ error : " + error + " +++");
            // An error skips to the next entry. With no queue, goNextSong returns and playback
            // simply stops.
            goNextSong(true);
        }
    };

    /**
     * Repeat mode 0 advances until the last entry, then shows the stopped state; 1 advances and
     * wraps to the start; any other value replays the current video with play(). With 5 entries
     * and index 4, mode 0 stops because 5 < 5 is false, while mode 1 moves to index 0.
     */
    private void checkNGoNextSong() {
        if( mCommonAPI.getRepeatVal() == 0 ) {
            if( mMusicList != null && mCurSelIdx + 1 < mMusicList.size() ) goNextSong(true);
            else setPlayBtnState(false);
        }
        else if( mCommonAPI.getRepeatVal() == 1 ) {
            goNextSong(true);
        }
        else mYTPlayer.play();
    }

    /**
     * True with no queue or when the index sits on the last slot of mMusicList: with 3 entries,
     * index 2 gives true.
     */
    public boolean IgetIsLast() {
        if( mMusicList == null || mCurSelIdx + 1 >= mMusicList.size() ) return true;
        else return false;
    }

    /**
     * Moves the index one step forward or back, wrapping at both ends, and returns the new entry's
     * data without loading it. For example, 4 entries, index 0 and a step back give index 3.
     * Returns null for a missing or empty queue; otherwise mCurSelIdx is updated as a side effect.
     */
    public MusicDataCls IgetNextSong(boolean isNext) {
        if( mMusicList == null || mMusicList.size() == 0 ) return null;

        String videoID, title, artist, imagePath;
        int nextIdx = mCurSelIdx;

        if( isNext ) nextIdx++;
        else nextIdx--;

        Log.d(TAG, "+++ shuffle val : " + mCommonAPI.getShuffleVal() + " +++");
        if( mCommonAPI.getShuffleVal() ) {
            // With shuffle on, mMediaShuffledData must be set; goShuffle, ISetShuffleData and
            // addQueue supply or extend it.
            if( nextIdx >= mMediaShuffledData.size() ) nextIdx = 0;
            else if( nextIdx < 0 ) nextIdx = mMediaShuffledData.size() - 1;
            videoID = mMediaShuffledData.get(nextIdx).getVideoID();
            title = mMediaShuffledData.get(nextIdx).getTitle();
            artist = mMediaShuffledData.get(nextIdx).getArtist();
            imagePath = mMediaShuffledData.get(nextIdx).getThumbStdPath();
        }
        else {
            if( nextIdx >= mMusicList.size() ) nextIdx = 0;
            else if( nextIdx < 0 ) nextIdx = mMusicList.size() - 1;
            videoID = mMusicList.get(nextIdx).getVideoID();
            title = mMusicList.get(nextIdx).getTitle();
            artist = mMusicList.get(nextIdx).getArtist();
            imagePath = mMusicList.get(nextIdx).getThumbStdPath();
        }

        MusicDataCls nextData =
                new MusicDataCls(0, videoID, title, artist,
                        imagePath, true);

        mCurSelIdx = nextIdx;

        Log.d(TAG, "+++ goNextSong2SmallPlayer:mMusicList.size() : " + mMusicList.size() + " +++");
        return nextData;
    }

    /**
     * Same wrap-around step as IgetNextSong, but it also reads the queue id, records the thumbnail
     * path and plays the entry through IGoFloatingPlayer. With shuffle off, 3 entries and index 2,
     * next goes to 3 and wraps to 0.
     */
    private void goNextSong(boolean isNext) {
        if( mMusicList == null || mMusicList.size() == 0 ) return;

        String videoID, listID, title, artist, imagePath;
        int nextIdx = mCurSelIdx;

        Log.d(TAG, "+++ goNextSong:mCurSelIdx : " + mCurSelIdx + " +++");
        if( isNext ) nextIdx++;
        else nextIdx--;

        Log.d(TAG, "+++ goNextSong:shuffle val : " + mCommonAPI.getShuffleVal() + " +++");
        if( mCommonAPI.getShuffleVal() ) {
            if( nextIdx >= mMediaShuffledData.size() ) nextIdx = 0;
            else if( nextIdx < 0 ) nextIdx = mMediaShuffledData.size() - 1;
            videoID = mMediaShuffledData.get(nextIdx).getVideoID();
            listID = mMediaShuffledData.get(nextIdx).getListID();
            title = mMediaShuffledData.get(nextIdx).getTitle();
            artist = mMediaShuffledData.get(nextIdx).getArtist();
            imagePath = mMediaShuffledData.get(nextIdx).getThumbStdPath();
        }
        else {
            if( nextIdx >= mMusicList.size() ) nextIdx = 0;
            else if( nextIdx < 0 ) nextIdx = mMusicList.size() - 1;
            videoID = mMusicList.get(nextIdx).getVideoID();
            listID = mMusicList.get(nextIdx).getListID();
            title = mMusicList.get(nextIdx).getTitle();
            artist = mMusicList.get(nextIdx).getArtist();
            imagePath = mMusicList.get(nextIdx).getThumbStdPath();
        }

        // The index is committed before IGoFloatingPlayer runs, which then sets it again by title
        // and artist through getCurSelIdx. When two entries share a title and artist, the index
        // ends on the first of them.
        mCurSelIdx = nextIdx;
        mImgPath = imagePath;

        IGoFloatingPlayer(videoID, listID, title, artist, imagePath);

        Log.d(TAG, "+++ goNextSong:mMusicList.size() : " + mMusicList.size() + " +++");
    }

    /**
     * Draws the shuffle icon from the stored setting, not from whether a shuffled list exists.
     */
    private void setShuffleBtn() {
        if( mCommonAPI.getShuffleVal() ) mShuffleImg.setImageResource(R.mipmap.overlay_shuffle_btn);
        else mShuffleImg.setImageResource(R.mipmap.overlay_not_shuffle_btn);
    }

    /**
     * Builds the floating player once. A 130 dp ConstraintLayout holds a 100 dp art circle with
     * the disk image and an 83×50 dp video frame centred on it, the menu toggle, and seven hidden
     * buttons placed around the disk. The window is added at the saved position and the show
     * animation plays. Later shows re-add mFloatingContainer.
     */
    private void initFloatingPlayer() {
        // Adding a view that already has a parent throws IllegalStateException, so the viewer
        // leaves the banner frame first.
        resetPlayerViewer();
        mOverlayMenuArray = new ArrayList<>();

        mMenuShowImg = new ImageView(this);
        mMenuShowImg.setId(R.id.showCustom);
        ViewGroup.LayoutParams btnParams = new ViewGroup.LayoutParams((int)mUtilCls.convertDpToPixel(25.0f),
                (int)mUtilCls.convertDpToPixel(25.0f));
        mMenuShowImg.setLayoutParams(btnParams);
        mMenuShowImg.setImageResource(R.mipmap.plus_btn);
        mMenuShowImg.setBackground(getDrawable(R.drawable.round_btn_nor));
        mMenuShowImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { ctlMusicOverlayMenu(); }
        });
        // The pressed and released icons only show feedback. Returning false lets the click
        // listener still fire.
        mMenuShowImg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch(motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Whether the menu is open is judged by mPlayerImg's visibility; all seven
                        // buttons change visibility together.
                        if( mPlayerImg.getVisibility() == View.INVISIBLE )
                            mMenuShowImg.setImageResource(R.mipmap.plus_btn_over);
                        else
                            mMenuShowImg.setImageResource(R.mipmap.minus_btn_over);
                        break;

                    case MotionEvent.ACTION_UP:
                        if( mPlayerImg.getVisibility() == View.INVISIBLE )
                            mMenuShowImg.setImageResource(R.mipmap.plus_btn);
                        else
                            mMenuShowImg.setImageResource(R.mipmap.minus_btn);
                        break;
                }
                return false;
            }
        });

        mPlayerImg = new ImageView(this);
        mPlayerImg.setId(R.id.layout_player);
        ViewGroup.LayoutParams btnParams2 = new ViewGroup.LayoutParams((int)mUtilCls.convertDpToPixel(25.0f),
                (int)mUtilCls.convertDpToPixel(25.0f));
        mPlayerImg.setLayoutParams(btnParams2);
        mPlayerImg.setImageResource(R.mipmap.overlay_show_btn);
        mPlayerImg.setBackground(getDrawable(R.drawable.round_btn_nor));
        // All menu buttons start hidden and appear only through ctlMusicOverlayMenu.
        mPlayerImg.setVisibility(View.INVISIBLE);
        mPlayerImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { showYTPlayer(true); }
        });
        mPlayerImg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch(motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mPlayerImg.setImageResource(R.mipmap.overlay_show_btn_over);
                        break;

                    case MotionEvent.ACTION_UP:
                        mPlayerImg.setImageResource(R.mipmap.overlay_show_btn);
                        break;
                }
                return false;
            }
        });
        // The order of the adds to mOverlayMenuArray sets the order of the linear animation.
        mOverlayMenuArray.add(mPlayerImg);

        mCloseImg = new ImageView(this);
        mCloseImg.setId(R.id.bt_exit);
        ViewGroup.LayoutParams btnParams3 = new ViewGroup.LayoutParams((int)mUtilCls.convertDpToPixel(25.0f),
                (int)mUtilCls.convertDpToPixel(25.0f));
        mCloseImg.setLayoutParams(btnParams3);
        mCloseImg.setImageResource(R.mipmap.overlay_close_btn);
        mCloseImg.setBackground(getDrawable(R.drawable.round_btn_nor));
        mCloseImg.setVisibility(View.INVISIBLE);
        mCloseImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null title makes getCurSelIdx return early and stops IShowOverlayPlayer from
                // treating the next banner show as the same song.
                mTitle = null;
                stopFloatingPlayer();
            }
        });
        mCloseImg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch(motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mCloseImg.setImageResource(R.mipmap.overlay_close_btn_over);
                        break;

                    case MotionEvent.ACTION_UP:
                        mCloseImg.setImageResource(R.mipmap.overlay_close_btn);
                        break;
                }
                return false;
            }
        });
        mOverlayMenuArray.add(mCloseImg);

        mRepeatImg = new ImageView(this);
        mRepeatImg.setId(R.id.iv_repeat);
        ViewGroup.LayoutParams btnParams5 = new ViewGroup.LayoutParams((int)mUtilCls.convertDpToPixel(25.0f),
                (int)mUtilCls.convertDpToPixel(25.0f));
        mRepeatImg.setLayoutParams(btnParams5);
        // The stored repeat mode is read before the icon is drawn, so the button matches the
        // persisted setting.
        mRepeatIdx = mCommonAPI.getRepeatVal();
        setRepeatBtn(mRepeatIdx);
        mRepeatImg.setVisibility(View.INVISIBLE);
        mRepeatImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRepeatVal();
            }
        });
        mRepeatImg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch(motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        int repeatVal = mCommonAPI.getRepeatVal();
                        if( repeatVal == 0 )
                            mRepeatImg.setImageResource(R.mipmap.overlay_all_play_btn_over);
                        else if( repeatVal == 1 )
                            mRepeatImg.setImageResource(R.mipmap.overlay_all_repeat_btn_over);
                        else if( repeatVal == 2 )
                            mRepeatImg.setImageResource(R.mipmap.overlay_one_repeat_btn_over);
                        break;

                    case MotionEvent.ACTION_UP:
                        repeatVal = mCommonAPI.getRepeatVal();
                        if( repeatVal == 0 )
                            mRepeatImg.setImageResource(R.mipmap.overlay_all_play_btn);
                        else if( repeatVal == 1 )
                            mRepeatImg.setImageResource(R.mipmap.overlay_all_repeat_btn);
                        else if( repeatVal == 2 )
                            mRepeatImg.setImageResource(R.mipmap.overlay_one_repeat_btn);
                        break;
                }
                return false;
            }
        });
        mOverlayMenuArray.add(mRepeatImg);

        mNextImg = new ImageView(this);
        mNextImg.setId(R.id.iv_ff);
        ViewGroup.LayoutParams btnParams6 = new ViewGroup.LayoutParams((int)mUtilCls.convertDpToPixel(25.0f),
                (int)mUtilCls.convertDpToPixel(25.0f));
        mNextImg.setLayoutParams(btnParams6);
        mNextImg.setImageResource(R.mipmap.overlay_next_btn);
        mNextImg.setBackground(getDrawable(R.drawable.round_btn_nor));
        mNextImg.setVisibility(View.INVISIBLE);
        mNextImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { goNextSong(true); }
        });
        mNextImg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch(motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mNextImg.setImageResource(R.mipmap.overlay_next_btn_over);
                        break;

                    case MotionEvent.ACTION_UP:
                        mNextImg.setImageResource(R.mipmap.overlay_next_btn);
                        break;
                }
                return false;
            }
        });
        mOverlayMenuArray.add(mNextImg);

        mPlayImg = new ImageView(this);
        mPlayImg.setId(R.id.iv_play);
        ViewGroup.LayoutParams btnParams7 = new ViewGroup.LayoutParams((int)mUtilCls.convertDpToPixel(25.0f),
                (int)mUtilCls.convertDpToPixel(25.0f));
        mPlayImg.setLayoutParams(btnParams7);
        mPlayImg.setVisibility(View.INVISIBLE);
        // The first icon follows the tracker. Any other state leaves the button without an image
        // until a click, a touch or a state change sets one.
        if( mYTPTracker.getCurrentState() == 1 ) mPlayImg.setImageResource(R.mipmap.pause_btn);
        else if( mYTPTracker.getCurrentState() == 0 ||
                mYTPTracker.getCurrentState() == 2 ) mPlayImg.setImageResource(R.mipmap.play_btn);
        mPlayImg.setBackground(getDrawable(R.drawable.round_btn_nor));
        mPlayImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "+++ play:mYTPTracker.getCurrentState() : " + mYTPTracker.getCurrentState() + " +++");
                if( mYTPTracker.getCurrentState() == 1 ) {
                    mYTPlayer.pause();
                    mPlayImg.setImageResource(R.mipmap.play_btn);
                }
                else if( mYTPTracker.getCurrentState() == 0 ||
                        mYTPTracker.getCurrentState() == 2 ) {
                    mIsPausedFromBigPlayer = false;
                    // The flag is cleared before play() so onStateChange lets the playback
                    // through.
                    mYTPlayer.play();
                    mPlayImg.setImageResource(R.mipmap.pause_btn);
                }
            }
        });
        mPlayImg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch(motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // While pressed, playing shows the play glyph and paused shows the pause
                        // glyph, as a preview of what the tap will do. The ended state gets no
                        // pressed image.
                        if( mYTPTracker.getCurrentState() == 1 )
                            mPlayImg.setImageResource(R.mipmap.play_btn_over);
                        else if( mYTPTracker.getCurrentState() == 2 )
                            mPlayImg.setImageResource(R.mipmap.pause_btn_over);
                        break;

                    case MotionEvent.ACTION_UP:
                        if( mYTPTracker.getCurrentState() == 1 )
                            mPlayImg.setImageResource(R.mipmap.pause_btn);
                        else if( mYTPTracker.getCurrentState() == 2 )
                            mPlayImg.setImageResource(R.mipmap.play_btn);
                        break;
                }
                return false;
            }
        });
        mOverlayMenuArray.add(mPlayImg);

        mPrevImg = new ImageView(this);
        mPrevImg.setId(R.id.spread);
        ViewGroup.LayoutParams btnParams8 = new ViewGroup.LayoutParams((int)mUtilCls.convertDpToPixel(25.0f),
                (int)mUtilCls.convertDpToPixel(25.0f));
        mPrevImg.setLayoutParams(btnParams8);
        mPrevImg.setImageResource(R.mipmap.overlay_prev_btn);
        mPrevImg.setBackground(getDrawable(R.drawable.round_btn_nor));
        mPrevImg.setVisibility(View.INVISIBLE);
        mPrevImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { goNextSong(false); }
        });
        mPrevImg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch(motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mPrevImg.setImageResource(R.mipmap.overlay_prev_btn_over);
                        break;

                    case MotionEvent.ACTION_UP:
                        mPrevImg.setImageResource(R.mipmap.overlay_prev_btn);
                        break;
                }
                return false;
            }
        });
        mOverlayMenuArray.add(mPrevImg);

        mShuffleImg = new ImageView(this);
        mShuffleImg.setId(R.id.iv_shuffle);
        ViewGroup.LayoutParams btnParams9 = new ViewGroup.LayoutParams((int)mUtilCls.convertDpToPixel(25.0f),
                (int)mUtilCls.convertDpToPixel(25.0f));
        mShuffleImg.setLayoutParams(btnParams9);
        setShuffleBtn();
        mShuffleImg.setBackground(getDrawable(R.drawable.round_btn_nor));
        mShuffleImg.setVisibility(View.INVISIBLE);
        mShuffleImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the stored shuffle setting; setShuffleVal rebuilds the shuffled list and
                // moves the index.
                if( mCommonAPI.getShuffleVal() ) setShuffleVal(false);
                else setShuffleVal(true);
            }
        });
        mShuffleImg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch(motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if( mCommonAPI.getShuffleVal() )
                            mShuffleImg.setImageResource(R.mipmap.overlay_shuffle_btn_over);
                        else
                            mShuffleImg.setImageResource(R.mipmap.overlay_not_shuffle_btn_over);
                        break;

                    case MotionEvent.ACTION_UP:
                        if( mCommonAPI.getShuffleVal() )
                            mShuffleImg.setImageResource(R.mipmap.overlay_shuffle_btn);
                        else
                            mShuffleImg.setImageResource(R.mipmap.overlay_not_shuffle_btn);
                        break;
                }
                return false;
            }
        });
        mOverlayMenuArray.add(mShuffleImg);

        // The disk graphic is added after the art circle, so it draws above it; the video frame is
        // added later still and sits on top of both.
        ImageView disableHome = new ImageView(this);
        disableHome.setId(R.id.disableHome);
        ViewGroup.LayoutParams diskParams = new ViewGroup.LayoutParams((int)mUtilCls.convertDpToPixel(100.0f),
                (int)mUtilCls.convertDpToPixel(100.0f));
        disableHome.setLayoutParams(diskParams);
        disableHome.setImageResource(R.mipmap.disk);

        mAlbumArtImg = new ImageView(this);
        mAlbumArtImg.setId(R.id.iv_albumart);
        ViewGroup.LayoutParams imgParams = new ViewGroup.LayoutParams((int)mUtilCls.convertDpToPixel(100.0f),
                (int)mUtilCls.convertDpToPixel(100.0f));
        mAlbumArtImg.setLayoutParams(imgParams);
        mAlbumArtImg.setBackground(getDrawable(R.drawable.round_black));

        ViewGroup.LayoutParams subLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The viewer's LinearLayout params from initYTPlayer are replaced with plain MATCH_PARENT
        // ones for its new ConstraintLayout parent.
        mYTPlayerViewer.setLayoutParams(subLayoutParams);

        mFloatingAlbumartLayout = new ImageView(this);
        LinearLayout.LayoutParams albumArtParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mFloatingAlbumartLayout.setLayoutParams(albumArtParams);
        mFloatingAlbumartLayout.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mFloatingAlbumartLayout.setBackgroundColor(getResources().getColor(R.color.colorMainMenu));
        mFloatingAlbumartLayout.setImageDrawable(mAlbumart);
        // The cover starts fully transparent so the video shows; setPlayBtnState and onStateChange
        // bring it back to full opacity when playback is not running.
        mFloatingAlbumartLayout.setAlpha(0.0f);

        mLayoutFloatingYTPlayerCover = new LinearLayout(this);
        mLayoutFloatingYTPlayerCover.setId(R.id.layout_music_detail_cover);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mLayoutFloatingYTPlayerCover.setLayoutParams(layoutParams);
        mLayoutFloatingYTPlayerCover.setGravity(Gravity.CENTER);
        // The cover lies over the video and takes every touch: dragging moves the window and a
        // double tap opens the full player.
        mLayoutFloatingYTPlayerCover.setOnTouchListener(new View.OnTouchListener() {
            private GestureDetector gestureDetector = new GestureDetector(mLayoutFloatingYTPlayerCover.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    Log.d(TAG, "+++ onDoubleTap +++");
                    showYTPlayer(true);
                    return super.onDoubleTap(e);
                }
            });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every event goes to the gesture detector before the drag handling, so double
                // taps are recognised while drags still work.
                gestureDetector.onTouchEvent(event);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        initialX = mWFloatingparams.x;
                        initialY = mWFloatingparams.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        // Consuming ACTION_DOWN is what makes the later MOVE and UP events of the
                        // gesture arrive here.
                        return true;

                    case MotionEvent.ACTION_UP:
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        // The window moves by the raw finger delta: a start at x 100 with
                        // touch-down at raw x 300, moved to raw x 350, gives x 150.
                        mWFloatingparams.x = initialX + (int)(event.getRawX() - initialTouchX);
                        mWFloatingparams.y = initialY + (int)(event.getRawY() - initialTouchY);
                        // The new position applies immediately but is persisted only when
                        // saveMusicOverlayPos runs.
                        mWm.updateViewLayout(mFloatingContainer, mWFloatingparams);
                        return true;
                }
                return true;
            }
        });
        mLayoutFloatingYTPlayerCover.addView(mFloatingAlbumartLayout);

        mLayoutFloatingYTPlayer = new ConstraintLayout(this);
        mLayoutFloatingYTPlayer.setId(R.id.layout_albumart_cover);
        LinearLayout.LayoutParams layoutYTPlayerParams = new LinearLayout.LayoutParams((int)mUtilCls.convertDpToPixel(83.0f), (int)mUtilCls.convertDpToPixel(50.0f));
        mLayoutFloatingYTPlayer.setLayoutParams(layoutYTPlayerParams);
        mLayoutFloatingYTPlayer.addView(mYTPlayerViewer);
        // The cover is added after the viewer, so it draws on top and gets touches first.
        mLayoutFloatingYTPlayer.addView(mLayoutFloatingYTPlayerCover);

        mLayout_disk = new ConstraintLayout(this);
        mLayout_disk.setId(R.id.layout_topCtl);
        ViewGroup.LayoutParams subLayoutParams2 = new ViewGroup.LayoutParams((int)mUtilCls.convertDpToPixel(130.0f),
                (int)mUtilCls.convertDpToPixel(130.0f));
        mLayout_disk.setLayoutParams(subLayoutParams2);
        mLayout_disk.addView(mAlbumArtImg);
        mLayout_disk.addView(disableHome);
        mLayout_disk.addView(mLayoutFloatingYTPlayer);

        mLayout_disk.addView(mMenuShowImg);
        mLayout_disk.addView(mPlayerImg);
        mLayout_disk.addView(mCloseImg);
        mLayout_disk.addView(mPrevImg);
        mLayout_disk.addView(mPlayImg);
        mLayout_disk.addView(mNextImg);
        mLayout_disk.addView(mShuffleImg);
        mLayout_disk.addView(mRepeatImg);

        // Each ConstraintSet clones the constraints already applied, adds its connections and
        // applies them. The video frame, the disk image and the menu toggle are placed relative to
        // the art circle, which is centred in the 130 dp layout. The player and play buttons are
        // centred at the top and bottom edges of the layout, close sits at the top right, prev and
        // next at the bottom corners, and shuffle and repeat at the left and right edges.
        ConstraintSet set = new ConstraintSet();
        set.clone(mLayout_disk);
        set.connect(mLayoutFloatingYTPlayer.getId(), ConstraintSet.LEFT, mAlbumArtImg.getId(), ConstraintSet.LEFT, 0);
        set.connect(mLayoutFloatingYTPlayer.getId(), ConstraintSet.RIGHT, mAlbumArtImg.getId(), ConstraintSet.RIGHT, 0);
        set.connect(mLayoutFloatingYTPlayer.getId(), ConstraintSet.TOP, mAlbumArtImg.getId(), ConstraintSet.TOP, 0);
        set.connect(mLayoutFloatingYTPlayer.getId(), ConstraintSet.BOTTOM, mAlbumArtImg.getId(), ConstraintSet.BOTTOM, 0);
        set.applyTo(mLayout_disk);

        ConstraintSet set1 = new ConstraintSet();
        set1.clone(mLayout_disk);
        set1.connect(mAlbumArtImg.getId(), ConstraintSet.LEFT, mLayout_disk.getId(), ConstraintSet.LEFT, 0);
        set1.connect(mAlbumArtImg.getId(), ConstraintSet.RIGHT, mLayout_disk.getId(), ConstraintSet.RIGHT, 0);
        set1.connect(mAlbumArtImg.getId(), ConstraintSet.TOP, mLayout_disk.getId(), ConstraintSet.TOP, 0);
        set1.connect(mAlbumArtImg.getId(), ConstraintSet.BOTTOM, mLayout_disk.getId(), ConstraintSet.BOTTOM, 0);
        set1.applyTo(mLayout_disk);

        ConstraintSet set2 = new ConstraintSet();
        set2.clone(mLayout_disk);
        set2.connect(disableHome.getId(), ConstraintSet.LEFT, mAlbumArtImg.getId(), ConstraintSet.LEFT, 0);
        set2.connect(disableHome.getId(), ConstraintSet.RIGHT, mAlbumArtImg.getId(), ConstraintSet.RIGHT, 0);
        set2.connect(disableHome.getId(), ConstraintSet.TOP, mAlbumArtImg.getId(), ConstraintSet.TOP, 0);
        set2.connect(disableHome.getId(), ConstraintSet.BOTTOM, mAlbumArtImg.getId(), ConstraintSet.BOTTOM, 0);
        set2.applyTo(mLayout_disk);

        ConstraintSet set3 = new ConstraintSet();
        set3.clone(mLayout_disk);
        set3.connect(mMenuShowImg.getId(), ConstraintSet.LEFT, mAlbumArtImg.getId(), ConstraintSet.LEFT, 0);
        set3.connect(mMenuShowImg.getId(), ConstraintSet.TOP, mAlbumArtImg.getId(), ConstraintSet.TOP, 0);
        set3.applyTo(mLayout_disk);

        ConstraintSet set4 = new ConstraintSet();
        set4.clone(mLayout_disk);
        set4.connect(mPlayerImg.getId(), ConstraintSet.LEFT, mAlbumArtImg.getId(), ConstraintSet.LEFT, 0);
        set4.connect(mPlayerImg.getId(), ConstraintSet.RIGHT, mAlbumArtImg.getId(), ConstraintSet.RIGHT, 0);
        set4.connect(mPlayerImg.getId(), ConstraintSet.TOP, mLayout_disk.getId(), ConstraintSet.TOP, 0);

        set4.applyTo(mLayout_disk);

        ConstraintSet set5 = new ConstraintSet();
        set5.clone(mLayout_disk);
        set5.connect(mCloseImg.getId(), ConstraintSet.RIGHT, mAlbumArtImg.getId(), ConstraintSet.RIGHT, 0);
        set5.connect(mCloseImg.getId(), ConstraintSet.TOP, mAlbumArtImg.getId(), ConstraintSet.TOP, 0);
        set5.applyTo(mLayout_disk);

        ConstraintSet set6 = new ConstraintSet();
        set6.clone(mLayout_disk);
        set6.connect(mPrevImg.getId(), ConstraintSet.LEFT, mAlbumArtImg.getId(), ConstraintSet.LEFT, 0);
        set6.connect(mPrevImg.getId(), ConstraintSet.BOTTOM, mAlbumArtImg.getId(), ConstraintSet.BOTTOM, 0);
        set6.applyTo(mLayout_disk);

        ConstraintSet set7 = new ConstraintSet();
        set7.clone(mLayout_disk);
        set7.connect(mPlayImg.getId(), ConstraintSet.LEFT, mAlbumArtImg.getId(), ConstraintSet.LEFT, 0);
        set7.connect(mPlayImg.getId(), ConstraintSet.RIGHT, mAlbumArtImg.getId(), ConstraintSet.RIGHT, 0);
        set7.connect(mPlayImg.getId(), ConstraintSet.BOTTOM, mLayout_disk.getId(), ConstraintSet.BOTTOM, 0);
        set7.applyTo(mLayout_disk);

        ConstraintSet set8 = new ConstraintSet();
        set8.clone(mLayout_disk);
        set8.connect(mNextImg.getId(), ConstraintSet.RIGHT, mAlbumArtImg.getId(), ConstraintSet.RIGHT, 0);
        set8.connect(mNextImg.getId(), ConstraintSet.BOTTOM, mAlbumArtImg.getId(), ConstraintSet.BOTTOM, 0);
        set8.applyTo(mLayout_disk);

        ConstraintSet set9 = new ConstraintSet();
        set9.clone(mLayout_disk);
        set9.connect(mShuffleImg.getId(), ConstraintSet.LEFT, mLayout_disk.getId(), ConstraintSet.LEFT, 0);
        set9.connect(mShuffleImg.getId(), ConstraintSet.TOP, mAlbumArtImg.getId(), ConstraintSet.TOP, 0);
        set9.connect(mShuffleImg.getId(), ConstraintSet.BOTTOM, mAlbumArtImg.getId(), ConstraintSet.BOTTOM, 0);
        set9.applyTo(mLayout_disk);

        ConstraintSet set10 = new ConstraintSet();
        set10.clone(mLayout_disk);
        set10.connect(mRepeatImg.getId(), ConstraintSet.RIGHT, mLayout_disk.getId(), ConstraintSet.RIGHT, 0);
        set10.connect(mRepeatImg.getId(), ConstraintSet.TOP, mAlbumArtImg.getId(), ConstraintSet.TOP, 0);
        set10.connect(mRepeatImg.getId(), ConstraintSet.BOTTOM, mAlbumArtImg.getId(), ConstraintSet.BOTTOM, 0);
        set10.applyTo(mLayout_disk);

        mFloatingContainer = new LinearLayout(this);
        ViewGroup.LayoutParams layoutParams1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mFloatingContainer.setLayoutParams(layoutParams1);

        int LAYOUT_FLAG = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        mWFloatingparams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                LAYOUT_FLAG,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);

        // The window reopens where it was last saved, as read back from CommonAPI.
        mWFloatingparams.x = mCommonAPI.getMusicOverlayPosX();
        mWFloatingparams.y = mCommonAPI.getMusicOverlayPosY();
        mWm.addView(mFloatingContainer, mWFloatingparams);
        mFloatingContainer.addView(mLayout_disk);
        Log.d(TAG, "+++ initFloatingPlayer +++");

        // The disk pops in with the scale-and-fade animation each time it appears.
        musicOverlayShow();
    }

    private void musicOverlayShow() {
        // Scales from nothing to full size about the centre with an overshoot, while fading in
        // over the same 300 ms.
        AnimationSet overlay_show = new AnimationSet(true);
        ScaleAnimation scalize = new ScaleAnimation(0, 1, 0, 1,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scalize.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.overshoot_interpolator));
        scalize.setDuration(300);

        AlphaAnimation fadein = new AlphaAnimation(0.0f, 1.0f);
        fadein.setDuration(300);
        overlay_show.addAnimation(scalize);
        overlay_show.addAnimation(fadein);
        mLayout_disk.startAnimation(overlay_show);
    }

    /**
     * Builds a new shuffled copy of the queue and puts the current song first. A null queue leaves
     * mMediaShuffledData as it was.
     */
    private void goShuffle() {
        Log.d(TAG, "+++ goShuffle:mMusicList : " + mMusicList + " +++");
        if( mMusicList == null ) return;

        Log.d(TAG, "+++ goShuffle() +++");
        // The shuffle runs on a clone, so mMusicList keeps its order.
        ArrayList<MusicInfoCls> tList = (ArrayList<MusicInfoCls>) mMusicList.clone();
        long seed = System.nanoTime();
        Collections.shuffle(tList, new Random(seed));

        tuneShuffleList(tList);
    }

    // moves the currently playing song to the front of the shuffled list
    private void tuneShuffleList(ArrayList<MusicInfoCls> tArray) {

        // Matches by video ID, ignoring case. The break right after remove() keeps the for-each
        // loop from advancing over a list it has just changed, which would throw
        // ConcurrentModificationException.
        MusicInfoCls removedInfo = null;
        for(MusicInfoCls info : tArray) {
            if( info.getVideoID().equalsIgnoreCase(mVideoID) ) {
                removedInfo = info;
                tArray.remove(info);
                break;
            }
        }

        // With no match the shuffled order is kept as it is. With a match, [C, A, B] and A playing
        // become [A, C, B].
        if( removedInfo != null ) tArray.add(0, removedInfo);
        Log.d(TAG, "+++ tArray : " + tArray + " +++");
        Log.d(TAG, "+++ tArray.size() : " + tArray.size() + " +++");
        mMediaShuffledData = (ArrayList<MusicInfoCls>)tArray.clone();
        Log.d(TAG, "+++ mMediaShuffledData : " + mMediaShuffledData + " +++");
    }

    /**
     * Persists the setting. Turning shuffle on builds a fresh shuffled list; turning it off keeps
     * the old one but stops using it.
     */
    private void setShuffleVal(boolean shuffleVal) {
        mCommonAPI.setShuffleVal(shuffleVal);
        if( shuffleVal ) {
            goShuffle();
            mShuffleImg.setImageResource(R.mipmap.overlay_shuffle_btn);
        }
        else mShuffleImg.setImageResource(R.mipmap.overlay_not_shuffle_btn);
        // The current song's place in the list now in use.
        getCurSelIdx();
    }

    /**
     * Cycles 0 → 1 → 2 → 0 and persists the result; from 2, the increment gives 3, which is reset
     * to 0.
     */
    private void setRepeatVal() {
        mRepeatIdx++;
        if( mRepeatIdx > 2 ) mRepeatIdx = 0;
        mRepeatIdx = mRepeatIdx % 3;
        mCommonAPI.setRepeatVal(mRepeatIdx);
        setRepeatBtn(mRepeatIdx);
    }

    /**
     * The parameter hides the field of the same name. Values other than 0, 1 and 2 leave the image
     * unchanged but still reset the background.
     */
    private void setRepeatBtn(int mRepeatIdx) {
        switch(mRepeatIdx) {
            case 0:
                mRepeatImg.setImageResource(R.mipmap.overlay_all_play_btn);
                break;

            case 1:
                mRepeatImg.setImageResource(R.mipmap.overlay_all_repeat_btn);
                break;

            case 2:
                mRepeatImg.setImageResource(R.mipmap.overlay_one_repeat_btn);
                break;
        }
        mRepeatImg.setBackground(getDrawable(R.drawable.round_btn_nor));
    }

    private void saveMusicOverlayPos() {
        // Does nothing until initFloatingPlayer has created the floating params.
        if( mWFloatingparams != null ) {
            mCommonAPI.setMusicOverlayPos(
                    mWFloatingparams.x, mWFloatingparams.y);
        }
    }

    /**
     * About an even chance: 500 of the 1000 possible values are even.
     */
    private boolean wantRandomMode() {
        boolean ret = false;
        int rnd = new Random().nextInt(1000);
        Log.d(TAG, "+++ rnd : " + rnd + " ++++");
        if( rnd % 2 == 0 ) ret = true;
        Log.d(TAG, "+++ wantRandomMode : " + ret + " ++++");
        return ret;
    }

    // mOverlayMenuAniMode : -1 none, 0 random animation, 1 linear animation
    private void ctlMusicOverlayMenu() {
        Log.d(TAG, "+++ mOverlayMenuAniMode : " + mOverlayMenuAniMode + " ++++");
        // Opens only in mode -1, that is, after an earlier close has finished its rotation; a tap
        // during that rotation does nothing. Closing replays the animation style used for opening.
        if( mPlayerImg.getVisibility() == View.INVISIBLE ) {
            if (mOverlayMenuAniMode == -1) {
                if (wantRandomMode()) {
                    showRndOverlayMenuAni(true);
                    mOverlayMenuAniMode = 0;
                } else {
                    showOverlayMenuAni(true);
                    mOverlayMenuAniMode = 1;
                }
            }
        }
        else {
            if( mOverlayMenuAniMode == 0 ) {
                showRndOverlayMenuAni(false);
            }
            else if( mOverlayMenuAniMode == 1 ) {
                // Starts at the last index (6 for the seven buttons) so the reverse walk hides the
                // buttons from shuffle back to player.
                mMenuAniCount = mOverlayMenuArray.size() - 1;
                showOverlayMenuAni(false);
            }
        }
    }

    /**
     * Each step restarts the menu toggle's rotation, shows or hides one button with a 1000 ms fade
     * and posts the next step 50 ms later. The rotation that ends last sets the toggle's icon and,
     * on close, the mode. Both the forward and the reverse walk leave mMenuAniCount at 0.
     */
    private void showOverlayMenuAni(final boolean isForward) {
        showOverlayHandleMenuAni(isForward);
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            public void run() {
                AlphaAnimation animation;
                if( isForward ) {
                    // 7 is the number of buttons in mOverlayMenuArray; reaching it ends the
                    // forward walk.
                    if( mMenuAniCount >= 7 ) {
                        mMenuAniCount = 0;
                        return;
                    }
                    mOverlayMenuArray.get(mMenuAniCount).setVisibility(View.VISIBLE);
                    animation = new AlphaAnimation(0.0f, 1.0f);
                }
                else {
                    if( mMenuAniCount < 0 ) {
                        mMenuAniCount = 0;
                        return;
                    }
                    else if( mMenuAniCount == mOverlayMenuArray.size() ) {
                        return;
                    }
                    mOverlayMenuArray.get(mMenuAniCount).setVisibility(View.INVISIBLE);
                    animation = new AlphaAnimation(1.0f, 0.0f);
                }
                animation.setDuration(1000);
                mOverlayMenuArray.get(mMenuAniCount).setAnimation(animation);
                if( isForward ) mMenuAniCount++;
                else mMenuAniCount--;
                showOverlayMenuAni(isForward);
            }
        }, 50);
    }

    /**
     * Spins the toggle two full turns, clockwise to open and counter-clockwise to close, in 1 s.
     * When the spin ends, the icon becomes minus or plus; a close also returns the mode to -1,
     * which allows opening again.
     */
    private void showOverlayHandleMenuAni(boolean isForward) {
        Log.d(TAG, "+++ showOverlayHandleMenuAni:isForward : " + isForward + "+++");
        RotateAnimation rotate;
        if( isForward ) rotate = new RotateAnimation(0, 720, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        else rotate = new RotateAnimation(0, -720, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        final boolean forward = isForward;
        rotate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation) {
                if( forward ) {
                    mMenuShowImg.setImageResource(R.mipmap.minus_btn);
                }
                else {
                    mMenuShowImg.setImageResource(R.mipmap.plus_btn);
                    mOverlayMenuAniMode = -1;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
        mMenuShowImg.startAnimation(rotate);
    }

    /**
     * Shows or hides every button at once. Each slides 1000 px in from below or out downward while
     * fading, with its own random duration from 0 to 999 ms. Visibility changes at the start; the
     * animation then plays on top of it.
     */
    private void showRndOverlayMenuAni(boolean isForward) {
        Log.d(TAG, "+++ showRndOverlayMenuAni:isForward : " + isForward + "+++");
        showOverlayHandleMenuAni(isForward);
        for(ImageView overlayMenu : mOverlayMenuArray) {
            int rnd = new Random().nextInt(1000);
            AnimationSet animationSet = new AnimationSet(true);
            TranslateAnimation trans;
            AlphaAnimation alpha;
            if( isForward ) {
                trans = new TranslateAnimation(0, 0, 1000, 0);
                alpha = new AlphaAnimation(0.0f, 1.0f);
                overlayMenu.setVisibility(View.VISIBLE);
            }
            else {
                trans = new TranslateAnimation(0, 0, 0, 1000);
                alpha = new AlphaAnimation(1.0f, 0.0f);
                overlayMenu.setVisibility(View.INVISIBLE);
            }
            trans.setDuration(rnd);
            trans.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.overshoot_interpolator));
            alpha.setDuration(rnd);
            animationSet.addAnimation(trans);
            animationSet.addAnimation(alpha);
            overlayMenu.startAnimation(animationSet);
        }
    }

    private boolean getShuffleVal() {
        return mCommonAPI.getShuffleVal();
    }

    /**
     * Detaches the viewer and its cover, removes the floating window and broadcasts
     * OVERLAY_PLAYER_SHOW. The banner itself is not added here; that happens when a receiver of
     * the broadcast calls IShowOverlayPlayer.
     */
    private void switchFloating2Overlay() {
        if( mIsFloatingPlayerShowing ) {
            mLayoutFloatingYTPlayer.removeView(mYTPlayerViewer);
            mLayoutFloatingYTPlayer.removeView(mLayoutFloatingYTPlayerCover);

            mWm.removeViewImmediate(mFloatingContainer);
            mIsFloatingPlayerShowing = false;
            showBannerPlayer();
        }
    }

    private void showBannerPlayer() {
        // The position comes from the tracker only while playing (for example 12.34 s gives 12340
        // ms); otherwise the stored big-player position is sent.
        int playTime;
        boolean isPlaying = false;
        if( mYTPTracker.getCurrentState() == 1 ) {
            playTime = (int)(mYTPTracker.getCurrentSecond() * 1000);
            isPlaying = true;
        }
        else playTime = mCurPlayingTimeFromBigPlayer;
        Intent bannerPlayerOn = new Intent(Constants.OVERLAY_PLAYER_SHOW);
        bannerPlayerOn.putExtra("playTime", playTime);
        bannerPlayerOn.putExtra("title", mTitle);
        bannerPlayerOn.putExtra("artist", mArtist);
        bannerPlayerOn.putExtra("videoID", mVideoID);
        bannerPlayerOn.putExtra("imgPath", mImgPath);
        bannerPlayerOn.putExtra("isPlaying", isPlaying);

        sendBroadcast(bannerPlayerOn);
    }

    /**
     * Moves the viewer from the banner frame into the floating frame and removes the banner
     * window. The floating part runs only if initFloatingPlayer has already built its frame.
     */
    private void switchOverlay2Floating() {
        if( mIsOverlayPlayerShowing ) {
            mLayoutYTPlayer.removeView(mYTPlayerViewer);
            mLayoutYTPlayer.removeView(mAlbumartLayout);

            mWm.removeViewImmediate(mMusicContainer);
            mIsOverlayPlayerShowing = false;
            Log.d(TAG, "+++ switchOverlay2Floating:mLayoutFloatingYTPlayer : " + mLayoutFloatingYTPlayer + " +++");
            if( mLayoutFloatingYTPlayer != null ) {
                mLayoutFloatingYTPlayer.addView(mYTPlayerViewer);
                mLayoutFloatingYTPlayer.addView(mLayoutFloatingYTPlayerCover);

                mWm.addView(mFloatingContainer, mWparams);
                mIsFloatingPlayerShowing = true;
            }
        }
    }

    /**
     * Sets the index to the first entry of the list in use whose title and artist match, ignoring
     * case; no match leaves it unchanged. Nothing happens while either list, the title or the
     * artist is null, even with shuffle off.
     */
    private void getCurSelIdx() {
        if( mMusicList == null || mMediaShuffledData == null ||
            mTitle == null || mArtist == null ) return;

        boolean shuffleVal = getShuffleVal();
        int findIdx = -1;

        if( shuffleVal ) {
            for( int i = 0; i < mMediaShuffledData.size(); i++ ) {
                if( mMediaShuffledData.get(i).getTitle().equalsIgnoreCase(mTitle) &&
                    mMediaShuffledData.get(i).getArtist().equalsIgnoreCase(mArtist) ) {
                    findIdx = i;
                    break;
                }
            }
            if( findIdx != -1 ) mCurSelIdx = findIdx;
        }
        else {
            for( int i = 0; i < mMusicList.size(); i++ ) {
                if( mMusicList.get(i).getTitle().equalsIgnoreCase(mTitle) &&
                        mMusicList.get(i).getArtist().equalsIgnoreCase(mArtist) ) {
                    findIdx = i;
                    break;
                }
            }
            if( findIdx != -1 ) mCurSelIdx = findIdx;
        }
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "+++ action : " + action + " +++");
            // Screen off mutes and pauses; mScreenOn false then keeps onStateChange from letting
            // playback restart.
            if( action.equalsIgnoreCase(Intent.ACTION_SCREEN_OFF) ) {
                mScreenOn = false;
                if( mYTPlayer != null ) {
                    mYTPlayer.setVolume(0);
                    mYTPlayer.pause();
                }
            }
            else if( action.equalsIgnoreCase(Intent.ACTION_SCREEN_ON) ) {
                // Screen on restores the volume but does not resume playback.
                mScreenOn = true;
                if( mYTPlayer != null ) {
                    mYTPlayer.setVolume(mUtilCls.getSysVolumeVal());
                }
            }
        }
    };

    // API to designate video ID & list ID

    public void ISetVideoID(String videoID, String listID) {
        // Sets the video and queue ids only; nothing is loaded.
        mVideoID = videoID;
        mListID = listID;
    }

    // API to show overlay player

    public void IShowOverlayPlayer(float pos, String title, String artist,
                                   String videoID, boolean isPlaying, int type) {
        Log.d(TAG, "+++ IShowOverlayPlayer:pos, title, artist, isPlaying, type : " + pos + ", " + title + ", " + artist + ", " + isPlaying + ", " + type + " +++");
        Log.d(TAG, "+++ IShowOverlayPlayer:mTitle, mArtist : " + mTitle + ", " + mArtist + " +++");
        // Before onReady has stored the player, the call is ignored.
        if( mYTPlayer == null ) return;

        mType = type;
        // If the floating frame holds the viewer, it moves back into the banner frame along with
        // the banner's art view.
        if( mFloatingContainer != null ) {
            if( mYTPlayerViewer.getParent() == mLayoutFloatingYTPlayer ) {
                mLayoutFloatingYTPlayer.removeView(mYTPlayerViewer);
                mLayoutFloatingYTPlayer.removeView(mLayoutFloatingYTPlayerCover);

                if( mLayoutYTPlayer != null ) {
                    mLayoutYTPlayer.addView(mYTPlayerViewer);
                    mLayoutYTPlayer.addView(mAlbumartLayout);
                }
            }
        }

        mCurPlayingTimeFromBigPlayer = (int) pos;
        float startSecond = pos / 1000;
        Log.d(TAG, "+++ IShowOverlayPlayer:startSecond, mVideoID : " + startSecond + ", " + mVideoID + " +++");
        if (mMusicContainer != null &&
                mVideoID != null && mVideoID.equalsIgnoreCase(videoID) &&
                mTitle != null && mTitle.equalsIgnoreCase(title) &&
                mArtist != null && mArtist.equalsIgnoreCase(artist)) {
            // The reuse path requires the banner to exist and to show the same song, compared
            // without case.
            mWm.addView(mMusicContainer, mWparams);
            mYTPlayer.seekTo(startSecond);
        } else {
            if (mMusicContainer == null) {
                // initOverlayPlayer adds the window itself, so only the else branch adds it here.
                initOverlayPlayer(title, artist);
            } else {
                mTVTitle.setText(title);
                mTVArtist.setText(artist);
                mWm.addView(mMusicContainer, mWparams);
            }
            mYTPlayer.loadVideo(videoID, startSecond);
            mTitle = title;
            mArtist = artist;
            mVideoID = videoID;
        }

        mYTPlayer.setVolume(mUtilCls.getSysVolumeVal());
        if( isPlaying ) {
            mIsPausedFromBigPlayer = false;
            mYTPlayer.play();
        }
        else {
            // Playback that loadVideo starts will be paused by onStateChange while this flag is
            // set, and the album art covers the banner video at full opacity.
            mIsPausedFromBigPlayer = true;
            Log.d(TAG, "+++ mAlbumart : " + mAlbumart + " +++");
            mAlbumartLayout.setImageDrawable(mAlbumart);
            mAlbumartLayout.setAlpha(1.0f);
        }

        mIsFloatingPlayerShowing = false;
        mIsOverlayPlayerShowing = true;
    }

    // API to hide overlay player

    public void IHideOverlayPlayer() {
        hideYTPlayer();
    }

    // API to set albumart

    public void ISetAlbumArt(Drawable albumart) {
        // Only the banner's cover is updated at once; the floating cover takes mAlbumart the next
        // time setPlayBtnState or onStateChange draws it.
        mAlbumart = albumart;
        if( mAlbumartLayout != null )
            mAlbumartLayout.setImageDrawable(albumart);
    }

    // API to show floating player

    public void IShowFloatingPlayer(final String videoID, String listID, String title, String artist,
                                    float curPlayingTime, boolean isPlaying, boolean isFromBigPlayer) {
        Log.d(TAG, "+++ IShowFloatingPlayer:curPlayingTime, isPlaying, isFromBigPlayer : " + curPlayingTime + ", " + isPlaying + ", " + isFromBigPlayer + " +++");
        Log.d(TAG, "+++ IShowFloatingPlayer:mIsOverlayPlayerShowing, mIsFloatingPlayerShowing : " + mIsOverlayPlayerShowing + ", " + mIsFloatingPlayerShowing + " +++");
        if( mYTPlayerViewer == null ) return;

        // The banner window goes before the floating one comes; the viewer leaves it below.
        if( mIsOverlayPlayerShowing ) mWm.removeViewImmediate(mMusicContainer);

        mListID = listID;
        final float startSecond = curPlayingTime / 1000;
        Log.d(TAG, " +++ startSecond : " + startSecond + " +++");

        boolean isNewVideo = false;
        // On the first call mVideoID is null, so no load happens here; the building branch loads
        // later.
        if( mVideoID != null && videoID != null && !mVideoID.equalsIgnoreCase(videoID) ) {
            mYTPlayer.loadVideo(videoID, startSecond);
            mVideoID = videoID;
            mTitle = title;
            mArtist = artist;
            Log.d(TAG, "+++ IShowFloatingPlayer:new video +++");
            isNewVideo = true;
        }

        // A time of 0 means the caller gave no position. If the tracker shows paused, its position
        // is kept instead: 30.2 s gives 30200.
        if( curPlayingTime == 0 ) {
            if( mYTPTracker != null && mYTPTracker.getCurrentState() == 2 )
                mCurPlayingTimeFromBigPlayer = (int)(mYTPTracker.getCurrentSecond() * 1000);
        }
        else mCurPlayingTimeFromBigPlayer = (int)curPlayingTime;

        if( mFloatingContainer != null ) {
            if( mYTPlayerViewer.getParent() != mLayoutFloatingYTPlayer ) {
                resetPlayerViewer();
                mLayoutFloatingYTPlayer.addView(mYTPlayerViewer);
                mLayoutFloatingYTPlayer.addView(mLayoutFloatingYTPlayerCover);
            }
            Log.d(TAG, "+++ IShowFloatingPlayer:mYTPTracker.getCurrentState() : " + mYTPTracker.getCurrentState() + " +++");
            // The player stays paused only when the caller says it is not playing and the tracker
            // does not report playing either.
            if( !isPlaying && mYTPTracker.getCurrentState() != 1 ) {
                // Seeks only for the same video with a real position; a newly loaded video already
                // starts at startSecond.
                if( !isNewVideo && curPlayingTime > 0 ) mYTPlayer.seekTo(startSecond);
                mPlayImg.setImageResource(R.mipmap.play_btn);
                mIsPausedFromBigPlayer = true;
                Log.d(TAG, "+++ IShowFloatingPlayer:1 +++");
            }
            else {
                mIsPausedFromBigPlayer = false;
                if( !isNewVideo ) {
                    // Posted to the handler, so the seek and play run after this call has
                    // re-attached the viewer and added the window.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mYTPlayer.seekTo(startSecond);
                            mYTPlayer.play();
                        }
                    });
                }
                else mYTPlayer.play();
                mPlayImg.setImageResource(R.mipmap.pause_btn);
                Log.d(TAG, "+++ IShowFloatingPlayer:0 +++");
            }
            mWFloatingparams.x = mCommonAPI.getMusicOverlayPosX();
            mWFloatingparams.y = mCommonAPI.getMusicOverlayPosY();
            mWm.addView(mFloatingContainer, mWFloatingparams);
            musicOverlayShow();
        }
        else {
            initFloatingPlayer();
            if( mYTPTracker.getCurrentState() != 1 && !isPlaying ) {
                mPlayImg.setImageResource(R.mipmap.play_btn);
                mIsPausedFromBigPlayer = true;
            }
            else {
                mIsPausedFromBigPlayer = false;
                mPlayImg.setImageResource(R.mipmap.pause_btn);
                mYTPlayer.play();
            }
            // The load runs one second after the disk is built; the fields below are set right
            // away, before it runs.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mYTPlayer.loadVideo(videoID, startSecond);
                }
            }, 1000);
            mVideoID = videoID;
            mTitle = title;
            mArtist = artist;
        }

        // The shuffle and repeat icons are redrawn from CommonAPI, which another screen may have
        // changed since the disk was built.
        setShuffleBtn();
        mRepeatIdx = mCommonAPI.getRepeatVal();
        setRepeatBtn(mRepeatIdx);
        mIsOverlayPlayerShowing = false;
        mIsFloatingPlayerShowing = true;
    }

    // API to check & show floating player

    public void ICheckNShowFloatingPlayer() {
        // Acts only when the banner is showing or a big player is connected. It passes
        // isFromPlayer false, so only the banner branch of the overload can respond, and only
        // while the banner flag is still set when the Runnable runs.
        Log.d(TAG, "+++ ICheckNShowFloatingPlayer:mIsOverlayPlayerShowing, mConnectedWithBigPlayer : " + mIsOverlayPlayerShowing + ", " + mConnectedWithBigPlayer + " +++");
        if( !mIsOverlayPlayerShowing && !mConnectedWithBigPlayer ) return;

        Log.d(TAG, "+++ ICheckNShowFloatingPlayer:need to show floating player +++");
        ICheckNShowFloatingPlayer(false, 0,
                null, null, null, null, false,
                0, -1);
    }

    /**
     * After delay milliseconds, and only if AppController reports no visible activity at that
     * moment, it shows the floating player. Calls from the player build it or re-show it with the
     * given video and position; other calls convert a showing banner using the tracker's state.
     */
    public void ICheckNShowFloatingPlayer(final boolean isFromPlayer, final float curPlayingTime,
                                          final String videoID, final String listID,
                                          final String title, final String artist, final boolean isPlaying,
                                          final int delay, int type) {
        mType = type;
        mListID = listID;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean isActivityShowing = AppController.isActivityVisible();
                Log.d(TAG, "+++ ICheckNShowFloatingPlayer:mIsFloatingPlayerShowing : " + mIsFloatingPlayerShowing + " +++");
                if( !isActivityShowing ) {
                    if( isFromPlayer ) {
                        Log.d(TAG, "+++ ICheckNShowFloatingPlayer:after set +++ ");
                        if( mFloatingContainer == null ) {
                            Log.d(TAG, "+++ mFloatingContainer is null +++");
                            // With the player not ready yet, the method stops after building the
                            // disk; no video is loaded and the floating flag stays unset.
                            initFloatingPlayer();
                            final float seekSecond = curPlayingTime / 1000;
                            if( mYTPlayer == null ) return;
                            mYTPlayer.loadVideo(videoID, seekSecond);
                            if( isPlaying ) {
                                mIsPausedFromBigPlayer = false;
                                mYTPlayer.play();
                            }
                            else {
                                mIsPausedFromBigPlayer = true;
                                // The given position is stored so IGetCurPlayingTime and
                                // showYTPlayer report it while the player is paused.
                                mCurPlayingTimeFromBigPlayer = (int)curPlayingTime;
                                mYTPlayer.pause();
                            }
                            mTitle = title;
                            mArtist = artist;
                            mVideoID = videoID;

                            Log.d(TAG, "+++ ICheckNShowFloatingPlayer:after set +++ ");
                            mIsFloatingPlayerShowing = true;
                        }
                        else if( !mIsFloatingPlayerShowing ) {
                            Log.d(TAG, "+++ ICheckNShowFloatingPlayer:mVideoID, videoID : " + mVideoID + ", " + videoID + " +++");
                            IShowFloatingPlayer(videoID, listID, title, artist, curPlayingTime, isPlaying, isFromPlayer);
                        }
                    }
                    else {
                        Log.d(TAG, "+++ ICheckNShowFloatingPlayer:mIsOverlayPlayerShowing : " + mIsOverlayPlayerShowing + " +++");
                        if( mIsOverlayPlayerShowing ) {
                            boolean isPlaying = false;
                            if( mYTPTracker.getCurrentState() == 1 )
                                isPlaying = true;
                            // The banner's live position is handed over: 20.5 s on the tracker
                            // gives 20500 ms.
                            IShowFloatingPlayer(videoID, listID, title, artist,
                                    mYTPTracker.getCurrentSecond() * 1000, isPlaying, isFromPlayer);
                        }
                    }
                }
            }
        }, delay);
    }

    // API to switch floating player to overlay player

    public void ICheckNSwitchOverlayPlayer() {
        switchFloating2Overlay();
    }

    // API to get current playing time

    public int IGetCurPlayingTime() {
        Log.d(TAG, "+++ IGetCurPlayingTime:mIsPausedFromBigPlayer : " + mIsPausedFromBigPlayer + " +++");
        // Milliseconds. After a pause from the big player, the stored position is returned;
        // otherwise the tracker's second × 1000.
        return mIsPausedFromBigPlayer ? mCurPlayingTimeFromBigPlayer : (int) (mYTPTracker.getCurrentSecond() * 1000);
    }

    // API to get player state

    public int IGetPlayerState() {
        // Reports 0, the ended code, if no tracker exists.
        if( mYTPTracker != null ) return mYTPTracker.getCurrentState();
        else return 0;
    }

    // API to check connect with big player state

    public void ISetBigPlayerConnected(boolean isConnected) {
        mConnectedWithBigPlayer = isConnected;
    }

    // API to set Youtube player & viewer

    public void ISetYTPlayer(YouTubePlayerView view, YouTubePlayer player) {
        // No listeners are registered here; the tracker and mYTPlayerListener are attached only in
        // the onReady callback of initYTPlayer.
        mYTPlayerViewer = view;
        mYTPlayer = player;
    }

    // API to set(get) music list

    public void ISetMusicList(ArrayList<MusicInfoCls> mediaList) {
        // A shallow copy: later changes to the caller's list do not reorder this queue. The old
        // shuffled list is dropped because it no longer matches; with shuffle on, a new one is made.
        mMusicList = (ArrayList<MusicInfoCls>) mediaList.clone();
        if( mMediaShuffledData != null ) {
            mMediaShuffledData.clear();
            mMediaShuffledData = null;
        }
        if( mCommonAPI.getShuffleVal() ) goShuffle();

        Log.d(TAG, "+++ ISetMusicList.size : " + mMusicList.size() + " +++");
    }

    /**
     * Returns the live queue, not a copy, so changes by the caller alter playback order and
     * resetList empties it.
     */
    public ArrayList<MusicInfoCls> IGetMusicList() {
        if( mMusicList == null ) {
            Log.d(TAG, "+++ IGetMusicList mMusicList is null +++");
            return null;
        }

        Log.d(TAG, "+++ IGetMusicList.size : " + mMusicList.size() + " +++");
        return mMusicList;
    }

    public ArrayList<MusicInfoCls> IGetShuffleMusicData() {
        // The live shuffled list, or null while none has been built.
        return mMediaShuffledData;
    }

    // API to set current music index

    public void ISetCurSelIdx(int idx) {
        // The index must be valid for the list that the current shuffle setting selects.
        mCurSelIdx = idx;
    }

    // API to play another song in the current player

    public void IGoFloatingPlayer(String videoID, String listID, String title, String artist, String imgPath) {
        Log.d(TAG, "+++ IGoFloatingPlayer:videoID, title, artist, imgPath : " + videoID + ", " + title + ", " + artist + ", " + imgPath + " +++");

        if( mYTPlayerViewer.getParent() == mLayoutYTPlayer ) {
            // The thread-pool executor lets several downloads run in parallel instead of
            // AsyncTask's default serial queue.
            new DownloadImageTask(this, mAlbumartLayout, imgPath).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }
        else if( mYTPlayerViewer.getParent() == mLayoutFloatingYTPlayer ) {
            new DownloadImageTask(this, mFloatingAlbumartLayout, imgPath).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }

        mYTPlayer.loadVideo(videoID, 0);
        mYTPlayer.play();

        if( mTVTitle != null )
            mTVTitle.setText(title);
        if( mTVArtist != null )
            mTVArtist.setText(artist);
        mTitle = title;
        mArtist = artist;
        mVideoID = videoID;
        mListID = listID;
        getCurSelIdx();
    }

    // API to set shuffle data

    public void ISetShuffleData(ArrayList<MusicInfoCls> mediaList) {
        // Stores the caller's list itself, without copying, so later changes by the caller reach
        // the shuffle order.
        mMediaShuffledData = mediaList;
    }

    // API to reset list

    public void IresetList() {
        resetList();
    }

    // API to show or hide the overlay player

    public void IctlOverlayPlayerShowing(boolean isShowing) {
        // Hides or shows the banner by visibility, with the window left attached; hiding does not
        // pause. The state saved on hiding decides the resume: playback resumes only if the state
        // was 1, playing.
        if( mIsOverlayPlayerShowing ) {
            if( isShowing ) {
                mMusicContainer.setVisibility(View.VISIBLE);
                if( mYTPlayerStatusBeforeSearch == 1 )
                    mYTPlayer.play();
            }
            else {
                mYTPlayerStatusBeforeSearch = mYTPTracker.getCurrentState();
                mMusicContainer.setVisibility(View.INVISIBLE);
            }
        }
    }

    // API to get shuffle list

    public ArrayList<MusicInfoCls> getShuffleData() {
        // Same reference as IGetShuffleMusicData.
        return mMediaShuffledData;
    }

    // API to add music at queue

    public void addQueue(MusicInfoCls musicData, ArrayList<MusicInfoCls> localData, boolean play) {
        if( mMusicList != null ) {
            mMusicList.add(musicData);
            Log.d(TAG, "+++ Service addQueue:mMusicList added +++");
            if( !play ) {
                mTitle = musicData.getTitle();
                mArtist = musicData.getArtist();
                mVideoID = musicData.getVideoID();
                mImgPath = musicData.getThumbDefPath();
                showBannerPlayer();
            }
        }
        else {
            mMusicList = new ArrayList<>();
            // localData is adopted by reference and musicData is not appended to it here.
            mMusicList = localData;
            Log.d(TAG, "+++ Service addQueue:new mMusicList created & added +++");
            mTitle = musicData.getTitle();
            mArtist = musicData.getArtist();
            mVideoID = musicData.getVideoID();
            mImgPath = musicData.getThumbDefPath();
            showBannerPlayer();
        }

        if( mCommonAPI.getShuffleVal() ) {
            if( mMediaShuffledData != null ) {
                // The new entry goes at the end of the shuffled list instead of a random slot.
                mMediaShuffledData.add(musicData);
                Log.d(TAG, "+++ Service addQueue:mMediaShuffledData added +++");
            }
        }
        Toast.makeText(PlayerService.this,
                getString(R.string.list_added), Toast.LENGTH_SHORT).show();
    }
}
