/*
 * String constants naming the client events exchanged over Pusher, plus a separate identifier
 * constant, for other code to share.
 */
package com.evroren.lib.services.pusher.events;

public class PusherEvents {
	
	// pusher traffic events
	public static final String PUSHER_TYPING_MESSAGE_ID = "06-12-89";
    public static final String TYPING = "client-typing";
    public static final String MESSAGE = "client-message";
    public static final String MATCH = "client-match";
    public static final String LAST_READ = "client-last-read";

}
