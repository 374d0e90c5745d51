/*
 * Fetches one page of messages from the paid_match endpoint. It follows the same construct, parse,
 * deliver and header steps as the plain message fetch. It still yields a MessagesResponse, so
 * callers handle paid and unpaid pages with the same listener type. Only a status of "ok" reaches
 * the listener; everything else goes to the error listener.
 */
package com.evroren.lib.net.server.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.blankj.utilcode.util.LogUtils;
import com.evroren.lib.constants.NetworkConstants;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.ErrorResponse;
import com.evroren.lib.model.chat.MessagesResponse;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class GetPaidMessagesRequest extends JsonRequest<MessagesResponse>{

	private Response.Listener<MessagesResponse> listener;

	public GetPaidMessagesRequest(String matchId, int page, int limit,
						Response.Listener<MessagesResponse> listener, Response.ErrorListener errorListener){
		// For matchId "m7", page 1 and limit 30, the request targets
		// BASE_URL/v2/paid_match/m7/messages?page=1&limit=30. The match id is placed into the path
		// unencoded.
		super(Method.GET, String.format(NetworkConstants.BASE_URL+ "/v2/paid_match/%s/messages", matchId)+"?page="+page+"&limit="+limit,
				null, listener, errorListener);
		this.listener = listener;
		// These log lines use the same MessagesResponse prefix as the unpaid fetch, so only the
		// logged URL tells the two apart.
		LogUtils.i("MessagesResponse: " +
				"Method.GET\n" +
				String.format(NetworkConstants.BASE_URL+ "/v2/paid_match/%s/messages", matchId)+"?page="+page+"&limit="+limit);
	}

	@Override
	protected Response<MessagesResponse> parseNetworkResponse(NetworkResponse response) {
		try {
			// Decoding uses the charset named in the response headers rather than a fixed one.
			String jsonString = new String(
					response.data,
					HttpHeaderParser.parseCharset(response.headers));

			LogUtils.i("MessagesResponse Response:\n" + jsonString);
			MessagesResponse messagesResponse = new Gson().fromJson(jsonString, MessagesResponse.class);

			// A successful result is not cached because the cache entry is null. A non-"ok" status
			// carries the server's error field to the error listener.
			if (messagesResponse.getStatus().equals("ok"))
				return Response.success(messagesResponse,
						null);
			else
				return Response.error(new ErrorResponse(this, messagesResponse.getError()));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(MessagesResponse MessagesResponse) {
		listener.onResponse(MessagesResponse);
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// The token is fetched from SettingManager on every call, so the header matches the
		// current session when the request goes out.
		Map<String, String> params = new HashMap<String, String>();
		params.put("Accept", "text/json");
		params.put("Authorization", "Bearer " + SettingManager.getInstance().getAccesToken());
		return params;
	}

}
