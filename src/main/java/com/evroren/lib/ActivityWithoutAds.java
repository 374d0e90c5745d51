package com.evroren.lib;

/**
 * This interface should be implemented by all Activities that should not display ads.
 */
public interface ActivityWithoutAds {

}
