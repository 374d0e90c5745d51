/*
 * Runs the account settings screen: it loads the stored user into the static currentUser, keeps a
 * cloned snapshot in oldUserState, and wires each row to another screen, a web page, a support
 * email or a confirmation dialog. The dialogs run logout, deactivate and delete requests through
 * the hosting activity's spice manager. The incognito switch goes through the ProfileInvisibility
 * screen with request code 2, and onActivityResult sends the server update. A local "user_changed"
 * broadcast refreshes the VIP-dependent rows. On logout and on detach, the snapshot is compared
 * with currentUser and an account update is sent when they differ. Call order matters: onAttach
 * stores the activity and registers the receiver, onCreateView finds the views, then
 * onActivityCreated loads the user before wiring any row.
 */
package com.evroren.lib.ui.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.evroren.lib.BaseActivity;
import com.evroren.lib.BaseFragment;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.BasicStatusResponse;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.model.user.CurrentUserResponse;
import com.evroren.lib.net.CheckIncognitoRequest;
import com.evroren.lib.net.DeactivateAccountRequest;
import com.evroren.lib.net.DeleteAccountRequest;
import com.evroren.lib.net.VelroTorUpdateIncognitoModeRequest;
import com.evroren.lib.net.LogoutRequest;
import com.evroren.lib.ui.MainVelroTorActivity;
import com.evroren.lib.ui.PushSettingsActivity;
import com.evroren.lib.ui.buy.ProfileInvisibility;
import com.evroren.lib.ui.buy.ProfileVip;
import com.evroren.lib.ui.discovery.DiscoveryActv;
import com.evroren.lib.ui.referral.ReferralScreen;
import com.evroren.lib.utils.AppUtils;
import com.velrotor.ui.R;
import com.velrotor.ui.components.silentswitch.SwitchSilentCheck;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;
import com.octo.android.robospice.request.listener.RequestListener;

public class SettingsFragment extends BaseFragment {

    /**
     * Static, so every instance of this fragment shares one user object. It is replaced in
     * getCurrentUser, at the start of onActivityResult, and after a successful update during
     * logout; every row setter reads it.
     */
    public static CurrentUser currentUser;
    private View rootView;
    private SwitchSilentCheck swIncognito;
    private Button goToDiscovery;
    private Button goToPushNotifications;
    private Activity activity;
    /**
     * Snapshot cloned in getCurrentUser and compared with currentUser by objectsAreEquals and
     * dialogLogout. Because it is static, a failed clone leaves the previous snapshot (or null) in
     * place. A null snapshot makes objectsAreEquals return false.
     */
    private static CurrentUser oldUserState;

