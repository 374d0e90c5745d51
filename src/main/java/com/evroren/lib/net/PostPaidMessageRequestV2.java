/*
 * Posts a paid chat message as JSON to the paid message endpoint and returns a ChatSingleResponse.
 * The recipient user id comes from the constructor. The paid match id, text, type and metadata all
 * come from the ChatMessage.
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

public class PostPaidMessageRequestV2 extends CatchAuthErrorRequest<ChatSingleResponse>  {

	private ChatMessage message;
	/**
	 * Recipient user id, sent under the key user_id.
	 */
	private String user_id;
	
	
	
	public PostPaidMessageRequestV2(String user_id, ChatMessage message, Activity mActivity) {
		super(ChatSingleResponse.class, mActivity);
		this.message = message;
		this.user_id = user_id;
	}

	@Override
	public ChatSingleResponse _loadDataFromNetwork() throws Exception {
		HttpHeaders requestHeaders = new HttpHeaders();
		requestHeaders.setContentType(MediaType.APPLICATION_JSON);

		requestHeaders.set("Authorization", "Bearer " + SettingManager.getInstance().getAccesToken());
		
		HashMap<String, Object> body = new HashMap<String, Object>();
		// The paid match id is read from the message's own match id, so the ChatMessage must
		// already carry it.
		body.put("paid_match_id", message.getMatch_id());
		body.put("user_id", user_id);
		body.put("text", message.getText());
		body.put("type", message.getType());
		// metadata is put in as an Object and is serialised as it stands.
		body.put("metadata", message.getMetadata());
		
		HttpEntity<HashMap<String, Object>> requestEntity = new HttpEntity<HashMap<String, Object>>(body, requestHeaders);

		// The same endpoint that UseShalomPostRequest posts to.
		String url = NetworkConstants.BASE_URL + "/v2/paid_message";
		return getRestTemplate().postForObject(url, requestEntity, ChatSingleResponse.class);
	}
}
