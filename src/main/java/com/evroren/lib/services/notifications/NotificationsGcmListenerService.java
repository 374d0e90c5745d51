/*
 * Receives GCM push payloads and turns each into a system notification, an in-app bus event or a
 * match screen. When the app is in the background, every payload becomes a notification that opens
 * the main activity, whatever its type. In the foreground, paid and regular message payloads
 * become a MatchUser. That user is marked unread, and a notification is posted, unless the chat
 * screen already shows the same user; the user is then posted to the app bus in every case. New
 * match payloads open the match screen instead. buildNotification splits the "message" value into
 * a title and body, creates a channel on Android O and later, and issues the notification under an
 * id drawn from the shared counter.
 */
package com.evroren.lib.services.notifications;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.LogUtils;
import com.evroren.lib.model.match.MatchUser;
import com.evroren.lib.ui.MainVelroTorActivity;
import com.evroren.lib.ui.MatchActivity;
import com.evroren.lib.ui.chat.ChatScreen;
import com.evroren.lib.utils.bus.AppBusProvider;
import com.evroren.lib.utils.gson.AppGson;
import com.google.android.gms.gcm.GcmListenerService;
import com.velrotor.ui.VelrotorApplication;
import com.velrotor.ui.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

public class NotificationsGcmListenerService extends GcmListenerService {

    /**
     * Keys read from the push Bundle; the "message" value is expected as "name: text", where the
     * part before the first colon becomes the display name and notification title and the rest
     * becomes the last text and body.
     */
    public static final String PUSH_KEY_TYPE = "type";
    public static final String PUSH_KEY_USER_ID = "user_id";
    public static final String PUSH_KEY_MATCH_ID = "match_id";
    public static final String PUSH_KEY_USER_PROFILE_PIC = "user_profile_pic_url";
    public static final String PUSH_KEY_MESSAGE = "message";

    // Seeded once from getNotificationId(), then advanced by one for each notification.
    private static final AtomicInteger sNotificationId = new AtomicInteger();


    /**
     * The sender id in from is ignored; routing depends only on the bundle contents.
     */
    @Override
    public void onMessageReceived(@NonNull final String from, @NonNull final Bundle data) {
        handleMessage(data);
    }

