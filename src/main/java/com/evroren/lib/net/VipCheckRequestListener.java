/*
 * Listens for a current-user response and copies the server's VIP flag into the locally stored
 * user when it differs. After storing the changed user it sends a local "user_changed" broadcast
 * so that other parts of the app can refresh.
 */
package com.evroren.lib.net;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.model.user.CurrentUserResponse;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public class VipCheckRequestListener implements RequestListener<CurrentUserResponse> {

	/**
	 * Used only to obtain the LocalBroadcastManager.
	 */
	private Context context;
	
	public VipCheckRequestListener(Context context) {
		this.context = context;
	}
	
	@Override
	public void onRequestFailure(SpiceException spiceException) {
		
	}

	@Override
	public void onRequestSuccess(CurrentUserResponse response) {

		CurrentUser user = SettingManager.getInstance().getCurrentUser();
		// Nothing happens when no user is stored or the flag already matches, so no broadcast is
		// sent in those cases. The response must carry a payload.
		if(user != null && user.getIs_vip() != response.getPayload().getIs_vip()) {
			user.setIs_vip(response.getPayload().getIs_vip());
			// The changed user is stored again before the broadcast, so receivers read the new
			// flag.
			SettingManager.getInstance().setCurrentUser(user);
			// A local broadcast stays within this app's process.
			LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("user_changed"));
		}
	}

}
