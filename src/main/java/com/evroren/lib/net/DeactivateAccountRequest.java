/*
 * Deactivates the current account with a POST to "/users/me/deactivate". The request sends only a
 * JSON content type and the bearer token from SettingManager, with no body. The server reply is
 * parsed into a BasicStatusResponse.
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

public class DeactivateAccountRequest extends CatchAuthErrorRequest<BasicStatusResponse> {

    public DeactivateAccountRequest(Activity mActivity) {
        super(BasicStatusResponse.class, mActivity);
    }

    @Override
    public BasicStatusResponse _loadDataFromNetwork() throws Exception {
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);
        requestHeaders.set("Authorization", "Bearer " + SettingManager.getInstance().getAccesToken());
        HttpEntity<?> requestEntity = new HttpEntity<>(requestHeaders);
        String urlExt = NetworkConstants.BASE_URL + "/users/me/deactivate";
        return getRestTemplate().postForObject(urlExt, requestEntity, BasicStatusResponse.class);
    }
}
