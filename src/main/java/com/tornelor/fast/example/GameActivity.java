/*
 * Counts each creation of the activity and shows the banner on every resume. onCreate raises
 * "MORE_GAMES_TIME" in the same package-named preferences the tracker uses, then builds the banner
 * once. onResume calls addGmgView each time, and configuration changes pass the new orientation to
 * onResize.
 */
package com.tornelor.fast.example;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;

import com.tornelor.fast.banner.MoreGameBanner;

// A game's part: it counts the plays and lays the banner over its screen.
public class GameActivity extends Activity {
    private MoreGameBanner moreGameBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences preferences = getSharedPreferences(getApplicationContext().getPackageName(), MODE_PRIVATE);
        // The count rises before the banner is made, so a first launch already reads 1.
        preferences.edit().putInt("MORE_GAMES_TIME", preferences.getInt("MORE_GAMES_TIME", 0) + 1).apply();

        moreGameBanner = new MoreGameBanner();
    }

    @Override
    protected void onResume() {
        super.onResume();
        moreGameBanner.addGmgView(this, true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        moreGameBanner.onResize(newConfig.orientation);
    }
}
