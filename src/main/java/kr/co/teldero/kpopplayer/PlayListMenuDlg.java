/*
 * Shows a dialog that lets the user file one video into a stored playlist or create a new playlist
 * title first. onCreate opens a DBHelper and binds to PlayerService. It then wires the views,
 * loads the playlist titles into the RecyclerView and starts the entry animation; onStop releases
 * the binding. Tapping the create row swaps in a text-entry layer and raises the keyboard, and
 * confirming by button or by the IME Done action stores the title and reloads the list. While the
 * keyboard is up, a layout listener asks the bound service to hide its overlay player. Tapping a
 * playlist row stores the video under that playlist's ID and closes the dialog.
 */
package kr.co.teldero.kpopplayer;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

public class PlayListMenuDlg extends Dialog implements View.OnClickListener {

    private final static String TAG = "PlayListMenuDlg";

    private Context mContext;
    private LinearLayout mLayoutPopupRoot;
    private ConstraintLayout mLayoutRoot;
    private LinearLayout mLayoutCreatePlayList;
    private LinearLayout mLayoutCreatePlaylistRoot;
    private TextView mTVCreatePlaylist;
    private EditText mETPlaylist;
    private RecyclerView mPlaylistListView;
    private PlaylistAdapter mPlaylistAdapter;
    private DBHelper mDBHelper;
    /**
     * These five video fields are captured at construction and passed unchanged to
     * DBHelper.addPlaylist when a playlist row is tapped.
     */
    private String mVideoID;
    private String mTitle;
    private String mArtist;
    private String mImgDef;
    private String mImgStd;

    private Handler handler = new Handler();
    /**
     * Tracks the last keyboard state seen by the layout listener, so the service is told only on a
     * change, not on every layout pass.
     */
    private boolean mKeypadShown = false;
    /**
     * Stays null until onServiceConnected runs, which happens asynchronously after bindService, so
     * every use is null-checked.
     */
    private PlayerService mService;

    public PlayListMenuDlg(Context context, String id, String title, String artist, String imgDef, String imgStd) {
        super(context, R.style.AlertDialogCustom);

        mContext = context;
        mVideoID = id;
        mTitle = title;
        mArtist = artist;
        mImgDef = imgDef;
        mImgStd = imgStd;
        // The window background is set transparent here and again in onCreate, so the rounded
        // popup layout shows without a dialog frame.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.playlist_menu);

        // Each dialog instance opens its own DBHelper with the app's database name and version
        // from Constants.
        mDBHelper = new DBHelper(mContext, Constants.DB_NAME, null, Constants.DB_VERSION);
        // BIND_AUTO_CREATE starts PlayerService if needed; this bind is paired with the
        // unbindService call in onStop.
        mContext.bindService(new Intent(mContext, PlayerService.class), mSrvConn, Context.BIND_AUTO_CREATE);

        // Order matters: initViews must assign mPlaylistListView and mLayoutPopupRoot before
        // getPlaylistTitles sets the adapter and goAnimation starts the animation.
        initViews();
        getPlaylistTitles();
        goAnimation();
    }

    @Override
    protected void onStop() {
        mContext.unbindService(mSrvConn);
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Back first closes the title-entry layer if it is open; only a second back press
        // dismisses the dialog.
        if(mLayoutCreatePlaylistRoot.getVisibility() == View.VISIBLE) {
            ctlAddPlayListLayer(false);
        } else {
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_create_playlist:
                ctlAddPlayListLayer(true);
                break;
            case R.id.tv_create_playlist:
                checkNCreatePlayListTitle();
                break;
        }
    }

