package com.evroren.lib.billing;

import java.util.ArrayList;
import java.util.List;

/**
 * Test-only hook on the billing stand-in: a store that sells whatever is asked for, as Google Play
 * would after the user paid. Nothing outside the tests can reach it.
 */
public final class PaidForTests {

    private PaidForTests() {
    }

    /** From now on each purchase flow buys its SKU; gives the SKUs bought, in order. */
    public static List<String> sell() {
        final List<String> bought = new ArrayList<>();
        IabHelper.store = (sku, itemType) -> {
            bought.add(sku);
            return new Purchase(itemType, sku, "GPA.test-" + bought.size(), "token-" + sku + "-" + bought.size());
        };
        return bought;
    }

    /** Back to the stand-in's own answer: nothing is bought. */
    public static void unpaid() {
        IabHelper.store = null;
    }
}
