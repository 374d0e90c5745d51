/*
 * Sends a paid message of type 1 as JSON to the paid message endpoint and returns a
 * UseShalomSimpleResponse. The paid match id goes into the body only when one was given, so the
 * same request serves both with and without an existing paid match.
 */
package com.evroren.lib.net;

import android.app.Activity;
import android.text.TextUtils;

import com.evroren.lib.constants.NetworkConstants;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.UseShalomSimpleResponse;
import com.evroren.lib.net.core.CatchAuthErrorRequest;

import java.util.HashMap;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

public class UseShalomPostRequest extends CatchAuthErrorRequest<UseShalomSimpleResponse>  {

	private String userId;
	/**
	 * May be null or empty, and then paid_match_id is omitted from the body.
	 */
	private String matchId;

	private String text;
	
	public UseShalomPostRequest(String userId, String matchId,
			String text, Activity mActivity) {
		super(UseShalomSimpleResponse.class, mActivity);
		// Sent as given under the key text.
		this.text = text;
		this.userId = userId;
		this.matchId = matchId;
	}

	@Override
	public UseShalomSimpleResponse _loadDataFromNetwork() throws Exception {
		HttpHeaders requestHeaders = new HttpHeaders();
		requestHeaders.setContentType(MediaType.APPLICATION_JSON);

		requestHeaders.set("Authorization", "Bearer " + SettingManager.getInstance().getAccesToken());
		
		// A map of strings, so every body value, type included, is sent as a JSON string.
		HashMap<String, String> body = new HashMap<String, String>();
		body.put("user_id", userId);
		
		// TextUtils.isEmpty is true for both null and "", so both cases leave the key out entirely
		// rather than sending an empty value.
		if(!TextUtils.isEmpty(matchId)) {
			body.put("paid_match_id", matchId);
		}
		
		body.put("text", text);
		
		// type is always the string "1", not the number 1.
		body.put("type", String.valueOf(1));
		
		HttpEntity<HashMap<String, String>> requestEntity = new HttpEntity<HashMap<String, String>>(body, requestHeaders);

		// The same URL that PostPaidMessageRequestV2 posts to.
		String url = NetworkConstants.BASE_URL + "/v2/paid_message";
		return getRestTemplate().postForObject(url, requestEntity, UseShalomSimpleResponse.class);
	}

}
