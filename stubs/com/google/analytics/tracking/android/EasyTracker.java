// Stand-in for the analytics SDK's EasyTracker, which is not served here: it only logs what a
// screen reports.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.util.Log;

public class EasyTracker {
    private static final EasyTracker instance = new EasyTracker();

    public static EasyTracker getInstance() {
        return instance;
    }

    public void activityStart(Activity activity) {
        Log.d("EasyTracker", "start " + activity.getClass().getSimpleName());
    }

    public void activityStop(Activity activity) {
        Log.d("EasyTracker", "stop " + activity.getClass().getSimpleName());
    }
}
