/*
 * Plain stand-in for the Google Play in-app billing helper that ProfileVip and ProfileInvisibility
 * call (com.evroren.lib.billing: IabHelper, IabResult, Inventory, Purchase, SkuDetails). Google
 * Play billing can't be reached here and is not rebuilt: setup works, the inventory holds no
 * purchase and no price, and a purchase flow ends as not bought. Nothing in the app can make a
 * purchase paid; only a test in this package may put a store that sells (see store).
 */
package com.evroren.lib.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final String ITEM_TYPE_SUBS = "subs";

    /** Sells an item: gives the purchase made, or null when nothing was bought. */
    interface Store {
        Purchase buy(String sku, String itemType);
    }

    /**
     * The store the purchase flow asks. Null here, so nothing is ever bought; only tests (in this
     * package) put one.
     */
    static Store store;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean setupDone;
    private boolean disposed;

    public IabHelper(Context context, String base64PublicKey) {
    }

    /** Setup always succeeds; the answer comes later on the main thread, as the service binding's would. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        if (setupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        setupDone = true;
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    /** The inventory holds neither purchases nor SKU details, whatever is asked. */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        checkSetupDone("queryInventory");
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK,
                        "Inventory refresh successful."), new Inventory());
            }
        });
    }

    /** Ends as not bought, unless a test put a store that sells. */
    public void launchSubscriptionPurchaseFlow(Activity activity, final String sku, int requestCode,
                                               final OnIabPurchaseFinishedListener listener) {
        checkSetupDone("launchPurchaseFlow");
        final Purchase purchase = store != null ? store.buy(sku, ITEM_TYPE_SUBS) : null;
        Log.i("Billing", "Billing stand-in: " + sku + (purchase != null ? " bought" : " not bought"));
        answer(new Runnable() {
            @Override
            public void run() {
                if (purchase == null) {
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing unavailable: Google Play billing cannot be reached"), null);
                } else {
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
                }
            }
        });
    }

    /** No store activity is ever started, so no result is this helper's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        setupDone = false;
        disposed = true;
        handler.removeCallbacksAndMessages(null);
    }

    private void answer(final Runnable callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!disposed) {
                    callback.run();
                }
            }
        });
    }

    private void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        }
    }

    private void checkSetupDone(String operation) {
        checkNotDisposed();
        if (!setupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }
}
