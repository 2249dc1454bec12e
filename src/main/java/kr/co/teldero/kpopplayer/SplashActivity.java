/*
 * Gates app start: it requires Google Play services and the YouTube app, subscribes to the
 * messaging topic, copies known launch extras into fields, and after 1.5 seconds forwards them to
 * the next screen. On a first run it first needs the draw-over-other-apps permission. It opens
 * system settings for that and polls once a second. Granting the permission, or returning from
 * settings, relaunches this activity, which runs every check again. A single main-thread handler
 * carries both the delayed start and the poll.
 */
package kr.co.teldero.kpopplayer;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Set;

public class SplashActivity extends Activity {

    private static final String TAG = "SplashActivity";
    /**
     * Created on the main thread along with the activity, so posted runnables run there and can
     * start activities.
     */
    private Handler handler = new Handler();
    private CommonAPI mCommonAPI;

    /** Request Code of Overlay Permission */
    private static final int REQUEST_CODE = 3333;
    /** A constant int for the library internal Request code. */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Set by checkFirstRun after the delayed start is posted. The start cannot read it sooner,
     * because both run on the main thread and the post waits 1500 ms.
     */
    private boolean mIsFirstRun;

    /**
     * Stay null, and type stays 0, for any key missing from the launch extras; they are forwarded
     * as extras either way.
     */
    private String videoID, artist, title, listID, directUrl;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // return is required; without it the rest of onCreate would still run. When the error is
        // user-resolvable, the splash stays under the resolution dialog; otherwise
        // checkPlayServices has finished it.
        if (!checkPlayServices()) {
            //if there is no exist play store, exit!!
            Toast.makeText(SplashActivity.this, "Google Play Store is not installed", Toast.LENGTH_LONG).show();
            return;
        }

        // The package check relies on getPackageInfo throwing when the name is unknown.
        if (!isYouTubeAvailable("com.google.android.youtube")) {
            //if there is no exist youtube app, exit!!
            Toast.makeText(SplashActivity.this, getString(R.string.youtube_not_installed) + "\n" + getString(R.string.need_intall_youtube), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        subscribeTopic();

        if(getIntent() != null) {
            Bundle mBundle =  getIntent().getExtras();

            if(mBundle != null) {
                Log.d(TAG, "+++ bundle : " + mBundle + " +++");

                //getting some parameter from the intent extras
                try {
                    // Only the six known keys are copied; all others are logged and ignored. A
                    // non-numeric type makes parseInt throw, which ends the loop, so keys not yet
                    // visited stay unset.
                    Set<String> mKeySet = mBundle.keySet();
                    for (String key : mKeySet) {
                        Object data = mBundle.get(key);
                        Log.d(TAG, "+++ bundle:key, value : " + key + "," + data + " +++");

                        switch (key) {
                            case "videoID":
                                if(data != null)
                                     videoID = data.toString();
                                break;
                            case "artist":
                                if(data != null)
                                    artist = data.toString();
                                break;
                            case "title":
                                if(data != null)
                                    title = data.toString();
                                break;
                            case "type":
                                if(data != null)
                                    type = Integer.parseInt(data.toString());
                                break;
                            case "listID":
                                if(data != null)
                                    listID = data.toString();
                                break;
                            case "directUrl":
                                if(data != null)
                                    directUrl = data.toString();
                                break;
                            default:
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        mCommonAPI = new CommonAPI(this);

        // After 1500 ms, a repeat run goes straight on, while a first run goes through the overlay
        // permission check.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!mIsFirstRun)
                    goMainActivity();
                else
                    checkNGoMain();
            }
        }, 1500);

        checkFirstRun();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the settings request is handled. On API 23 and later a still-missing permission
        // just shows a warning, and the activity relaunches either way.
        if(requestCode == REQUEST_CODE) {
            Log.d(TAG, "+++ after set permission +++");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    Toast.makeText(SplashActivity.this, getString(R.string.floating_player_not_work), Toast.LENGTH_LONG).show();                }
            }
            goSplashActivity();
        }


    }

    /**
     * Returns true only on SUCCESS. The resolution dialog uses PLAY_SERVICES_RESOLUTION_REQUEST, a
     * code that onActivityResult does not act on.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        Log.d(TAG, "+++ checkPlayServices:resultCode : " + result + " +++");

        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Toast.makeText(this, "This device is not supported.", Toast.LENGTH_LONG).show();
                finish();
            }
            return false;
        }
        return true;

    }


    private boolean isYouTubeAvailable(String uri) {

        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The subscription runs asynchronously; only success is logged.
     */
    private void subscribeTopic() {
        //subscribe to our topic 
        FirebaseMessaging.getInstance().subscribeToTopic(Constants.CLOUD_MESSAGE_TOPIC)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(TAG, "+++ subscribeTopic:Success : KPopPayer +++");
                    }
                });
    }

    private void goMainActivity() {

        // While either tour is unseen the intro comes first; it returns here, and then MainActivity opens.
        boolean tourUnseen = mCommonAPI.getIsFirstRun() || mCommonAPI.getIsFirstWhatsNew();
        Intent mIntent = new Intent(getApplicationContext(), tourUnseen ? IntroActivity.class : MainActivity.class);

        // The extras go to whichever screen opens, whether or not any were set.
        mIntent.putExtra("videoID", videoID);
        mIntent.putExtra("artist", artist);
        mIntent.putExtra("title", title);
        mIntent.putExtra("type", type);
        mIntent.putExtra("listID", listID);
        mIntent.putExtra("directUrl", directUrl);


        // CLEAR_TOP removes activities above an existing copy of the target in the task. finish
        // then drops the splash from the back stack.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mIntent);
        finish();
    }

    /**
     * The relaunch runs onCreate in a new instance and repeats every check. This intent carries no
     * extras, so launch extras from the first start do not reach it.
     */
    private void goSplashActivity() {

        Intent mIntent = new Intent(getApplicationContext(), SplashActivity.class);


        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mIntent);
        finish();

    }

    private void checkNGoMain() {
        // Below API 23 the overlay permission needs no runtime grant, so the check is skipped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(getBaseContext())) {
            goMainActivity();
        } else {
            //If the draw over permission is not available open the settings screen
            //to grant the permission.
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, REQUEST_CODE);

            // Polls every second so that a grant made while settings is still open is noticed
            // without waiting for onActivityResult.
            handler.postDelayed(overlayCheckRunnable, 1000);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Neither the delayed start nor the overlay poll runs after the splash is gone.
        handler.removeCallbacksAndMessages(null);

        Log.d(TAG, "+++ onDestroy +++");
    }

    private Runnable overlayCheckRunnable = new Runnable() {
            @Override
            public void run() {
                // Drops any queued copy of itself before deciding, so at most one poll is pending.
                handler.removeCallbacks(overlayCheckRunnable);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(getBaseContext())) {
                    goSplashActivity();
                } else {
                    handler.postDelayed(overlayCheckRunnable, 1000);
                }
            }
    };

    private void checkFirstRun() {
        // Read once here; the delayed runnable uses this cached value.
        mIsFirstRun = mCommonAPI.getIsFirstRun();

        Log.d(TAG, "+++ mIsFirstRun : " + mIsFirstRun + " +++");

    }

}
