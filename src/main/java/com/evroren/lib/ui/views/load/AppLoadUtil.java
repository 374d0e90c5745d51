package com.evroren.lib.ui.views.load;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.evroren.lib.utils.status.AppCurrentActivityStatus;

/**
 * Loading indicators: a big loader laid over a whole screen, and a progress dialog on the screen
 * in front.
 */
public class AppLoadUtil {

    /**
     * Dims the screen under the big loader.
     */
    private static final int BIG_LOAD_BACKGROUND = Color.argb(0x66, 0, 0, 0);

    private ProgressDialog progressDialog;

    public static AppLoadUtil getInstance() {
        return Loader.INSTANCE;
    }

    private static class Loader {
        static volatile AppLoadUtil INSTANCE = new AppLoadUtil();
    }

    private AppLoadUtil() {
    }

    /**
     * Lays a full-screen loader over the activity's content. It takes every touch, so the screen
     * can't be used until {@link #hideBigLoad(Activity)}. A second call while it shows does
     * nothing.
     */
    public void showBigLoad(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content == null || content.findViewWithTag(BigLoadTag.TAG) != null) {
            return;
        }

        FrameLayout overlay = new FrameLayout(activity);
        overlay.setTag(BigLoadTag.TAG);
        overlay.setBackgroundColor(BIG_LOAD_BACKGROUND);
        overlay.setClickable(true);

        ProgressBar progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleLarge);
        progressBar.setIndeterminate(true);
        overlay.addView(progressBar, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        content.addView(overlay, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void hideBigLoad(Activity activity) {
        if (activity == null) {
            return;
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        View overlay = content.findViewWithTag(BigLoadTag.TAG);
        if (overlay != null) {
            content.removeView(overlay);
        }
    }

    /**
     * Shows a progress dialog with the given text on the activity in front, replacing one already
     * shown. With no activity in front nothing shows.
     */
    public void showProgressDialog(String message) {
        hideProgressDialog();

        Activity activity = AppCurrentActivityStatus.getInstance().getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        progressDialog = new ProgressDialog(activity);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public void hideProgressDialog() {
        if (progressDialog != null) {
            // The dialog's activity may already be gone, and its window with it.
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                // window already detached
            }
            progressDialog = null;
        }
    }

    private enum BigLoadTag {
        TAG
    }
}
