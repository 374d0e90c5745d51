/*
 * Asks the server, with an authenticated GET, whether the user has pending notifications, and
 * returns the reply as a PaidNotificationsResponse. The request takes no parameters. The token is
 * read and the headers are built each time _loadDataFromNetwork runs.
 */
package com.evroren.lib.net;

import android.app.Activity;

import com.evroren.lib.constants.NetworkConstants;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.PaidNotificationsResponse;
import com.evroren.lib.net.core.CatchAuthErrorRequest;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class PaidNotificationsRequest extends CatchAuthErrorRequest<PaidNotificationsResponse> {
	
	/**
	 * Package-private, so only classes in com.evroren.lib.net can create it.
	 */
	PaidNotificationsRequest(Activity act) {
		super(PaidNotificationsResponse.class, act);
	}

	@Override
	public PaidNotificationsResponse _loadDataFromNetwork() throws Exception {
		
		RestTemplate rest = getRestTemplate();
		// Adds a form converter to the template before the call, as the other GET requests in this
		// package do.
		rest.getMessageConverters().add(new FormHttpMessageConverter());

		HttpHeaders requestHeaders = new HttpHeaders();
		// A form content type is declared, but the entity has no body.
		requestHeaders.setContentType(new MediaType("application", "x-www-form-urlencoded"));

		requestHeaders.set("Authorization", "Bearer " + SettingManager.getInstance().getAccesToken());

		HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
		
		// A fixed URL with no path or query values, so every instance sends the same request.
		String url = NetworkConstants.BASE_URL + "/users/me/check_notifications";

		// exchange sends the header entity with the GET, and only the decoded body is handed back.
		ResponseEntity<PaidNotificationsResponse> response = rest.exchange(url, HttpMethod.GET, requestEntity, PaidNotificationsResponse.class);
		return response.getBody();
	}
}
