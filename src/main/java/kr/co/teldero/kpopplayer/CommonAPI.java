/*
 * Wraps one shared preferences file named Pref with typed getters and setters for the first-run
 * and what's-new flags, the shuffle and repeat modes, the overlay player position and the
 * full-screen ad flag.
 */
package kr.co.teldero.kpopplayer;

import android.content.Context;
import android.content.SharedPreferences;

public class CommonAPI {

    private SharedPreferences mPrefs;

    public CommonAPI(Context context) {
        // MODE_MULTI_PROCESS is requested so that other processes of the app can read this file.
        mPrefs = context.getSharedPreferences("Pref", Context.MODE_MULTI_PROCESS);
    }

    public void resetVal() {
        // commit writes synchronously and returns only once the file is saved. The setters below
        // use apply instead, which updates memory at once and writes to disk in the background.
        mPrefs.edit().clear().commit();
    }

    public boolean getIsFirstRun() {
        // Returns true until setIsFirstRun stores false, and only resetVal brings it back.
        return mPrefs.getBoolean("isFirstRun", true);
    }

    public void setIsFirstRun() {
        mPrefs.edit().putBoolean("isFirstRun", false).apply();
    }

    public boolean getIsFirstWhatsNew() {
        return mPrefs.getBoolean("isFirstWhatsNew", true);
    }

    public void setIsFirstWhatsNew() {
        mPrefs.edit().putBoolean("isFirstWhatsNew", false).apply();
    }

    public boolean getShuffleVal() {
        return mPrefs.getBoolean("shuffleVal", false);
    }

    public void setShuffleVal(boolean shuffleVal) {
        mPrefs.edit().putBoolean("shuffleVal", shuffleVal).apply();
    }

    public int getRepeatVal() {
        return mPrefs.getInt("RepeatVal", 0);
    }

    public void setRepeatVal(int repeatVal) {
        mPrefs.edit().putInt("RepeatVal", repeatVal).apply();
    }

    public int getMusicOverlayPosX() {
        return mPrefs.getInt("xPos", 0);
    }

    public int getMusicOverlayPosY() {
        return mPrefs.getInt("yPos", 0);
    }

    public void setMusicOverlayPos(int xPos, int yPos) {
        // These are two separate edits, so a reader between them can see the new x with the old y.
        mPrefs.edit().putInt("xPos", xPos).apply();
        mPrefs.edit().putInt("yPos", yPos).apply();
    }

    public boolean getFullAdVal() {
        return mPrefs.getBoolean("fullAdVal", true);
    }

    public void setFullAdVal(boolean fullAdVal) {
        mPrefs.edit().putBoolean("fullAdVal", fullAdVal).apply();
    }
}
