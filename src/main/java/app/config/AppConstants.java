/*
 * Shared static strings and one label array: a preference file name and two key names, editing
 * tool labels, a publisher search address and a font asset path.
 */
package app.config;

public class AppConstants {

    public static String prefsName = "fcm_cross_promo_pref";
    public static String packageNameKey = "app_package_name";
    public static String bannerUrlKey = "app_banner_url";

    public static String[] toolNames = new String[]{"ADJUST", "FILTERS", "TEXT", "STICKERS", "CROP", "ROTATE", "FOCUS"};
    public static String adjustToolName = "Adjust";
    public static String marketSearchUrl = "http://market.android.com/search?q=pub:Example+Publisher";
    public static String robotoLightFontPath = "fonts/Roboto-Light.ttf";
}
