/*
 * Keeps one process-wide Pusher connection, authenticated with the stored access token, plus two
 * private channels: one for the signed-in user and at most one for the open match. Chat messages
 * and match events arrive on the user channel; typing and last-read events arrive on the match
 * channel. Messages, typing and last-read events are posted to the app bus. connectPusher must run
 * first, because subscriptions are made from its CONNECTED callback; that callback also restores
 * the match channel after a reconnect, since only unSubscribeToMatchChannel clears it. Outgoing
 * typing and last-read triggers use the current match channel and do nothing when none is set.
 */
package com.evroren.lib.services.pusher;

import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.evroren.lib.constants.NetworkConstants;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.chat.Message;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.services.pusher.events.PusherLastRead;
import com.evroren.lib.services.pusher.events.PusherMatch;
import com.evroren.lib.services.pusher.events.PusherTriggerTyping;
import com.evroren.lib.utils.Log;
import com.evroren.lib.utils.bus.AppBusProvider;
import com.google.gson.Gson;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.PrivateChannel;
import com.pusher.client.channel.PrivateChannelEventListener;
import com.pusher.client.connection.ConnectionEventListener;
import com.pusher.client.connection.ConnectionState;
import com.pusher.client.connection.ConnectionStateChange;
import com.pusher.client.util.HttpAuthorizer;

import java.util.Date;
import java.util.HashMap;

public class PusherServices {

    /**
     * Prefix shared by user and match channel names; stripping it from a channel name gives back
     * the id it was built from, so "private-user_42" yields "42".
     */
    private static final String PRIVATE_USER_CHANNEL = "private-user_"; // TODO: add this in the constants
    /**
     * Null until the first connect with a non-empty token; afterwards it keeps the latest client,
     * even once disconnected.
     */
    private Pusher pusher;
    /**
     * Handles of the last subscriptions; matchChannel survives reconnects and disconnects so the
     * CONNECTED callback can subscribe to the same match again.
     */
    private PrivateChannel userChannel, matchChannel;

    /**
     * Holder class: the JVM creates the instance on the first getInstance call, and class
     * initialisation makes that creation thread-safe.
     */
    private static class Loader {
        static volatile PusherServices INSTANCE = new PusherServices();
    }

    public static PusherServices getInstance() {
        return Loader.INSTANCE;
    }

    public void connectPusher() {

        // With no stored token, nothing is connected and the call does nothing.
        String authToken = SettingManager.getInstance().getAccesToken();
        if (!TextUtils.isEmpty(authToken)) {

            // A new client is built only when none exists or the last one is fully disconnected,
            // so repeated calls while connecting, connected or reconnecting do not create a
            // duplicate.
            if (pusher == null || pusher.getConnection().getState() == ConnectionState.DISCONNECTED) {

                // setup authorisation endpoint
                HashMap<String, String> headers = new HashMap<>();
                // The bearer token is sent to the auth endpoint, which must approve each private
                // channel subscription.
                headers.put("Authorization", "Bearer " + authToken);

                HttpAuthorizer authorizer = new HttpAuthorizer(NetworkConstants.PUSHER_AUTH_ENDPOINT);
                authorizer.setHeaders(headers);

                // Encrypted mode connects over wss on the configured port.
                PusherOptions options = new PusherOptions()
                        .setHost(NetworkConstants.PUSHER_HOST).setWssPort(NetworkConstants.PUSHER_PORT).setEncrypted(true)
                        .setAuthorizer(authorizer);

                pusher = new Pusher(NetworkConstants.PUSHER_API_KEY, options);

                // ConnectionState.ALL delivers every state change, which the callback filters down
                // to three states.
                pusher.connect(new ConnectionEventListener() {
                    @Override
                    public void onConnectionStateChange(ConnectionStateChange change) {
                        if (change.getCurrentState() == ConnectionState.CONNECTED) {
                            Log.i("Pusher: CONNECTED");
                            // Runs on each CONNECTED, so subscriptions are rebuilt after every
                            // reconnect.
                            subscribeToUserChannel();
                            if (matchChannel != null) {
                                // the channel name carries the prefix, subscribe with the bare id
                                subscribeToMatchChannel(matchChannel.getName().replace(PRIVATE_USER_CHANNEL, ""));
                            }
                        } else if (change.getCurrentState() == ConnectionState.RECONNECTING) {
                            // Subscriptions are dropped while reconnecting; the fields keep their
                            // handles so the next CONNECTED can resubscribe.
                            unSubscribeUserChannel();
                            unSubscribeMatchChannel();
                        } else if (change.getCurrentState() == ConnectionState.DISCONNECTED) {
                            Log.i("Pusher: DISCONNECTED");
                            unSubscribeUserChannel();
                            unSubscribeMatchChannel();
                        }
                    }

                    @Override
                    public void onError(String message, String code, Exception e) {
                        Log.e("Pusher: onError: " + message);
                    }
                }, ConnectionState.ALL);
            }
        }
    }

