/*
 * Runs view animations for the player screens. setImgAnimation starts a transition set of scale,
 * fade, bounds and a slide from a random edge on a container, then shows it at a small square size
 * or hides it. When that transition ends, the shared handler waits 300 ms and grows the container
 * to a larger square. The other methods start one-off view animations: a slide-and-fade entry of
 * random length, half-second fades in and out, and a slide down with a fade out. The context is
 * used only to load the overshoot interpolator.
 */
package kr.co.teldero.kpopplayer;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;

import com.transitionseverywhere.ChangeBounds;
import com.transitionseverywhere.Fade;
import com.transitionseverywhere.Slide;
import com.transitionseverywhere.Transition;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.TransitionSet;
import com.transitionseverywhere.extra.Scale;

import java.util.Random;

public class AnimationCls {
    private static final String TAG = "AnimationCls";
    private Context mContext;
    /**
     * Bound to the looper of the thread that builds this object, so the delayed resize runs on
     * that thread, which must have a looper.
     */
    private Handler handler = new Handler();

    public AnimationCls(Context ctx){
        mContext = ctx;
    }

    /**
     * Image Animation
     * @param view  :: Holder Container of Image
     * @param maxSize   :: max size
     * @param minSize   :: min size
     * @param isShow    :: Show or Hide
     */
    public void setImgAnimation(final ViewGroup view, final int maxSize, int minSize, boolean isShow){
        final TransitionSet set = new TransitionSet()
                .addTransition(new Scale(.5F))
                .addTransition(new Fade())
                .addTransition(new ChangeBounds())
                .addTransition(new Slide(getSlidePosition()));
        set.addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {
            }

            @Override
            public void onTransitionEnd(Transition transition) {
                // Also fires after a hide, so a hidden container is resized to maxSize too; a
                // shown one appears at minSize and then grows.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ChangeBounds changeBounds = new ChangeBounds();
                        TransitionManager.beginDelayedTransition(view, changeBounds);
                        ViewGroup.LayoutParams origin= view.getLayoutParams();
                        origin.width = maxSize;
                        origin.height = maxSize;
                        view.setLayoutParams(origin);
                    }
                }, 300);
            }

            @Override
            public void onTransitionCancel(Transition transition) {
            }

            @Override
            public void onTransitionPause(Transition transition) {
            }

            @Override
            public void onTransitionResume(Transition transition) {
            }
        });
        set.setInterpolator(new OvershootInterpolator());

        // Must come before the visibility and size changes below, because the transition records
        // the current state here and animates to the new one.
        TransitionManager.beginDelayedTransition(view, set);
        if (!isShow) {
            view.setVisibility(View.GONE);
        } else {
            // A shown container starts as a minSize square; the end listener later enlarges it.
            ViewGroup.LayoutParams origin = view.getLayoutParams();
            origin.width = minSize;
            origin.height = minSize;
            view.setLayoutParams(origin);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Text Animation
     */
    public void setTextAnimation(View view, int xFrom, int yFrom){
        // nextInt(500) gives 0 to 499 ms, so a draw of 0 makes the entry instant.
        final int duration = new Random().nextInt(500);

        AnimationSet set = new AnimationSet(true);
        // Moves from an offset of (xFrom, yFrom) pixels back to the laid-out position; for
        // example, xFrom 100 and yFrom 0 slides in from 100 px to the right.
        TranslateAnimation transAnim = new TranslateAnimation(xFrom, 0f, yFrom, 0f);
        AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);

        transAnim.setDuration(duration);
        transAnim.setInterpolator(AnimationUtils.loadInterpolator(mContext, android.R.anim.overshoot_interpolator));
        alphaAnim.setDuration(duration);

        set.addAnimation(transAnim);
        set.addAnimation(alphaAnim);

        view.startAnimation(set);
        // The animation starts at alpha 0, so setting the view visible here does not flash it at
        // full opacity.
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Fade In Animation
     */
    public void fadeInAnimation(View view){
        AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
        alphaAnim.setDuration(500);
        view.startAnimation(alphaAnim);
    }

    /**
     * Fade Out Animation
     */
    public void fadeOutAnimation(View view){
        // Without fillAfter the view draws fully opaque again after 500 ms, and its visibility is
        // not changed.
        AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
        alphaAnim.setDuration(500);
        view.startAnimation(alphaAnim);
    }

    /**
     * Fade Down Animation
     */
    public void fadeDownOutAnimation(View view){
        int duration = 500;

        AnimationSet set = new AnimationSet(true);
        // Drops the view by its current height; a view not yet laid out has height 0, so it only
        // fades.
        TranslateAnimation transAnim = new TranslateAnimation(0f, 0f, 0f, view.getHeight());
        AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);

        transAnim.setDuration(duration);
        transAnim.setInterpolator(AnimationUtils.loadInterpolator(mContext, android.R.anim.overshoot_interpolator));
        alphaAnim.setDuration(duration);

        set.addAnimation(transAnim);
        set.addAnimation(alphaAnim);

        view.startAnimation(set);
    }

    /**
     * Get Slide Position
     */
    private int getSlidePosition(){
        // nextInt(4) yields 0 to 3 and each maps to one edge, so the fallback return below is
        // never reached.
        final int position = new Random().nextInt(4);
        switch (position){
            case 0:
                return Gravity.LEFT;
            case 1:
                return Gravity.RIGHT;
            case 2:
                return Gravity.TOP;
            case 3:
                return Gravity.BOTTOM;
        }
        return Gravity.LEFT;
    }
}
