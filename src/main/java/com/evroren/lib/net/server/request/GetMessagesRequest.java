/*
 * Loads one page of a match's messages with an authenticated GET and parses the JSON into a
 * MessagesResponse. The constructor fixes the URL. parseNetworkResponse decodes the reply and
 * checks its status field on a Volley worker thread. deliverResponse passes a successful result to
 * the listener saved at construction. A reply whose status is not "ok" becomes an ErrorResponse
 * for the error listener.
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

public class GetMessagesRequest extends JsonRequest<MessagesResponse>{

	private Response.Listener<MessagesResponse> listener;

	public GetMessagesRequest(String matchId, int page, int limit,
							 Response.Listener<MessagesResponse> listener, Response.ErrorListener errorListener){
		// For matchId "abc", page 0 and limit 50, the request goes to
		// BASE_URL/v2/match/abc/messages?page=0&limit=50. String.format inserts the id as given,
		// with no URL encoding.
		super(Method.GET, String.format(NetworkConstants.BASE_URL+ "/v2/match/%s/messages", matchId)+"?page="+page+"&limit="+limit,
				null, listener, errorListener);
		this.listener = listener;
		// The logged URL is rebuilt with the same expression that is passed to super, so the two
		// must be edited together to stay in step.
		LogUtils.i("MessagesResponse: " +
				"Method.GET\n" +
				String.format(NetworkConstants.BASE_URL+ "/v2/match/%s/messages", matchId)+"?page="+page+"&limit="+limit);
	}

	@Override
	protected Response<MessagesResponse> parseNetworkResponse(NetworkResponse response) {
		try {
			String jsonString = new String(
					response.data,
					HttpHeaderParser.parseCharset(response.headers));

			LogUtils.i("MessagesResponse Response:\n" + jsonString);
			MessagesResponse messagesResponse = new Gson().fromJson(jsonString, MessagesResponse.class);

			// The status is compared exactly, so "OK" or a missing "ok" counts as an error. The
			// null cache entry means each page is fetched fresh.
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
		// Volley calls this when it builds the connection. The Authorization header therefore
		// carries whichever token SettingManager holds at that moment.
		Map<String, String> params = new HashMap<String, String>();
		params.put("Accept", "text/json");
		params.put("Authorization", "Bearer " + SettingManager.getInstance().getAccesToken());
		return params;
	}

}