    /**
     * The DISCONNECTED callback then unsubscribes both channels; the client is kept so
     * connectPusher can detect the state and build a new one.
     */
    public void disconnectPusher() {
        if (pusher != null) {
            pusher.disconnect();
        }
    }

    /**
     * Skipped when there is no client or no signed-in user; the channel name comes from the user's
     * object id.
     */
    private void subscribeToUserChannel() {

        CurrentUser user = SettingManager.getInstance().getCurrentUser();
        if (pusher != null && user != null) {

            try {
                String userId = user.getObjectId();
                String channelName = PRIVATE_USER_CHANNEL + userId;
                // Only the two event names passed at the end are bound, so other events on this
                // channel never reach onEvent.
                userChannel = pusher.subscribePrivate(channelName, new PrivateChannelEventListener() {

                    @Override
                    public void onAuthenticationFailure(String message, Exception e) {
                        Log.i("Pusher: subscribeToUserChannel: " + e.getMessage());
                    }

                    @Override
                    public void onSubscriptionSucceeded(String channelName) {
                        Log.i("Pusher: subscribeToUserChannel: onSubscriptionSucceeded - " + channelName);
                    }

                    @Override
                    public void onEvent(String channelName, String eventName, String data) {

                        Log.i("Pusher: onEvent: " + eventName);
                        Log.i("Pusher: onData: " + data);

                        switch (eventName) {

                            case "client-message": {
                                try {
                                    Message message = new Gson().fromJson(data, Message.class);
                                    // The creation time is set to the moment of receipt on this
                                    // device, replacing any value parsed from the data.
                                    message.setCreatedAt(new Date());

                                    // bus event
                                    AppBusProvider.getInstance().postObject(message);

                                } catch (Exception ex) {
                                    LogUtils.e(ex.getMessage());
                                }
                                break;
                            }

                            case "client-match": {
                                try {
                                    PusherMatch pusherMatch = new Gson().fromJson(data, PusherMatch.class);
                                } catch (Exception ex) {
                                    Log.e(ex.getMessage());
                                }
                                break;
                            }
                        }
                    }
                }, "client-match", "client-message");
            } catch (Exception ex) {
                Log.e("Pusher: subscribeToUserChannel: " + ex.getMessage());
            }
        }
    }

    private void unSubscribeUserChannel() {
        if (pusher != null && userChannel != null) {
            Log.i("unSubscribe: " + userChannel.getName());
            pusher.unsubscribe(userChannel.getName());
        }
    }

