/*
 * Posts one chat message into a match as a JSON body and returns the server's ChatSingleResponse.
 * The match id and the ChatMessage are captured at construction, and their fields are copied into
 * a map only when the request runs.
 */
package com.evroren.lib.net;

import android.app.Activity;

import com.evroren.lib.constants.NetworkConstants;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.ChatMessage;
import com.evroren.lib.model.user.ChatSingleResponse;
import com.evroren.lib.net.core.CatchAuthErrorRequest;

import java.util.HashMap;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

public class PostMessageRequestV2 extends CatchAuthErrorRequest<ChatSingleResponse>  {

	/**
	 * Source of the text, type and metadata values.
	 */
	private ChatMessage message;
	/**
	 * Sent as match_id; it is taken from this parameter, not from the message.
	 */
	private String matchId;
	
	public PostMessageRequestV2(String matchId, ChatMessage message, Activity mActivity) {
		super(ChatSingleResponse.class, mActivity);
		this.matchId = matchId;
		this.message = message;

	}

	@Override
	public ChatSingleResponse _loadDataFromNetwork() throws Exception {
		HttpHeaders requestHeaders = new HttpHeaders();
		requestHeaders.setContentType(MediaType.APPLICATION_JSON);

		requestHeaders.set("Authorization", "Bearer " + SettingManager.getInstance().getAccesToken());
		
		// The map becomes the JSON body with the keys match_id, text, type and metadata. Values
		// keep their own types, so metadata is sent as whatever object getMetadata returns.
		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("match_id", matchId);
		body.put("text", message.getText());
		body.put("type", message.getType());
		body.put("metadata", message.getMetadata());
		
		HttpEntity<HashMap<String, Object>> requestEntity = new HttpEntity<HashMap<String, Object>>(body, requestHeaders);

		String url = NetworkConstants.BASE_URL + "/v2/message";
		// postForObject sends the body and decodes the reply as a ChatSingleResponse.
		return getRestTemplate().postForObject(url, requestEntity, ChatSingleResponse.class);
	}
}
