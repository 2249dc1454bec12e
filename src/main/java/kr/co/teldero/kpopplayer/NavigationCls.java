package kr.co.teldero.kpopplayer;

import android.support.v4.app.Fragment;

/**
 * One open screen in MainActivity's navigation list: the title shown for it and its fragment.
 */
public class NavigationCls {
    private String mTag;
    private Fragment mFragment;

    public NavigationCls(String tag, Fragment fragment) {
        mTag = tag;
        mFragment = fragment;
    }

    public String getTag() {
        return mTag;
    }

    public Fragment getFragment() {
        return mFragment;
    }
}
