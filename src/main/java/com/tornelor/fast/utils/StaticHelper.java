/*
 * Keeps the banner's settings as public static fields with no checks or accessors, so the banner
 * uses whatever value a field holds when it reads it. The tests snapshot every field by reflection
 * and restore it afterwards.
 */
package com.tornelor.fast.utils;

// The banner's settings. A game changes them before it calls MoreGameBanner.addGmgView.
public class StaticHelper {
    // 0 = top, 1 = start, 2 = end, 3 = bottom; -1 shows no banner
    public static int MORE_GAME_ANCHOR = 0;
    // Place of the tab along the anchored edge, in percent; X -1 shows no banner
    public static int MORE_GAME_X = 50;
    /**
     * Percent along the side edge, used when the anchor is 1 or 2; X serves the top and bottom
     * anchors.
     */
    public static int MORE_GAME_Y = 50;
    // Plays ("MORE_GAMES_TIME") needed before the banner shows; 0 shows it at once
    public static int MORE_GAME_SHOW_AFTER = 0;
    // ms until the banner opens by itself, and ms it then stays open
    public static int MORE_GAME_ANIM_DELAY_START = 3000;
    public static int MORE_GAME_ANIM_DELAY_END = 5000;

    /**
     * Either flag set to true keeps the banner off.
     */
    public static boolean BLOCK_GMG = false;
    public static boolean ENGINE_BLOCK_GMG = false;
    // -Dgmg.debug=true turns the "FAST GMG" lines on
    public static boolean DEBUG_GMG = Boolean.getBoolean("gmg.debug");

    // Monetised list: MON_LANG replaces the device language, MON_SHOPURL goes as baseLink
    public static boolean MON = false;
    public static String MON_LANG = null;
    public static String MON_SHOPURL = null;
    // Replaces the list page's address; null keeps the built-in one
    public static String REPLACEURL_BROWSER = null;

    // Request code of the games opened from the list
    public static int TYPE_GMGNOT = 7001;
    // Distribution channel sent to the list page
    public static String CHANNEL = "google";
}