    /**
     * Match channels use the same prefix as user channels; subscribing again replaces the
     * matchChannel handle, and an empty id or a missing client is ignored.
     */
    public void subscribeToMatchChannel(final String matchId) {

        if (pusher != null && !TextUtils.isEmpty(matchId)) {

            String channelName = PRIVATE_USER_CHANNEL + matchId;
            try {
                matchChannel = pusher.subscribePrivate(channelName, new PrivateChannelEventListener() {
                    @Override
                    public void onAuthenticationFailure(String message, Exception e) {
                        Log.i("Pusher: onAuthenticationFailure");
                    }

                    @Override
                    public void onSubscriptionSucceeded(String channelName) {
                        Log.i("Pusher: onSubscriptionSucceeded: " + channelName);
                    }

                    @Override
                    public void onEvent(String channelName, String eventName, String data) {
                        Log.i("Pusher: onEvent: " + eventName);

                        switch (eventName) {
                            // The typing state is passed on to bus subscribers as received.
                            case "client-typing": {
                                try {
                                    PusherTriggerTyping pusherTriggerTyping = new Gson().fromJson(data, PusherTriggerTyping.class);
                                    // bus event
                                    AppBusProvider.getInstance().postObject(pusherTriggerTyping);

                                } catch (Exception ex) {
                                    Log.e(ex.getMessage());
                                }
                                break;
                            }
                            case "client-last-read": {
                                try {
                                    PusherLastRead pusherLastRead = new Gson().fromJson(data, PusherLastRead.class);
                                    AppBusProvider.getInstance().postObject(pusherLastRead);

                                } catch (Exception ex) {
                                    Log.e(ex.getMessage());
                                }
                                break;
                            }
                        }
                    }
                }, "client-typing", "client-last-read");

            } catch (Exception ex) {
                Log.e(ex.getMessage());
            }
        }
    }

    /**
     * Unlike the private variant, this clears matchChannel, so a later reconnect does not
     * resubscribe to this match.
     */
    public void unSubscribeToMatchChannel() {
        unSubscribeMatchChannel();
        matchChannel = null;
    }

    /**
     * Keeps matchChannel set, which lets connection callbacks unsubscribe temporarily and restore
     * the channel later.
     */
    private void unSubscribeMatchChannel() {
        if (pusher != null && matchChannel != null) {
            Log.i("unSubscribe: " + matchChannel.getName());
            // Sends a final stop-typing trigger before leaving, using the id recovered by
            // stripping the prefix from the channel name.
            stopTypingTrigger(matchChannel.getName().replace(PRIVATE_USER_CHANNEL, ""));
            pusher.unsubscribe(matchChannel.getName());
        }
    }

    /**
     * Typing state is sent as a flag, 1 here and 0 in stopTypingTrigger, serialised with Gson; any
     * exception from trigger is caught and logged.
     */
    public void startTypingTrigger(final String matchUserId) {

        if (matchChannel != null && !TextUtils.isEmpty(matchUserId)) {
            PusherTriggerTyping pusherTriggerTyping = new PusherTriggerTyping(matchUserId, 1);
            try {
                matchChannel.trigger("client-typing",
                        new Gson().toJson(pusherTriggerTyping, PusherTriggerTyping.class));
            } catch (Exception ex) {
                Log.e(ex.getMessage());
            }
        }
    }

    public void stopTypingTrigger(final String matchUserId) {

        if (matchChannel != null && !TextUtils.isEmpty(matchUserId)) {
            PusherTriggerTyping pusherTriggerTyping = new PusherTriggerTyping(matchUserId, 0);
            try {
                matchChannel.trigger("client-typing",
                        new Gson().toJson(pusherTriggerTyping, PusherTriggerTyping.class));
            } catch (Exception ex) {
                Log.e(ex.getMessage());
            }
        }
    }

    /**
     * Unlike the typing triggers, matchUserId is not checked for null or empty before sending.
     */
    public void sendLastRead(final String matchUserId) {

        if (matchChannel != null) {
            PusherLastRead pusherLastRead = new PusherLastRead(matchUserId);
            try {
                matchChannel.trigger("client-last-read",
                        new Gson().toJson(pusherLastRead, PusherLastRead.class));
            } catch (Exception ex) {
                Log.e(ex.getMessage());
            }
        }
    }
}
