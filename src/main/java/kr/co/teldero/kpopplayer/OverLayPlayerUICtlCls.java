/*
 * Shows and hides a player panel by moving 8 units of LinearLayout weight between it and another
 * layout and switching the panel's visibility, and hiding animates through a transition on the
 * root layout. showPlayerLayer and the relative branch of hidePlayerLayer undo each other, so the
 * two calls need to alternate.
 */
package kr.co.teldero.kpopplayer;

import android.transition.TransitionManager;
import android.view.View;
import android.widget.LinearLayout;

public class OverLayPlayerUICtlCls {
    private static final String TAG = "OverLayPlayerUICtlCls";

    private LinearLayout mLayoutPlayer;
    private LinearLayout mLayoutRoot;
    private LinearLayout mLayoutParent;

    public OverLayPlayerUICtlCls(LinearLayout layoutPlayer, LinearLayout layoutRoot, LinearLayout layoutParent){
        mLayoutPlayer = layoutPlayer;
        mLayoutRoot = layoutRoot;
        mLayoutParent = layoutParent;
    }

    public void showPlayerLayer(){
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mLayoutParent.getLayoutParams();
        // A relative change with no visibility check: 84 becomes 76, and a second call with no
        // hide in between would give 68.
        params.weight -= 8.0f;
        mLayoutParent.setLayoutParams(params);

        mLayoutPlayer.setVisibility(View.VISIBLE);
    }

    public void hidePlayerLayer(boolean allPlayLayerVisible, boolean isPlayMode){
        // Does nothing when the panel is already hidden.
        if (mLayoutPlayer.getVisibility() == View.VISIBLE) {
            // Animates the weight and visibility changes that follow, within the root layout.
            TransitionManager.beginDelayedTransition(mLayoutRoot);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mLayoutParent.getLayoutParams();
            if (!allPlayLayerVisible) {
                //Hide player layer and give its weight back to the parent layout
                params.weight += 8.0f;
                mLayoutParent.setLayoutParams(params);
                mLayoutPlayer.setVisibility(View.GONE);

            } else {
                // Sets absolute weights, so the result no longer depends on earlier relative
                // shifts: 76 with the panel shown in play mode, 84 with it gone otherwise.
                if (isPlayMode){
                    params.weight = 76.0f;
                    mLayoutParent.setLayoutParams(params);
                    mLayoutPlayer.setVisibility(View.VISIBLE);
                } else {
                    params.weight = 84.0f;
                    mLayoutParent.setLayoutParams(params);
                    mLayoutPlayer.setVisibility(View.GONE);
                }
            }
        }
    }

}
