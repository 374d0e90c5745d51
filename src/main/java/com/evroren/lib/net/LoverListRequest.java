/*
 * Fetches one page of the current user's loves list with an authenticated GET and returns the
 * reply as a FeedResponse. The page is fixed at construction, and the token and URL are built only
 * when _loadDataFromNetwork runs.
 */
package com.evroren.lib.net;

import android.app.Activity;

import com.evroren.lib.constants.NetworkConstants;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.FeedResponse;
import com.evroren.lib.net.core.CatchAuthErrorRequest;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class LoverListRequest extends CatchAuthErrorRequest<FeedResponse>  {

	
	/**
	 * Page number sent as the page query parameter.
	 */
	private int page;

	public LoverListRequest(int page, int limit, Activity mActivity) {
		super(FeedResponse.class, mActivity);
		this.page = page;
	}

	@Override
	public FeedResponse _loadDataFromNetwork() throws Exception {
		RestTemplate rest = getRestTemplate();
		// Adds a form converter to the template's converter list before the exchange.
		rest.getMessageConverters().add(new FormHttpMessageConverter());

		HttpHeaders requestHeaders = new HttpHeaders();
		requestHeaders.setContentType(new MediaType("application", "x-www-form-urlencoded"));

		requestHeaders.set("Authorization", "Bearer " + SettingManager.getInstance().getAccesToken());

		HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
		
		String url = NetworkConstants.BASE_URL + "/users/me/loves";
		// For example, page 2 gives BASE_URL + "/users/me/loves?page=2".
		url += "?page=" + page;

		// exchange is used so that the header entity carrying the token goes with the GET. Only
		// the body is returned, so the status and response headers are dropped.
		ResponseEntity<FeedResponse> response = rest.exchange(url, HttpMethod.GET, requestEntity, FeedResponse.class);
		return response.getBody();
	}

}