    private void handleMessage(@NonNull Bundle data) {
        // Foreground state picks the path: in the foreground each type is handled separately,
        // while in the background any payload, including unknown types, only produces a generic
        // notification.
        if (AppUtils.isAppForeground()) {
            // Objects.equals tolerates a missing "type" key: null matches none of the three
            // branches, so a foreground push with no type or an unrecognised type does nothing.
            if (Objects.equals(data.getString(PUSH_KEY_TYPE), AppNotificationType.NEW_PAID_MESSAGES.getType())) {
                MatchUser matchUser = new MatchUser();
                matchUser.setUserId(data.getString(PUSH_KEY_USER_ID));
                matchUser.setMatchId(data.getString(PUSH_KEY_MATCH_ID));
                matchUser.setUserProfilePicUrl(data.getString(PUSH_KEY_USER_PROFILE_PIC));
                try {
                    // With no colon, split(":")[0] is the whole message, so "Sam" gives the
                    // display name "Sam"; only a missing "message" key throws, and then the name
                    // stays unset.
                    matchUser.setUserDisplayName(Objects.requireNonNull(data.getString(PUSH_KEY_MESSAGE)).split(":")[0].trim());
                } catch (Exception ex) {
                    LogUtils.e(ex.getMessage());
                }
                try {
                    // Everything after the first colon is kept: "Alex: see you at 5:30" gives
                    // "see you at 5:30". With no colon, index 1 throws and the last text stays
                    // unset.
                    matchUser.setLastText(Objects.requireNonNull(data.getString(PUSH_KEY_MESSAGE)).split(":", 2)[1].trim());
                } catch (Exception ex) {
                    LogUtils.e(ex.getMessage());
                }
                // Paid messages are flagged 1 here; the regular message branch below sets 0, and
                // otherwise the two branches build the same user.
                matchUser.setIsPaid(1);

                //Check the current screen and the user is same, if same then don't set new message flag
                if (VelrotorApplication.getActivity() instanceof ChatScreen) {
                    if (((ChatScreen) VelrotorApplication.getActivity()).getMatchUser() != null) {
                        if (((ChatScreen) VelrotorApplication.getActivity()).getMatchUser().getUserId().equals(matchUser.getUserId())) {
                            matchUser.setNewMessages(false);
                            matchUser.setUnreadMessagesFlag(false);
                        } else {
                            matchUser.setNewMessages(true);
                            matchUser.setUnreadMessagesFlag(true);
                            // build and show notification
                            // open chat screen
                            Intent openChatScreen = new Intent(getApplicationContext(), ChatScreen.class);
                            // With CLEAR_TOP and SINGLE_TOP together, an existing ChatScreen in
                            // the task is brought to the top and reused instead of a second copy
                            // being stacked.
                            openChatScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            // The match user travels to the chat screen as a JSON string made by
                            // AppGson under the "EXTRA_MATCH_USER" extra.
                            openChatScreen.putExtra("EXTRA_MATCH_USER", AppGson.getInstance().objectToJson(matchUser));
                            buildNotification(data, openChatScreen);
                        }
                    } else {
                        // The chat screen is open but holds no match user, so the message is
                        // treated as coming from a different conversation.
                        matchUser.setNewMessages(true);
                        matchUser.setUnreadMessagesFlag(true);
                        // build and show notification
                        // open chat screen
                        Intent openChatScreen = new Intent(getApplicationContext(), ChatScreen.class);
                        openChatScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        openChatScreen.putExtra("EXTRA_MATCH_USER", AppGson.getInstance().objectToJson(matchUser));
                        buildNotification(data, openChatScreen);
                    }
                } else {
                    // Any activity other than the chat screen is in front, so the message is
                    // always new and notified.
                    matchUser.setNewMessages(true);
                    matchUser.setUnreadMessagesFlag(true);
                    // build and show notification
                    // open chat screen
                    Intent openChatScreen = new Intent(getApplicationContext(), ChatScreen.class);
                    openChatScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    openChatScreen.putExtra("EXTRA_MATCH_USER", AppGson.getInstance().objectToJson(matchUser));
                    buildNotification(data, openChatScreen);
                }
                // Posted even when the open chat belongs to this user, so bus subscribers receive
                // the message with its unread flags already cleared.
                AppBusProvider.getInstance().postObject(matchUser);
            } else if (Objects.equals(data.getString(PUSH_KEY_TYPE), AppNotificationType.NEW_MESSAGE.getType())) {
                // Unlike the paid branch, this whole path sits in one try, so any exception is
                // logged and skips the remaining steps, including the notification and the bus
                // post.
                try {
                    MatchUser matchUser = new MatchUser();
                    matchUser.setUserId(data.getString(PUSH_KEY_USER_ID));
                    matchUser.setMatchId(data.getString(PUSH_KEY_MATCH_ID));
                    matchUser.setUserProfilePicUrl(data.getString(PUSH_KEY_USER_PROFILE_PIC));
                    try {
                        matchUser.setUserDisplayName(Objects.requireNonNull(data.getString(PUSH_KEY_MESSAGE)).split(":")[0].trim());
                    } catch (Exception ex) {
                        LogUtils.e(ex.getMessage());
                    }
                    try {
                        matchUser.setLastText(Objects.requireNonNull(data.getString(PUSH_KEY_MESSAGE)).split(":", 2)[1].trim());
                    } catch (Exception ex) {
                        LogUtils.e(ex.getMessage());
                    }
                    // Regular messages are flagged 0 to tell them apart from paid ones on the bus.
                    matchUser.setIsPaid(0);
                    //Check the current screen and the user is same, if same then don't set new message flag
                    if (VelrotorApplication.getActivity() instanceof ChatScreen) {
                        if (((ChatScreen) VelrotorApplication.getActivity()).getMatchUser() != null) {
                            if (((ChatScreen) VelrotorApplication.getActivity()).getMatchUser().getUserId().equals(matchUser.getUserId())) {
                                matchUser.setNewMessages(false);
                                matchUser.setUnreadMessagesFlag(false);
                            } else {
                                matchUser.setNewMessages(true);
                                matchUser.setUnreadMessagesFlag(true);
                                // build and show notification
                                // open chat screen
                                Intent openChatScreen = new Intent(getApplicationContext(), ChatScreen.class);
                                openChatScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                openChatScreen.putExtra("EXTRA_MATCH_USER", AppGson.getInstance().objectToJson(matchUser));
                                buildNotification(data, openChatScreen);
                            }
                        } else {
                            matchUser.setNewMessages(true);
                            matchUser.setUnreadMessagesFlag(true);
                            // build and show notification
                            // open chat screen
                            Intent openChatScreen = new Intent(getApplicationContext(), ChatScreen.class);
                            openChatScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            openChatScreen.putExtra("EXTRA_MATCH_USER", AppGson.getInstance().objectToJson(matchUser));
                            buildNotification(data, openChatScreen);
                        }
                    } else {
                        matchUser.setNewMessages(true);
                        matchUser.setUnreadMessagesFlag(true);
                        // build and show notification
                        // open chat screen
                        Intent openChatScreen = new Intent(getApplicationContext(), ChatScreen.class);
                        openChatScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        openChatScreen.putExtra("EXTRA_MATCH_USER", AppGson.getInstance().objectToJson(matchUser));
                        buildNotification(data, openChatScreen);
                    }
                    // Reached for every regular message that got this far, including the same-user
                    // case without a notification.
                    AppBusProvider.getInstance().postObject(matchUser);
                } catch (Exception ex) {
                    LogUtils.e(ex.getMessage());
                }
            } else if (Objects.equals(data.getString(PUSH_KEY_TYPE), AppNotificationType.NEW_MATCH.getType())) {
                MatchUser matchUser = new MatchUser();
                matchUser.setUserId(data.getString(PUSH_KEY_USER_ID));
                matchUser.setMatchId(data.getString(PUSH_KEY_MATCH_ID));
                matchUser.setUserProfilePicUrl(data.getString(PUSH_KEY_USER_PROFILE_PIC));
                try {
                    matchUser.setUserDisplayName(Objects.requireNonNull(data.getString(PUSH_KEY_MESSAGE)).split(":")[0].trim());
                } catch (Exception ex) {
                    LogUtils.e(ex.getMessage());
                }
                try {
                    matchUser.setLastText(Objects.requireNonNull(data.getString(PUSH_KEY_MESSAGE)).split(":", 2)[1].trim());
                } catch (Exception ex) {
                    LogUtils.e(ex.getMessage());
                }
                // Match time is taken from this device's clock, and the expiry fields are fixed
                // local defaults (100 percent remaining, "10" in the Days unit) rather than values
                // from the payload.
                matchUser.setMatchedOn(new Date());
                matchUser.setPercentageToExpire(100);
                matchUser.setTimeToExpire(String.valueOf(10));
                matchUser.setTimeToExpireUnit(getApplicationContext().getString(R.string.Days));
                MatchActivity.openScreen(getApplicationContext(), matchUser, true, false);
            }
        } else {
            // build and show notification
            // main activity
            Intent openMainVelroTorActivity = new Intent(getApplicationContext(), MainVelroTorActivity.class);
            buildNotification(data, openMainVelroTorActivity);
        }
    }

