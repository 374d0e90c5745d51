/*
 * Saves changes to the current user with an authenticated PUT. The body is the map from
 * CurrentUser.toMapUpdate. The flag given at construction chooses the endpoint:
 * /users/me/preferences when true, /users/me otherwise. The server's reply is returned as
 * CurrentUserResponse.
 */
package com.evroren.lib.net;

import android.app.Activity;

import com.evroren.lib.constants.NetworkConstants;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.model.user.CurrentUserResponse;
import com.evroren.lib.net.core.CatchAuthErrorRequest;

import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class VelroTorUpdateUserRequestProcessor extends CatchAuthErrorRequest<CurrentUserResponse> {

    /**
     * Must be non-null; toMapUpdate is called only when the request runs, so changes made to the
     * object before then are sent.
     */
    private CurrentUser mToPost;
    /**
     * Decides only the endpoint path; the body is built the same way in both cases.
     */
    private boolean saveOnlyPreferences;

    public VelroTorUpdateUserRequestProcessor(CurrentUser toSignIn, Activity mActivity, boolean saveOnlyPreferences) {
        super(CurrentUserResponse.class, mActivity);
        this.mToPost = toSignIn;
        this.saveOnlyPreferences = saveOnlyPreferences;
    }

    @Override
    public CurrentUserResponse _loadDataFromNetwork() throws Exception {
        RestTemplate rest = getRestTemplate();

        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.set("Authorization", "Bearer " + SettingManager.getInstance().getAccesToken());
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);

        Map<String, Object> dataUpdate = mToPost.toMapUpdate();

        // For example true gives BASE_URL + "/users/me/preferences" and false gives BASE_URL +
        // "/users/me".
        String path = NetworkConstants.BASE_URL + (saveOnlyPreferences ? "/users/me/preferences" : "/users/me");

        HttpEntity<Map<String, Object>> requestEntity = new HttpEntity<Map<String, Object>>(dataUpdate, requestHeaders);

        ResponseEntity<CurrentUserResponse> response = rest.exchange(path, HttpMethod.PUT, requestEntity, CurrentUserResponse.class);

        return response.getBody();
    }


}
