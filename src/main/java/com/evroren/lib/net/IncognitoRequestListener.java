/*
 * Handles the invisibility check response. It copies the can_be_invisible and invisible flags from
 * the payload into the cached current user. This happens only while the app is in the foreground
 * and a current user is cached. Failures are ignored.
 */
package com.evroren.lib.net;

import android.content.Context;

import com.blankj.utilcode.util.AppUtils;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.model.user.CurrentUserResponse;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public class IncognitoRequestListener implements RequestListener<CurrentUserResponse> {

    public IncognitoRequestListener(Context context) {
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {

    }

    @Override
    public void onRequestSuccess(CurrentUserResponse userResponse) {
        if (AppUtils.isAppForeground()) {
            CurrentUser user = SettingManager.getInstance().getCurrentUser();
            if (user != null) {
                boolean shouldSave = false;

                // Each flag is copied only when it differs, and any difference marks the user for
                // saving.
                if (user.getCan_be_invisible() != userResponse.getPayload().getCan_be_invisible()) {
                    shouldSave = true;
                    user.setCan_be_invisible(userResponse.getPayload().getCan_be_invisible());
                }

                if (user.getInvisible() != userResponse.getPayload().getInvisible()) {
                    shouldSave = true;
                    user.setInvisible(userResponse.getPayload().getInvisible());
                }

                // Writes back through SettingManager only when a flag changed, so an unchanged
                // response causes no save.
                if (shouldSave) {
                    SettingManager.getInstance().setCurrentUser(user);
                }
            }
        }
    }
}
