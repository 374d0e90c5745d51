/*
 * Loads another user's profile with an authenticated GET on the user's path and returns it as a
 * UserResponse. The user id is fixed at construction, and the token is read when the request runs.
 */
package com.evroren.lib.net;

import android.app.Activity;

import com.evroren.lib.constants.NetworkConstants;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.UserResponse;
import com.evroren.lib.net.core.CatchAuthErrorRequest;
import com.evroren.lib.utils.Log;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class UserInfoRequest extends CatchAuthErrorRequest<UserResponse>  {

	/**
	 * Inserted into "/users/%s" without encoding.
	 */
	private String userId;
	
	public UserInfoRequest(String userId, Activity mActivity) {
		super(UserResponse.class, mActivity);
		this.userId = userId;
	}

	@Override
	public UserResponse _loadDataFromNetwork() throws Exception {
		RestTemplate rest = getRestTemplate();
		// Adds a form converter to the template before the GET.
		rest.getMessageConverters().add(new FormHttpMessageConverter());

		HttpHeaders requestHeaders = new HttpHeaders();
		requestHeaders.setContentType(new MediaType("application", "x-www-form-urlencoded"));

		requestHeaders.set("Authorization", "Bearer " + SettingManager.getInstance().getAccesToken());

		HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);

		// For example, id "abc" gives BASE_URL + "/users/abc".
		String url = NetworkConstants.BASE_URL + String.format("/users/%s", userId);

		// Logs the URL before the call.
		Log.d("User Info: " + url);
		
		// Only the body is returned. The status and response headers are not inspected.
		ResponseEntity<UserResponse> response = rest.exchange(url, HttpMethod.GET, requestEntity, UserResponse.class);
		return response.getBody();
	}

}