    /**
     * Receiver
     */
    private BroadcastReceiver brUserChanged = new BroadcastReceiver() {
        // Only the VIP flag is copied from the stored user into currentUser. The three
        // VIP-dependent row setters then run again, which recomputes visibility and reattaches
        // their click listeners. This is skipped while currentUser is still null, that is, before
        // onActivityCreated has loaded it.
        @Override
        public void onReceive(Context context, Intent intent) {
            CurrentUser user = SettingManager.getInstance().getCurrentUser();

            if (currentUser != null) {
                currentUser.setIs_vip(user.getIs_vip());
                setGoToVip();
                setGoReferralVip();
                setGoToShare();
            }
        }
    };


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The stored activity is used later for transitions, dialog construction and loading
        // screens. The receiver is registered on the application context's broadcast manager, and
        // onDetach unregisters it on the same manager.
        this.activity = activity;
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(brUserChanged,
                new IntentFilter("user_changed"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_settings_new_design, container, false);
        // Must run here because onActivityCreated and onResume use swIncognito and the two buttons
        // it finds. rootView is assigned one line earlier, which setupItems relies on when it
        // looks up the buttons.
        setupItems(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Brings the switch back in line with the stored invisible flag whenever the screen
        // returns: invisible 1 checks it and 0 unchecks it. The null checks cover a resume before
        // the view or user exists.
        if (swIncognito != null && currentUser != null) {
            swIncognito.setCheckSilently(currentUser.getInvisible() > 0);
        }
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getCurrentUser has to come first because every setter after it reads currentUser. The
        // whole block is skipped if the fragment is not attached. The last call passes 1 to the
        // activity's VIP popup or referral check.
        if (activity != null && isAdded()) {

            getCurrentUser();

            setGoToDiscovery();
            setGoToPushNotifications();
            setGoToVip();
            setGoReferralVip();
            setGoToShare();
            setIncognitoSilent();
            setGoToHelp();
            setGoToPrivacy();
            setGoToContact();
            setLogoutAction();
            setAccountDeactivateAction();
            setAccountDeleteAction();

            ((BaseActivity)getActivity()).checkShowVipPopupOrReferral(1);
        }
    }

    private void setupItems(View v) {
        swIncognito = (SwitchSilentCheck) v.findViewById(R.id.settings_edit_incognito);
        swIncognito.setBackColorRes(R.drawable.switch_button_selector);
        // The thumb colour list has a single state entry, which maps the pressed state to white.
        ColorStateList colorStateList = new ColorStateList(new int[][]{new int[]{android.R.attr.state_pressed}}, new int[]{Color.WHITE});
        swIncognito.setThumbColor(colorStateList);
        goToDiscovery = (Button) rootView.findViewById(R.id.settings_discovery_settings_button);
        goToPushNotifications = (Button) rootView.findViewById(R.id.settings_push_notifications_button);
    }

    /**
     * When distance is empty it is filled from distance_filter before the clone is taken. The
     * snapshot therefore already holds the filled value, so the fill alone does not count as a
     * user change. A CloneNotSupportedException is only printed, and oldUserState keeps whatever
     * it held before.
     */
    private void getCurrentUser() {
        currentUser = SettingManager.getInstance().getCurrentUser();
        if(TextUtils.isEmpty(currentUser.getDistance())) {
            currentUser.setDistance(currentUser.getDistance_filter());
        }

        try {
            oldUserState = (CurrentUser) currentUser.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    private void setGoToDiscovery() {
        goToDiscovery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pushes the in-memory user into SettingManager before opening the discovery
                // screen, so the next screen reads any unsaved edits. overridePendingTransition(0,
                // 0) turns off the switch animation.
                SettingManager.getInstance().setCurrentUser(currentUser);
                Intent intent = new Intent(activity, DiscoveryActv.class);
                startActivity(intent);
                activity.overridePendingTransition(0, 0);
            }
        });
    }

