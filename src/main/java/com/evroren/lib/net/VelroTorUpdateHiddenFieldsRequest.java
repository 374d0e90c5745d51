/*
 * Sends the user's hidden-field setting to the server with an authenticated PUT and returns the
 * parsed reply. The constructor keeps one string. _loadDataFromNetwork wraps it in a single-entry
 * JSON map under the key "fields" and exchanges it at /users/me/hide_fields.
 */
package com.evroren.lib.net;

import android.app.Activity;

import com.evroren.lib.constants.NetworkConstants;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.net.core.CatchAuthErrorRequest;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class VelroTorUpdateHiddenFieldsRequest extends CatchAuthErrorRequest<VelroTorUpdateHiddenFieldsResponse> {

    /**
     * Passed through unchanged as the JSON value; nothing here checks its format.
     */
    private String fields;

    public VelroTorUpdateHiddenFieldsRequest(String fields, Activity mActivity) {
        super(VelroTorUpdateHiddenFieldsResponse.class, mActivity);
        this.fields = fields;
    }

    @Override
    public VelroTorUpdateHiddenFieldsResponse _loadDataFromNetwork() throws Exception {
        RestTemplate rest = getRestTemplate();

        HttpHeaders requestHeaders = new HttpHeaders();

        requestHeaders.set("Authorization", "Bearer " + SettingManager.getInstance().getAccesToken());
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);

        Map<String, Object> mapFields = new HashMap<>();
        // A null string is stored in the map as it is, since HashMap accepts null values.
        mapFields.put("fields", this.fields);

        HttpEntity<Map<String, Object>> requestEntity = new HttpEntity<Map<String, Object>>(mapFields, requestHeaders);

        ResponseEntity<VelroTorUpdateHiddenFieldsResponse> response = rest.exchange(NetworkConstants.BASE_URL + "/users/me/hide_fields", HttpMethod.PUT, requestEntity, VelroTorUpdateHiddenFieldsResponse.class);

        // Null when the server sends no body.
        return response.getBody();
    }
}
