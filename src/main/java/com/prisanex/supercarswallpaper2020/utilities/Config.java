package com.prisanex.supercarswallpaper2020.utilities;

public class Config {

    /**
     * The About screen shows these after its version and developer labels.
     */
    public static String APP_VERSION = "1.0";
    public static String DEVELOPED_BY = "Prisanex";

    // true shows the blocked dialog at start and closes the app
    public static boolean APP_IN_STARTUP = false;

    // "1" press back twice, "2" the rate dialog, anything else the exit confirm dialog
    public static String EXIT_DIALOG = "0";

    public static boolean ENABLE_SET_WALLPAPER_WITH_OTHER_APPS = true;

    // "on" or "off"; AD_TYPE is "admob", "applovin", "startapp" or "unity"
    public static String AD_STATUS = "on";
    /**
     * Ads matches these names exactly; any other value shows no ads, and only "admob" has a
     * banner.
     */
    public static String AD_TYPE = "admob";

    /**
     * Each placement flag is passed to Ads as its show argument; AD_STATUS "off" overrides all of
     * them.
     */
    public static boolean BANNER_ON_MAIN_PAGE = true;
    public static boolean BANNER_ON_IMAGE_SLIDER = true;
    public static boolean INTERSTITIAL_ON_MAIN_PAGE = true;
    public static boolean INTERSTITIAL_ON_IMAGE_SLIDER = true;
    // the main page shows an interstitial on every INTERSTITIAL_AD_INTERVAL-th tap
    public static int INTERSTITIAL_AD_INTERVAL = 3;

    public static String ADMOB_BANNER_UNIT_ID = "ca-app-pub-3940256099942544/6300978111";
    public static String ADMOB_INTERSTITIAL_UNIT_ID = "ca-app-pub-3940256099942544/1033173712";
    public static String APPLOVIN_INTERSTITIAL_UNIT_ID = "0000000000000000";
    public static String STARTAPP_APP_ID = "0";
    public static String UNITY_GAME_ID = "0";
    public static String UNITY_INTERSTITIAL_PLACEMENT_ID = "Interstitial_Android";

}
