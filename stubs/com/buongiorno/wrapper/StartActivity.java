// Stand-in for the publisher's wrapper library, which no registry serves: it only starts the
// intents that the banner hands it.
package com.buongiorno.wrapper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

public class StartActivity {
    public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            System.out.println("StartActivity: no activity handles " + intent);
        }
    }

    public static void startActivity(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            System.out.println("StartActivity: no activity handles " + intent);
        }
    }
}
