/*
 * Fetches the featured Spotify listing from the app's own backend as a CatchAuthErrorRequest. The
 * request carries the stored access token as a bearer header, and its JSON body is turned into
 * SpotifyFeaturedResponse.
 */
package com.evroren.lib.net.spotify;

import android.app.Activity;

import com.evroren.lib.constants.NetworkConstants;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.net.core.CatchAuthErrorRequest;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;

public class SpotifyGetFeaturedResponse extends CatchAuthErrorRequest<SpotifyFeaturedResponse> {

    public SpotifyGetFeaturedResponse(Activity mContext) {
        super(SpotifyFeaturedResponse.class, mContext);
    }

    /**
     * Sends a GET whose entity has headers and no body, and returns only the response body. Any
     * exception from exchange propagates out of this method.
     */
    @Override
    public SpotifyFeaturedResponse _loadDataFromNetwork() throws Exception {
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);
        // The token is read from SettingManager each time this runs, so a token stored later is
        // picked up on the next execution.
        requestHeaders.set("Authorization", "Bearer " + SettingManager.getInstance().getAccesToken());
        HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);

        String url = NetworkConstants.BASE_URL + "/v2/featured/spotify";
        return getRestTemplate().exchange(url, HttpMethod.GET, requestEntity, SpotifyFeaturedResponse.class).getBody();
    }


}
