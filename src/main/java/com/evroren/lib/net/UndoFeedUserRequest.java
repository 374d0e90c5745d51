/*
 * Sends an authenticated DELETE to a user's undo URL, built from the user id given at
 * construction, and returns the server's BasicStatusResponse.
 */
package com.evroren.lib.net;

import android.app.Activity;

import com.evroren.lib.constants.NetworkConstants;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.BasicStatusResponse;
import com.evroren.lib.net.core.CatchAuthErrorRequest;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

public class UndoFeedUserRequest extends CatchAuthErrorRequest<BasicStatusResponse>  {

	/**
	 * Id inserted into the "/user/%s/undo" path.
	 */
	private String userId;
	
	public UndoFeedUserRequest(String userId, Activity mContext) {
		super(BasicStatusResponse.class, mContext);
		this.userId = userId;
	}

	@Override
	public BasicStatusResponse _loadDataFromNetwork() throws Exception {
		
		 HttpHeaders requestHeaders = new HttpHeaders();
		    // A JSON content type is declared, but the entity has no body.
		    requestHeaders.setContentType(MediaType.APPLICATION_JSON);
		    requestHeaders.set("Authorization", "Bearer " + SettingManager.getInstance().getAccesToken());
		    
		    HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
		    // For example, id "42" gives BASE_URL + "/user/42/undo".
		    String url = NetworkConstants.BASE_URL + String.format("/user/%s/undo", userId);
		    // exchange is used because RestTemplate.delete returns nothing, and this call needs
		    // the decoded body.
		    ResponseEntity<BasicStatusResponse> response = getRestTemplate().exchange(url, HttpMethod.DELETE, requestEntity, BasicStatusResponse.class);
		    return response.getBody();
	}

}
