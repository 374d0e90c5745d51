/*
 * Turns an English time-unit word, such as one taken from a relative "ago" phrase, into the
 * matching localized string from the app-wide context. The word is compared without regard to
 * case, and any empty or unknown word gives an empty string.
 */
package com.evroren.lib.utils.locale;

import android.text.TextUtils;

import com.velrotor.ui.VelrotorApplication;
import com.velrotor.ui.R;

public class AppLocaleUtil {

    /**
     * Gets a matched ago text.
     *
     * @param matchedAgoText the matched ago text
     * @return the matched ago text
     */
    public static String getLocalizedMatchedAgo(String matchedAgoText){
        // Null or empty input returns early, so equalsIgnoreCase is never called on null.
        if (TextUtils.isEmpty(matchedAgoText)){
            return "";
        }
        // Singular and plural are separate cases: "HOURS" reaches the hours branch and returns
        // R.string.Hours, while "hr" matches nothing.
        if (matchedAgoText.equalsIgnoreCase("minute")) {
            return VelrotorApplication.getGeneralContext().getString(R.string.Minute);
        } else if (matchedAgoText.equalsIgnoreCase("minutes")) {
            return VelrotorApplication.getGeneralContext().getString(R.string.Minutes);
        } else if (matchedAgoText.equalsIgnoreCase("hour")) {
            return VelrotorApplication.getGeneralContext().getString(R.string.Hour);
        } else if (matchedAgoText.equalsIgnoreCase("hours")) {
            return VelrotorApplication.getGeneralContext().getString(R.string.Hours);
        } else if (matchedAgoText.equalsIgnoreCase("day")) {
            return VelrotorApplication.getGeneralContext().getString(R.string.Day);
        } else if (matchedAgoText.equalsIgnoreCase("days")) {
            return VelrotorApplication.getGeneralContext().getString(R.string.Days);
        } else if (matchedAgoText.equalsIgnoreCase("month")) {
            return VelrotorApplication.getGeneralContext().getString(R.string.Month);
        } else if (matchedAgoText.equalsIgnoreCase("months")) {
            return VelrotorApplication.getGeneralContext().getString(R.string.Months);
        } else if (matchedAgoText.equalsIgnoreCase("year")) {
            return VelrotorApplication.getGeneralContext().getString(R.string.Year);
        } else if (matchedAgoText.equalsIgnoreCase("years")) {
            return VelrotorApplication.getGeneralContext().getString(R.string.Years);
        }
        // Any word outside the ten listed, for example "week" or "seconds", gives an empty string
        // rather than null.
        return "";
    }
}