    @SuppressLint("InlinedApi")
    private void buildNotification(Bundle data, Intent postNotificationClick) {
        try {
            String title = "";
            String body = "";
            try {
                title = Objects.requireNonNull(data.getString(PUSH_KEY_MESSAGE)).split(":")[0].trim();
            } catch (Exception ex) {
                LogUtils.e(ex.getMessage());
            }
            try {
                body = Objects.requireNonNull(data.getString(PUSH_KEY_MESSAGE)).split(":", 2)[1].trim();
            } catch (Exception ex) {
                LogUtils.e(ex.getMessage());
            }
            NotificationCompat.Builder mBuilder = null;
            // Android O and later require a channel; creating one with an id that already exists
            // keeps the user's changed settings, so calling this for every notification is
            // harmless.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (getNotificationManager() != null) {
                    String id = "com.velrotor.ui";
                    CharSequence name = "com.velrotor.ui";
                    String description = getString(R.string.app_name);
                    // On O and later the channel importance controls sound and heads-up display;
                    // the builder priority set below only takes effect on older versions.
                    int importance = NotificationManager.IMPORTANCE_DEFAULT;
                    NotificationChannel mNotificationChannel = new NotificationChannel(id, name, importance);
                    // Configure the notification channel.
                    mNotificationChannel.setDescription(description);
                    mNotificationChannel.enableLights(true);
                    // Sets the notification light color for notifications posted to this
                    // channel, if the device supports this feature.
                    mNotificationChannel.setLightColor(Color.BLUE);
                    mNotificationChannel.setShowBadge(true);
                    mNotificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    getNotificationManager().createNotificationChannel(mNotificationChannel);
                    // use this channel builder
                    mBuilder = new NotificationCompat.Builder(getApplicationContext(), mNotificationChannel.getId());
                }
            } else {
                // use normal builder
                mBuilder = new NotificationCompat.Builder(getApplicationContext());
            }
            // The builder stays null only when, on O or later, no NotificationManager was
            // returned; then nothing is posted.
            if (mBuilder != null) {
                mBuilder.setSmallIcon(R.drawable.notification_icon);
                mBuilder.setPriority(Notification.PRIORITY_MAX);
                mBuilder.setAutoCancel(true);
                // The LED blinks blue, 500 ms on and 500 ms off, on devices and versions where the
                // builder setting applies.
                mBuilder.setLights(Color.BLUE, 500, 500);
                mBuilder.setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
                mBuilder.setCategory(Notification.CATEGORY_MESSAGE);
                final String PACKAGE_NAME = getPackageName();
                mBuilder.setSound(Uri.parse("android.resource://" + PACKAGE_NAME + "/" + R.raw.message));
                // The pattern starts with a delay and then alternates on and off: wait 500 ms,
                // then three 500 ms buzzes separated by 500 ms pauses.
                mBuilder.setVibrate(new long[]{500, 500, 500, 500, 500, 500});
                // The shared group key lets the system bundle this app's notifications together.
                mBuilder.setGroup(getString(R.string.app_name));
                mBuilder.setContentTitle(title);
                mBuilder.setContentText(body);
                mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(body));
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
                // Adds the intent that starts the Activity to the top of the stack
                stackBuilder.addNextIntent(postNotificationClick);
                // Gets a PendingIntent containing the entire back stack
                sNotificationId.compareAndSet(0, getNotificationId());
                int notificationId = sNotificationId.incrementAndGet();
                // FLAG_ONE_SHOT lets this pending intent be sent only once.
                PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_ONE_SHOT);
                mBuilder.setContentIntent(resultPendingIntent);
                // Builds the notification and issues it.
                if (getNotificationManager() != null) {
                    // Add as notification
                    getNotificationManager().notify(getString(R.string.app_name), notificationId, mBuilder.build());
                }
            }
        } catch (Exception ex) {
            LogUtils.e(ex.getMessage());
        }
    }

    /**
     * Formats the current time as day of month, hour, minute and second; the largest value,
     * 31235959, fits in an int, and a leading zero such as "07140509" parses to 7140509.
     */
    public int getNotificationId() {
        Date now = new Date();
        return Integer.parseInt(new SimpleDateFormat("ddHHmmss", Locale.US).format(now));
    }

    /**
     * The result can be null, which is why each caller checks it before use.
     */
    private NotificationManager getNotificationManager() {
        return (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }
}
