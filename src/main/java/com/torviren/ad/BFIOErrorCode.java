package com.torviren.ad;

/**
 * Why an interstitial request failed.
 */
public enum BFIOErrorCode {
    /** The ad server could not be reached or its answer could not be read. */
    NETWORK_ERROR,
    /** The ad server answered with no ad. */
    NO_FILL
}
