/*
 * Typing-trigger payload that Gson writes under the keys typing and match_id, with typing stored
 * as an int where 1 means typing.
 */
package com.evroren.lib.services.pusher.events;

import com.google.gson.annotations.SerializedName;

public class PusherTriggerTyping {
	
	@SerializedName(value = "typing") private int typing;
	@SerializedName(value = "match_id") private String matchId;
	
	public PusherTriggerTyping(String matchId, int isTyping){
		this.matchId = matchId;
		this.typing = isTyping;
	}

	public String getMatch_id() {
		return matchId;
	}

	/**
	 * Any stored value other than 1, such as 0, reads as not typing.
	 */
	public boolean isTyping() {
		return typing == 1;
	}

}
