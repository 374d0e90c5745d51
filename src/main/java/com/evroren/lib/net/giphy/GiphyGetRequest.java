/*
 * Both branches build the same bearer-authorized GET on the Velrotor server and let RestTemplate
 * turn the JSON body into a GiphyGetResponse; only the path and its placeholders differ.
 */
package com.evroren.lib.net.giphy;

import android.text.TextUtils;

import com.evroren.lib.constants.NetworkConstants;
import com.evroren.lib.manager.SettingManager;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;

/**
 * One page of GIFs, through the server's third-party path like the song search: the trending
 * ones when there is no query, else those found for it.
 */
public class GiphyGetRequest extends SpringAndroidSpiceRequest<GiphyGetResponse> {

    private int limit, offset;
    private String query;

    public GiphyGetRequest(int limit, int offset, String query) {
        super(GiphyGetResponse.class);
        this.limit = limit;
        this.offset = offset;
        this.query = query;
    }

    /**
     * RoboSpice runs this off the main thread, and any exchange failure reaches the listener;
     * unlike CatchAuthErrorRequest, a refused token triggers no sign-out.
     */
    @Override
    public GiphyGetResponse loadDataFromNetwork() throws Exception {
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.set("Authorization", "Bearer " + SettingManager.getInstance().getAccesToken());
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);
        HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);

        // TextUtils.isEmpty is true for null and for an empty string, so both get trending; a
        // query of only spaces still goes to search.
        if (TextUtils.isEmpty(query)) {
            String url = NetworkConstants.BASE_URL + "/v1/third_parties/giphy/trending?offset={offset}&limit={limit}";
            // Placeholders are filled by position, not by name, so offset must come before limit:
            // offset 50 and limit 25 give ?offset=50&limit=25.
            return getRestTemplate().exchange(url, HttpMethod.GET, requestEntity, GiphyGetResponse.class, offset, limit).getBody();
        }
        // Here the order is query, offset, limit, matching the template.
        String url = NetworkConstants.BASE_URL + "/v1/third_parties/giphy/search?query={query}&offset={offset}&limit={limit}";
        return getRestTemplate().exchange(url, HttpMethod.GET, requestEntity, GiphyGetResponse.class, query, offset, limit).getBody();
    }
}
