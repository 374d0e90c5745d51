/*
 * Destroys the current account with a POST to "/users/me/destroy_account". The request sends only
 * headers: a JSON content type and the bearer token from SettingManager. The reply is parsed into
 * a BasicStatusResponse.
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

public class DeleteAccountRequest extends CatchAuthErrorRequest<BasicStatusResponse> {

    public DeleteAccountRequest(Activity mActivity) {
        super(BasicStatusResponse.class, mActivity);
    }

    @Override
    public BasicStatusResponse _loadDataFromNetwork() throws Exception {
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);
        requestHeaders.set("Authorization", "Bearer " + SettingManager.getInstance().getAccesToken());
        HttpEntity<?> requestEntity = new HttpEntity<>(requestHeaders);
        String urlExt = NetworkConstants.BASE_URL + "/users/me/destroy_account";
        return getRestTemplate().postForObject(urlExt, requestEntity, BasicStatusResponse.class);
    }
}
