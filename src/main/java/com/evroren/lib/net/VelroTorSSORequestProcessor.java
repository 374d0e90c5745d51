/*
 * Signs a user in by POSTing the user's map as JSON to /user and returning the server's
 * CurrentUserResponse. Unlike the other requests here it sets no Authorization header, only the
 * content type.
 */
package com.evroren.lib.net;

import android.app.Activity;

import com.evroren.lib.constants.NetworkConstants;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.model.user.CurrentUserResponse;
import com.evroren.lib.net.core.CatchAuthErrorRequest;

import java.util.HashMap;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

public class VelroTorSSORequestProcessor extends CatchAuthErrorRequest<CurrentUserResponse> {

    /**
     * Must be non-null; its toMap result becomes the request body when the request runs.
     */
    private CurrentUser mToPost;

    public VelroTorSSORequestProcessor(CurrentUser toSignIn, Activity mActivity) {
        super(CurrentUserResponse.class, mActivity);
        this.mToPost = toSignIn;
    }

    @Override
    public CurrentUserResponse _loadDataFromNetwork() throws Exception {
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);

        HttpEntity<HashMap<String, String>> request = new HttpEntity<>(mToPost.toMap(), requestHeaders);

        // Error statuses raise exceptions from RestTemplate; a reply without a body gives null.
        return getRestTemplate().postForObject(NetworkConstants.BASE_URL + "/user", request, CurrentUserResponse.class);
    }
}
