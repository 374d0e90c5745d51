/*
 * Shows a VIP subscription offer with an auto-rotating page carousel, and sells a single one-month
 * subscription through Google Play billing. onCreate runs in a fixed order: read the starting
 * page, load the stored user, build the carousel, pick the product id, set up billing, then wire
 * the buttons. The billing setup queries inventory, which fills in the price and re-registers an
 * owned purchase. A new purchase, or one found in inventory, is sent to the server through the
 * spice request manager and retried on failure. On an "ok" reply the user is marked VIP
 * everywhere, a "user_changed" broadcast is sent and the screen closes.
 */
package com.evroren.lib.ui.buy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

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
import com.evroren.lib.net.CheckVipRequest;
import com.evroren.lib.net.RegisterSubscriptionRequest;
import com.evroren.lib.ui.buy.vip.VipAddsAdapter;
import com.evroren.lib.ui.fragments.SwipeFragmentProper;
import com.evroren.lib.utils.AppUtils;
import com.evroren.lib.utils.Log;
import com.velrotor.ui.VelrotorApplication;
import com.velrotor.ui.R;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.viewpagerindicator.CirclePageIndicator;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Passes itself to IabHelper as both the inventory listener and the purchase listener, so billing
 * results come back to the two overridden callbacks below.
 */
