/*
 * Holds app-wide settings: web address prefixes, caller IDs, channel counts, broadcast action
 * names, the messaging topic, an alarm ID, and the database name and version.
 */
package kr.co.teldero.kpopplayer;

public class Constants {
    /**
     * The store's app page, the news search page and the chart backend are settings: not final,
     * so a run can point them at another server.
     */
    public static String PLAY_STORE_PREFIX = "https://play.google.com/store/apps/details?id=";
    public static String NEWS_URL_PREFIX = "https://www.bing.com/news/search?q=";
    public static final String NEWS_URL_SUFFIX = "&FORM=HDRSC6";
    public static final String KPOP_IDOL_APP_PKG_PREFIX = "kr.co.teldero.kpopidol.";
    public static final String MELON_GENRES_URL = "https://m.app.melon.com/song/detail.htm?songId=";
    public static final String MELON_SEARCH_URL = "https://www.melon.com/search/song/index.htm?q=";

    /**
     * The caller IDs step up from this base to 1001 through 1004. They are computed once when the
     * class loads, so changing the base later leaves them as they were.
     */
    public static int MAIN_ACTIVITY_CALLER_ID = 1000;
    public static int HOT100_LIST_CALLER_ID = MAIN_ACTIVITY_CALLER_ID + 1;
    public static int MULTI_LIST_CALLER_ID = MAIN_ACTIVITY_CALLER_ID + 2;
    public static int KPOP_IDOL_CALLER_ID = MAIN_ACTIVITY_CALLER_ID + 3;
    public static int NOTIFICATION_CALLER_ID = MAIN_ACTIVITY_CALLER_ID + 4;

    public static int CHANNEL_COUNT = 8;

    /**
     * 8 shifted right by 3 gives 1. Like the caller IDs, it is fixed at load time and does not
     * follow later changes to CHANNEL_COUNT.
     */
    public static int CHANNEL_LIST_COUNT = CHANNEL_COUNT >> 3;
    /**
     * The smallest upward rank move that makes CloudProcessCls start the rising animation.
     */
    public static int SUDDEN_CHANGE_COUNT = 20;

    /**
     * Action names carry the package name as a prefix, which keeps them apart from the action
     * names of other apps.
     */
    public static final String TOTAL_CHART_DATA_UPDATED = "kr.co.teldero.kpopplayer.TOTAL_CHART_DATA_UPDATED";
    public static final String PLAYLIST_DATA_UPDATED = "kr.co.teldero.kpopplayer.PLAYLIST_DATA_UPDATED";

    public static final String OVERLAY_PLAYER_SHOW = "kr.co.teldero.kpopplayer.OVERLAY_PLAYER_SHOW";
    public static final String OVERLAY_PLAYER_HIDE = "kr.co.teldero.kpopplayer.OVERLAY_PLAYER_HIDE";
    public static final String TERMINATE_APP = "kr.co.teldero.kpopplayer.TERMINATE_APP";
    public static String CLOUD_BASE_URL = "https://chart-server.example/";
    public static final String CLOUD_MESSAGE_TOPIC = "KPopPayer";
    public static final int MUSIC_CHART_ALARM_ID = 3472;
    public static final String MUSIC_CHART_ALARM_MSG = "kr.co.teldero.kpopplayer.MUSIC_CHART_ALRAM_MSG";
    public static final String NEED_SERVICE_TERMINATE = "kr.co.teldero.kpopplayer.NEED_SERVICE_TERMINATE";

    //Database name and version
    public static final String DB_NAME = "KPP_DB";
    public static final int DB_VERSION = 8;
}
