/*
 * Loads a page of the signed-in user's combined matches with an authenticated GET and returns a
 * CrushResponse. The path is built from the current user's id read from SettingManager, and page
 * and limit come from the constructor as query parameters.
 */
package com.evroren.lib.net;

import android.app.Activity;

import com.evroren.lib.constants.NetworkConstants;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.CrushResponse;
import com.evroren.lib.net.core.CatchAuthErrorRequest;
import com.evroren.lib.utils.Log;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class MatchesRequest extends CatchAuthErrorRequest<CrushResponse>  {

	
	/**
	 * Page index, sent as the page query parameter.
	 */
	private int page;
	/**
	 * Page size, sent as the limit query parameter.
	 */
	private int limit;
	public MatchesRequest(int page, int limit, Activity mActivity) {
		super(CrushResponse.class, mActivity);
		this.page = page;
		this.limit = limit;
	}

	@Override
	public CrushResponse _loadDataFromNetwork() throws Exception {
		RestTemplate rest = getRestTemplate();
		rest.getMessageConverters().add(new FormHttpMessageConverter());

		HttpHeaders requestHeaders = new HttpHeaders();
		requestHeaders.setContentType(new MediaType("application", "x-www-form-urlencoded"));

		requestHeaders.set("Authorization", "Bearer " + SettingManager.getInstance().getAccesToken());

		HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);

		// A current user must already be stored in SettingManager, because its _id fills the path
		// at request time.
		String url = NetworkConstants.BASE_URL + String.format("/v2/user/%s/matched_combined",SettingManager.getInstance().getCurrentUser().get_id());
		// For example, page 1 and limit 20 give ".../matched_combined?page=1&limit=20".
		url += "?page=" + page + "&limit=" + limit;

		// Logs the full URL, including the query string.
		Log.d("Matches Url: " + url);
		
		// Only the body is returned, and the status is not inspected here.
		ResponseEntity<CrushResponse> response = rest.exchange(url, HttpMethod.GET, requestEntity, CrushResponse.class);
		return response.getBody();
	}

}
