/*
 * Searches Spotify tracks through the backend's third-party proxy. The Spotify search URL is built
 * here and passed in the full_url query parameter, with offset and limit for paging. It runs as a
 * RoboSpice Spring Android request, takes the bearer token from SettingManager when it executes,
 * and maps the JSON body to SpotifyResponse.
 */
package com.evroren.lib.net.spotify;

import com.evroren.lib.constants.NetworkConstants;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.net.spotify.search.SpotifyResponse;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

import android.net.Uri;

import java.net.URI;

public class SpotifyGetSearchRequest extends SpringAndroidSpiceRequest<SpotifyResponse> {

    private String queryString;

    private int offset, limit;

    /**
     * Arguments come in the order limit, offset, query; offset and limit are formatted straight
     * into the URL.
     */
    public SpotifyGetSearchRequest(int limit, int offset, String q) {
            super(SpotifyResponse.class);
        this.limit = limit;
        this.offset = offset;
        this.queryString = q;
    }

    @Override
    public SpotifyResponse loadDataFromNetwork() {

        RestTemplate rest = getRestTemplate();
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.set("Authorization", "Bearer " + SettingManager.getInstance().getAccesToken());
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);
        HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);

        // Only the query text is encoded, via Uri.encode. For example, q "a b" with offset 0 and
        // limit 20 gives query=a%20b&offset=0&limit=20.
        String spotyfyUrl = String.format("https://api.spotify.com/v1/search&type=track&query=%s&offset=%s&limit=%s", Uri.encode(queryString), offset, limit);
        String url = NetworkConstants.BASE_URL + String.format("/v1/third_parties/spotify/search?full_url=%s", spotyfyUrl);

        // URI.create parses the assembled string as it is and throws IllegalArgumentException if
        // it cannot.
        ResponseEntity<SpotifyResponse> response = rest.exchange(URI.create(url), HttpMethod.GET, requestEntity, SpotifyResponse.class);

        return response.getBody();

    }

}
