/*
 * Stand-in for the YouTube player, a device that can't play here. loadVideo, play, pause, seekTo
 * and setVolume change its state and position; listeners hear onStateChange and, while it plays,
 * onCurrentSecond once a second as the main looper's clock moves. A video ends (state 0) after
 * VIDEO_LENGTH_SECONDS.
 */
package com.pierfrancescosoffritti.youtubeplayer.player;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class YouTubePlayer {
    public static final int VIDEO_LENGTH_SECONDS = 180;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<AbstractYouTubePlayerListener> mListeners = new ArrayList<>();
    private String mVideoId;
    private float mSecond;
    private int mState = -1;
    private int mVolume;

    private final Runnable mClock = new Runnable() {
        @Override
        public void run() {
            mSecond = Math.min(mSecond + 1, VIDEO_LENGTH_SECONDS);
            tellSecond();
            if (mSecond >= VIDEO_LENGTH_SECONDS) setState(0);
            else mHandler.postDelayed(this, 1000);
        }
    };

    public void addListener(AbstractYouTubePlayerListener listener) {
        mListeners.add(listener);
    }

    public void loadVideo(String videoId, float startSeconds) {
        mVideoId = videoId;
        mSecond = startSeconds;
        tellSecond();
        setState(-1);
        setState(1);
    }

    public void play() {
        if (mVideoId == null) return;
        if (mState == 0) mSecond = 0;
        setState(1);
    }

    public void pause() {
        if (mState == 1) setState(2);
    }

    public void seekTo(float seconds) {
        mSecond = seconds;
        tellSecond();
    }

    public void setVolume(int volumePercent) {
        mVolume = volumePercent;
    }

    void ready() {
        for (AbstractYouTubePlayerListener listener : listeners()) listener.onReady();
    }

    void release() {
        mHandler.removeCallbacks(mClock);
    }

    /**
     * Like the real player, which answers from its web page, listeners hear of a change a moment
     * later, on the main looper.
     */
    private void setState(final int state) {
        mState = state;
        mHandler.removeCallbacks(mClock);
        if (state == 1) mHandler.postDelayed(mClock, 1000);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (AbstractYouTubePlayerListener listener : listeners()) listener.onStateChange(state);
            }
        });
    }

    private void tellSecond() {
        final float second = mSecond;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (AbstractYouTubePlayerListener listener : listeners()) listener.onCurrentSecond(second);
            }
        });
    }

    private List<AbstractYouTubePlayerListener> listeners() {
        return new ArrayList<>(mListeners);
    }
}
