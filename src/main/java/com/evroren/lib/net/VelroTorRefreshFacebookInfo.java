/*
 * Asks the server to refresh the signed-in user's profile from the linked account and returns the
 * updated user. It sends a GET with no body and the bearer token to /users/me/fb_refresh, then
 * maps the reply to CurrentUserResponse.
 */
package com.evroren.lib.net;

import android.app.Activity;

import com.evroren.lib.constants.NetworkConstants;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.CurrentUserResponse;
import com.evroren.lib.net.core.CatchAuthErrorRequest;

import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class VelroTorRefreshFacebookInfo extends CatchAuthErrorRequest<CurrentUserResponse> {

    public VelroTorRefreshFacebookInfo(Activity mActivity) {
        super(CurrentUserResponse.class, mActivity);
    }

    @Override
    public CurrentUserResponse _loadDataFromNetwork() throws Exception {
        RestTemplate rest = getRestTemplate();

        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.set("Authorization", "Bearer " + SettingManager.getInstance().getAccesToken());
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);
        // The entity holds headers only, so a JSON content type is declared but no body is
        // written.
        HttpEntity<Map<String, Object>> requestEntity = new HttpEntity<Map<String, Object>>(requestHeaders);

        ResponseEntity<CurrentUserResponse> response = rest.exchange(NetworkConstants.BASE_URL + "/users/me/fb_refresh", HttpMethod.GET, requestEntity, CurrentUserResponse.class);

        // Null when the server replies without a body.
        return response.getBody();
    }

}
