/*
 * Sends an authenticated POST with no body to the user's logout endpoint and maps the reply to a
 * BasicStatusResponse. The superclass CatchAuthErrorRequest supplies the RestTemplate and receives
 * the Activity.
 */
package com.evroren.lib.net;

import android.app.Activity;

import com.evroren.lib.constants.NetworkConstants;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.BasicStatusResponse;
import com.evroren.lib.net.core.CatchAuthErrorRequest;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

public class LogoutRequest extends CatchAuthErrorRequest<BasicStatusResponse>  {

	public LogoutRequest(Activity mActivity) {
		super(BasicStatusResponse.class, mActivity);
	}

	@Override
	public BasicStatusResponse _loadDataFromNetwork() throws Exception {
		
	    HttpHeaders requestHeaders = new HttpHeaders();
	    requestHeaders.setContentType(MediaType.APPLICATION_JSON);

	    // The token is read from SettingManager when the request runs, not when it is built, so a
	    // token stored in between is the one sent.
	    requestHeaders.set("Authorization", "Bearer " + SettingManager.getInstance().getAccesToken());

	    // The entity carries headers only, so the POST has no body even though a JSON content type
	    // is declared.
	    HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);

	    String url = NetworkConstants.BASE_URL + "/users/me/logout";
	    return getRestTemplate().postForObject(url, requestEntity, BasicStatusResponse.class);
	}

}
