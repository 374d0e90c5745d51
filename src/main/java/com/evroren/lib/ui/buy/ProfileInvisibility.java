/*
 * Shows a dialog-style screen for buying an invisibility subscription, or for showing its state.
 * onCreate sizes the window, binds the views, then uses two intent flags to pick one of three
 * control panels. Only the not-yet-bought case creates the billing helper, connects, queries
 * inventory for the single product and wires the buy button. A finished purchase, or a purchase in
 * state 0 already found in inventory, is sent to the server by registerPurchase.
 * RegisterPayListener retries failures and on an "ok" status updates the stored user and sets
 * result 20.
 */
package com.evroren.lib.ui.buy;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evroren.lib.ActivityWithoutAds;
import com.evroren.lib.BaseActivity;
import com.evroren.lib.billing.IabHelper;
import com.evroren.lib.billing.IabResult;
import com.evroren.lib.billing.Inventory;
import com.evroren.lib.billing.Purchase;
import com.evroren.lib.dialogs.AppShowDialogs;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.model.user.PurchaseRegistrationStatusResponse;
import com.evroren.lib.net.CheckIncognitoRequest;
import com.evroren.lib.net.RegisterSubscriptionRequest;
import com.evroren.lib.ui.views.JTextView;
import com.evroren.lib.utils.AppUtils;
import com.evroren.lib.utils.Log;
import com.velrotor.ui.VelrotorApplication;
import com.velrotor.ui.R;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.Collections;

public class ProfileInvisibility extends BaseActivity implements ActivityWithoutAds, IabHelper.QueryInventoryFinishedListener, IabHelper.OnIabPurchaseFinishedListener {
    /**
     * Passed to the purchase flow so that handleActivityResult can match the result when it comes
     * back.
     */
    private static final int PRODUCT_INVISIBILITY_REQUEST_CODE = 10004;

    public static final String IS_ON = "profile_invisibility_is_on";
    public static final String IS_ALREADY_BOUGHT = "profile_invisibility_is_already_bought";

    private String invisibilityProductId;

    private IabHelper mHelper;

    /**
     * Counts re-sends of the current registration. It is reset on success and after giving up.
     */
    private int registrationRetries = 0;
    private FrameLayout progressBar;
    private JTextView txtPrice;
    private RegisterPayListener registerPayListener;
    private Purchase currentPurchase;

    private FrameLayout buyUserControls;
    private FrameLayout confirmationControls;
    private FrameLayout incognitoOffControls;