    private void initViews() {
        mLayoutCreatePlayList = findViewById(R.id.layout_create_playlist);
        mLayoutCreatePlayList.setOnClickListener(this);
        mLayoutPopupRoot = (LinearLayout)findViewById(R.id.layout_playlist_root);
        mLayoutCreatePlaylistRoot = (LinearLayout)findViewById(R.id.layout_create_playlist_root);
        // INVISIBLE rather than GONE keeps the entry layer's space in the layout while hidden.
        mLayoutCreatePlaylistRoot.setVisibility(View.INVISIBLE);

        mLayoutRoot = (ConstraintLayout)findViewById(R.id.layout_root);
        mLayoutRoot.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Keyboard height is the root view height minus the bottom of the visible
                        // window frame; e.g. height 2000 and visible bottom 1200 gives 800, which
                        // exceeds 0.15 × 2000 = 300, so the keyboard counts as shown.
                        Rect rect = new Rect();
                        mLayoutRoot.getWindowVisibleDisplayFrame(rect);

                        int screenHeight = mLayoutRoot.getRootView().getHeight();

                        double keypadHeight = Double.valueOf(screenHeight) - rect.bottom;

                        // Both branches also test mKeypadShown, so the service is toggled once per
                        // keyboard open or close rather than on every layout change.
                        if (keypadHeight > screenHeight * 0.15 && !mKeypadShown) {
                            mKeypadShown = true;
                            mETPlaylist.setCursorVisible(true);
                            if(mService != null)
                                mService.IctlOverlayPlayerShowing(false);
                        } else if (keypadHeight <= screenHeight * 0.15 && mKeypadShown) {
                            mKeypadShown = false;
                            if(mService != null)
                                mService.IctlOverlayPlayerShowing(true);
                        }
                    }
                });
        mETPlaylist = (EditText)findViewById(R.id.et_playlist);
        mETPlaylist.setOnEditorActionListener(
                new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                        // Only the Done action is consumed; returning false for other actions
                        // leaves them to the default editor handling.
                        if(i == EditorInfo.IME_ACTION_DONE) {
                            checkNCreatePlayListTitle();
                            return true;
                        } else
                            return false;
                    }
                }
        );
        mTVCreatePlaylist = (TextView)findViewById(R.id.tv_create_playlist);
        mTVCreatePlaylist.setOnClickListener(this);
        mPlaylistListView = (RecyclerView)findViewById(R.id.recycle_playlist);
        mPlaylistListView.setHasFixedSize(true);
        LinearLayoutManager llManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mPlaylistListView.setLayoutManager(llManager);
    }

    /**
     * An empty title shows a toast and stores nothing; otherwise the title is added to the
     * database, the keyboard is hidden and the list is rebuilt so the new title appears.
     */
    private void checkNCreatePlayListTitle() {
        String playlistTxt = mETPlaylist.getText().toString();

        Log.d(TAG, "+++ checkNCreatePlayListTitle:playlistTxt : " + playlistTxt + " +++");
        if(playlistTxt != null && !playlistTxt.equalsIgnoreCase(""))  {
            mDBHelper.addPlaylistTitle(playlistTxt);
            hideKeyboard();
            getPlaylistTitles();
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.input_playlist_title), Toast.LENGTH_SHORT).show();
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mETPlaylist.getWindowToken(), 0);
    }

    /**
     * Reads all playlist titles from the database and replaces the adapter with a new one, rather
     * than notifying the old one of changes.
     */
    private void getPlaylistTitles() {
        ArrayList<PlayListClass> list = mDBHelper.getPlayListTitle();

        mPlaylistAdapter = new PlaylistAdapter(mContext, list);

        mPlaylistListView.setAdapter(mPlaylistAdapter);
    }

    private void showKeyboard() {
        mETPlaylist.setCursorVisible(true);
        // The field must have focus before showSoftInput, or the input method has no view to
        // attach to.
        mETPlaylist.requestFocus();
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null)
            imm.showSoftInput(mETPlaylist, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Switches between the create-playlist row and the title-entry layer; only showing the layer
     * raises the keyboard.
     */
    private void ctlAddPlayListLayer(boolean show) {
        Log.d(TAG, "+++ ctlAddPlayListLayer:show : " + show + " +++");
        if(show) {
            mLayoutCreatePlayList.setVisibility(View.INVISIBLE);
            mLayoutCreatePlaylistRoot.setVisibility(View.VISIBLE);
            showKeyboard();
        } else {
            mLayoutCreatePlayList.setVisibility(View.VISIBLE);
            mLayoutCreatePlaylistRoot.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Slides the popup up from 1000 px below its place while fading alpha from 0 to 1, both over
     * 300 ms, with an overshoot interpolator on the slide.
     */
    private void goAnimation() {
        AnimationSet playAnimationSet = new AnimationSet(true);
        TranslateAnimation translate = new TranslateAnimation(0, 0, 1000, 0);
        AlphaAnimation alpha = new AlphaAnimation (0, 1);

        translate.setDuration(300);
        translate.setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.anim.overshoot_interpolator));

        alpha.setDuration(300);
        playAnimationSet.addAnimation(translate);
        playAnimationSet.addAnimation(alpha);
        playAnimationSet.setRepeatCount(Animation.INFINITE);

        mLayoutPopupRoot.startAnimation(playAnimationSet);
    }

    /**
     * Casts the binder to PlayerService.LocalBinder, so it works only with the in-process binder
     * that PlayerService returns.
     */
    ServiceConnection mSrvConn = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "+++ RemoteService disconnected +++");
        }

        public void onServiceConnected(ComponentName name, IBinder boundService) {
            Log.d(TAG, "+++ RemoteService connected +++");
            PlayerService.LocalBinder service = (PlayerService.LocalBinder) boundService;
            mService = service.getService();

        }
    };

    /**
     * Builds one row per PlayListClass entry, showing its name and filing the dialog's video into
     * that playlist when tapped.
     */
    private class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.ViewHolder> {
        private ArrayList<PlayListClass> playlist;
        private Context context;

        public PlaylistAdapter(Context context, ArrayList<PlayListClass> playList) {
            this.playlist = playList;
            this.context = context;
        }

        @NonNull
        @Override
        public PlaylistAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.playlist_title_item, parent, false);
            PlaylistAdapter.ViewHolder vh = new PlaylistAdapter.ViewHolder(view);
            return vh;
        }

        @Override
        public void onBindViewHolder(@NonNull PlaylistAdapter.ViewHolder holder, int i) {
            holder.title.setText(playlist.get(i).getName());
            holder.list_item.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The list position's playlist ID links the stored video to that
                            // playlist; the dialog is dismissed once the toast is shown.
                            mDBHelper.addPlaylist(playlist.get(i).getID(), mVideoID, mTitle, mArtist, mImgDef, mImgStd);
                            // For Korean the playlist name comes before the added-message text;
                            // for any other language it comes after, joined by a space.
                            if(Locale.getDefault().getLanguage().equalsIgnoreCase(Locale.KOREA.getLanguage())) {
                                Toast.makeText(mContext, playlist.get(i).getName() + " " + mContext.getString(R.string.added_playlist), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mContext, mContext.getString(R.string.added_playlist) + " " + playlist.get(i).getName(), Toast.LENGTH_SHORT).show();
                            }
                            dismiss();
                        }
                    }
            );
        }

        @Override
        public int getItemCount() {
            return playlist.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            private LinearLayout list_item;
            private TextView title;

            public ViewHolder(View itemView) {
                super(itemView);

                list_item = itemView.findViewById(R.id.layout_playlist_item);
                title = itemView.findViewById(R.id.tv_title);
            }
        }
    }
}
