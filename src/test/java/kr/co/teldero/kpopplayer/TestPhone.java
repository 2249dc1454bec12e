package kr.co.teldero.kpopplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * What a phone does or has that the tests set up: installed packages, the tours already seen, and
 * the system's part of binding PlayerService (Robolectric creates no service on bindService), and
 * the internet: the stand-in server that the app's settings point at.
 */
class TestPhone {
    private static StandInServer server;
    private static ActivityController<MainActivity> home;

    static String pointAppAtServer() throws IOException {
        if (server == null) server = StandInServer.start(0, Paths.get("stubs/server/data"));
        Constants.CLOUD_BASE_URL = server.base();
        Constants.NEWS_URL_PREFIX = server.base() + "news/search?q=";
        Constants.PLAY_STORE_PREFIX = server.base() + "store/apps/details?id=";
        return server.base();
    }

    /** The home screen as the tests start it: the server reachable and PlayerService bound. */
    static MainActivity openHome() throws IOException {
        return openHome(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    static MainActivity openHome(Intent intent) throws IOException {
        pointAppAtServer();
        startPlayerService();
        home = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return home.get();
    }

    /** Closes the home screen, so that its chart stops stepping before the next test. */
    static void closeHome() {
        settle();
        home.pause().stop().destroy();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static void waitFor(String what, BooleanSupplier condition) {
        waitFor(what, 10, condition);
    }

    /** Runs the main looper, its clock stepMillis at a time, until the condition holds. */
    static void waitFor(String what, int stepMillis, BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMillis));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    static void installPackage(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    static void markToursSeen() {
        CommonAPI api = new CommonAPI(RuntimeEnvironment.getApplication());
        api.setIsFirstRun();
        api.setIsFirstWhatsNew();
    }

    static PlayerService startPlayerService() {
        Application app = RuntimeEnvironment.getApplication();
        PlayerService service = Robolectric.setupService(PlayerService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PlayerService.class), service.onBind(null));
        return service;
    }

    /** Lets the answers still on their way (the app's AsyncTasks) arrive and run. */
    static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int quiet = 0, i = 0; quiet < 3 && i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
        }
    }

    /** Lays the list out with its row in view and returns that row's view. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1500);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Creates a playlist through the create layer inside parent (the library, or the playlist dialog). */
    static void createPlaylist(View parent, String title) {
        parent.findViewById(R.id.layout_create_playlist).performClick();
        ((TextView) parent.findViewById(R.id.et_playlist)).setText(title);
        parent.findViewById(R.id.tv_create_playlist).performClick();
    }

    static int count(View list) {
        RecyclerView.Adapter adapter = ((RecyclerView) list).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }
}
