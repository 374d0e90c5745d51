/*
 * Loads one page of the user's crushes or of a second list, chosen by the request type. The
 * constructor keeps the page number and that type. _loadDataFromNetwork picks the path from the
 * type, appends the page as a query parameter, sends an authenticated GET and returns the parsed
 * FeedResponse.
 */
package com.evroren.lib.net;

import android.app.Activity;

import com.evroren.lib.constants.FeedTypes;
import com.evroren.lib.constants.NetworkConstants;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.FeedResponse;
import com.evroren.lib.net.core.CatchAuthErrorRequest;
import com.evroren.lib.utils.Log;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class VelroTorFetchOyVeysCrushesRequest extends CatchAuthErrorRequest<FeedResponse> {
    /**
     * Put into the query string as given; for example 3 gives "?page=3".
     */
    private int page;
    /**
     * Read only in _loadDataFromNetwork, where it is compared with FeedTypes.FEED_TYPE_OYVEY.
     */
    private int requestType;

    public VelroTorFetchOyVeysCrushesRequest(int page, int currentRequestType, Activity mActivity) {
        super(FeedResponse.class, mActivity);
        this.page = page;
        this.requestType = currentRequestType;
    }

    @Override
    public FeedResponse _loadDataFromNetwork() {
        RestTemplate rest = getRestTemplate();

        rest.getMessageConverters().add(new FormHttpMessageConverter());

        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(new MediaType("application", "x-www-form-urlencoded"));
        requestHeaders.set("Authorization", "Bearer " + SettingManager.getInstance().getAccesToken());
        // Only headers are set, so the GET carries no body.
        HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);

        // request type 2 fetches disloves, anything else fetches crushes
        String url = NetworkConstants.BASE_URL + (requestType == FeedTypes.FEED_TYPE_OYVEY ? "/users/me/disloves" : "/users/me/crushes");
        String urlRequest = url + "?page=" + page;
        Log.d("Oye Feed url: " + urlRequest);
        // This override declares no checked exceptions, so failures surface only as unchecked
        // exceptions from RestTemplate.
        ResponseEntity<FeedResponse> response = rest.exchange(urlRequest, HttpMethod.GET, requestEntity, FeedResponse.class);
        return response.getBody();
    }

}
