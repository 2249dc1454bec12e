/*
 * Sends the chart alarm broadcast through the application and checks that the receiving side
 * starts the main screen.
 */
package kr.co.teldero.kpopplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The chart alarm opens the chart screen. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    @Test
    public void chartAlarmOpensMainActivity() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Constants.MUSIC_CHART_ALARM_MSG));
        // Broadcasts are delivered on the main looper, so it is idled before the started activity
        // is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
    }
}
