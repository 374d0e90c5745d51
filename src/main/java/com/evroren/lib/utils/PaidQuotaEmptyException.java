/*
 * Signals an empty paid quota, naming the user id in its message.
 */
package com.evroren.lib.utils;

public class PaidQuotaEmptyException extends Throwable {

    public PaidQuotaEmptyException(String userId) {
        super("Paid quota is empty for " + userId);
    }
}
