/*
 * Stand-in for the ad service's full-screen ad. No ad ever loads, so isLoaded() stays false and
 * callers go straight on to their content.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private String mAdUnitId;
    private AdListener mAdListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        // No ad network here: nothing loads.
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
