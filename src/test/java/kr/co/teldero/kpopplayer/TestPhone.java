package kr.co.teldero.kpopplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What a phone does or has that the tests set up: installed packages, the tours already seen, and
 * the system's part of binding PlayerService (Robolectric creates no service on bindService).
 */
class TestPhone {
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
}
