/*
 * Hosts the main screen of a K-pop music player: a top bar with a search box, a frame that swaps
 * list screens (main charts, top 100, multi lists, artist detail, library, search), a docked mini
 * YouTube player and banner and interstitial ads. Navigation keeps its own ordered list of
 * NavigationCls entries whose last element is the visible screen; goHome, goSearch, goMyList,
 * goMultiList, goTop100List and goArtistDetail push or reorder entries, and goBack pops them. The
 * mini player is fed by PlayerService through broadcasts and a local binding; leaving the activity
 * without a manual exit hands playback to a floating overlay. Song taps reach the full-screen
 * YouTubeActivity through goYTPlayer, which may show an interstitial ad first.
 */
package kr.co.teldero.kpopplayer;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.stetho.Stetho;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.pierfrancescosoffritti.youtubeplayer.player.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayer;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerInitListener;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerView;
import com.pierfrancescosoffritti.youtubeplayer.ui.PlayerUIController;
import com.pierfrancescosoffritti.youtubeplayer.utils.YouTubePlayerStateTracker;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {
    private static final String TAG = "MainActivity";

    private static final int REQUEST_CODE = 3333;
    private static final String BACK_STACK_ROOT_TAG = "root_fragment";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Public so fragments that hold this activity can reach the shared cloud helper.
     */
    public CloudProcessCls mCloudCls;

    private AutoCompleteTextView mETSearch;
    private TextView mTVArtist;
    private Button mBTTopLeftExit;
    private ImageView mIVTopLeftMenu, mIVAlbumart, mIVPlay, mIVExit;

    /**
     * Created along with the activity on the main thread, so every Runnable posted to it (ad
     * checks, delayed banner load) runs on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Title compared in onBackPressed to decide whether the back key means exit; built in onCreate
     * before initViews so it is ready for the first goHome.
     */
    private String mMainTitle;

    /**
     * Screen fragments are kept as fields so navigation reuses an instance; removeFragment nulls
     * the matching field through resetFragment, so the next visit creates a fresh one.
     */
    public MainFragment mMainFragment;
    public Fragment mCurFragment;
    public MyListFragment mMyListFragment;
    public MultiListFragment mMultiListFragment;
    public Hot100ListFragment mHot100Fragment;
    public ArtistFragment mArtistFragment;
    public SearchFragment mSearchFragment;
    /**
     * Set by getSearchBaseData when search opens from the top 100 or multi list screen;
     * checkNGoSearch then filters that list first and clears this back to null.
     */
    private Fragment mSearchOwner;

    private LinearLayout mLayoutRoot;
    private FrameLayout mLayoutFrameMain;
    private ConstraintLayout mLayoutSearchBox;
    private LinearLayout mLayoutPlayer;
    /**
     * Navigation stack kept alongside the fragment manager: entries are in visit order, the last
     * one is the screen on top, and each entry's tag doubles as the top-bar title restored by
     * goBack.
     */
    private ArrayList<NavigationCls> mNavigationList;

    private TextView mTVTitle, mTVAppTitle;

    /**
     * Null until onServiceConnected runs, so every use of the service is guarded or happens only
     * after playback has started.
     */
    private PlayerService mService;

    /**
     * Describe the song shown in the mini player; showPlayer reads mVideoID as the previous video,
     * so these are updated only after it is called.
     */
    private String mVideoID, mListID, mTitle, mArtist;

    /**
     * Tracked by the global layout listener in initViews; flips only on a crossing of the 15%
     * threshold.
     */
    private boolean mKeypadShown;
    private YouTubePlayerView mYTPlayerViewer;
    private YouTubePlayerStateTracker mYTPTracker;
    private YouTubePlayer mYTPlayer;
    /**
     * mIsPlaying records whether playback is wanted and is checked by the state listener to block
     * autoplay; mISManualBack is set before this activity is left on purpose so onPause skips the
     * floating player.
     */
    private boolean mIsPlaying, mISManualBack, mWasPlayingBeforeTurnOff;

    private UtilCls mUtilCls;
    private CommonAPI mCommonAPI;

    /**
     * Playback position in milliseconds as last reported by the overlay or the next-song lookup;
     * showYTPlayer prefers it over the tracker while the mini player sits paused.
     */
    private int mCurPlayingTimeFromBigPlayer;
    private DBHelper mDBHelper;

    private AdRequest mAdRequest;
    private InterstitialAd interstitialAd;
    private AdView mAdView;

    /**
     * Receives overlay show and hide requests, the app-wide terminate broadcast and screen-off;
     * registered in onCreate and unregistered in onDestroy.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "+++ action : " + action + " +++");

            // The show request carries a full snapshot of playback, so the mini player can resume
            // the same video at the same spot.
            if(action.equalsIgnoreCase(Constants.OVERLAY_PLAYER_SHOW)) {
                final int playTime = intent.getIntExtra("playTime", 0);
                final String title = intent.getStringExtra("title");
                final String artist = intent.getStringExtra("artist");
                final String videoID = intent.getStringExtra("videoID");
                final String listID = intent.getStringExtra("listID");
                final String imgPath = intent.getStringExtra("imgPath");
                final boolean isPlaying = intent.getBooleanExtra("isPlaying", false);
                Log.d(TAG, "+++ playTime : " + playTime + " +++");

                // showPlayerLayer shrinks the main frame by a fixed weight, so it must run only
                // while the player is gone or the frame would lose the weight twice.
                if(mLayoutPlayer.getVisibility() == View.GONE)
                    showPlayerLayer();
                // Called before the fields below change, because showPlayer compares the stored
                // mVideoID with the new one to choose seek over reload.
                showPlayer(playTime, title, artist, imgPath, videoID, isPlaying);

                mVideoID = videoID;
                mListID = listID;
                mTitle = title;
                mArtist = artist;
                mCurPlayingTimeFromBigPlayer = playTime;
                mIsPlaying = isPlaying;
            } else if(action.equalsIgnoreCase(Constants.OVERLAY_PLAYER_HIDE)) {
                hidePlayerLayer();
            } else if(action.equalsIgnoreCase(Constants.TERMINATE_APP)) {
                // Also sent by this activity's own exit dialog, so every activity listening for it
                // closes together.
                finish();
            } else if (action.equalsIgnoreCase(Intent.ACTION_SCREEN_OFF)) {
                // Screen-off pauses the mini player if it is playing.
                ctlBannerPlayer(false);
            }
        }
    };

    /**
     * Stores the service instance from the local binder; the reference stays null until the first
     * connection.
     */
    ServiceConnection mSrvConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "+++ RemoteService disconnected +++");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            Log.d(TAG, "+++ RemoteService connected +++");
            PlayerService.LocalBinder binder = (PlayerService.LocalBinder) iBinder;
            mService = binder.getService();
        }
    };

    // Shows the full-screen ad once it has loaded, polling every 500 ms until then
    private Runnable FullAdCheckRunnable = new Runnable() {
        @Override
        public void run() {
            // Clearing pending copies first keeps at most one poll queued even if this runnable is
            // posted more than once.
            handler.removeCallbacks(FullAdCheckRunnable);
            if(interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                handler.postDelayed(FullAdCheckRunnable, 500);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "+++ onCreate +++");
        // The service is started here and bound further down, so it outlives the binding and keeps
        // running while the activity is in the background until onDestroy stops it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Stetho.initializeWithDefaults(this);
        startYTPService();

        mCloudCls = new CloudProcessCls(this);
        mUtilCls = new UtilCls(this);
        mCommonAPI = new CommonAPI(this);
        mDBHelper = new DBHelper(this, Constants.DB_NAME, null, Constants.DB_VERSION);

        mMainTitle = "K-pop " + getString(R.string.player);
        mNavigationList = new ArrayList<>();
        // initViews must run before initYTPlayer and goHome, which use the views it looks up.
        initViews();
        initYTPlayer();
        goHome();

        /*****
         * AD Initialize
         */
        mCommonAPI.setFullAdVal(true);
        MobileAds.initialize(getApplicationContext(), getString(R.string.banner_ad_unit_id));
        mAdView = (AdView) findViewById(R.id.adView);
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        final AdRequest adRequest = new AdRequest.Builder().build();

        // Banner loading waits one second after start-up and is done again in every onResume with
        // a fresh request.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mAdView.loadAd(adRequest);
            }
        }, 1000);

        initFullAd();

        // Returns false when Play services are missing or outdated, which skips the instance ID
        // request; with no resolvable error the activity also finishes.
        if (checkPlayServices()) {
            // Google Play Service Exist
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    Log.d(TAG, "+++ newToken received +++");
                }
            });
        }

        bindService(new Intent(this, PlayerService.class), mSrvConn, Context.BIND_AUTO_CREATE);

        final IntentFilter intentFilter = new IntentFilter(Constants.OVERLAY_PLAYER_SHOW);
        intentFilter.addAction(Constants.OVERLAY_PLAYER_HIDE);
        intentFilter.addAction(Constants.TERMINATE_APP);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // Raises this receiver's priority among those registered for the same broadcasts.
        intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        // Only this app and the system may reach it, where the platform can say so (API 33 on).
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(mReceiver, intentFilter);

        // Handles an activity launched from a notification that names a video; a plain launch has
        // no videoID and does nothing.
        checkNGoNotiLink(getIntent());
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "+++ onDestroy +++");
        // Tear-down releases the player view, drops the binding and receiver set up in onCreate,
        // and stops the service started there.
        mYTPlayerViewer.release();
        unbindService(mSrvConn);
        unregisterReceiver(mReceiver);
        stopYTPService();

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Cleared on every return so that a later onPause again hands playback to the floating
        // player unless a manual exit sets it.
        mISManualBack = false;
        mAdRequest = new AdRequest.Builder().build();
        mAdView.loadAd(mAdRequest);

        super.onResume();
        AppController.activityResumed();

        // Tells the service the big player is no longer the active one and lets it decide about
        // its overlay player.
        if(mService != null) {
            mService.ISetBigPlayerConnected(false);
            mService.ICheckNSwitchOverlayPlayer();
        }
    }

    @Override
    protected void onPause() {
        AppController.activityPaused();
        super.onPause();

        // Leaving without a manual exit (home key, another app) while the mini player is showing
        // moves playback to the floating overlay.
        if(!mISManualBack) {
            if (mLayoutPlayer.getVisibility() == View.VISIBLE)
                showFloatingPlayer();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Lets a notification tap reach an already running activity as well.
        checkNGoNotiLink(intent);
    }

    @Override
    public void onBackPressed() {
        // Priority order for back: close an open search box, then let the library screen leave its
        // create-list mode or sub list, then exit on the main screen, then leave filter mode on
        // list screens, and only then pop a screen.
        if(mLayoutSearchBox.getVisibility() == View.VISIBLE) {
            goBack();
            return;
        }

        Log.d(TAG, "+++ onBackPressed:mCurFragment : " + mCurFragment + " +++");
        Log.d(TAG, "+++ onBackPressed:mMyListFragment : " + mMyListFragment + " +++");
        if(mMyListFragment != null && mCurFragment == mMyListFragment) {
            if(mMyListFragment.isCreateListMode()) {
                mMyListFragment.ctlAddPlayListLayer(false);
                return;
            } else if(mMyListFragment.getCurType() == 1) {
                mMyListFragment.getMylist(0);
                mTVAppTitle.setText(getString(R.string.bottom_menu_library));
                return;
            }
        }

        String curTitle = mTVAppTitle.getText().toString();
        // The exit dialog appears only when the top-bar text equals mMainTitle, compared ignoring
        // case.
        if(curTitle.equalsIgnoreCase(mMainTitle)) {
            showExitDialog();
            return;
        } else {
            // A filtered top 100 or multi list returns to its normal list before any navigation
            // back happens.
            if(mCurFragment == mHot100Fragment && mHot100Fragment.isFilterMode()) {
                mHot100Fragment.returnNormalMode();
                return;
            } else if(mCurFragment == mMultiListFragment && mMultiListFragment.isFilterMode()) {
                mMultiListFragment.returnNormalMode();
                return;
            }

            goBack();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches clicks from this activity's views and from fragment views that use this
        // activity as their listener.
        final int id = v.getId();
        Log.d(TAG, "+++ onClick:id : " + id + " +++");

        switch(id) {
            case R.id.bt_exit:
                goBack();
                break;
            case R.id.bt_search:
                goSearch();
                break;
            case R.id.layout_home:
                goHome();
                break;
            case R.id.layout_hot100:
                // 0 opens the top 100 at the first channel; -1 below makes goTop100List use the
                // channel selected on the main screen.
                goTop100List(0);
                break;
            case R.id.layout_library:
                goMyList();
                break;
            case R.id.bt_top_100_btn:
                goTop100List(-1);
                break;
            case R.id.bt_new_100_btn:
                // goMultiList type codes, as set by its title switch: 0 new 100, 1 artist 100, 2
                // an artist's songs, 3 an artist's music videos, 4 hot list.
                goMultiList(0, null);
                break;
            case R.id.bt_up_btn:
                Log.d(TAG, "+++ onClick:bt_up_btn +++");
                mMainFragment.goChartUp();
                break;
            case R.id.bt_down_btn:
                mMainFragment.goChartDown();
                break;
            case R.id.bt_artist_btn:
                goMultiList(1, null);
                break;
            case R.id.bt_refresh_btn:
                mMainFragment.goChartRefresh();
                break;
            case R.id.bt_hot_all_btn:
                goMultiList(4, null);
                break;

            case R.id.iv_exit:
                closePlayer();
                break;
            case R.id.iv_play:
                ctlPlayerStatus();
                break;
            case R.id.layout_music_info:
            case R.id.iv_albumart:
                // Tapping the song info or album art hands playback from the mini player to the
                // full-screen player.
                showYTPlayer(false);
                break;

            case R.id.bt_top100_music:
                if(v.getTag() == null)
                    return;

                // The tag is a string array; elements 1 to 5 are used as video ID, title, artist
                // and two thumbnail paths, and element 0 is not read here.
                String[] vinfo = (String[]) v.getTag();
                showMusicVideo(vinfo[1], vinfo[2], vinfo[3], vinfo[4], vinfo[5], 0);
                break;

            case R.id.layout_history_item:
                // The history row's text is copied into the search box and searched at once.
                String searchTxt = ((TextView)v.findViewById(R.id.autoCompleteItem)).getText().toString();
                setSearchTxtFromHistory(searchTxt);
                break;

            case R.id.bt_idol_mv:
                // The artist name travels in the button tag and is used as the list's title
                // prefix.
                goMultiList(3, v.getTag().toString());
                break;
            case R.id.bt_idol_song:
                goMultiList(2, v.getTag().toString());
                break;
            case R.id.bt_idol_more:
                checkNShowApp(v.getTag().toString());
                break;

            case R.id.iv_search_reset:
                mETSearch.setText("");
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Swaps the background of the up and down buttons on press and release; returning false
        // lets the click still be delivered to onClick.
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            if(v.getId() == R.id.iv_up_btn || v.getId() == R.id.iv_down_btn)
                v.setBackground(getDrawable(R.drawable.round_btn_sel));
        } else if(event.getAction() == MotionEvent.ACTION_UP) {
            if(v.getId() == R.id.iv_up_btn || v.getId() == R.id.iv_down_btn)
                v.setBackground(getDrawable(R.drawable.round_btn_nor));
        }

        return false;
    }

    /**
     * Hands a list to the service for playback order; dropped silently while the service is
     * unbound.
     */
    public void setMusicList(ArrayList<MusicInfoCls> list) {
        if(mService != null)
            mService.ISetMusicList(list);
    }

    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if(googleAPI.isUserResolvableError(result)) {
                // The request code is passed so the resolution dialog's result can be matched to
                // this request.
                googleAPI.getErrorDialog(this, result, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }

            else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    private void checkNGoNotiLink(Intent intent) {
        String videoID = intent.getStringExtra("videoID");
        String artist = intent.getStringExtra("artist");
        String title = intent.getStringExtra("title");
        int type = intent.getIntExtra("type", -1);

        // Defaults describe a top 100 entry; the type extra, -1 when absent, changes them.
        int callerID = Constants.MAIN_ACTIVITY_CALLER_ID;
        String container = getString(R.string.hot100_chart_title);
        if(type == 1)
            container = getString(R.string.new100_title);
        else if(type == 2) {
            callerID = Constants.NOTIFICATION_CALLER_ID;
            container = artist + "(" + getString(R.string.album) + ")";
            type = 5;
        }

        // Thumbnail address built from the video ID; with a null ID the method returns right after
        // logging.
        String imgPath = "https://i.ytimg.com/vi/" + videoID + "/hqdefault.jpg";

        Log.d(TAG, "+++ checkNGoNotiLink:videoID, title, artist, imgPath, callerID, container, type : " + videoID + ", " + title + ", " + artist + ", " + imgPath + ", " + callerID + ", " +container + ", " + type + " +++");
        if(videoID == null)
            return;
        goYTPlayer(videoID, title, artist, imgPath, callerID, container, type);
    }

    private void showExitDialog() {
        // The dialog receives the activity's current banner request, which onResume refreshes.
        ExitDlg dlg = new ExitDlg(this, mAdRequest);
        dlg.setCanceledOnTouchOutside(true);
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                int type = ((ExitDlg)dialog).getType();
                Log.d(TAG, "+++ getType : " + type + " +++");

                // Type 0 from the dialog confirms exit: the manual flag stops onPause from opening
                // the overlay, and the broadcast closes the other screens as this one finishes.
                if(type == 0) {
                    mISManualBack = true;
                    Intent intent = new Intent(Constants.TERMINATE_APP);
                    sendBroadcast(intent);
                    finish();
                }
            }
        });

        dlg.show();
    }

    /**
     * Only the pause path is implemented: with isPlay false and the tracker in YouTube state 1
     * (playing), the mini player pauses; true does nothing.
     */
    private void ctlBannerPlayer(boolean isPlay) {
        if(!isPlay) {
            if(mYTPTracker != null && mYTPTracker.getCurrentState() == 1)
                mYTPlayer.pause();
        }
    }

    private void showFloatingPlayer() {
        // From API 23 the overlay needs the draw-over-apps permission; older versions need no
        // check, so the overlay is shown whenever the service is bound.
        boolean isSamePath = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        boolean isOverlayOK = isSamePath && Settings.canDrawOverlays(this);

        if (isOverlayOK || !isSamePath) {
            if(mService != null) {
                final boolean isPlaying = mYTPTracker.getCurrentState() == 1;
                // The tracker reports seconds as a float, converted to milliseconds: 12.5 s
                // becomes 12500.
                mService.IShowFloatingPlayer(mVideoID, mListID, mTitle, mArtist, mYTPTracker.getCurrentSecond()*1000, isPlaying, true);
            }
        }
    }

    private void startYTPService() {
        Intent mServiceIntent = new Intent(this, PlayerService.class);
        startService(mServiceIntent);
    }

    private void stopYTPService() {
        Intent mServiceIntent = new Intent(this, PlayerService.class);
        stopService(mServiceIntent);
    }

    private void initViews() {
        mTVAppTitle = (TextView) findViewById(R.id.tv_app_title);
        mTVAppTitle.setText("K-pop " + getString(R.string.player));

        /**** Root Layout ****/
        mLayoutRoot = (LinearLayout) findViewById(R.id.layout_root);
        // Global layout fires on every layout pass, so the threshold check with mKeypadShown turns
        // repeated passes into single state changes; for a 2000 px root with r.bottom at 1200, 800
        // exceeds 300 and the keypad counts as shown.
        mLayoutRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener () {
            public void onGlobalLayout(){
                final Rect r = new Rect();
                mLayoutRoot.getWindowVisibleDisplayFrame(r);
                final int screenHeight = mLayoutRoot.getRootView().getHeight();

                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                final int keypadHeight = screenHeight - r.bottom;

                if (keypadHeight > screenHeight * 0.15 && !mKeypadShown) {
                    // keypad is shown.
                    mKeypadShown = true;
                } else if (keypadHeight <= screenHeight * 0.15 && mKeypadShown) {
                    // keypad is hidden.
                    mKeypadShown = false;
                }
            }});

        mIVTopLeftMenu = (ImageView) findViewById(R.id.iv_topleft_menu);
        mBTTopLeftExit = (Button) findViewById(R.id.bt_exit);

        /**** Player Layout ****/
        mLayoutPlayer = (LinearLayout) findViewById(R.id.layout_player);
        /**** Search Textbox Layout ****/
        mLayoutSearchBox = (ConstraintLayout) findViewById(R.id.layout_search_textbox);
        // The search box starts invisible; goSearch checks for exactly INVISIBLE to decide whether
        // to open it or run the search.
        mLayoutSearchBox.setVisibility(View.INVISIBLE);
        mETSearch = (AutoCompleteTextView) findViewById(R.id.et_search);

        mETSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mETSearch.setCursorVisible(true);
            }
        });

        mETSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search; other actions fall through to
                // default handling.
                if(actionId == EditorInfo.IME_ACTION_SEARCH ) {
                    checkNGoSearch();
                    return true;
                }

                return false;
            }
        });

        mLayoutFrameMain = (FrameLayout) findViewById(R.id.frame_main);
        mIVAlbumart = (ImageView) findViewById(R.id.iv_albumart);
        mTVTitle = (TextView) findViewById(R.id.tv_title);
        mTVArtist = (TextView) findViewById(R.id.tv_artist);
        mIVPlay = (ImageView) findViewById(R.id.iv_play);
        mIVExit = (ImageView) findViewById(R.id.iv_exit);

        // If the player layout starts visible, this hides it and returns its weight to the main
        // frame, so later show and hide calls start from the hidden state.
        hidePlayerLayer();
    }

    public void setSearchTxtFromHistory(String searchTxt) {
        mETSearch.setText(searchTxt);
        checkNGoSearch();
    }

    private void checkNGoSearch() {
        String searchTxt = mETSearch.getText().toString();
        int result = 0;

        Log.d(TAG, "+++ checkNGoSearch:searchTxt : " + searchTxt + " +++");
        // An empty query shows a hint and leaves the box open and focused.
        if(searchTxt == null || searchTxt.equalsIgnoreCase("")) {
            Toast.makeText(this, getString(R.string.input_search_keyword), Toast.LENGTH_SHORT).show();
            return;
        }

        mETSearch.setCursorVisible(false);
        mETSearch.clearFocus();

        // When search was opened from a list screen, that list is filtered first; a zero result
        // falls back to the online search, any other result goes back to the filtered list.
        if(mSearchOwner != null) {
            if(mSearchOwner == mHot100Fragment) {
                result = mHot100Fragment.filterWithSearchTxt(searchTxt);
            } else if(mSearchOwner == mMultiListFragment) {
                result = mMultiListFragment.filterWithSearchTxt(searchTxt);
            }

            if(result == 0) {
                mSearchFragment.queryCloudYTSearchData(searchTxt);
            }
            else {
                goBack();
            }
        } else {
            mSearchFragment.queryCloudYTSearchData(searchTxt);
        }

        hideKeyboard();
        mSearchOwner = null;
        // Every non-empty query is recorded in search history, whichever path handled it.
        mDBHelper.addSearchHistory(searchTxt);
    }

    private void showYTPlayer(boolean isFloating) {
        // Marks the switch as deliberate so onPause does not also start the floating player.
        mISManualBack = true;

        final int state = mYTPTracker.getCurrentState();
        int time = (int)(mYTPTracker.getCurrentSecond()*1000);
        // While the mini player is paused (state 2) but playback is still wanted, the tracker's
        // position may be stale, so the last reported position is used instead.
        if(mYTPTracker.getCurrentState() == 2 && mIsPlaying)
            time = mCurPlayingTimeFromBigPlayer;
        // The mini player is paused and hidden before the full-screen player takes over the same
        // song.
        closePlayer();

        Intent intent = new Intent(getBaseContext(), YouTubeActivity.class);
        intent.putExtra("videoID", mVideoID);
        intent.putExtra("listID", mListID);
        intent.putExtra("title", mTitle);
        intent.putExtra("artist", mArtist);
        intent.putExtra("seekMils", time);
        intent.putExtra("state", state);
        intent.putExtra("isFloating", isFloating);
        intent.putExtra("type", 0);
        // NEW_TASK is required because the start goes through the base context rather than the
        // activity; REORDER_TO_FRONT reuses a running YouTubeActivity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        getBaseContext().startActivity(intent);
    }

    private void checkNGoNextSong() {
        // With repeat value 0 playback stops at the last song of the service's list, with 1 it
        // always asks for the next song, and any other value replays the current video.
        if(mCommonAPI.getRepeatVal() == 0) {
            if(mService.IgetIsLast()) {
                mIVPlay.setImageResource(R.mipmap.ic_play);
                return;
            }
            getNextSong();
        } else if(mCommonAPI.getRepeatVal() == 1) {
            getNextSong();
        } else {
            mYTPlayer.play();
        }
    }

    private void getNextSong() {
        // The service picks the next song; a null result leaves the player as it is.
        MusicDataCls nextInfo = mService.IgetNextSong(true);
        if(nextInfo == null)
            return;

        int time = nextInfo.getPlayTime();
        String title = nextInfo.getTitle();
        String artist = nextInfo.getArtist();
        String videoID = nextInfo.getVideoID();
        String imgPath = nextInfo.getImgPath();
        boolean isPlaying = nextInfo.getIsPlaying();

        // As in the receiver, showPlayer runs before mVideoID changes so a different ID loads a
        // new video.
        showPlayer(time, title, artist, imgPath, videoID, isPlaying);

        mVideoID = videoID;
        mTitle = title;
        mArtist = artist;
        mCurPlayingTimeFromBigPlayer = time;
        mIsPlaying = isPlaying;
    }

    private void closePlayer() {
        // mYTPlayer is assigned only when the player reports ready, so closing before then does
        // nothing.
        if(mYTPlayer == null)
            return;

        mYTPlayer.pause();
        hidePlayerLayer();
    }

    private void ctlPlayerStatus() {
        // State numbers follow the YouTube IFrame player: 1 playing pauses; 0 ended or 2 paused
        // starts playback; buffering, cued and unstarted are ignored.
        if(mYTPTracker.getCurrentState() == 1) {
            mYTPlayer.pause();
            mIVPlay.setImageResource(R.mipmap.ic_play);
        } else if(mYTPTracker.getCurrentState() == 0 || mYTPTracker.getCurrentState() == 2) {
            mIsPlaying = true;
            mYTPlayer.play();
            mIVPlay.setImageResource(R.mipmap.ic_pause);
        }
    }

    private void initYTPlayer () {
        mYTPlayerViewer = (YouTubePlayerView) findViewById(R.id.youtube_player_view);
        PlayerUIController playerUIController = mYTPlayerViewer.getPlayerUIController();
        // The player runs without its own controls; the activity's play and exit icons drive it.
        playerUIController.showUI(false);
        playerUIController.showYouTubeButton(false);

        mYTPTracker = new YouTubePlayerStateTracker();
        mYTPlayerViewer.initialize(new YouTubePlayerInitListener() {
            @Override
            public void onInitSuccess(final YouTubePlayer initializedYouTubePlayer) {
                initializedYouTubePlayer.addListener(new AbstractYouTubePlayerListener() {
                    @Override
                    public void onReady() {
                        // The player is published only on ready, after which the tracker and the
                        // activity listener start receiving state changes.
                        mYTPlayer = initializedYouTubePlayer;
                        mYTPlayer.setVolume(mUtilCls.getSysVolumeVal());
                        mYTPlayer.addListener(mYTPTracker);
                        mYTPlayer.addListener(mYTPlayerListener);
                    }
                });
            }
        }, true);
    }

    private AbstractYouTubePlayerListener mYTPlayerListener = new AbstractYouTubePlayerListener() {
        @Override
        public void onReady() {
            Log.d(TAG, "+++ YTPlayer onReady +++");
        }

        @Override
        public void onStateChange(int state) {
            super.onStateChange(state);
            Log.d(TAG, "+++ YTPlayer state : " + state + " +++");
            // A video loaded with playback not wanted still autoplays; pausing here right away
            // keeps it paused, as the overlay's state asked.
            if(state == 1) {
                if(!mIsPlaying) {
                    mYTPlayer.pause();
                    return;
                }
                mIVPlay.setImageResource(R.mipmap.ic_pause);
                // Once video frames play, the album art overlay is made transparent; it comes back
                // when the video ends.
                mIVAlbumart.setAlpha(0.0f);
            }
            else if(state == 2)
                mIVPlay.setImageResource(R.mipmap.ic_play);
            else if(state == 0) {
                mIVPlay.setImageResource(R.mipmap.ic_play);
                mIVAlbumart.setAlpha(1.0f);
                // The end of a video decides, by the repeat setting, whether to advance, stop or
                // replay.
                checkNGoNextSong();
            }
        }

        @Override
        public void onCurrentSecond(float second) {
        }
    };


    /**
     * Returns autocomplete strings from the top 100 or multi list screen and records that screen
     * as the search owner; any other screen returns null and leaves no owner.
     */
    private String[] getSearchBaseData() {
        String[] tempArray = null;
        if(mCurFragment == mHot100Fragment) {
            tempArray = mHot100Fragment.getSearchBaseData();
            mSearchOwner = mHot100Fragment;
        } else if(mCurFragment == mMultiListFragment) {
            tempArray = mMultiListFragment.getSearchBaseData();
            mSearchOwner = mMultiListFragment;
        }

        return tempArray;
    }

    private void setSearchEnv() {
        mLayoutSearchBox.setVisibility(View.VISIBLE);
        mTVAppTitle.setVisibility(View.INVISIBLE);

        mETSearch.setText("");
        mETSearch.setCursorVisible(true);
        mETSearch.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Forces the keyboard up as soon as the box gains focus.
            imm.showSoftInput(mETSearch, InputMethodManager.SHOW_FORCED);
        }

        String[] baseArray;
        ArrayAdapter adapter;
        // Must run while mCurFragment is still the list screen; goSearch switches mCurFragment to
        // the search screen only afterwards.
        baseArray = getSearchBaseData();
        if(baseArray != null) {
            adapter = new ArrayAdapter<String>(this, R.layout.custom_list_item, R.id.autoCompleteItem, baseArray);
            mETSearch.setAdapter(adapter);
        }
    }

    public void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(mETSearch.getWindowToken(), 0);
    }

    private void hideSearchBox() {
        mETSearch.setCursorVisible(false);
        mLayoutSearchBox.setVisibility(View.INVISIBLE);
        mTVAppTitle.setVisibility(View.VISIBLE);
    }

    private void checkNShowFloatingPlayer() {
        // Asks the service to check its floating player with empty song data.
        if(mService != null)
            mService.ICheckNShowFloatingPlayer(false, 0, null, null, null, null, false, 0, -1);
    }

    private void showPlayerLayer() {
        // Player and main frame share the root layout's weight; taking 8 from the frame gives the
        // player that space, so a frame weight of w becomes w minus 8 until hidePlayerLayer adds
        // it back.
        int playerWeight = 8;

        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) mLayoutFrameMain.getLayoutParams();
        param.weight -= playerWeight;
        mLayoutFrameMain.setLayoutParams(param);

        mLayoutPlayer.setVisibility(View.VISIBLE);
    }

    private void showPlayer(int time, String title, String artist, String imgPath, String videoID, boolean isPlaying) {
        if(mYTPlayer == null)
            return;

        (new DownloadImageTask(this, mIVAlbumart, imgPath)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        mTVTitle.setText(title);
        mTVArtist.setText(artist);

        // Milliseconds become the float seconds the player expects: 12500 becomes 12.5.
        float seek = time/1000f;
        // The same video only seeks, keeping its buffer; a different one loads from the given
        // position.
        if(mVideoID != null && mVideoID.equalsIgnoreCase(videoID)) {
            mYTPlayer.seekTo(seek);
        } else {
            mYTPlayer.loadVideo(videoID, seek);
        }

        mYTPlayer.setVolume(mUtilCls.getSysVolumeVal());
        if(isPlaying)
            mYTPlayer.play();
    }

    private void hidePlayerLayer() {
        // Returning early when not visible keeps the weight from being added twice.
        if(mLayoutPlayer.getVisibility() != View.VISIBLE)
            return;

        // Animates the weight change and the player's removal on the root layout.
        TransitionManager.beginDelayedTransition(mLayoutRoot);
        int playerWeight = 8;

        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) mLayoutFrameMain.getLayoutParams();
        param.weight += playerWeight;
        mLayoutFrameMain.setLayoutParams(param);

        mLayoutPlayer.setVisibility(View.GONE);
    }

    /**
     * Matches by identity; -1 when the fragment has no entry.
     */
    private int getNavigationClsIdx(Fragment fragment) {
        for(int i=0; i<mNavigationList.size(); i++) {
            if(mNavigationList.get(i).getFragment() == fragment)
                return i;
        }

        return -1;
    }

    private NavigationCls getNavigationCls(Fragment fragment) {
        for(NavigationCls cls : mNavigationList) {
            if(cls.getFragment() == fragment)
                return cls;
        }

        return null;
    }

    /**
     * True when the fragment manager currently holds this exact instance.
     */
    private boolean isAdded(Fragment fragment) {
        List<Fragment> fragList = getSupportFragmentManager().getFragments();
        boolean result = false;

        for(Fragment frag : fragList) {
            if(frag == fragment)
                return true;
        }

        return result;
    }

    /**
     * Scans the fragment manager's list from the second-to-last fragment downwards and returns the
     * first one carrying a tag; with fewer than two fragments it returns null.
     */
    private Fragment getBackStack() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        int idx = supportFragmentManager.getFragments().size() - 2;
        if(idx < 0)
            return null;

        for(int i=idx; i>=0; i--) {
            if(supportFragmentManager.getFragments().get(i).getTag() != null) {
                return supportFragmentManager.getFragments().get(i);
            }
        }

        return null;
    }

    /**
     * Same downward scan, but only a fragment whose tag equals the given one, ignoring case, is
     * returned.
     */
    private Fragment getBackStack(String tag) {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        int idx = supportFragmentManager.getFragments().size() - 2;
        String backStackTag = null;
        if(idx < 0)
            return null;

        for(int i=idx; i>=0; i--) {
            backStackTag = supportFragmentManager.getFragments().get(i).getTag();
            if(backStackTag != null && backStackTag.equalsIgnoreCase(tag))
                return supportFragmentManager.getFragments().get(i);
        }

        return null;
    }

    private void stopChartRunnable() {
        if(mMainFragment != null)
            mMainFragment.stopChartRunnable();
    }

    private void startChartRunnable() {
        if(mMainFragment != null)
            mMainFragment.startChartRunnable();
    }

    /**
     * Hides every screen in the navigation list and shows the target in one committed transaction.
     */
    private void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);

        for(NavigationCls cls : mNavigationList) {
            transaction.hide(cls.getFragment());
        }

        transaction.show(fragment).commit();
    }

    /**
     * Nulls the field holding this instance so the next visit builds a new fragment; the main
     * fragment is never cleared.
     */
    private void resetFragment(Fragment  fragment) {
        if(fragment == mSearchFragment)
            mSearchFragment = null;
        else if(fragment == mMyListFragment)
            mMyListFragment = null;
        else if(fragment == mMultiListFragment)
            mMultiListFragment = null;
        else if(fragment == mHot100Fragment)
            mHot100Fragment = null;
        else if(fragment == mArtistFragment)
            mArtistFragment = null;
    }

    /**
     * Pops the top navigation entry: with [main, hot100, search], search is hidden, hot100 is
     * shown and moved to the end giving [main, search, hot100], then search is removed leaving
     * [main, hot100].
     */
    private void goBack() {
        if(mLayoutSearchBox.getVisibility() == View.VISIBLE) {
            hideKeyboard();
            hideSearchBox();
        }

        Log.d(TAG, "+++ before delete mCurFragment : " + mCurFragment + " +++");
        FragmentTransaction transaction =getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
        transaction.hide(mCurFragment);

        Fragment curFrag = mCurFragment;
        // The last entry is the screen being left and the one before it the screen returned to;
        // with one entry or none there is nothing below, so it returns before committing.
        int curIdx = mNavigationList.size() - 1;
        int belowIdx = mNavigationList.size() - 2;

        String curTag = curIdx>=0 ? mNavigationList.get(curIdx).getTag() : null;
        String belowTag = belowIdx>=0 ? mNavigationList.get(belowIdx).getTag() : null;

        mCurFragment = belowIdx>=0 ? mNavigationList.get(belowIdx).getFragment() : null;
        if(mCurFragment == null)
            return;

        Log.d(TAG, "+++ goBack():cur_tag : " + curTag+ " +++");
        Log.d(TAG, "+++ goBack():below_tag : " + belowTag + " +++");
        Log.d(TAG, "+++ goBack():mNavigationList.get(belowIdx).getFragment() : " + mNavigationList.get(belowIdx).getFragment() + " +++");
        // The main screen's entry is tagged main, so returning to it restores the main top bar and
        // restarts its chart runnable; other entries' tags are their titles.
        if(belowTag.equalsIgnoreCase("main")) {
            setTopBarEnv(mMainTitle, true);
            startChartRunnable();
        } else
            setTopBarEnv(belowTag, false);
        showFragment(mCurFragment);
        move2Front(mCurFragment);
        removeFragment(curFrag);
        // The screen left is opened anew next time, so this one leaves the fragment manager.
        transaction.remove(curFrag);
        transaction.commit();
    }

    private void goSearch() {
        // The main screen's chart runnable is stopped whenever another screen is opened.
        stopChartRunnable();

        setTopBarEnv(null, false);

        // The first tap opens the search box and screen; a tap while the box is open runs the
        // search instead.
        if(mLayoutSearchBox.getVisibility() == View.INVISIBLE) {
            setSearchEnv();

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);

            if(mSearchFragment == null)
                mSearchFragment = new SearchFragment();

            String title = getString(R.string.search);
            // A search screen already held by the fragment manager is shown and moved to the end
            // of the list rather than added again.
            if(isAdded(mSearchFragment)) {
                showFragment(mSearchFragment);
                move2Front(mSearchFragment);
            }
            else {
                transaction.add(R.id.frame_main, mSearchFragment);
                NavigationCls cls = new NavigationCls(title, mSearchFragment);
                mNavigationList.add(cls);
            }

            // Each navigation commit is also placed on the fragment manager's back stack, though
            // back handling here goes through the navigation list.
            transaction.addToBackStack(null);
            transaction.commit();

            mCurFragment = mSearchFragment;
        }
        else {
            checkNGoSearch();
        }
    }

    private void goHome() {
        hideKeyboard();
        hideSearchBox();

        setTopBarEnv(mMainTitle, true);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);

        if(mMainFragment == null)
            mMainFragment = new MainFragment();

        // The first visit adds the main screen with tag main, the tag goBack checks; later visits
        // show the existing one and restart its chart runnable.
        if(getNavigationCls(mMainFragment) == null) {
            transaction.add(R.id.frame_main, mMainFragment, "main");
            NavigationCls cls = new NavigationCls("main", mMainFragment);
            mNavigationList.add(cls);
        } else {
            showFragment(mMainFragment);
            move2Front(mMainFragment);
            startChartRunnable();
        }

        transaction.addToBackStack(null);
        transaction.commit();

        mCurFragment = mMainFragment;
    }

    private void goMyList() {
        // Selecting the library while it is already showing does nothing.
        if(mCurFragment == mMyListFragment)
            return;

        stopChartRunnable();

        hideKeyboard();
        hideSearchBox();

        String title = getString(R.string.bottom_menu_library);
        setTopBarEnv(title, false);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);

        if(mMyListFragment == null)
            mMyListFragment = new MyListFragment();

        title = getString(R.string.bottom_menu_library);
        Bundle bundle = new Bundle();
        bundle.putInt("type", 0);
        mMyListFragment.setArguments(bundle);

        // A library already held is reloaded at list 0 and brought forward; a new one reads type 0
        // from its arguments.
        if(isAdded(mMyListFragment)) {
            mMyListFragment.getMylist(0);
            showFragment(mMyListFragment);
            move2Front(mMyListFragment);
        } else {
            transaction.add(R.id.frame_main, mMyListFragment);
            NavigationCls cls = new NavigationCls(title, mMyListFragment);
            mNavigationList.add(cls);
        }

        transaction.addToBackStack(null);
        transaction.commit();

        mCurFragment = mMyListFragment;
    }

    public void goArtistDetail(String artist, String category, String description, String imgPath, String imgPath2, boolean isKArtist) {
        stopChartRunnable();

        hideKeyboard();
        hideSearchBox();

        String title = artist;
        setTopBarEnv(title, false);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);

        Bundle bundle = new Bundle();
        bundle.putString("artist", artist);
        bundle.putString("genres", category);
        bundle.putString("description", description);
        bundle.putString("thumbDef", imgPath);
        bundle.putString("thumbStd", imgPath2);
        bundle.putBoolean("isIdol", isKArtist);

        // A new artist screen reads the bundle as arguments; a reused one is handed the bundle
        // through loadData.
        if(mArtistFragment == null)
            mArtistFragment = new ArtistFragment();
        else
            mArtistFragment.loadData(bundle);
        mArtistFragment.setArguments(bundle);

        if(isAdded(mArtistFragment)) {
            showFragment(mArtistFragment);
            move2Front(mArtistFragment);
        } else {
            transaction.add(R.id.frame_main, mArtistFragment);
            NavigationCls cls = new NavigationCls(title, mArtistFragment);
            mNavigationList.add(cls);
        }

        transaction.addToBackStack(null);
        transaction.commit();

        mCurFragment = mArtistFragment;
    }

    private void checkNShowApp(String artist) {
        // Opens the artist's own app when it is installed, otherwise links to its store page.
        String pkgName = mUtilCls.checkNGetPkgName(artist);
        if(mUtilCls.isPackageInstalled(pkgName)) {
            Intent app_launch = getPackageManager().getLaunchIntentForPackage(pkgName);
            startActivity(app_launch);
        } else
            mUtilCls.link2AppInPlayStore(pkgName);
    }

    private void goMultiList(int type, String artist) {
        Log.d(TAG, "+++ goMultiList:type, artist : " + type + ", " + artist + " +++");
        stopChartRunnable();

        hideKeyboard();
        hideSearchBox();

        String title = null;
        // A type outside 0 to 4 leaves title null, and setTopBarEnv then keeps the current top-bar
        // text.
        switch(type) {
            case 4: title = getString(R.string.kpop_hot);    break;
            case 1: title = getString(R.string.artist100_title);    break;
            case 0: title = getString(R.string.new100_title);   break;
            case 2: title = artist + " (" + getString(R.string.song) + ")"; break;
            case 3: title = artist + " (" + getString(R.string.idol_music_video) + ")"; break;
        }
        setTopBarEnv(title, false);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);

        // A reused list screen reloads for the new type; a new one reads type and artist from its
        // arguments.
        if(mMultiListFragment == null)
            mMultiListFragment = new MultiListFragment();
        else
            mMultiListFragment.loadData(type);

        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("artist", artist);
        mMultiListFragment.setArguments(bundle);

        if(isAdded(mMultiListFragment)) {
            showFragment(mMultiListFragment);
            move2Front(mMultiListFragment);
        } else {
            transaction.add(R.id.frame_main, mMultiListFragment);
            NavigationCls cls = new NavigationCls(title, mMultiListFragment);
            mNavigationList.add(cls);
        }

        transaction.addToBackStack(null);
        transaction.commit();

        mCurFragment = mMultiListFragment;
    }

    private void goTop100List(int chnID) {
        // Opening the top 100 while it is already showing does nothing, so the channel is not
        // switched from here.
        if(mCurFragment == mHot100Fragment)
            return;

        stopChartRunnable();

        hideKeyboard();
        hideSearchBox();

        // -1 takes the channel selected on the main screen.
        if(chnID == -1)
            chnID = mMainFragment.getCurSelPosition();
        String title = getString(R.string.hot100_chart_title);
        setTopBarEnv(title, false);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);

        if(mHot100Fragment == null)
            mHot100Fragment = new Hot100ListFragment();
        else
            mHot100Fragment.loadChannelData(chnID);

        Bundle bundle = new Bundle();
        bundle.putInt("chnID", chnID);
        mHot100Fragment.setArguments(bundle);

        if(isAdded(mHot100Fragment)) {
            showFragment(mHot100Fragment);
            move2Front(mHot100Fragment);
        } else {
            transaction.add(R.id.frame_main, mHot100Fragment);
            NavigationCls cls = new NavigationCls(title, mHot100Fragment);
            mNavigationList.add(cls);
        }

        transaction.addToBackStack(null);
        transaction.commit();

        mCurFragment = mHot100Fragment;
    }

    private void removeFragment(Fragment fragment) {
        NavigationCls cls = getNavigationCls(fragment);
        int idx = getNavigationClsIdx(fragment);
        // Only entries in the navigation list are removed; afterwards the matching field is
        // cleared.
        if(cls == null || idx == -1)
            return;

        mNavigationList.remove(idx);
        resetFragment(fragment);
    }

    /**
     * Moves the entry to the end of the list, making it the top screen for goBack.
     */
    private void move2Front(Fragment fragment) {
        NavigationCls cls = getNavigationCls(fragment);
        int idx = getNavigationClsIdx(fragment);
        if(cls == null || idx == -1)
            return;

        mNavigationList.remove(idx);
        mNavigationList.add(cls);
    }

    private void setTopBarEnv(String title, boolean isMainFragment) {
        // The main screen shows the app name, the logo and no exit button; other screens show the
        // given title when non-null, an exit icon and the exit button.
        if(isMainFragment) {
            mTVAppTitle.setText(getString(R.string.app_name));
            mIVTopLeftMenu.setImageResource(R.mipmap.kpop_logo);
            mIVTopLeftMenu.setBackground(getDrawable(R.drawable.round_go_nor));

            mBTTopLeftExit.setVisibility(View.INVISIBLE);
        }
        else {
            if(title != null)
                mTVAppTitle.setText(title);
            mIVTopLeftMenu.setImageResource(R.mipmap.ic_exit);
            mIVTopLeftMenu.setBackground(getDrawable(R.drawable.round_go_nor));

            mBTTopLeftExit.setVisibility(View.VISIBLE);
        }
    }

    private void showMusicVideo(String vID, String title, String artist, String imgPath, String imgPath2, int type) {
        Log.d(TAG, "+++ showMusicVideo:videoID, title, artist, thumbDef, thumbStd, type : " + vID + ", " + title + ", " + artist + ", " + imgPath + ", " + imgPath2 + "," + type + " +++");
        // Type 0 labels the player's container as the top 100 chart, type 1 as new 100, anything
        // else null; the second thumbnail path is the one passed on.
        String container = type == 0 ? getString(R.string.hot100_chart_title) : (type == 1 ? getString(R.string.new100_title) : null);

        goYTPlayer(vID, title, artist, imgPath2, Constants.MAIN_ACTIVITY_CALLER_ID, container, type);
    }

    /**
     * Public queries and setters let fragments read the player state and the top-bar title.
     */
    public boolean isPlayMode() {
        return mLayoutPlayer.getVisibility() == View.VISIBLE;
    }

    public String getCurContainerTitle() {
        return mTVAppTitle.getText().toString();
    }

    public void setContainerTitle(String title) {
        mTVAppTitle.setText(title);
    }

    /**
     * Full AD
     */
    private void initFullAd() {
        // The first interstitial is requested at start-up so it may be loaded by the first song
        // tap; later ones are requested in onAdClosed.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.full_ad_unit_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    private void setFullAd(final String videoID, final String title, final String artist, final String imgPath, final int callerID, final String container, final int type) {
        // The check is posted to the main handler, so it runs after the listener below is
        // installed; a loaded ad is shown and the player waits for it to close, otherwise the
        // player opens at once.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else
                    goRealYTPlayer(videoID, title, artist, imgPath, callerID, container, type);
            }
        });

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Code to be executed when the interstitial ad is closed.
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
                goRealYTPlayer(videoID, title, artist, imgPath, callerID, container, type);
                mCommonAPI.setFullAdVal(false);
            }
        });
    }

    private void setFullAd(final String videoID, final String listID, final String title, final String artist, final String imgPath, final int callerID, final int type) {
        // Same flow as the overload above for songs that carry a list ID and take their container
        // from the top bar.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else
                    goRealYTPlayer(videoID, listID, title, artist, imgPath, callerID, type);
            }
        });

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Code to be executed when the interstitial ad is closed.
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
                goRealYTPlayer(videoID, listID, title, artist, imgPath, callerID, type);
                mCommonAPI.setFullAdVal(false);
            }
        });
    }

    private void goRealYTPlayer(String videoID, String title, String artist, String imgPath, int callerID, String container, int type) {
        mISManualBack = true;

        Intent intent = new Intent(this, YouTubeActivity.class);
        intent.putExtra("videoID", videoID);
        intent.putExtra("title", title);
        intent.putExtra("artist", artist);
        intent.putExtra("imgPath", imgPath);
        intent.putExtra("callerID", callerID);
        intent.putExtra("container", container);
        // Type 0 passes the main screen's current channel index, type 1 passes -1, and other types
        // send no channel.
        if(type == 0)
            intent.putExtra("chnID", mMainFragment.mCurChannelIdx);
        else if(type == 1)
            intent.putExtra("chnID", -1);
        intent.putExtra("type", type);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    public void goRealYTPlayer(String videoID, String listID, String title, String artist, String imgPath, int callerID, int type) {
        mISManualBack = true;

        // The container is the current top-bar title with a suffix by type: for title T and type 3
        // it becomes T(album); types outside 0 to 4 get no suffix.
        String container = mTVAppTitle.getText().toString();
        if(type == 0 || type == 2)
            container += "("+getString(R.string.song)+")";
        else if(type == 1 || type == 3)
            container += "("+getString(R.string.album)+")";
        else if(type == 4)
            container += "("+getString(R.string.idol_music_video)+")";

        Intent intent = new Intent(this, YouTubeActivity.class);
        intent.putExtra("videoID", videoID);
        intent.putExtra("listID", listID);
        intent.putExtra("title", title);
        intent.putExtra("artist", artist);
        intent.putExtra("imgPath", imgPath);
        intent.putExtra("callerID", callerID);
        intent.putExtra("chnID", -1);
        intent.putExtra("container", container);
        intent.putExtra("type", type);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * Routes through setFullAd while the ad flag is set, otherwise opens the player directly.
     */
    public void goYTPlayer(String videoID, String title, String artist, String imgPath, int callerID, String container, int type) {
        Log.d(TAG, "+++ mCommonAPI.getFullAdVal() : " + mCommonAPI.getFullAdVal() + "+++");
        if(mCommonAPI.getFullAdVal())
            setFullAd(videoID, title, artist, imgPath, callerID, container, type);
        else
            goRealYTPlayer(videoID, title, artist, imgPath, callerID, container, type);
    }

    /**
     * List-ID variant with the same routing by the ad flag.
     */
    public void goYTPlayer(String videoID, String listID, String title, String artist, String imgPath, int callerID, int type) {
        Log.d(TAG, "+++ mCommonAPI.getFullAdVal() : " + mCommonAPI.getFullAdVal() + "+++");
        if(mCommonAPI.getFullAdVal())
            setFullAd(videoID, listID, title, artist, imgPath, callerID, type);
        else
            goRealYTPlayer(videoID, listID, title, artist, imgPath, callerID, type);
    }
}
