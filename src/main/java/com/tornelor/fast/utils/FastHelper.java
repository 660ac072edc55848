/*
 * Gathers the banner's helpers: dp and px conversion at the system display density, a check that
 * the activity is not finishing, PNG loading from assets and the channel. One lazily built
 * instance, made under the class lock, serves all callers.
 */
package com.tornelor.fast.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class FastHelper {
    private static FastHelper instance;

    public static synchronized FastHelper getInstance() {
        if (instance == null)
            instance = new FastHelper();

        return instance;
    }

    // Same density as the banner's own sizes
    private float density() {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    public int dpToPx(int dp) {
        // Rounds to the nearest pixel: 94 dp at density 2 gives 188, and 3 dp at 1.5 gives 4.5,
        // which rounds to 5.
        return Math.round(dp * density());
    }

    public int pxToDp(int px) {
        return Math.round(px / density());
    }

    public boolean canShowGmg(Activity activity) {
        return !activity.isFinishing();
    }

    // The asset "<name>.png", or null where there is none
    public Bitmap loadAssetBitmap(Activity activity, String name) {
        try (InputStream in = activity.getAssets().open(name + ".png")) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    public String getChannel() {
        return StaticHelper.CHANNEL;
    }
}
