/*
 * Read-only holder for a match event's match id, user id and alert text, exposed only through
 * getters.
 */
package com.evroren.lib.services.pusher.events;

public class PusherMatch {
	
	private String match_id;
	private String user_id;
	private String alert;
	
	public String getMatch_id() {
		return match_id;
	}

	public String getUser_id() {
		return user_id;
	}
	
	public String getAlert() {
		return alert;
	}

}
