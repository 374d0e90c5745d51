/*
 * Holds one process-wide Volley request queue. It is created lazily from the context given to the
 * first getInstance call; later calls ignore their context and return the same queue.
 */
package com.evroren.lib.net.server.volley;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class AppVolleyManager {
	
	private static AppVolleyManager instance = null;

	private RequestQueue requestQueue;

	private AppVolleyManager(Context context) {
		this.requestQueue = Volley.newRequestQueue(context);
	}

	public static AppVolleyManager getInstance(Context context) {
		if (instance == null) {
			instance = new AppVolleyManager(context);
		}
		return instance;
	}

	public RequestQueue getRequestQueue() {
		return this.requestQueue;
	}

}
