package com.evroren.lib.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.velrotor.ui.R;

/**
 * Asks the user to rate the app once it has been opened a few times over a few days. "Remind
 * later" starts the count again; "Rate" and "No" stop the prompt for good.
 */
public class RateApp {

    private static final String PREFS_NAME = "VelroTorRateApp";
    private static final String KEY_LAUNCH_COUNT = "launch_count";
    private static final String KEY_FIRST_LAUNCH = "first_launch_date";
    private static final String KEY_DONT_SHOW_AGAIN = "dont_show_again";

    private static final int LAUNCHES_UNTIL_PROMPT = 7;
    private static final int DAYS_UNTIL_PROMPT = 3;

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Counts one launch. The first one also records the day counting starts.
     */
    public static void onStart(Context context) {
        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        if (prefs.getLong(KEY_FIRST_LAUNCH, 0) == 0) {
            editor.putLong(KEY_FIRST_LAUNCH, System.currentTimeMillis());
        }
        editor.putInt(KEY_LAUNCH_COUNT, prefs.getInt(KEY_LAUNCH_COUNT, 0) + 1);
        editor.apply();
    }

    /**
     * Shows the rate dialog when both the launches and the days have been reached, unless the user
     * has already rated or refused.
     */
    public static void showRateDialogIfNeeded(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        SharedPreferences prefs = getPreferences(activity);
        if (prefs.getBoolean(KEY_DONT_SHOW_AGAIN, false)) {
            return;
        }
        long firstLaunch = prefs.getLong(KEY_FIRST_LAUNCH, 0);
        int launches = prefs.getInt(KEY_LAUNCH_COUNT, 0);
        if (firstLaunch == 0
                || launches < LAUNCHES_UNTIL_PROMPT
                || System.currentTimeMillis() - firstLaunch < DAYS_UNTIL_PROMPT * DAY_MILLIS) {
            return;
        }
        showRateDialog(activity);
    }

    private static void showRateDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(R.string.rate_app_message)
                .setPositiveButton(R.string.rate_app_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setDontShowAgain(activity);
                        openStorePage(activity);
                    }
                })
                .setNeutralButton(R.string.RemindLater, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        restartCount(activity);
                    }
                })
                .setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setDontShowAgain(activity);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Closing the dialog without a choice counts as "remind later".
                        restartCount(activity);
                    }
                })
                .show();
    }

    private static void setDontShowAgain(Context context) {
        getPreferences(context).edit().putBoolean(KEY_DONT_SHOW_AGAIN, true).apply();
    }

    private static void restartCount(Context context) {
        getPreferences(context).edit()
                .putInt(KEY_LAUNCH_COUNT, 0)
                .putLong(KEY_FIRST_LAUNCH, System.currentTimeMillis())
                .apply();
    }

    /**
     * Opens the app's page in the installed app store, if there is one.
     */
    private static void openStorePage(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("No app store to rate in: " + e.getMessage());
        }
    }
}
