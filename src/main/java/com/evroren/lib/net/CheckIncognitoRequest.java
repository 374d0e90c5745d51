/*
 * Sends an authenticated GET to the current user's invisibility check endpoint and returns the
 * parsed body. The bearer token comes from SettingManager at load time, not at construction.
 * IncognitoRequestListener in this package takes the same response type and copies its
 * invisibility flags into the cached user.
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
 * Fetches the current user's invisibility state from the network
 */
public class CheckIncognitoRequest extends CatchAuthErrorRequest<CurrentUserResponse> {


    public CheckIncognitoRequest(Activity activity) {
        super(CurrentUserResponse.class, activity);
    }

    @Override
    public CurrentUserResponse _loadDataFromNetwork() throws Exception {
        RestTemplate rest = getRestTemplate();

        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.set("Authorization", "Bearer " + SettingManager.getInstance().getAccesToken());
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);
        HttpEntity<?> requestEntity = new HttpEntity<>(requestHeaders);

        // getBody is null when the server sends no body, and that null is returned unchanged.
        CurrentUserResponse myUserResponse = rest.exchange(NetworkConstants.BASE_URL + "/users/me/check_invisibility", HttpMethod.GET, requestEntity, CurrentUserResponse.class).getBody();

        return myUserResponse;
    }

}
