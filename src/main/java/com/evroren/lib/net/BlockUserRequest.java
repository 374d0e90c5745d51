/*
 * Blocks one user on the server with a POST. The request carries only headers and no body, with
 * the bearer access token read from SettingManager. The response is parsed into a
 * BasicStatusResponse.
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

public class BlockUserRequest extends CatchAuthErrorRequest<BasicStatusResponse> {
    private String userId;

    public BlockUserRequest(String user, Activity context) {
        super(BasicStatusResponse.class, context);
        this.userId = user;
    }

    @Override
    public BasicStatusResponse _loadDataFromNetwork() throws Exception {
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);
        requestHeaders.set("Authorization", "Bearer " + SettingManager.getInstance().getAccesToken());
        HttpEntity<?> requestEntity = new HttpEntity<>(requestHeaders);
        // The user id is placed into the path as given. An id of "abc" gives BASE_URL followed by
        // "/user/abc/block".
        String urlExt = NetworkConstants.BASE_URL + String.format("/user/%s/block", userId);
        return getRestTemplate().postForObject(urlExt, requestEntity, BasicStatusResponse.class);
    }
}
