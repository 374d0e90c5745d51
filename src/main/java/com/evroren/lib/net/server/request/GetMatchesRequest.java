/*
 * Fetches one page of a user's combined matches with a GET and turns the JSON reply into a
 * MatchResponse. Volley runs parseNetworkResponse on a worker thread. A reply with status "ok"
 * then reaches the stored listener through deliverResponse. Any other status, or an unsupported
 * charset, goes to the error listener instead. getHeaders adds a bearer token that it reads from
 * SettingManager each time the request is sent.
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
import com.evroren.lib.model.match.MatchResponse;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class GetMatchesRequest extends JsonRequest<MatchResponse>{

	private Response.Listener<MatchResponse> listener;

	public GetMatchesRequest(String userId, int page, int limit,
							 Response.Listener<MatchResponse> listener, Response.ErrorListener errorListener){
		// The user id fills the %s path slot and the paging values go in the query string. For
		// userId "42", page 2 and limit 20, the URL ends in
		// /v2/user/42/matched_combined?page=2&limit=20. A null body means nothing is sent besides
		// the URL.
		super(Method.GET, String.format(NetworkConstants.BASE_URL+ "/v2/user/%s/matched_combined", userId)+"?page="+page+"&limit="+limit,
				null, listener, errorListener);
		this.listener = listener;
		LogUtils.i("GetMatchesRequest: " +
				"Method.GET\n" +
				String.format(NetworkConstants.BASE_URL+ "/v2/user/%s/matched_combined", userId)+"?page="+page+"&limit="+limit);
	}

	@Override
	protected Response<MatchResponse> parseNetworkResponse(NetworkResponse response) {
		try {
			// The charset comes from the response's Content-Type header, so text decodes the way
			// the server declared it.
			String jsonString = new String(
					response.data,
					HttpHeaderParser.parseCharset(response.headers));

			LogUtils.i("GetMatchesRequest Response:\n" + jsonString);
			MatchResponse matchResponse = new Gson().fromJson(jsonString, MatchResponse.class);

			// Passing null as the cache entry keeps the result out of Volley's cache. A status
			// other than exactly "ok" wraps the server's error text and sends it to the error
			// listener.
			if (matchResponse.getStatus().equals("ok"))
                return Response.success(matchResponse,
                        null);
            else
                return Response.error(new ErrorResponse(this, matchResponse.getError()));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(MatchResponse MatchResponse) {
		listener.onResponse(MatchResponse);
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// The returned map is the full header set for the request. Because the token is read at
		// send time, a refreshed token is used without rebuilding the request.
		Map<String, String> params = new HashMap<String, String>();
		params.put("Accept", "text/json");
		params.put("Authorization", "Bearer " + SettingManager.getInstance().getAccesToken());
		return params;
	}

}
