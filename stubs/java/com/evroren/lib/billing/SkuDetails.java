/*
 * Plain stand-in for the billing helper's product details (see IabHelper): a SKU with its price.
 * The stand-in knows no prices, so its inventory never holds one.
 */
package com.evroren.lib.billing;

public class SkuDetails {

    private final String sku;
    private final String price;

    SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}
