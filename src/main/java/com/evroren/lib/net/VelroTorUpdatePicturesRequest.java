/*
 * Uploads one profile picture, given as a Base64 string, to the slot chosen by an index.
 * _loadDataFromNetwork maps the index to a field name and builds a one-entry JSON map from it. It
 * then PUTs the map with the bearer token to /users/me/update_pictures and returns the updated
 * user.
 */
package com.evroren.lib.net;

import android.app.Activity;

import com.evroren.lib.constants.NetworkConstants;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.CurrentUser;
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

public class VelroTorUpdatePicturesRequest extends CatchAuthErrorRequest<CurrentUserResponse> {


    private String base64Image;
    /**
     * Values 0 to 3 select slots prof01 to prof04; any other value, including negatives, selects
     * profile_pic_url.
     */
    private int pictureIndex;
    private CurrentUser currentUser;

    public VelroTorUpdatePicturesRequest(String base64Image, int pictureIndex, Activity mActivity) {
        super(CurrentUserResponse.class, mActivity);

        this.base64Image = base64Image;
        this.pictureIndex = pictureIndex;
    }

    @Override
    public CurrentUserResponse _loadDataFromNetwork() throws Exception {
        RestTemplate rest = getRestTemplate();

        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.set("Authorization", "Bearer " + SettingManager.getInstance().getAccesToken());
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);

        String field;
        // For example index 2 gives the body {"prof03": image}, and index 7 falls to the default
        // and gives {"profile_pic_url": image}.
        switch (pictureIndex) {
            case 0:
                field = "prof01";
                break;
            case 1:
                field = "prof02";
                break;
            case 2:
                field = "prof03";
                break;
            case 3:
                field = "prof04";
                break;
            default:
                field = "profile_pic_url";
                break;
        }

        Map<String, Object> mapFields = new HashMap<>();
        // The whole encoded image goes into the JSON body, so the request size grows with the
        // picture.
        mapFields.put(field, this.base64Image);

        HttpEntity<Map<String, Object>> requestEntity = new HttpEntity<Map<String, Object>>(mapFields, requestHeaders);

        ResponseEntity<CurrentUserResponse> response = rest.exchange(NetworkConstants.BASE_URL + "/users/me/update_pictures", HttpMethod.PUT, requestEntity, CurrentUserResponse.class);

        return response.getBody();
    }
}
