/*
 * Broadcast receiver that opens the player's main activity when the music chart alarm action
 * arrives; other actions are only logged.
 */
package kr.co.teldero.kpopplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver {
    private static final String TAG = "AlarmReceiver";
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        String action = intent.getAction();
        Log.d(TAG, "+++ action : " + action + " +++");

        // The null check skips intents with no action, and equalsIgnoreCase matches the action
        // whatever its letter case.
        if(action != null && action.equalsIgnoreCase(Constants.MUSIC_CHART_ALARM_MSG)){
            Intent chartUpdate = new Intent();
            chartUpdate.setClassName("kr.co.teldero.kpopplayer", "kr.co.teldero.kpopplayer.MainActivity");
            // A receiver's context is not an activity, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            chartUpdate.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(chartUpdate);
        }
    }
}
