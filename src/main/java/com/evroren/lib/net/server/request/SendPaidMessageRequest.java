/*
 * Posts one message to the paid_message endpoint and parses the reply into a SendMessageResponse,
 * following the same steps as the plain send. AppGson writes the Message into the body when the
 * request is constructed. The reply goes to the listener only when its status is "ok". getHeaders
 * attaches the bearer token at send time.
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

public class SendPaidMessageRequest extends JsonRequest<SendMessageResponse> {

	private Response.Listener<SendMessageResponse> listener;

	public SendPaidMessageRequest(Message message,
							 Response.Listener<SendMessageResponse> listener, Response.ErrorListener errorListener) {
		// The body string is fixed at construction, so edits to the Message afterwards have no
		// effect on the request.
		super(Method.POST, NetworkConstants.BASE_URL + "/v2/paid_message",
				AppGson.getInstance().objectToJson(message), listener, errorListener);
		this.listener = listener;
		// This log serializes the message a second time so the body appears in the log. It uses
		// the SendMessageRequest prefix, so a search for that text matches both the paid and
		// unpaid senders.
		LogUtils.i("SendMessageRequest: " +
				"Method.POST\n" +
				NetworkConstants.BASE_URL + "/v2/paid_message\n" +
				AppGson.getInstance().objectToJson(message));
	}

	@Override
	protected Response<SendMessageResponse> parseNetworkResponse(NetworkResponse response) {
		try {
			String jsonString = new String(
					response.data,
					HttpHeaderParser.parseCharset(response.headers));

			LogUtils.i("SendMessageRequest Response:\n" + jsonString);
			SendMessageResponse messageResponse = new Gson().fromJson(jsonString, SendMessageResponse.class);

			// A null cache entry keeps the reply out of Volley's cache. Any status other than "ok"
			// is sent to the error listener wrapped in an ErrorResponse.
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
		// The token is read from SettingManager on every call, so the Authorization header
		// reflects the session at send time.
		Map<String, String> params = new HashMap<String, String>();
		params.put("Accept", "text/json");
		params.put("Authorization", "Bearer " + SettingManager.getInstance().getAccesToken());
		return params;
	}

}
