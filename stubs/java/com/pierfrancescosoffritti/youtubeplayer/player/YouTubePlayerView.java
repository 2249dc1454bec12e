/*
 * Stand-in for the YouTube player view, a device that can't play here. It is a plain view that
 * hands a YouTubePlayer to the init listener, whose listeners then get onReady.
 */
package com.pierfrancescosoffritti.youtubeplayer.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.pierfrancescosoffritti.youtubeplayer.ui.PlayerUIController;

public class YouTubePlayerView extends FrameLayout {
    private final PlayerUIController mPlayerUIController = new PlayerUIController();
    private final YouTubePlayer mPlayer = new YouTubePlayer();

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerUIController getPlayerUIController() {
        return mPlayerUIController;
    }

    public void initialize(final YouTubePlayerInitListener listener, boolean handleNetworkEvents) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitSuccess(mPlayer);
                mPlayer.ready();
            }
        });
    }

    public void release() {
        mPlayer.release();
    }
}
