/*
 * Switches the user's incognito state on the server. The boolean from the constructor becomes
 * toggle_to, 1 for on and 0 for off, in a JSON body. That body is POSTed with the bearer token to
 * /users/me/toggle_invisible, and the reply is mapped to CurrentUserResponse.
 */
package com.evroren.lib.net;

import android.app.Activity;

import com.evroren.lib.constants.NetworkConstants;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.CurrentUserResponse;
import com.evroren.lib.net.core.CatchAuthErrorRequest;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class VelroTorUpdateIncognitoModeRequest extends CatchAuthErrorRequest<CurrentUserResponse> {

    private boolean isIncognito;

    public VelroTorUpdateIncognitoModeRequest(boolean isIncognito, Activity mActivity) {
        super(CurrentUserResponse.class, mActivity);
        this.isIncognito = isIncognito;
    }

    @Override
    public CurrentUserResponse _loadDataFromNetwork() throws Exception {
        RestTemplate rest = getRestTemplate();

        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.set("Authorization", "Bearer " + SettingManager.getInstance().getAccesToken());
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);

        Map<String, Object> mapFields = new HashMap<>();
        // Sent as a number, not a JSON boolean; for example true gives the body {"toggle_to":1}.
        mapFields.put("toggle_to", isIncognito ? 1 : 0);

        HttpEntity<Map<String, Object>> requestEntity = new HttpEntity<Map<String, Object>>(mapFields, requestHeaders);

        ResponseEntity<CurrentUserResponse> response = rest.exchange(NetworkConstants.BASE_URL + "/users/me/toggle_invisible", HttpMethod.POST, requestEntity, CurrentUserResponse.class);

        // Null when the server replies without a body.
        return response.getBody();

    }
}
