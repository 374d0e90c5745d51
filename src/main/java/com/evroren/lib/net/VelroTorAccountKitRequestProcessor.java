/*
 * Signs a user in by posting the map from FBAccountKit.toMap to "/users/account_kit_signin". No
 * Authorization header is set, since no stored token is read here. The reply is parsed into a
 * CurrentUserResponse.
 */
package com.evroren.lib.net;

import android.app.Activity;

import com.evroren.lib.constants.NetworkConstants;
import com.evroren.lib.model.facebook.FBAccountKit;
import com.evroren.lib.model.user.CurrentUserResponse;
import com.evroren.lib.net.core.CatchAuthErrorRequest;

import java.util.HashMap;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

public class VelroTorAccountKitRequestProcessor extends CatchAuthErrorRequest<CurrentUserResponse> {
    private FBAccountKit fbAccountKit;

    public VelroTorAccountKitRequestProcessor(FBAccountKit fbAccountKit, Activity mActivity) {
        super(CurrentUserResponse.class, mActivity);
        this.fbAccountKit = fbAccountKit;
    }

    @Override
    public CurrentUserResponse _loadDataFromNetwork() throws Exception {
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);

        // The map is built when the request runs, so changes made to fbAccountKit after
        // construction are included.
        HttpEntity<HashMap<String, String>> requestEntity = new HttpEntity<>(fbAccountKit.toMap(), requestHeaders);
        return getRestTemplate().postForObject(NetworkConstants.BASE_URL + "/users/account_kit_signin", requestEntity, CurrentUserResponse.class);
    }
}
