/*
 * Stateless helpers built around one Context: dp-to-pixel conversion, current clock fields, media
 * volume as a percentage, a Korean-locale test, and lookup or Play Store linking of artist app
 * packages. The context given at construction is the only shared state, and every resource,
 * service and package lookup goes through it.
 */
package kr.co.teldero.kpopplayer;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UtilCls {

    private Context mContext;
    private static final String TAG = "UtilCls";

    public UtilCls(Context context) {
        mContext = context;
    }

    /**
     * Example: at densityDpi 480 the factor is 3, so 10 dp gives 30 px.
     */
    public float convertDpToPixel(float dp) {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        // 이 부분에서 metrics의 해상도(densityDpi) 값을 받아오고 160으로 나눠주는 것은
        // 안드로이드에서 160dpi를 1dp와 같은 1px크기로 잡고 있기 때문에
        // 픽셀로 정확한 값을 얻기 위한 과정입니다.
        return dp * (metrics.densityDpi / 160f);
    }


    //주어진 시간의 시(hour)를 받아 오기 위함.
    public int getHour(Date d) {
        // HH is the 24-hour field, so results run from 0 to 23 in the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("HH");
        return Integer.parseInt(sdf.format(d));
    }

    /**
     * Each of the three getters reads the clock on its own, so calling them one after another near
     * a boundary can mix fields from different seconds.
     */
    public int getCurHours() {

        long now = System.currentTimeMillis();
        // 현재 날짜 및 시간을 가져온다
        Date date = new Date(now);

        SimpleDateFormat sdf = new SimpleDateFormat("HH");
        return Integer.parseInt(sdf.format(date));

    }

    public int getCurMinutes() {

        long now = System.currentTimeMillis();
        // 현재 날짜 및 시간을 가져온다
        Date date = new Date(now);

        SimpleDateFormat sdf = new SimpleDateFormat("mm");
        return Integer.parseInt(sdf.format(date));

    }

    public int getCurSeconds() {

        long now = System.currentTimeMillis();
        // 현재 날짜 및 시간을 가져온다
        Date date = new Date(now);

        SimpleDateFormat sdf = new SimpleDateFormat("ss");
        return Integer.parseInt(sdf.format(date));

    }

    //get system media volume value (0~100)
    public int getSysVolumeVal() {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Integer math truncates: a current volume of 7 out of a maximum of 15 gives 700 / 15 =
        // 46.
        return currentVolume * 100 / maxVolume;
    }

    public boolean isKorean() {
        // Only the language code is compared, so "ko" with any country counts as Korean.
        String strLanguage = mContext.getResources().getConfiguration().locale.getLanguage();

        String koreanLan = Locale.KOREA.getLanguage();

        Log.d(TAG, "+++ strLanguage : " + strLanguage + " +++");

        return strLanguage.equalsIgnoreCase(koreanLan);
    }

    public String checkNGetPkgName(String artistName) {

        // Example: "Big Bang" becomes the prefix plus "BIG_BANG", since each space becomes one
        // underscore.
        String artistPkg =  Constants.KPOP_IDOL_APP_PKG_PREFIX + artistName.toUpperCase().replaceAll(" ", "_");

        // Named artists then override the general rule; "Wanna One" gets WANNAONE, with no
        // underscore.
        if(artistName.equalsIgnoreCase("Wanna One") == true) {
            artistPkg = Constants.KPOP_IDOL_APP_PKG_PREFIX + "WANNAONE";

        } else if(artistName.equalsIgnoreCase("MONSTAR X") == true) {
            artistPkg = Constants.KPOP_IDOL_APP_PKG_PREFIX + "MONSTAR_X";

        } else if(artistName.equalsIgnoreCase("Red Velvet") == true) {
            artistPkg = Constants.KPOP_IDOL_APP_PKG_PREFIX + "RED_VELVET";

        }

        return artistPkg;
    }

    public boolean isPackageInstalled(String packagename) {
        PackageManager pm = mContext.getPackageManager();
        try {
            // Flag 0 asks for no extra package details. Only existence matters, and that shows in
            // whether NameNotFoundException is thrown.
            pm.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void link2AppInPlayStore(String pkgName) {
        Log.d(TAG, "+++ link2AppInPlayStore:pkgName : " + pkgName);
        String url = Constants.PLAY_STORE_PREFIX + pkgName;
        Intent mIntent = new Intent(Intent.ACTION_VIEW);
        mIntent.setData(Uri.parse(url));
        // Limits the intent to the Play Store app. If that app is missing, any app that opens the
        // link, such as a browser, takes it.
        mIntent.setPackage("com.android.vending");
        try {
            mContext.startActivity(mIntent);
        } catch (ActivityNotFoundException e) {
            // setPackage returns the same intent, so the retry reuses the URL with no target app
            // set.
            mContext.startActivity(mIntent.setPackage(null));
        }

    }
}
