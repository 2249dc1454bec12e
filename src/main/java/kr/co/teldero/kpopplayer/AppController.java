package kr.co.teldero.kpopplayer;

/**
 * Tracks whether one of the app's activities is in the foreground. The activities report from
 * onResume and onPause; PlayerService shows its floating player only while none is visible.
 */
public class AppController {
    private static boolean activityVisible;

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }
}
