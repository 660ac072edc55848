/*
 * Logs banner events and supplies a client id for the game list's address. getInstance builds one
 * shared tracker on first call, under the class lock. getTrackingParameters reads the id from the
 * package-named private preferences, so every later call in the install gives the same id.
 */
package com.tornelor.fast.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

// Writes the banner's events to the Android log; no analytics service is used.
public class AnalyticsTracker {
    private static final String TAG = "AnalyticsTracker";
    private static AnalyticsTracker instance;

    public static synchronized AnalyticsTracker getInstance() {
        if (instance == null)
            instance = new AnalyticsTracker();

        return instance;
    }

    public void trackEvent(Activity activity, String action, String category) {
        // MoreGameBannerTest.events compares these exact strings, so a change to the format breaks
        // its assertions.
        Log.i(TAG, "event category=" + category + " action=" + action);
    }

    // "cid=<id>": the id is made at random on first use and kept in the app's preferences
    public String getTrackingParameters(Activity activity) {
        SharedPreferences preferences = activity.getSharedPreferences(activity.getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
        String cid = preferences.getString("GMG_CID", null);

        if (cid == null) {
            cid = UUID.randomUUID().toString();
            preferences.edit().putString("GMG_CID", cid).apply();
        }

        return "cid=" + cid;
    }
}
