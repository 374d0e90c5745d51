/*
 * Sends an authenticated GET to the versioned VIP check endpoint under "/v2" and returns the body
 * parsed as a CurrentUserResponse. The bearer token is read from SettingManager when the request
 * runs, so a token stored after construction is still used.
 */
package com.evroren.lib.net;

import android.app.Activity;

import com.evroren.lib.constants.NetworkConstants;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.CurrentUserResponse;
import com.evroren.lib.net.core.CatchAuthErrorRequest;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestTemplate;

/**
 * Fetches the current user's VIP state from the network
 */
public class CheckVipRequest extends CatchAuthErrorRequest<CurrentUserResponse> {


    public CheckVipRequest(Activity activity) {
        super(CurrentUserResponse.class, activity);
    }

    @Override
    public CurrentUserResponse _loadDataFromNetwork() throws Exception {
        RestTemplate rest = getRestTemplate();

        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.set("Authorization", "Bearer " + SettingManager.getInstance().getAccesToken());
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);
        HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);

        // The response body is returned as is. It is null if the server sends none.
        CurrentUserResponse myUserResponse = rest.exchange(NetworkConstants.BASE_URL + "/v2/users/me/check_vip", HttpMethod.GET, requestEntity, CurrentUserResponse.class).getBody();

        return myUserResponse;
    }

}
