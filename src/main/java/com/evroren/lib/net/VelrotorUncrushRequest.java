/*
 * Removes one match of the current user by sending an authenticated DELETE to
 * /users/me/matches/{matchId} and returning the server's status reply. The match id comes from the
 * constructor and is inserted into the path with String.format.
 */
package com.evroren.lib.net;

import android.app.Activity;

import com.evroren.lib.constants.NetworkConstants;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.BasicStatusResponse;
import com.evroren.lib.net.core.CatchAuthErrorRequest;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class VelrotorUncrushRequest extends CatchAuthErrorRequest<BasicStatusResponse> {

    /**
     * Inserted with %s, so a null id produces the path segment "null".
     */
    private String matchId;

    public VelrotorUncrushRequest(String matchId, Activity mContext) {
        super(BasicStatusResponse.class, mContext);
        this.matchId = matchId;
    }

    @Override
    public BasicStatusResponse _loadDataFromNetwork() throws Exception {
        RestTemplate rest = getRestTemplate();

        rest.getMessageConverters().add(new FormHttpMessageConverter());

        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(new MediaType("application", "x-www-form-urlencoded"));

        requestHeaders.set("Authorization", "Bearer " + SettingManager.getInstance().getAccesToken());
        // The entity holds headers only, so the DELETE sends no body.
        HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
        // For example the id "42" gives BASE_URL + "/users/me/matches/42".
        String url = NetworkConstants.BASE_URL + String.format("/users/me/matches/%s", matchId);
        ResponseEntity<BasicStatusResponse> response = rest.exchange(url, HttpMethod.DELETE, requestEntity, BasicStatusResponse.class);

        return response.getBody();
    }

}
