/*
 * Shows an animated promotional dialog built around an artist name and a picture passed in by the
 * caller. onCreate fills the image, a title made from the artist name and two message lines, then
 * runs the same slide-and-fade entry animation used by the other popups. Tapping the install
 * button only dismisses the dialog.
 */
package kr.co.teldero.kpopplayer;

import android.app.Dialog;
import android.content.Context;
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

public class PopupAdsDlg extends Dialog implements View.OnClickListener {

    private final static String TAG = "PopupAdsDlg";

    private Context mContext;
    private LinearLayout mLayoutPopupRoot;
    private Drawable mAlbumart;
    private String mArtist;

    private Handler handler = new Handler();

    /**
     * Stores the picture and artist name for onCreate, which builds the popup's content from them.
     */
    public PopupAdsDlg(Context context, Drawable img, String artist) {
        super(context, R.style.AlertDialogCustom);
        mContext = context;
        mAlbumart = img;
        mArtist = artist;

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.popup_app_ads);

        mLayoutPopupRoot = (LinearLayout)findViewById(R.id.layout_popup_root);

        ImageView albumart = (ImageView)findViewById(R.id.iv_group_photo);
        albumart.setImageDrawable(mAlbumart);
        TextView title = (TextView)findViewById(R.id.tv_popup_title);
        // The title is a fixed English prefix joined to the artist name, whatever the device
        // language.
        title.setText("All That " + mArtist);

        TextView tv_ads_ment1 = (TextView)findViewById(R.id.tv_ads_ment1);
        // For a Korean locale the artist name comes first with the message appended directly; for
        // any other language the message comes first, then a space, the artist and a question
        // mark.
        String languageToLoad = "ko";
        if(!mContext.getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase(languageToLoad)) {
            tv_ads_ment1.setText(mContext.getString(R.string.app_ads_ment1) + " " + mArtist + "?");
        } else {
            tv_ads_ment1.setText(mArtist + mContext.getString(R.string.app_ads_ment1));
        }

        TextView tv_ads_ment2 = (TextView)findViewById(R.id.tv_ads_ment2);
        tv_ads_ment2.setText(mContext.getString(R.string.app_ads_ment2));
        findViewById(R.id.bt_install).setOnClickListener(this);

        goAnimation();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_install:
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Slides the popup up 1000 px while fading it in over 300 ms, with an overshoot on the slide.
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
