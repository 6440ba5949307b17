/*
 * Counts app starts in private preferences and, once there have been at least seven starts and
 * three days have passed since the first, shows a dialog asking for a rating. Each app_launched
 * call saves the new count before it decides whether to prompt. It then hands its editor to the
 * dialog, so every button writes back to the same preferences. "Rate" and "No, thanks" set a flag
 * that makes every later call return at once, while "Later" only restarts the count.
 */
package com.privavik.quicklyearn.plugins;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

// Asks for a rating in the store once the app has been started often enough over enough days.
public class AppRater {
    private static final String PREFS = "apprater", DONT_SHOW = "dontshowagain", LAUNCHES = "launch_count", FIRST_LAUNCH = "date_firstlaunch";
    private static final int DAYS_UNTIL_PROMPT = 3, LAUNCHES_UNTIL_PROMPT = 7;
    /**
     * Three days come to 3 * 86,400,000 = 259,200,000 ms, added to the stored first-start time.
     */
    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

    public static void app_launched(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(DONT_SHOW, false)) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        long launches = prefs.getLong(LAUNCHES, 0) + 1;
        editor.putLong(LAUNCHES, launches);
        // -1 means nothing is stored yet; the first call stores the current time and later calls
        // keep it, so the three-day window counts from the very first start.
        long firstLaunch = prefs.getLong(FIRST_LAUNCH, -1);
        if (firstLaunch == -1) {
            firstLaunch = System.currentTimeMillis();
            editor.putLong(FIRST_LAUNCH, firstLaunch);
        }
        // The count is saved before the check, so a start still counts when the dialog is
        // dismissed without pressing a button.
        editor.apply();
        // Example: first start on day 0 and seventh start on day 1 shows nothing; an eighth start
        // on day 3 prompts, and each later start prompts again until a button is pressed.
        if (launches >= LAUNCHES_UNTIL_PROMPT && System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * DAY_MILLIS) {
            showRateDialog(context, editor);
        }
    }

    private static void showRateDialog(Context context, SharedPreferences.Editor editor) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Rate " + Params.appName);
        builder.setMessage("If you enjoy using " + Params.appName + ", please take a moment to rate it. Thanks for your support!");
        builder.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                editor.putBoolean(DONT_SHOW, true).apply();
                // If starting the first link throws, for example because no app handles it, the
                // second link is tried; an exception from that second attempt is not caught.
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Params.playStoreM)));
                } catch (Exception e) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Params.playStore)));
                }
            }
        });
        builder.setNeutralButton("Later", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                // The first-start time is kept, so the days condition already holds and the prompt
                // returns on the seventh start after this.
                editor.putLong(LAUNCHES, 0).apply();
            }
        });
        builder.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                editor.putBoolean(DONT_SHOW, true).apply();
            }
        });
        builder.create().show();
    }
}
