/*
 * Asks the server for a referral link with a parameterless authenticated GET and parses the reply
 * into a ReferralResponse. The URL is fixed, so which link comes back depends only on the bearer
 * token that getHeaders attaches. The parsed reply goes to the listener when its status is "ok"
 * and to the error listener otherwise.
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
import com.evroren.lib.model.referral.ReferralResponse;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class GetReferralLinkRequest extends JsonRequest<ReferralResponse>{

	private Response.Listener<ReferralResponse> listener;

	public GetReferralLinkRequest(
							 Response.Listener<ReferralResponse> listener, Response.ErrorListener errorListener){
		// No body and no query parameters are sent; the endpoint path is the whole request.
		super(Method.GET, NetworkConstants.BASE_URL+"/v1/get_branch_referral_link",
				null, listener, errorListener);
		this.listener = listener;
		LogUtils.i("GetReferralLinkRequest: " +
				"Method.GET\n" + NetworkConstants.BASE_URL+"/v1/get_branch_referral_link");
	}

	@Override
	protected Response<ReferralResponse> parseNetworkResponse(NetworkResponse response) {
		try {
			String jsonString = new String(
					response.data,
					HttpHeaderParser.parseCharset(response.headers));

			LogUtils.i("GetReferralLinkRequest Response:\n" + jsonString);
			// The local variable has the same name as its type. In the lines below,
			// ReferralResponse.getStatus() and getError() are therefore instance calls on the
			// parsed object, not static calls.
			ReferralResponse ReferralResponse = new Gson().fromJson(jsonString, ReferralResponse.class);

			// Returning null as the cache entry stops Volley from caching the link. Any status
			// except "ok" becomes an ErrorResponse holding the server's error text.
			if (ReferralResponse.getStatus().equals("ok"))
				return Response.success(ReferralResponse,
						null);
			else
				return Response.error(new ErrorResponse(this, ReferralResponse.getError()));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(ReferralResponse ReferralResponse) {
		listener.onResponse(ReferralResponse);
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// The header map is built fresh on each call, which picks up the latest access token.
		Map<String, String> params = new HashMap<String, String>();
		params.put("Accept", "text/json");
		params.put("Authorization", "Bearer " + SettingManager.getInstance().getAccesToken());
		return params;
	}

}
