/*
 * Read-only holder for a chat message event: match id, text, sender id, alert, sender's profile
 * picture URL and a paid flag.
 */
package com.evroren.lib.services.pusher.events;

public class PusherMessage {

	private String match_id; 
	private String text;
	private String user_id;
	private String alert;
	private String user_profile_pic_url;
	private Boolean paid;
	
	public String getMatch_id() {
		return match_id;
	}

	public String getText() {
		return text;
	}

	public String getUser_id() {
		return user_id;
	}
	
	public String getAlert() {
		return alert;
	}
	
	public String getUser_profile_pic_url() {
		return user_profile_pic_url;
	}

	/**
	 * A missing paid value reads as false, so callers can unbox the result without a null check.
	 */
	public Boolean getPaid() {
		return paid != null ? paid : false;
	}

}
