/*
 * Stand-in for the YouTube player's on-screen controls; the stand-in view draws none.
 */
package com.pierfrancescosoffritti.youtubeplayer.ui;

public class PlayerUIController {
    private boolean mShowUI = true;
    private boolean mShowYouTubeButton = true;

    public void showUI(boolean show) {
        mShowUI = show;
    }

    public void showYouTubeButton(boolean show) {
        mShowYouTubeButton = show;
    }
}