public class ProfileVip extends BaseActivity implements ActivityWithoutAds, IabHelper.QueryInventoryFinishedListener,
        IabHelper.OnIabPurchaseFinishedListener {
    /**
     * Set to null in onDestroy, which is why the setup callback checks it before using it.
     */
    private IabHelper iabHelper;
    private Purchase currentPurchase;
    /**
     * Becomes true only after billing setup succeeds; until then the buy button ignores clicks.
     */
    private boolean isConnectedToGooglePlay = false;
    private CurrentUser currentUser;
    private RegisterPayListener registerPayListener;

    /**
     * The one SKU this screen works with: it is queried, bought and matched against purchases, and
     * it is chosen in addPurchaseFlow before billing starts.
     */
    private String productIdOneMonth;
    /**
     * Kept as a field because the runnable reposts itself through this field to keep the carousel
     * cycling.
     */
    private ViewPagerPageChanger viewPagerPageChanger;
    private static String KEY_STARTING_PAGE = "KEY_STARTING_PAGE";
    private int currentPage;
    /**
     * Counts re-sends after failed registration requests; it is reset on an "ok" reply or after
     * giving up.
     */
    private int registrationRetries = 0;
    /**
     * True when the inventory query found an owned purchase. It lets one non-ok server reply for
     * that older purchase pass without an error dialog.
     */
    private boolean hasPurchase = false;

    /**
     * Passed to the purchase flow so that IabHelper.handleActivityResult can recognise the result
     * it is waiting for.
     */
    private static final int PRODUCT_VIP_REQUEST_CODE_ONE_MONTH = 10005;
    public static final int DELAY_MILLIS = 7000;

    /**
     * startingPage is the VipAddsFragment page shown first. It defaults to 0 when the extra is absent.
     */
    public static Intent getIntent(Activity startingActivity, int startingPage) {
        // This static two-argument overload builds the launch intent; inside the activity,
        // getIntent() with no arguments still returns the intent that started it.
        Intent i = new Intent(startingActivity, ProfileVip.class);
        i.putExtra(KEY_STARTING_PAGE, startingPage);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.buy_vip_actv);
        // Full width with wrap-content height, so the activity's window is sized around its
        // layout.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        // Order matters: currentPage and currentUser must be set before addPopulateViewpager uses
        // them.
        getBundleExtra();
        addGetCurrentUser();
        addPopulateViewpager();
        addPurchaseFlow();
        addCloseAction();
    }

    private void getBundleExtra() {
        currentPage = getIntent().getIntExtra(KEY_STARTING_PAGE, 0);
    }

    private void addGetCurrentUser() {
        currentUser = SettingManager.getInstance()
                .getCurrentUser();
    }

    @SuppressWarnings("deprecation")
    private void addPopulateViewpager() {
        ViewPager viewPager = (ViewPager) findViewById(R.id.subscription_view_pager);
        // The adapter is built from the user, and getPosition maps the requested page to a pager
        // position.
        VipAddsAdapter vipAddsAdapter = new VipAddsAdapter(getSupportFragmentManager(), currentUser);

        viewPager.setAdapter(vipAddsAdapter);
        CirclePageIndicator pageIndicator = (CirclePageIndicator) findViewById(R.id.subscription_pager_indicator);
        pageIndicator.setViewPager(viewPager);
        pageIndicator.setSnap(true);
        viewPager.setCurrentItem(vipAddsAdapter.getPosition(currentPage));
        viewPagerPageChanger = new ViewPagerPageChanger(viewPager);
        // The first automatic advance happens 7000 ms after the screen opens.
        viewPager.postDelayed(viewPagerPageChanger, DELAY_MILLIS);
    }

    private class ViewPagerPageChanger implements Runnable {

        /**
         * The pager is held weakly; once it has been collected, run does nothing and stops
         * reposting.
         */
        private WeakReference<ViewPager> refViewpager;

        ViewPagerPageChanger(ViewPager refViewpager) {
            this.refViewpager = new WeakReference<ViewPager>(refViewpager);
        }

        @Override
        public void run() {
            ViewPager vp = refViewpager.get();

            if (vp != null) {
                // Advance to the next page, wrapping around after the last one
                int currentItem = vp.getCurrentItem();
                // Example with 4 pages: item 3 goes back to 0, and item 1 goes to 2.
                if (currentItem == vp.getAdapter().getCount() - 1) {
                    currentItem = 0;
                } else {
                    ++currentItem;
                }
                vp.setCurrentItem(currentItem, true);
                // Reposting the shared runnable keeps the cycle going every DELAY_MILLIS for as
                // long as the pager is reachable.
                vp.postDelayed(viewPagerPageChanger, DELAY_MILLIS);
            }
        }
    }

    private void addPurchaseFlow() {
        registerPayListener = new RegisterPayListener();

        ArrayList<String> latinCountries = new ArrayList<>(Arrays.asList(getResources().getStringArray(
                R.array.latin_countries)));
        // The country is uppercased before the contains check, so entries in the resource array
        // only match if they are uppercase.
        String userCountry = AppUtils.getInstance().getUserCountry(getApplicationContext()).toUpperCase();

        CurrentUser currentUser = SettingManager.getInstance().getCurrentUser();

        String userGender = currentUser.getGender();

        Integer userAge = AppUtils.getInstance().parseAge(currentUser.getBirthday());

        // Any gender value other than exactly "male" takes the women branch.
        if (userGender.equals("male")) {

            if (!TextUtils.isEmpty(userCountry) && latinCountries.contains(userCountry)) {
                // Check id user is from Latin country
                // If user is from latin country
                if (userAge > 35) {
                    // If the user is from latin country and older than 35
                    productIdOneMonth = getString(R.string.vip_1_month_men_reduced_above_35);
                } else {
                    // If the user is from latin country and younger than 35
                    productIdOneMonth = getString(R.string.vip_1_month_men_reduced_below_35);
                }
            } else {
                // If the user is not from latin country
                if (userAge > 35) {
                    // If the user is not from latin country and older than 35
                    productIdOneMonth = getString(R.string.vip_1_month_men_above_35);
                } else {
                    // If the user is not from latin country and younger than
                    // 35
                    productIdOneMonth = getString(R.string.vip_1_month_men_below_35);
                }
            }

        } else {
            // If user is a woman

            if (!TextUtils.isEmpty(userCountry) && latinCountries.contains(userCountry)) {
                // Check id user is from Latin country
                // If user is from latin country
                if (userAge > 35) {
                    // If the user is a woman from latin country and older than
                    // 35
                    productIdOneMonth = getString(R.string.vip_1_month_women_reduced_above_35);
                } else {
                    // If the user is a woman from latin country and younger
                    // than 35
                    productIdOneMonth = getString(R.string.vip_1_month_women_reduced_below_35);
                }
            } else {
                // If the user is not from latin country
                if (userAge > 35) {
                    // If the user is not from latin country and older than 35
                    productIdOneMonth = getString(R.string.vip_1_month_women_above_35);
                } else {
                    // If the user is not from latin country and younger than
                    // 35
                    productIdOneMonth = getString(R.string.vip_1_month_women_below_35);
                }
            }

        }
        String base64EncodedPublicKey = getString(R.string.public_key_app);
        // Billing is created with the application context and the key from resources; setup and
        // the inventory query then run asynchronously.
        iabHelper = new IabHelper(VelrotorApplication.getGeneralContext(), base64EncodedPublicKey);

        // Setup starts before the buy button is wired, but the button does nothing until setup
        // reports success.
        addStartConnWithGoogle();
        addOnBuyAction();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // IabHelper consumes the result of its own purchase flow; any other result goes to the
        // base class.
        if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void addStartConnWithGoogle() {
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // A failed setup, or a helper already disposed by onDestroy, shows the billing
                // error dialog instead of querying.
                if (!result.isSuccess() || iabHelper == null) {
                    AppShowDialogs.getInstance().buyGoogleExceptionDialog(ProfileVip.this);
                } else {
                    isConnectedToGooglePlay = true;
                    List<String> productVipSkuList = new ArrayList<String>();
                    productVipSkuList.add(productIdOneMonth);

                    // Queries details and ownership for the single chosen SKU, and the result
                    // arrives in onQueryInventoryFinished.
                    iabHelper.queryInventoryAsync(true, productVipSkuList, ProfileVip.this);
                }
            }
        });
    }

    private void addOnBuyAction() {
        AppCompatButton buyButton = (AppCompatButton) findViewById(R.id.subscription_buy);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks made before setup finishes are silently ignored.
                if (isConnectedToGooglePlay) {
                    try {
                        iabHelper.launchSubscriptionPurchaseFlow(ProfileVip.this, productIdOneMonth,
                                PRODUCT_VIP_REQUEST_CODE_ONE_MONTH, ProfileVip.this);
                    } catch (IllegalStateException e) {
                        Toast.makeText(getApplicationContext(), getString(R.string.errOccured),
                                Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            }
        });

    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
        // A failed query is reported through error() and leaves the price text unchanged.
        if (result.isFailure()) {
            notifyError(result.getMessage());
        } else {
            DecimalFormat df = new DecimalFormat("#.00");
            // The price line is filled in only when Play returned details for the SKU, using the
            // vip_bottom_sub_title format.
            if (inv.getSkuDetails(productIdOneMonth) != null) {
                String monthPrice = inv.getSkuDetails(productIdOneMonth).getPrice();

                AppCompatTextView subscriptionPrice = (AppCompatTextView) findViewById(R.id.subscription_price);
                String info = String.format(getString(R.string.vip_bottom_sub_title), monthPrice);

                subscriptionPrice.setText(String.valueOf(info));
            }
            // Stored so that RegisterPayListener can tell a re-registered old purchase apart from
            // a fresh one.
            hasPurchase = checkAndRegisterPreviousPurchases(inv);

        }
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase info) {
        if (result.isFailure()) {
            // Cancellation messages are matched case-insensitively and get no error message; every
            // other failure is shown.
            if (!result.getMessage().toLowerCase().contains("User Canceled".toLowerCase())) {
                notifyError(result.getMessage());
            }
        } else {
            Log.d("New purchase: " + info.toString());
            // Only the chosen SKU is registered with the server; a purchase of any other SKU just
            // closes the screen.
            if (productIdOneMonth.equalsIgnoreCase(info.getSku())) {
                // Kept so that retryRegistration can send the same purchase again.
                currentPurchase = info;
                registerPurchase(info);
            }
            else {
            	 finish();
            }
        }
    }

    private boolean checkAndRegisterPreviousPurchases(Inventory inv) {
        boolean hasPurchase = false;
        Purchase purchase = null;
        if (inv != null) {
            if (inv.hasPurchase(productIdOneMonth)) {
                purchase = inv.getPurchase(productIdOneMonth);
            }
        }
        // Only purchase state 0, which the billing API uses for purchased, counts as owned and is
        // registered again; any other state returns false.
        if (purchase != null && purchase.getPurchaseState() == 0) {
            hasPurchase = true;
            currentPurchase = purchase;
            registerPurchase(currentPurchase);

        }
        return hasPurchase;
    }

    private void registerPurchase(Purchase purchase) {
        // All registrations share registerPayListener, so the retry counter and hasPurchase apply
        // to whichever purchase was sent last.
        getSpiceManager().execute(
                new RegisterSubscriptionRequest(purchase.getToken(), purchase.getSku(), purchase.getOrderId(),
                        purchase.getOriginalJson(), 2, this), registerPayListener);
    }

    private void goVipForUser() {
        // The VIP flag is written to the stored user, to SwipeFragmentProper's static copy when
        // one exists, and then announced through a local broadcast.
        CurrentUser user = SettingManager.getInstance().getCurrentUser();
        user.setIs_vip(1);
        SettingManager.getInstance().setCurrentUser(user);

        if (SwipeFragmentProper.currentUser != null) {
            SwipeFragmentProper.currentUser.setIs_vip(1);
        }
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        manager.sendBroadcast(new Intent("user_changed"));
    }

    private void retryRegistration() {
        // Example: the first send fails, then retries 1, 2 and 3 also fail; the fourth failure
        // shows the validation dialog and resets the count to 0.
        if (registrationRetries < 3) {
            registrationRetries++;
            registerPurchase(currentPurchase);
        } else {
            registrationRetries = 0;
            AppShowDialogs.getInstance().purchaseErrorValidation(ProfileVip.this);
        }
    }

    public class RegisterPayListener implements RequestListener<PurchaseRegistrationStatusResponse> {

        @Override
        public void onRequestFailure(SpiceException exception) {
            // Replies that arrive after the activity has started finishing are ignored.
            if (!isFinishing()) {
                retryRegistration();
            }
        }

        @Override
        public void onRequestSuccess(PurchaseRegistrationStatusResponse purchaseCheckStatusResponse) {
            if (!isFinishing()) {
                if (purchaseCheckStatusResponse != null) {
                    if (purchaseCheckStatusResponse.getStatus().equals("ok")) {
                        registrationRetries = 0;
                        // The cached CheckVipRequest data is dropped so the next VIP check is not
                        // answered from the cache.
                        getSpiceManager().removeDataFromCache(CheckVipRequest.class);
                        goVipForUser();
                        finish();
                    } else {
                        // For a fresh purchase a non-ok reply shows the dialog. For an inventory
                        // purchase it only clears the flag, so the next non-ok reply does show it.
                        if (!hasPurchase) {
                            AppShowDialogs.getInstance().purchaseErrorValidation(ProfileVip.this);
                        } else {
                            hasPurchase = false;
                        }
                    }
                } else {
                    // A null reply is handled exactly like a non-ok status.
                    if (!hasPurchase) {
                        AppShowDialogs.getInstance().purchaseErrorValidation(ProfileVip.this);
                    } else {
                        hasPurchase = false;
                    }
                }
            }
        }
    }

    private void notifyError(String message) {
        error(message);
    }

    private void addCloseAction() {
        AppCompatButton tvNotNow = (AppCompatButton) findViewById(R.id.subscription_close);
        tvNotNow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing sets RESULT_CANCELED; the success path finishes without setting any
                // result.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Nulling the helper after dispose lets a setup callback that arrives late see null;
            // any exception from dispose is logged and ignored.
            iabHelper.dispose();
            iabHelper = null;
        } catch (Exception e) {
            Log.e(e.getMessage());
        }
    }

}
