/*
 * Shows two modal alert dialogs for purchase problems through one lazily created shared instance.
 * The validation-error dialog is kept in a field so that a second request while it is still on
 * screen does nothing. Its contact button writes a support email with the user's object id, an app
 * name and version line, and the Android SDK level, then finishes the activity. The
 * billing-failure dialog has only an OK button, which also finishes the activity. Neither dialog
 * can be dismissed with the back key or by touching outside it.
 */
package com.evroren.lib.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.utils.AppUtils;
import com.velrotor.ui.R;

public class AppShowDialogs {

    /**
     * Holds the last validation dialog so the showing check can stop a second copy being stacked
     * over it.
     */
    private AlertDialog purchaseErrorDialog;

    private static AppShowDialogs current;

    /**
     * Creates the shared instance on first call; the method is synchronized so two threads racing
     * here cannot each create one.
     */
    public static synchronized AppShowDialogs getInstance() {
        if (current == null) {
            current = new AppShowDialogs();
        }
        return current;
    }


    public void purchaseErrorValidation(final Activity activity) {
        // A null or finishing activity cannot host a dialog, so the request is dropped.
        if (activity == null || activity.isFinishing())
            return;
        if (purchaseErrorDialog != null && purchaseErrorDialog.isShowing()) {
            return;
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle(R.string.purchase_validation_err_title);
        alert.setMessage(R.string.purchase_validation_err_info);

        alert.setPositiveButton(R.string.purchase_validation_err_contact, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                CurrentUser user = SettingManager.getInstance().getCurrentUser();
                StringBuilder version = new StringBuilder();
                version.append(activity.getResources().getString(R.string.velrotor_on_android));
                version.append(" ");
                if (!TextUtils.isEmpty("v4.55.365")) {
                    version.append("v4.55.365");
                    version.append(" ");
                }
                String sdkVersion = "" + Build.VERSION.SDK_INT;
                String deviceInfo = "Type: Android\nOs: " + sdkVersion;
                // The body template is filled in order with the user's object id, the app name and
                // version text, and the device lines, e.g. "Type: Android\nOs: 30" on SDK level
                // 30.
                String emailBody = String.format(activity.getString(R.string.purchase_validation_body), user.getObjectId(), version, deviceInfo);

                AppUtils.getInstance().sendEmail(activity, activity.getString(R.string.purchase_validation_subject), emailBody, activity.getString(R.string.support_email));
                // The host activity is closed after the email is handed to AppUtils, so the user
                // does not return to the failed purchase screen.
                activity.finish();
            }
        });
        alert.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        purchaseErrorDialog = alert.create();
        // Together with the next line, this forces the user to pick one of the two buttons.
        purchaseErrorDialog.setCanceledOnTouchOutside(false);
        purchaseErrorDialog.setCancelable(false);
        purchaseErrorDialog.show();
    }

    /**
     * No reference to this dialog is kept, so each call shows a new dialog even if one is already
     * open.
     */
    public void buyGoogleExceptionDialog(final Activity activity) {
        if (activity == null || activity.isFinishing()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.BuyFailedTitle));
        builder.setMessage(activity.getString(R.string.BuyFailedDescription))
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // OK both dismisses the dialog and finishes the host activity.
                        activity.finish();
                    }
                });

        final AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.show();
    }

}
