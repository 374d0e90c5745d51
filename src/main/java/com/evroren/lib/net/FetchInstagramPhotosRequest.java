/*
 * Fetches a media list with a GET to the absolute URL the caller passes, not one built from
 * BASE_URL. No Authorization header is added here. The body is parsed into an
 * InstagramMediaResponse, and that result is returned.
 */
package com.evroren.lib.net;

import android.app.Activity;

import com.evroren.lib.model.instagram.InstagramMediaResponse;
import com.evroren.lib.net.core.CatchInstagramAuthErrorRequest;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class FetchInstagramPhotosRequest extends CatchInstagramAuthErrorRequest<InstagramMediaResponse> {

    private String mUrl;

    public FetchInstagramPhotosRequest(Activity act, String url) {
        super(InstagramMediaResponse.class, act);
        mUrl = url;
    }

    @Override
    public InstagramMediaResponse _loadDataFromNetwork() throws Exception {
        RestTemplate rest = getRestTemplate();
        // A form converter is added to the template's converter list on every load, before the
        // exchange runs.
        rest.getMessageConverters().add(new FormHttpMessageConverter());
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);

        HttpEntity<?> requestEntity = new HttpEntity<>(requestHeaders);

        return rest.exchange(mUrl, HttpMethod.GET, requestEntity, InstagramMediaResponse.class).getBody();
    }

}
