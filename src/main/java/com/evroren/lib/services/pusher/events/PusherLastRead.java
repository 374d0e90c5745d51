package com.evroren.lib.services.pusher.events;

import com.google.gson.annotations.SerializedName;

/**
 * Read receipt sent and received on a match channel as "client-last-read".
 */
public class PusherLastRead {
	
	@SerializedName(value = "match_id") private String matchId;
	
	public PusherLastRead(String matchId){
		this.matchId = matchId;
	}

	public String getMatch_id() {
		return matchId;
	}

}
