/*
 * Posts one chat message as JSON and parses the server's reply into a SendMessageResponse. The
 * constructor serializes the Message with AppGson into the request body, and JsonRequest sends it
 * with its JSON content type. parseNetworkResponse checks the reply's status before
 * deliverResponse hands the result to the stored listener. getHeaders supplies the bearer token.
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
import com.evroren.lib.model.chat.Message;
import com.evroren.lib.model.chat.SendMessageResponse;
import com.evroren.lib.utils.gson.AppGson;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class SendMessageRequest extends JsonRequest<SendMessageResponse> {

	private Response.Listener<SendMessageResponse> listener;

	public SendMessageRequest(Message message,
							  Response.Listener<SendMessageResponse> listener, Response.ErrorListener errorListener) {
		// The message becomes a String once, here at construction, so later changes to the Message
		// object do not alter what is sent.
		super(Method.POST, NetworkConstants.BASE_URL + "/v2/message",
				AppGson.getInstance().objectToJson(message), listener, errorListener);
		this.listener = listener;
		// Only the method and URL are logged here, not the message body.
		LogUtils.i("SendMessageRequest: " +
				"Method.POST\n" +
				NetworkConstants.BASE_URL + "/v2/message");
	}

	@Override
	protected Response<SendMessageResponse> parseNetworkResponse(NetworkResponse response) {
		try {
			String jsonString = new String(
					response.data,
					HttpHeaderParser.parseCharset(response.headers));

			LogUtils.i("SendMessageRequest Response:\n" + jsonString);
			// The reply is parsed with a default Gson instance, while the request body was written
			// with AppGson.
			SendMessageResponse messageResponse = new Gson().fromJson(jsonString, SendMessageResponse.class);

			// A status of exactly "ok" is delivered without caching. Any other value turns the
			// server's error field into an ErrorResponse for the error listener.
			if (messageResponse.getStatus().equals("ok"))
                return Response.success(messageResponse,
                        null);
            else
                return Response.error(new ErrorResponse(this, messageResponse.getError()));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(SendMessageResponse messageResponse) {
		listener.onResponse(messageResponse);
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// This map replaces the header set. The JSON content type for the body comes from
		// JsonRequest separately, not from this map.
		Map<String, String> params = new HashMap<String, String>();
		params.put("Accept", "text/json");
		params.put("Authorization", "Bearer " + SettingManager.getInstance().getAccesToken());
		return params;
	}

}
