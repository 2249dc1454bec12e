package kr.co.teldero.kpopplayer.Jsoup;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.jsoup.Jsoup;

import java.io.IOException;

import kr.co.teldero.kpopplayer.ArtistFragment;
import kr.co.teldero.kpopplayer.Constants;
import kr.co.teldero.kpopplayer.MainActivity;

/**
 * Asks the store whether it has a page for the idol's app. The page loading means the app is
 * there; an error such as 404 means it is not. The answer shows or hides the artist screen's
 * "idol more" row.
 */
public class IsThereAppCls extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "IsThereAppCls";

    private Context mContext;
    private String mPkgName;

    public IsThereAppCls(Context context, String pkgName) {
        mContext = context;
        mPkgName = pkgName;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            Jsoup.connect(Constants.PLAY_STORE_PREFIX + mPkgName).get();
            return true;
        } catch (IOException e) {
            Log.d(TAG, "+++ no store page for " + mPkgName + " : " + e.getMessage() + " +++");
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean found) {
        if (mContext instanceof MainActivity) {
            ArtistFragment fragment = ((MainActivity) mContext).mArtistFragment;
            if (fragment != null)
                fragment.ctlIdolMoreVisible(found);
        }
    }
}
