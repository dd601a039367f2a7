/*
 * Decides when to ask for a rating from three values in the "apprater" preferences: a launch
 * counter, a first-launch time and a never-again flag. appStarted writes the first two and must be
 * called on every launch for the count to grow. showDialogIfNeeded shows the dialog only when the
 * flag is unset, at least 7 launches were counted and 3 days have passed since the first launch.
 * Rate and No, thanks set the flag, and Later restarts both counts.
 */
package net.pelsania.candylabyrinth.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import net.pelsania.candylabyrinth.R;

/**
 * Counts launches and asks for a rating once enough launches and days have passed since the first
 * launch.
 */
public class AppRater {
    private static final String PREFERENCES = "apprater";
    private static final String DONT_SHOW_AGAIN = "dontshowagain";
    private static final String LAUNCH_COUNT = "launch_count";
    private static final String FIRST_LAUNCH = "date_firstlaunch";

    /**
     * Converted to milliseconds in showDialogIfNeeded: 3 * 24 * 60 * 60 * 1000 = 259,200,000.
     */
    private static final int DAYS_UNTIL_PROMPT = 3;
    private static final int LAUNCHES_UNTIL_PROMPT = 7;

    public enum StoreType {
        GOOGLE_PLAY
    }

    public static void appStarted(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Counts from 0 when the key is absent.
        editor.putLong(LAUNCH_COUNT, prefs.getLong(LAUNCH_COUNT, 0) + 1);
        // Only the first call stores the time, since afterwards the value is nonzero.
        if (prefs.getLong(FIRST_LAUNCH, 0) == 0) {
            editor.putLong(FIRST_LAUNCH, System.currentTimeMillis());
        }
        editor.apply();
    }

    /**
     * options is not used yet and may be null.
     */
    public static void showDialogIfNeeded(final Activity activity, final StoreType storeType, Object options) {
        final SharedPreferences prefs = activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        if (prefs.getBoolean(DONT_SHOW_AGAIN, false)) return;

        long firstLaunch = prefs.getLong(FIRST_LAUNCH, 0);
        // All conditions must pass: with 7 launches and a first launch 2 days ago the date check
        // returns; at 3 days the dialog shows. The 24L keeps the product in long arithmetic.
        if (prefs.getLong(LAUNCH_COUNT, 0) < LAUNCHES_UNTIL_PROMPT || firstLaunch == 0
                || System.currentTimeMillis() < firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) return;

        String appName = activity.getString(R.string.app_name);
        new AlertDialog.Builder(activity)
                .setTitle("Rate " + appName)
                .setMessage("If you enjoy playing " + appName + ", please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Set before the store is opened, so the prompt stays away even when no
                        // activity can handle the link.
                        prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).apply();
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeLink(activity, storeType))));
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Counting starts over, so the prompt comes back after as many launches and days.
                        prefs.edit().putLong(LAUNCH_COUNT, 0).putLong(FIRST_LAUNCH, System.currentTimeMillis()).apply();
                    }
                })
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).apply();
                    }
                })
                .show();
    }

    private static String storeLink(Context context, StoreType storeType) {
        // StoreType has only GOOGLE_PLAY, so storeType is not consulted; the link names this app's
        // own package.
        return "market://details?id=" + context.getPackageName();
    }
}
