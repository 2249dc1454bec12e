/*
 * Walks the app from the splash screen to home as a printed check rather than an assertion. It
 * readies the server, packages, overlay permission and PlayerService, then builds each activity
 * the previous one starts. Once the chart tag and every home list have content, it prints the
 * chart's top entry and one line per list.
 */
package kr.co.teldero.kpopplayer;

import static kr.co.teldero.kpopplayer.TestPhone.count;
import static kr.co.teldero.kpopplayer.TestPhone.row;
import static kr.co.teldero.kpopplayer.TestPhone.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

/**
 * The start: runs the app the way a user does, on Robolectric as the phone, against the stand-in
 * server, and prints what the home screen shows. Not part of the default test run:
 * mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        String base = TestPhone.pointAppAtServer();
        // The GoogleApiAvailability used here answers SUCCESS only when com.google.android.gms is
        // installed.
        TestPhone.installPackage("com.google.android.gms");
        TestPhone.installPackage("com.google.android.youtube");
        ShadowSettings.setCanDrawOverlays(true);
        // Bound before any activity starts, since Robolectric creates no service on bindService.
        TestPhone.startPlayerService();

        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        while (!(activity instanceof MainActivity)) {
            // Each pass advances the main looper by 1.5 s, so that delayed activity starts can
            // fire before the next one is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            Intent next = shadowOf(activity).getNextStartedActivity();
            // The intro starts nothing on its own, so its start button is pressed as a user would.
            if (next == null && activity instanceof IntroActivity) {
                activity.findViewById(R.id.bt_start).performClick();   // the user skips the tour
                next = shadowOf(activity).getNextStartedActivity();
            }
            // Any screen other than the intro that starts nothing leaves next null, which ends the
            // run with a NullPointerException here.
            System.out.println("started " + next.getComponent().getShortClassName());
            // The started class is built with its own Intent, so any extras it carries reach the
            // new screen.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        }
        MainActivity main = (MainActivity) activity;
        // Waits for the first chart page and for its button's tag, the string array printed below.
        waitFor("home", () -> main.mMainFragment.getHot100PageFragments()[0] != null
                && main.mMainFragment.getHot100PageFragments()[0].getView().findViewById(R.id.bt_top100_music).getTag() != null);
        int[] rows = {R.id.view_latest_release, R.id.view_artist, R.id.view_teaser, R.id.view_hot, R.id.view_idol, R.id.view_news};
        for (int list : rows) waitFor("row", () -> count(main.findViewById(list)) > 0);

        View chart = main.mMainFragment.getHot100PageFragments()[0].getView();
        String[] song = (String[]) chart.findViewById(R.id.bt_top100_music).getTag();
        System.out.println("\n" + main.getString(R.string.app_name) + " home, server " + base);
        System.out.println(text(chart, R.id.tv_chart_channel) + ": #" + song[0] + " " + song[2] + " - " + song[3]
                + " " + text(chart, R.id.tv_date));
        // These labels run parallel to rows, so both arrays must keep the same order.
        String[] names = {"New releases", "Artists", "Teasers", "K-pop Hot", "Idols", "News"};
        for (int i = 0; i < rows.length; i++) {
            RecyclerView list = main.findViewById(rows[i]);
            StringBuilder line = new StringBuilder(names[i] + ":");
            // row scrolls and lays out the list on each pass, so that position p has a bound view.
            for (int p = 0; p < count(list); p++) {
                View item = row(list, p);
                TextView title = item.findViewById(R.id.tv_title);
                // Items without a tv_title view print their tv_artist text instead, and items are
                // joined with " | ".
                line.append(p == 0 ? " " : " | ").append(title != null ? title.getText() : text(item, R.id.tv_artist));
            }
            System.out.println(line);
        }
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
