package kr.co.teldero.kpopplayer;

import org.junit.After;
import org.junit.Before;

/** Tests that start on the home screen, with the server reachable, and close it afterwards. */
abstract class HomeScreenTest {
    protected MainActivity mMain;
    protected String mBase;

    @Before
    public void openHome() throws Exception {
        mMain = TestPhone.openHome();
        mBase = Constants.CLOUD_BASE_URL;
    }

    @After
    public void closeHome() {
        TestPhone.closeHome();
    }
}
