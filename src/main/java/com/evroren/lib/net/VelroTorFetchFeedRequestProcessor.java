/*
 * Fetches the current user's feed with an authenticated GET, passing a location and a set of ids
 * to leave out as query parameters. The constructor keeps the location and the id set.
 * _loadDataFromNetwork builds the URL, adds the bearer token from SettingManager, and lets
 * RestTemplate map the reply to a FeedResponse. Exceptions from the exchange propagate out of the
 * method.
 */
package com.evroren.lib.net;

import android.app.Activity;
import android.text.TextUtils;

import com.evroren.lib.constants.NetworkConstants;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.FeedResponse;
import com.evroren.lib.model.user.Location;
import com.evroren.lib.net.core.CatchAuthErrorRequest;
import com.evroren.lib.utils.Log;

import java.util.Set;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class VelroTorFetchFeedRequestProcessor extends CatchAuthErrorRequest<FeedResponse> {

    /**
     * Its lat and lng are read when the request runs, so it must be non-null by then.
     */
    private Location location;
    /**
     * Joined with commas into the omit parameter in the set's iteration order; an empty set gives
     * an empty omit value.
     */
    private Set<String> omitIds;

    public VelroTorFetchFeedRequestProcessor(Location location, Set<String> omitIds, Activity mActivity) {
        super(FeedResponse.class, mActivity);
        this.location = location;
        this.omitIds = omitIds;
    }

    @Override
    public FeedResponse _loadDataFromNetwork() throws Exception {
        RestTemplate rest = getRestTemplate();

        rest.getMessageConverters().add(new FormHttpMessageConverter());

        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(new MediaType("application", "x-www-form-urlencoded"));
        requestHeaders.set("Authorization", "Bearer " + SettingManager.getInstance().getAccesToken());
        HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);

        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(NetworkConstants.BASE_URL);
        urlBuilder.append("/users/me/feed");
        // The query starts with "?&"; for example lat 1.5, lng 2.0 and ids {a, b} give BASE_URL +
        // "/users/me/feed?&lat=1.5&lng=2.0&omit=a,b".
        urlBuilder.append("?");
        urlBuilder.append("&lat=");
        urlBuilder.append(String.valueOf(location.lat));
        urlBuilder.append("&lng=");
        urlBuilder.append(String.valueOf(location.lng));
        urlBuilder.append("&omit=");
        urlBuilder.append(TextUtils.join(",", omitIds));

        String url = urlBuilder.toString();

        Log.d("Fetch Feed Url:" + url);

        // The entity carries only headers, so the GET has no body; getBody returns null if the
        // server sends none.
        ResponseEntity<FeedResponse> response = rest.exchange(url, HttpMethod.GET, requestEntity, FeedResponse.class);

        return response.getBody();
    }

}