    private void setGoToPushNotifications() {
        goToPushNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same hand-off as the discovery row, but no transition override follows.
                SettingManager.getInstance().setCurrentUser(currentUser);
                Intent intent = new Intent(getActivity(), PushSettingsActivity.class);
                startActivity(intent);
            }
        });
    }

    private void setGoToVip() {
        Button button = (Button) rootView.findViewById(R.id.settings_govip_button);
        FrameLayout frameLayout = (FrameLayout) rootView.findViewById(R.id.settings_govip_layout);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 0 has no case in onActivityResult. Returning from this screen
                // therefore only reloads currentUser from SettingManager.
                startActivityForResult(ProfileVip.getIntent(getActivity(), 0), 0);
                activity.overridePendingTransition(0, 0);
            }
        });

        // The upgrade row is hidden for VIP users. For example, is_vip 1 gives GONE and is_vip 0
        // gives VISIBLE.
        frameLayout.setVisibility(currentUser.getIs_vip() > 0 ? View.GONE : View.VISIBLE);
    }

    private void setGoReferralVip() {
        Button button = (Button) rootView.findViewById(R.id.settings_referral_button);
        FrameLayout frameLayout = (FrameLayout) rootView.findViewById(R.id.settings_referral_layout);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReferralScreen.openScreen(getActivity());
            }
        });

        // Uses the same visibility rule as the upgrade row, so the referral offer is shown only to
        // users whose is_vip is not above 0.
        frameLayout.setVisibility(currentUser.getIs_vip() > 0 ? View.GONE : View.VISIBLE);
    }

    private void setGoToShare() {
        View view = rootView.findViewById(R.id.settings_share_with_friends);
        Button shareBtn = (Button) view.findViewById(R.id.settings_options_button);
        ImageView iv = (ImageView) view.findViewById(R.id.settings_options_image);
        iv.setImageResource(R.drawable.settings_share_button);
        shareBtn.setText(getString(R.string.ShareWithFriends));
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.getInstance().shareAction(getActivity(), getResources().getString(R.string.velrotor_on_android_text));
            }
        });

        // The inverse of the two rows above: is_vip 0 hides the share row and is_vip 1 shows it.
        // As a result, the share row and the upgrade/referral rows are never visible at the same
        // time.
        view.setVisibility(currentUser.getIs_vip() < 1 ? View.GONE : View.VISIBLE);
    }

    private void setIncognitoSilent() {
        // The initial state is set before the listener is attached, so loading the screen does not
        // open the invisibility screen.
        swIncognito.setCheckSilently(currentUser.getInvisible() > 0);
        swIncognito.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The local invisible flag changes right away only when can_be_invisible is above
                // 0. Otherwise the flag is left as it was, and the next screen is told the feature
                // is not bought. The result arrives in onActivityResult under request code 2.
                if (currentUser != null) {
                    Intent intent = new Intent(getActivity(), ProfileInvisibility.class);
                    intent.putExtra("profile_invisibility_is_on", isChecked);
                    intent.putExtra("profile_invisibility_is_already_bought", (currentUser.getCan_be_invisible() > 0));

                    if (currentUser.getCan_be_invisible() > 0) {
                        currentUser.setInvisible(isChecked ? 1 : 0);
                    }

                    startActivityForResult(intent, 2);
                    activity.overridePendingTransition(0, 0);
                }
            }
        });
    }

    private void setGoToHelp() {
        View helpButtonContainer = rootView.findViewById(R.id.settings_help_button);
        Button helpBtn = (Button) helpButtonContainer.findViewById(R.id.settings_options_button);
        ImageView iv = (ImageView) helpButtonContainer.findViewById(R.id.settings_options_image);
        iv.setImageResource(R.drawable.settings_help_button);
        helpBtn.setText(getString(R.string.Help));
        helpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens help_url with ACTION_VIEW, so whatever app handles that URI shows it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.help_url)));
                startActivity(intent);
                getActivity().overridePendingTransition(0, 0);
            }
        });
    }

    private void setGoToPrivacy() {
        View privacyButtonContainer = rootView.findViewById(R.id.settings_privacy_button);
        Button helpBtn = (Button) privacyButtonContainer.findViewById(R.id.settings_options_button);
        ImageView iv = (ImageView) privacyButtonContainer.findViewById(R.id.settings_options_image);
        iv.setImageResource(R.drawable.ic_privacy_policy);
        helpBtn.setText(getString(R.string.privacy_policy));
        helpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens privacy_url the same way the help row does.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_url)));
                startActivity(intent);
                getActivity().overridePendingTransition(0, 0);
            }
        });
    }

    private void setGoToContact() {
        View contactSupportButtonContainer = rootView.findViewById(R.id.settings_contact_button);
        Button contactSupportButton = (Button) contactSupportButtonContainer.findViewById(R.id.settings_options_button);
        ImageView iv = (ImageView) contactSupportButtonContainer.findViewById(R.id.settings_options_image);
        iv.setImageResource(R.drawable.settings_contact_button);
        contactSupportButton.setText(getString(R.string.Contact));
        contactSupportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The subject is built as the app name, a space, the version literal, a space,
                // then the support word. The body is null, and the address comes from
                // support_email in sendEmailToSupport.
                StringBuilder builder = new StringBuilder();
                builder.append(getResources().getString(R.string.velrotor_on_android));
                builder.append(" ");
                if (!TextUtils.isEmpty("v4.55.365")) {
                    builder.append("v4.55.365");
                    builder.append(" ");
                }
                builder.append(getResources().getString(R.string.support));
                sendEmailToSupport(builder.toString(), null);
            }
        });
    }

    private void setLogoutAction() {
        View logoutButtonContainer = rootView.findViewById(R.id.settings_logout_button);
        Button logoutButton = (Button) logoutButtonContainer.findViewById(R.id.settings_options_button);
        ImageView iv = (ImageView) logoutButtonContainer.findViewById(R.id.settings_options_image);
        iv.setImageResource(R.drawable.settings_logout_button);
        logoutButton.setText(getString(R.string.Logout));
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkUserSave sends any pending edits before the confirmation dialog appears.
                // dialogLogout then makes its own comparison, using oldUserState.equals rather
                // than objectsAreEquals.
                checkUserSave();
                dialogLogout();
            }
        });
    }

    private void setAccountDeactivateAction() {
        View deactivateButtonContainer = rootView.findViewById(R.id.settings_deactivate_account_button);
        Button deactivateButton = (Button) deactivateButtonContainer.findViewById(R.id.settings_options_button);
        ImageView iv = (ImageView) deactivateButtonContainer.findViewById(R.id.settings_options_image);
        iv.setImageResource(R.drawable.settings_deactivate_button);
        deactivateButton.setText(getString(R.string.Deactivate));
        deactivateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deactivation only starts after the user confirms in the dialog.
                dialogAccountDeactivate();
            }
        });
    }

    private void setAccountDeleteAction() {
        View deactivateButtonContainer = rootView.findViewById(R.id.settings_delete_account_button);
        Button deactivateButton = (Button) deactivateButtonContainer.findViewById(R.id.settings_options_button);
        ImageView iv = (ImageView) deactivateButtonContainer.findViewById(R.id.settings_options_image);
        iv.setImageResource(R.drawable.settings_delete_button);
        deactivateButton.setText(getString(R.string.DeleteAccount));
        deactivateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion only starts after the user confirms in the dialog.
                dialogDeleteAccount();
            }
        });
    }

    /**
     * Method that shows a popup for confirm Logout user operation
     */
    private void dialogLogout() {
        // The dialog cannot be dismissed by back or an outside touch, so it ends only through OK
        // or Cancel. Cancel just closes it.
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(getString(R.string.Logout));
        builder.setMessage(getString(R.string.LogoutConfirmation));

        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                dialog.dismiss();

                // This local shadows the activity field and casts the host to
                // MainVelroTorActivity, which provides updateUserAccount and the simple loading
                // screen.
                final MainVelroTorActivity activity = (MainVelroTorActivity) getActivity();

                // When the user has changed, logout waits for the pending update. Otherwise it
                // logs out at once.
                if (!oldUserState.equals(currentUser)) {
                    activity.showSimpleScreenLoading();

                    activity.updateUserAccount(currentUser);

                    // Every outcome of the pending update (not found, failure or success) ends in
                    // doLogout, so a failed save does not block logout. Each callback does nothing
                    // once the fragment is no longer added.
                    PendingRequestListener<CurrentUserResponse> userUpdateListener = new PendingRequestListener<CurrentUserResponse>() {

                        @Override
                        public void onRequestNotFound() {
                            if (isAdded()) {
                                com.evroren.lib.utils.Log.i("update_user_info request not found");
                                doLogout(activity);
                            }
                        }

                        @Override
                        public void onRequestFailure(SpiceException spiceException) {
                            if (isAdded()) {
                                com.evroren.lib.utils.Log.i("update_user_info is failed");
                                doLogout(activity);
                            }
                        }

                        @Override
                        public void onRequestSuccess(final CurrentUserResponse currentUserResponse) {
                            if (isAdded()) {
                                if (currentUserResponse.getPayload() != null) {
                                    com.evroren.lib.utils.Log.i("update_user_info finished successfully");
                                    // A non-null payload from the server replaces the shared
                                    // currentUser before logging out. A null payload keeps the
                                    // local copy.
                                    currentUser = currentUserResponse.getPayload();
                                }

                                doLogout(activity);
                            }
                        }
                    };

                    ((BaseActivity) getActivity()).getSpiceManager().addListenerIfPending(CurrentUserResponse.class, "update_user_info", userUpdateListener);
                } else {
                    doLogout(activity);
                }
            }
        });

        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.setIconAttribute(android.R.attr.alertDialogIcon);
        alertDialog.show();
    }

    private void doLogout(@Nullable final Activity activity) {
        // With a null activity nothing happens. The local logout runs only when the server answers
        // with status "ok". A failure takes down the loading screen and leaves the user signed in.
        if (activity != null) {
            ((BaseActivity)activity).getSpiceManager().execute(new LogoutRequest(activity), new RequestListener<BasicStatusResponse>() {

                /**
                 * On request failure.
                 *
                 * @param spiceException the spice exception
                 */
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    // The isAdded check keeps a late callback from touching the activity after
                    // this fragment has left it.
                    if (isAdded()) {
                        ((BaseActivity) activity).hideFullScreenLoading();
                    }
                }
                @Override
                public void onRequestSuccess(BasicStatusResponse result) {
                    if (isAdded() && result != null) {
                        // The status is compared case-sensitively with "ok". Any other status
                        // hides the loading screen and keeps the session.
                        if (result.getStatus().equals("ok")) {
                            ((BaseActivity)activity).logout(true);
                        } else {
                            ((BaseActivity) activity).hideFullScreenLoading();
                        }
                    }
                }
            });
        }
    }

    /**
     * Dialog for account desactivation.
     */
    private void dialogAccountDeactivate() {
        // The dialog has the same non-cancelable setup as logout.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.DeactivateAccount))
                .setMessage(getString(R.string.DeactivateConfirmation))
                .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int paramInt) {
                        dialog.dismiss();
                        // With no connection (hasInternetConnection(false)), the dialog simply
                        // closes and no request is sent.
                        if (((BaseActivity) getActivity()).hasInternetConnection(false)) {
                            ((BaseActivity) activity).showFullScreenLoading(getString(R.string.loading));

                            ((BaseActivity) getActivity()).getSpiceManager().execute(new DeactivateAccountRequest(getActivity()),
                                    new RequestListener<BasicStatusResponse>() {

                                        /**
                                         * On request failure.
                                         *
                                         * @param spiceException
                                         *            the spice exception
                                         */
                                        @Override
                                        public void onRequestFailure(SpiceException spiceException) {
                                            if (isAdded()) {
                                                ((BaseActivity) activity).hideFullScreenLoading();
                                            }
                                        }

                                        @Override
                                        public void onRequestSuccess(BasicStatusResponse result) {
                                            // Unlike doLogout, the loading screen is hidden before
                                            // the status is checked. The session ends only on a
                                            // non-null result with status "ok".
                                            if (isAdded()) {
                                                ((BaseActivity) activity).hideFullScreenLoading();
                                                if (result != null && result.getStatus().equals("ok")) {
                                                    ((BaseActivity) getActivity()).logout(true);
                                                }
                                            }
                                        }
                                    });
                        }
                    }
                })
                .setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int paramInt) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.setIconAttribute(android.R.attr.alertDialogIcon);
        alertDialog.show();
    }

    /**
     * Dialog for account delete.
     */
    private void dialogDeleteAccount() {
        // Follows the same flow as deactivation, but sends a DeleteAccountRequest instead.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.DeleteAccount)).setMessage(getString(R.string.DeleteAccountConfirmation))
                .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int paramInt) {
                        dialog.dismiss();
                        // With no connection, the dialog closes and nothing else happens.
                        if (((BaseActivity) getActivity()).hasInternetConnection(false)) {
                            ((BaseActivity) activity).showFullScreenLoading(getString(R.string.loading));

                            ((BaseActivity) getActivity()).getSpiceManager().execute(new DeleteAccountRequest(getActivity()),
                                    new RequestListener<BasicStatusResponse>() {

                                        @Override
                                        public void onRequestFailure(SpiceException spiceException) {
                                            if (isAdded()) {
                                                ((BaseActivity) activity).hideFullScreenLoading();
                                            }
                                        }

                                        @Override
                                        public void onRequestSuccess(BasicStatusResponse result) {
                                            // The loading screen is hidden first. logout(true)
                                            // runs only for a non-null result whose status is
                                            // "ok".
                                            if (isAdded()) {
                                                ((BaseActivity) activity).hideFullScreenLoading();
                                                if (result != null && result.getStatus().equals("ok")) {
                                                    ((BaseActivity) getActivity()).logout(true);
                                                }
                                            }
                                        }
                                    });
                        }
                    }
                })
                .setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int paramInt) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.setIconAttribute(android.R.attr.alertDialogIcon);
        alertDialog.show();
    }

    /**
     * Sends an email to the support address.
     */
    private void sendEmailToSupport(String subject, String text) {
        // Delegates to AppUtils with the support_email resource as the recipient. The text may be
        // null, as it is for the contact row.
        AppUtils.getInstance().sendEmail(getActivity(), subject, text, getString(R.string.support_email));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads the stored user for every request code, which replaces in-memory edits made
        // since the last write to SettingManager.
        currentUser = SettingManager.getInstance().getCurrentUser();

        switch (requestCode) {
            case 2: {
                // Result code 20 means incognito was turned on. Any other code, including a
                // cancelled screen, unchecks the switch: 20 gives invisible 1, and 0 gives
                // invisible 0.
                boolean isChecked = resultCode == 20;
                swIncognito.setCheckSilently(isChecked);
                currentUser.setInvisible(isChecked ? 1 : 0);

                final CurrentUser tmp = SettingManager.getInstance().getCurrentUser();
                // The update is only sent when the stored user has can_be_invisible above 0, and
                // it sends the switch state set just above. On failure, the loading screen is
                // hidden and the new flag is left unsaved in SettingManager.
                if (tmp.getCan_be_invisible() > 0) {
                    final BaseActivity activity = (BaseActivity) getActivity();
                    activity.showFullScreenLoading(getString(R.string.updating_message));
                    activity.getSpiceManager().execute(new VelroTorUpdateIncognitoModeRequest(swIncognito.isChecked(), activity), new RequestListener<CurrentUserResponse>() {
                        @Override
                        public void onRequestFailure(SpiceException spiceException) {
                            if (isAdded()) {activity.hideFullScreenLoading();}
                        }

                        @Override
                        public void onRequestSuccess(CurrentUserResponse currentUserResponse) {
                            if (isAdded()) {
                                // Drops the cached incognito check so the next
                                // CheckIncognitoRequest reads fresh data from the server.
                                activity.getSpiceManager().removeDataFromCache(CheckIncognitoRequest.class);
                                if (currentUserResponse.getPayload() == null) {
                                    activity.hideFullScreenLoading();
                                    return;
                                }

                                // The server did not confirm the incognito purchase
                                if (currentUserResponse.getPayload().getCan_be_invisible() == 0 && currentUser.getCan_be_invisible() > 0) {
                                    // Shown when the server reports can_be_invisible 0 while the
                                    // local user has it above 0. The switch is then reset to the
                                    // server's invisible value.
                                    Toast.makeText(getActivity().getApplicationContext(), "It seems that your subscription was not validated by the server.", Toast.LENGTH_LONG).show();
                                    swIncognito.setCheckSilently(currentUserResponse.getPayload().getInvisible() > 0);
                                }
                                // The server's can_be_invisible and invisible values overwrite the
                                // local ones and are written back to SettingManager before the
                                // loading screen is hidden.
                                currentUser.setCan_be_invisible(currentUserResponse.getPayload().getCan_be_invisible());
                                currentUser.setInvisible(currentUserResponse.getPayload().getInvisible());

                                SettingManager.getInstance().setCurrentUser(currentUser);
                                activity.hideFullScreenLoading();
                            }
                        }
                    });
                }
            }
            // No other request code has a case here.
            break;
        }
    }

    /**
     * Checks if the object snapshots are different and saves it
     */
    private void checkUserSave() {
        // An update is sent whenever objectsAreEquals returns false, which also happens when the
        // snapshot or currentUser is null.
        if (!objectsAreEquals()) {
            ((MainVelroTorActivity) getActivity()).updateUserAccount(currentUser);
        }
    }

    /**
     * Compares ten fields between the snapshot and the current user: strings and other objects
     * with equals, and the VIP, invisible and sharing values with ==. Any field outside this list
     * never counts as a change. For example, if only invisible differs (0 against 1), the result
     * is false and checkUserSave sends an update. When either object is null the method returns
     * false, so a save is attempted.
     */
    public boolean objectsAreEquals() {
        if (oldUserState != null && currentUser != null) {

            return oldUserState.getDistance().equals(currentUser.getDistance())
                    && oldUserState.getDistance_filter().equals(currentUser.getDistance_filter())
                    && oldUserState.getDenomination().equals(currentUser.getDenomination())
                    && oldUserState.getmWith().equals(currentUser.getmWith())
                    && oldUserState.getIs_vip() == (currentUser.getIs_vip())
                    && oldUserState.getInvisible() == (currentUser.getInvisible())
                    && oldUserState.getAge_from().equals(currentUser.getAge_from())
                    && oldUserState.getAge_to().equals(currentUser.getAge_to())
                    && oldUserState.getAllow_sharing() == (currentUser.getAllow_sharing())
                    && oldUserState.getPush_settings().equals(currentUser.getPush_settings());
        }

        return false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Saves pending edits when the fragment leaves its activity, then unregisters the receiver
        // added in onAttach.
        checkUserSave();
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(brUserChanged);
    }

    /**
     * Adds nothing beyond the superclass call.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
