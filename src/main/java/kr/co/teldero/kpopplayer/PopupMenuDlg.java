/*
 * Shows an action menu for one video with its album art, title and, when present, artist. The
 * constructor's type picks which delete rows are visible. Each tap records an action code that
 * callers can read through getType after dismissal, and then closes the menu. The add-to-playlist
 * action opens PlayListMenuDlg with the same video fields, and share opens a text chooser holding
 * a watch link built from the video ID.
 */
package kr.co.teldero.kpopplayer;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PopupMenuDlg extends Dialog implements View.OnClickListener {

    private final static String TAG = "PopupMenuDlg";

    private Context mContext;
    private LinearLayout mLayoutPopupRoot;
    private Drawable mAlbumart;
    /**
     * Request type from the caller; only the values 0, 1 and 2 change which rows are shown.
     */
    private int mReqType;
    /**
     * Action code set by onClick and read back through getType.
     */
    private int mReturnType;
    private String mVideoID;
    private String mTitle;
    private String mArtist;
    private String mImgDef;
    private String mImgStd;

    private Handler handler = new Handler();

    public PopupMenuDlg(Context context, Drawable img, String id, String title, String artist, String imgDef, String imgStd, int type) {
        super(context, R.style.AlertDialogCustom);
        mContext = context;
        mAlbumart = img;
        mVideoID = id;
        mTitle = title;
        mArtist = artist;
        mImgDef = imgDef;
        mImgStd = imgStd;
        mReqType = type;

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.popup_menu);

        mLayoutPopupRoot = (LinearLayout)findViewById(R.id.layout_popup_root);

        ImageView albumart = (ImageView)findViewById(R.id.iv_popup_albumart);
        albumart.setImageDrawable(mAlbumart);
        TextView title = (TextView)findViewById(R.id.tv_popup_title);
        title.setText(mTitle);

        TextView artist = (TextView)findViewById(R.id.tv_popup_artist);
        // The artist row is hidden both for null and for the literal text "null" in any letter
        // case.
        if(mArtist == null || mArtist.equalsIgnoreCase("null")) {
            artist.setVisibility(View.GONE);
        } else {
            artist.setVisibility(View.VISIBLE);
            artist.setText(mArtist);
        }

        LinearLayout share = (LinearLayout)findViewById(R.id.layout_share);
        share.setOnClickListener(this);
        LinearLayout play = (LinearLayout)findViewById(R.id.layout_play);
        play.setOnClickListener(this);
        LinearLayout add_playlist = (LinearLayout)findViewById(R.id.layout_add_playlist);
        add_playlist.setOnClickListener(this);
        LinearLayout add_queue = (LinearLayout)findViewById(R.id.layout_add_queue);
        add_queue.setOnClickListener(this);
        LinearLayout delete_playlist = (LinearLayout)findViewById(R.id.layout_delete_playlist);
        delete_playlist.setOnClickListener(this);
        LinearLayout delete_queue = (LinearLayout)findViewById(R.id.layout_delete_queue);
        delete_queue.setOnClickListener(this);

        // Type 0 hides both delete rows, 1 shows only delete-from-playlist, and 2 shows only
        // delete-from-queue and also hides add-to-queue; any other value leaves every row as
        // inflated.
        if(mReqType == 0) {
            delete_playlist.setVisibility(View.GONE);
            delete_queue.setVisibility(View.GONE);
        } else if(mReqType == 1) {
            delete_playlist.setVisibility(View.VISIBLE);
            delete_queue.setVisibility(View.GONE);
        } else if(mReqType == 2) {
            delete_playlist.setVisibility(View.GONE);
            delete_queue.setVisibility(View.VISIBLE);
            add_queue.setVisibility(View.GONE);
        }

        goAnimation();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_share:
                // Codes: share 0, play 1, add to playlist 2, add to queue 3, delete from playlist
                // 4, delete from queue 5.
                mReturnType = 0;
                goShare();
                dismiss();
                break;
            case R.id.layout_play:
                mReturnType = 1;
                dismiss();
                break;
            case R.id.layout_add_playlist:
                mReturnType = 2;
                // The playlist dialog is shown on the same context before this menu dismisses, so
                // the user moves straight from one popup to the next.
                PlayListMenuDlg playlistMenu = new PlayListMenuDlg(mContext, mVideoID, mTitle, mArtist, mImgDef, mImgStd);
                playlistMenu.setCanceledOnTouchOutside(true);
                playlistMenu.show();
                dismiss();
                break;
            case R.id.layout_add_queue:
                mReturnType = 3;
                dismiss();
                break;
            case R.id.layout_delete_playlist:
                mReturnType = 4;
                dismiss();
                break;
            case R.id.layout_delete_queue:
                mReturnType = 5;
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Before any option is tapped this returns the field's default 0, the same value as the share
     * code.
     */
    public int getType() {
        return mReturnType;
    }

    private void goShare() {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, mTitle);
        // The shared text is the watch-page URL for the stored video ID, with the title as the
        // subject.
        String url = "https://www.youtube.com/watch?v=" + mVideoID;
        sendIntent.putExtra(Intent.EXTRA_TEXT, url);
        getContext().startActivity(Intent.createChooser(sendIntent, "Share link!"));
    }

    /**
     * Slides the menu up 1000 px and fades it in over 300 ms, matching the other popups' entry.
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
}
