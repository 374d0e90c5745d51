/*
 * Loads the message list of one match with an authenticated GET and returns a ChatResponse. A flag
 * set in the constructor chooses between the normal and the paid match path, and the count comes
 * from limit. The page is always 0, so this request gives the first page only.
 */
package com.evroren.lib.net;

import android.app.Activity;

import com.evroren.lib.constants.NetworkConstants;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.ChatResponse;
import com.evroren.lib.net.core.CatchAuthErrorRequest;
import com.evroren.lib.utils.Log;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class MessagesRequestV2 extends CatchAuthErrorRequest<ChatResponse>  {
	
	private String matchId;
	/**
	 * When true, the paid_match path is used in place of the match path.
	 */
	private boolean paidMessages;
	/**
	 * Number of messages asked for, sent as the limit query parameter.
	 */
	private long limit;
	public MessagesRequestV2(String matchId, Activity mActivity, boolean paidMessages, long limit) {
		super(ChatResponse.class, mActivity);
		this.matchId = matchId;
		this.paidMessages = paidMessages;
		this.limit = limit;
	}

	@Override
	public ChatResponse _loadDataFromNetwork() throws Exception {
		RestTemplate rest = getRestTemplate();
		rest.getMessageConverters().add(new FormHttpMessageConverter());

		HttpHeaders requestHeaders = new HttpHeaders();
		requestHeaders.setContentType(new MediaType("application", "x-www-form-urlencoded"));

		requestHeaders.set("Authorization", "Bearer " + SettingManager.getInstance().getAccesToken());

		HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);

		String url;
		
		// matchId is inserted into the path as given, with no encoding.
		if(!paidMessages) {
			url = NetworkConstants.BASE_URL + String.format("/v2/match/%s/messages", matchId);
		} else {
			url = NetworkConstants.BASE_URL + String.format("/v2/paid_match/%s/messages", matchId);
		}
		
		// Logged before the query string is appended, so the log shows the path alone.
		Log.d("Message request: " + url);
		
		// For example, limit 50 gives "?limit=50&page=0" after the messages path.
		url+="?limit="+ limit + "&page=" + 0;
		
		ResponseEntity<ChatResponse> response = rest.exchange(url, HttpMethod.GET, requestEntity, ChatResponse.class);
		return response.getBody();
	}

}