    /**
     * Set only after billing setup succeeds. Until then, clicks on the buy button do nothing.
     */
    private boolean isConnectedToGooglePlay = false;
    /**
     * True when inventory already held a purchased subscription. This lets one failed registration
     * of that purchase pass without an error dialog.
     */
    private boolean hasPurchase = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_buy_invisibility_new);
        setupDialogActivity();
        // setupItems must run before setupPurchaseFlow, which uses the panels, progress bar and
        // product id it assigns.
        setupItems();
        setupPurchaseFlow();
        setCloseAction();
    }

    private void setupDialogActivity() {
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        // Offsets the window by -50 on both axes, makes it as wide as the display, and lets its
        // height wrap the content.
        params.x = -50;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = AppUtils.getInstance().getDisplayWidth(this);
        params.y = -50;
        this.getWindow().setAttributes(params);
    }

    private void setupItems() {
        progressBar = (FrameLayout) findViewById(R.id.progressbar_frame);
        txtPrice = (JTextView) findViewById(R.id.txt_incognito_price);
        registerPayListener = new RegisterPayListener();
        invisibilityProductId = getString(R.string.product_invisibility);

        buyUserControls = (FrameLayout) findViewById(R.id.ll_buy_controls);
        confirmationControls = (FrameLayout) findViewById(R.id.ll_confirmation);
        incognitoOffControls = (FrameLayout) findViewById(R.id.ll_off);
    }

    private void setupPurchaseFlow() {
        Bundle extras = getIntent().getExtras();
        // Both flags default to false when absent.
        boolean isOn = extras.getBoolean(IS_ON, false);
        boolean isAlreadyBought = extras.getBoolean(IS_ALREADY_BOUGHT, false);

        // When the subscription is already bought and on, the confirmation panel is shown and
        // result 20 is set at once, so the caller gets it even if the user just closes the dialog.
        if (isOn && isAlreadyBought) {
            buyUserControls.setVisibility(View.GONE);
            confirmationControls.setVisibility(View.VISIBLE);
            incognitoOffControls.setVisibility(View.GONE);

            setResult(20);
        } else if (isAlreadyBought) {
            buyUserControls.setVisibility(View.GONE);
            confirmationControls.setVisibility(View.GONE);
            incognitoOffControls.setVisibility(View.VISIBLE);
        } else {
            buyUserControls.setVisibility(View.VISIBLE);
            confirmationControls.setVisibility(View.GONE);
            incognitoOffControls.setVisibility(View.GONE);

            progressBar.setVisibility(View.VISIBLE);
            String base64EncodedPublicKey = getString(R.string.public_key_app);
            mHelper = new IabHelper(VelrotorApplication.getGeneralContext(), base64EncodedPublicKey);
            // Setup runs asynchronously. The button is wired straight away, but it only acts once
            // isConnectedToGooglePlay turns true.
            startConnWithGoogle();
            incognitoAction();
        }
    }

    public void startConnWithGoogle() {
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // The null check covers a helper that closeHelper already disposed and cleared
                // before this callback arrived.
                if (result.isSuccess() && mHelper != null) {
                    isConnectedToGooglePlay = true;
                    // Queries only the invisibility product, with details requested. The answer
                    // arrives in onQueryInventoryFinished.
                    mHelper.queryInventoryAsync(true, Collections.singletonList(invisibilityProductId),
                            ProfileInvisibility.this);
                } else {
                    AppShowDialogs.getInstance().buyGoogleExceptionDialog(ProfileInvisibility.this);
                }

            }

        });
    }

    private void incognitoAction() {
        ImageView buy = (ImageView) findViewById(R.id.btnBuyInvisibility);
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isConnectedToGooglePlay)
                    mHelper.launchSubscriptionPurchaseFlow(ProfileInvisibility.this, invisibilityProductId,
                            PRODUCT_INVISIBILITY_REQUEST_CODE, ProfileInvisibility.this);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
        // The progress bar is hidden before any branch, so it goes away on failure as well as on
        // success.
        progressBar.setVisibility(View.GONE);

        if (result.isFailure()) {
            // handle error
            notifyError(result.getMessage());
            return;
        }
        // Without SKU details nothing below runs, so no price is shown.
        if (null != inv.getSkuDetails(invisibilityProductId)) {
            if (inv.hasPurchase(invisibilityProductId)) {
                final Purchase purchase = inv.getPurchase(invisibilityProductId);
                Log.d("Existing purchase: " + purchase.toString());
                // Only a purchase in state 0 is registered again, and it is remembered as
                // currentPurchase so retries can resend it.
                if (purchase.getPurchaseState() == 0) {
                    hasPurchase = true;
                    currentPurchase = purchase;
                    registerPurchase(currentPurchase);
                }
            }

            // Show buy items
            buyUserControls.setVisibility(View.VISIBLE);
            // The price text is the store's formatted price, a slash, then the per-month string.
            txtPrice.setText(inv.getSkuDetails(invisibilityProductId).getPrice() + "/" +
                    getString(R.string.PerMonth2));
        }
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase info) {
        if (result.isFailure()) {
            // A cancellation is recognised by a case-insensitive substring match on the message,
            // and it shows no error.
            if (!result.getMessage().toLowerCase().contains("User Canceled".toLowerCase())) {
                notifyError(result.getMessage());
            }
        } else if (invisibilityProductId.equalsIgnoreCase(info.getSku())) {
            currentPurchase = info;
            registerPurchase(info);
        }
    }

    private void registerPurchase(Purchase purchase) {
        // This loading screen is hidden by notifyError, by the retry give-up path, or by the
        // listener's success handler.
        showFullScreenLoading(getString(R.string.updating_message));
        // The token, SKU, order id, raw JSON, the constant 1 and this activity are sent, and the
        // reply goes to registerPayListener.
        getSpiceManager().execute(new RegisterSubscriptionRequest(purchase.getToken(), purchase.getSku(), purchase.getOrderId(),
                purchase.getOriginalJson(), 1, this), registerPayListener);
    }

    private void retryRegistration() {
        // Allows three retries after the first attempt, so four requests in all. When the fourth
        // fails with the counter at 3, it is reset, loading is hidden and the validation error
        // dialog is shown.
        if (registrationRetries < 3) {
            registrationRetries++;
            registerPurchase(currentPurchase);
        } else {
            registrationRetries = 0;
            hideFullScreenLoading();
            AppShowDialogs.getInstance().purchaseErrorValidation(this);
        }
    }

    private void notifyError(String message) {
        hideFullScreenLoading();
        error(message);
    }

    private void setCloseAction() {
        ImageView btnCloseDialog = (ImageView) findViewById(R.id.close_dialog);
        btnCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void closeHelper() {
        if (mHelper != null) {
            // A dispose failure is only logged, and mHelper is cleared only when dispose returns
            // normally.
            try {
                mHelper.dispose();
                mHelper = null;
            } catch (Exception e) {
                Log.e(e.getMessage());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeHelper();
    }

    // -------------------------
    // 		REQUEST LISTENERS
    // ------------------------
    public class RegisterPayListener implements RequestListener<PurchaseRegistrationStatusResponse> {

        @Override
        public void onRequestFailure(SpiceException arg0) {
            // Once the activity is finishing, a failure is dropped and no retry is sent.
            if (!isFinishing()) {
                retryRegistration();
            }
        }

        @Override
        public void onRequestSuccess(PurchaseRegistrationStatusResponse res) {
            if (!isFinishing()) {
                // A null response or any status other than "ok" counts as a rejection rather than
                // a network failure, so it is not retried.
                if (res != null && res.getStatus().equals("ok")) {
                    registrationRetries = 0;

                    // Since user successfully bought subscription, remove entry for
                    // "CanBeIncognito", we need to call the server again
                    getSpiceManager().removeDataFromCache(CheckIncognitoRequest.class);

                    // Set current user can be invisible
                    CurrentUser user = SettingManager.getInstance().getCurrentUser();
                    user.setCan_be_invisible(1);
                    // We want to set user to be invisible by default
                    user.setInvisible(1);

                    // The changed user is written back through SettingManager so that other
                    // screens see the new flags.
                    SettingManager.getInstance().setCurrentUser(user);

                    // This is the same result code the already-on branch sets in
                    // setupPurchaseFlow.
                    setResult(20);

                    buyUserControls.setVisibility(View.GONE);
                    confirmationControls.setVisibility(View.VISIBLE);

                    hideFullScreenLoading();
                } else {
                    hideFullScreenLoading();
                    // A rejected registration of a purchase found in inventory is silent once, and
                    // it clears the flag. A fresh purchase, or a second rejection, shows the
                    // validation error.
                    if (!hasPurchase) {
                        AppShowDialogs.getInstance().purchaseErrorValidation(ProfileInvisibility.this);
                    } else {
                        hasPurchase = false;
                    }
                }
            }
        }

    }

}
