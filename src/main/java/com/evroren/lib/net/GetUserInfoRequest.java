/*
 * Loads the current user's record with an authenticated GET to "/users/me". The bearer token is
 * read from SettingManager when the request runs. The response body is returned parsed as a
 * CurrentUserResponse, or null if the server sends no body.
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
 * Returns current user data from the network
 */
public class GetUserInfoRequest extends CatchAuthErrorRequest<CurrentUserResponse> {


    public GetUserInfoRequest(Activity mActivity) {
        super(CurrentUserResponse.class, mActivity);
    }

    @Override
    public CurrentUserResponse _loadDataFromNetwork() throws Exception {
        RestTemplate rest = getRestTemplate();

        HttpHeaders requestHeaders = new HttpHeaders();

        requestHeaders.set("Authorization", "Bearer " + SettingManager.getInstance().getAccesToken());
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);
        HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
        return rest.exchange(NetworkConstants.BASE_URL + "/users/me", HttpMethod.GET, requestEntity, CurrentUserResponse.class).getBody();
    }

}
