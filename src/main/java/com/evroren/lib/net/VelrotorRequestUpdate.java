/*
 * Asks the server whether an app update is available. _loadDataFromNetwork first looks up the
 * advertising id. It then sends an authenticated GET to /v2/check_for_updates with
 * client_type=android and that id in the query, and returns the parsed UpdateResponse.
 */
package com.evroren.lib.net;

import android.app.Activity;

import com.evroren.lib.constants.NetworkConstants;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.UpdateResponse;
import com.evroren.lib.net.core.CatchAuthErrorRequest;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class VelrotorRequestUpdate extends CatchAuthErrorRequest<UpdateResponse> {

    /**
     * Null until a lookup succeeds; if the lookup fails, string concatenation puts the text "null"
     * into the query.
     */
    private String userAdId;

    public VelrotorRequestUpdate(Activity act) {
        super(UpdateResponse.class, act);
    }

    /**
     * getAdvertisingIdInfo blocks and must not run on the main thread; each of the three listed
     * failures is ignored and leaves userAdId as it was.
     */
    private void getUserAdId() {
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(mActivity.getApplicationContext());
            userAdId = info.getId();
        } catch (IOException e) {
            // Error connecting to Google Play services.
        } catch (GooglePlayServicesNotAvailableException e) {
            // Google Play services is not available entirely.
        } catch (GooglePlayServicesRepairableException e) {
            // Encountered a recoverable error connecting to Google Play services.
        }
    }

    @Override
    public UpdateResponse _loadDataFromNetwork() throws Exception {
        // Must come before the URL is built because the id is concatenated into the query string.
        getUserAdId();

        RestTemplate rest = getRestTemplate();

        rest.getMessageConverters().add(new FormHttpMessageConverter());

        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(new MediaType("application", "x-www-form-urlencoded"));

        requestHeaders.set("Authorization", "Bearer " + SettingManager.getInstance().getAccesToken());
        // Only headers are set, so the GET sends no body.
        HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
        // For example the id "abc" gives BASE_URL +
        // "/v2/check_for_updates?client_type=android&user_ad_id=abc"; the id is inserted as it is,
        // without URL encoding.
        String url = NetworkConstants.BASE_URL + "/v2/check_for_updates?client_type=android&user_ad_id=" + userAdId;
        ResponseEntity<UpdateResponse> response = rest.exchange(url, HttpMethod.GET, requestEntity, UpdateResponse.class);

        return response.getBody();
    }

}
