/*
 * Updates the user's record with a PUT to "/users/me", sending selected fields of the passed
 * CurrentUser as a JSON map. The bearer token comes from that user object, not from
 * SettingManager. The user fields are read when the request runs, not at construction. The server
 * reply is returned parsed as a CurrentUserResponse.
 */
package com.evroren.lib.net;

import android.app.Activity;

import com.evroren.lib.constants.NetworkConstants;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.model.user.CurrentUserResponse;
import com.evroren.lib.net.core.CatchAuthErrorRequest;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestTemplate;

public class VelroTorAccountKitUpdateRequestProcessor extends CatchAuthErrorRequest<CurrentUserResponse> {

    private CurrentUser user;

    public VelroTorAccountKitUpdateRequestProcessor(CurrentUser user, Activity mActivity) {
        super(CurrentUserResponse.class, mActivity);
        this.user = user;
    }

    @Override
    public CurrentUserResponse _loadDataFromNetwork() throws Exception {
        RestTemplate rest = getRestTemplate();
        HttpHeaders requestHeaders = new HttpHeaders();
        // The header uses the token held in the passed user, the same value sent in the
        // access_token field below.
        requestHeaders.set("Authorization", "Bearer " + user.getAccess_token());
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);

        // The keys follow the server's names, including mixed-case ones such as displayName and
        // mWith. Values go in as the getters return them, nulls included.
        Map<String, Object> map = new HashMap<>();
        map.put("access_token", user.getAccess_token());
        map.put("account_kit_user_id", user.getAccount_kit_user_id());
        map.put("account_kit_auth_token", user.getAccount_kit_auth_token());
        map.put("email", user.getEmail());
        map.put("displayName", user.getDisplayName());
        map.put("birthday", user.getBirthday());
        map.put("gender", user.getGender());
        map.put("mWith", user.getmWith());
        map.put("howJew", user.getHowJew());
        map.put("profile_pic_url", user.getProfile_pic_url());

        HttpEntity<Map<String, Object>> requestEntity = new HttpEntity<>(map, requestHeaders);

        return rest.exchange(NetworkConstants.BASE_URL + "/users/me", HttpMethod.PUT, requestEntity, CurrentUserResponse.class).getBody();
    }

}
