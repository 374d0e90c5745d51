/*
 * Holds one user's profile and match preferences as strings mapped from JSON, and turns them into
 * a map for update requests. Jackson skips any unknown JSON properties when reading it. Several
 * getters stand in defaults for empty stored values: an age range of 18 to 60, and a distance that
 * falls back to distance_filter, then "off", then 400 as a number. toMapUpdate reads through those
 * getters, so the map it builds carries the resolved values. equals compares every stored field
 * except isNew.
 */
package com.evroren.lib.model.user;

import android.text.TextUtils;

import com.evroren.lib.utils.AppUtils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserSettings implements Cloneable {

    /**
     * These match the literals that getmWith compares gender against.
     */
    public static final String GENDER_MALE = "male";
    public static final String GENDER_FEMALE = "female";
    /**
     * The string fields start as empty strings. equals calls equals on them directly.
     */
    protected String gender = "";
    protected String bio = "";
    protected String profile_pic_url = "";

    protected String prof01 = "";
    protected String prof02 = "";
    protected String prof03 = "";
    protected String prof04 = "";
    protected String mWith = "";

    /**
     * Starts as an empty instance, so toMapUpdate and equals can use it before any settings are
     * loaded.
     */
    @JsonProperty("push_settings")
    protected PushSettings push_settings = new PushSettings();
    /**
     * Used as the distance when distance is empty. getDistance_filter reports an empty value as
     * "off".
     */
    public String distance_filter = "400";
    public String distance = "";
    public String age_to = "";
    public String age_from = "";
    protected String howJew = "";
    protected String height = "";
    private String bodytype = "";
    protected String denomination = "";
    /**
     * 1 means sharing is on. isSharingAllowed treats any positive value as on.
     */
    private int allow_sharing = 1;
    /**
     * Left out of both equals and toMapUpdate.
     */
    private boolean isNew;

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * Returns "60" when age_to is empty or "0". For example, a stored "0" reads as "60", while
     * "45" is returned unchanged.
     */
    public String getAge_to() {
        if (TextUtils.isEmpty(age_to) || "0".equals(age_to)) {
            return 60 + "";
        } else {
            return age_to;
        }
    }

    public void setAge_to(String age_to) {
        this.age_to = age_to;
    }

    public String getAge_from() {
        return age_from;
    }

    /**
     * Parses age_from only when AppUtils reports it numeric. Otherwise returns 18, so an empty
     * age_from gives 18.
     */
    public int getAgeFromValue() {
        return AppUtils.getInstance().isNumeric(age_from) ? Integer.parseInt(age_from) : 18;
    }

    /**
     * Goes through getAge_to, so an empty or "0" age_to first becomes "60" and parses to 60.
     */
    public int getAgeToValue() {
        return AppUtils.getInstance().isNumeric(getAge_to()) ? Integer.parseInt(getAge_to()) : 60;
    }

    public void setAge_from(String age_from) {
        this.age_from = age_from;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getProfile_pic_url() {
        return profile_pic_url;
    }

    public void setProfile_pic_url(String profile_pic_url) {
        this.profile_pic_url = profile_pic_url;
    }

    /**
     * When mWith is null or empty, stores the opposite of gender: "male" gives "female" and
     * "female" gives "male". Any other gender leaves it empty. Calling this getter can therefore
     * change the object, and a null mWith is returned as "".
     */
    public String getmWith() {
        if (mWith == null || TextUtils.isEmpty(mWith)) {
            if (getGender() != null && getGender().equals("male")) {
                setmWith("female");
            } else if (getGender() != null && getGender().equals("female")) {
                setmWith("male");
            }
        }
        return mWith == null ? "" : mWith;
    }

    public void setmWith(String mWith) {
        this.mWith = mWith;
    }

    public PushSettings getPush_settings() {
        return push_settings;
    }

    public void setPush_settings(PushSettings push_settings) {
        this.push_settings = push_settings;
    }

    public void setDistance_filter(String distance_filter) {
        this.distance_filter = distance_filter;
    }

    /**
     * An empty filter is reported as "off", never as an empty string.
     */
    public String getDistance_filter() {
        return TextUtils.isEmpty(distance_filter) ? "off" : distance_filter;
    }

    /**
     * Resolves in order distance, distance_filter, "off". With distance "" and distance_filter
     * "250" it returns "250". With both empty it returns "off".
     */
    public String getDistance() {
        return TextUtils.isEmpty(distance) ? getDistance_filter() : distance;
    }

    /**
     * The "off" fallback is not numeric, so it yields 400. With distance "" and distance_filter
     * "250", the result is 250.
     */
    public int getDistanceInt() {
        return AppUtils.getInstance().isNumeric(getDistance()) ? Integer.parseInt(getDistance()) : 400;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    /**
     * A non-empty distance decides alone and is enabled unless it equals "off" in any case.
     * Otherwise only a distance_filter of "off" disables it, so two empty values count as enabled.
     */
    public boolean isDistanceEnabled() {
        if (!TextUtils.isEmpty(distance)) {
            return !distance.equalsIgnoreCase("off");
        } else {
            return !(!TextUtils.isEmpty(distance_filter) && distance_filter.equalsIgnoreCase("off"));
        }
    }

    public String getProf01() {
        return prof01;
    }

    public void setProf01(String prof01) {
        this.prof01 = prof01;
    }

    public String getProf02() {
        return prof02;
    }

    public void setProf02(String prof02) {
        this.prof02 = prof02;
    }

    public String getProf03() {
        return prof03;
    }

    public void setProf03(String prof03) {
        this.prof03 = prof03;
    }

    public String getProf04() {
        return prof04;
    }

    public void setProf04(String prof04) {
        this.prof04 = prof04;
    }

    public String getHowJew() {
        return howJew;
    }

    public void setHowJew(String howJew) {
        this.howJew = howJew;
    }

    public String getDenomination() {
        return denomination;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getBodytype() {
        return bodytype;
    }

    public void setBodytype(String bodytype) {
        this.bodytype = bodytype;
    }

    public void setDenomination(String denomination) {
        this.denomination = denomination;
    }

    /**
     * Object.clone copies fields one by one, so the clone shares the same PushSettings instance.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (o == null)
            return false;
        // Compares class names instead of using instanceof, so a subclass instance never equals a
        // plain UserSettings.
        if (!o.getClass().getName().equals(this.getClass().getName()))
            return false;
        UserSettings l = (UserSettings) o;
        return gender.equals(l.gender) &&
                bio.equals(l.bio)
                && profile_pic_url.equals(l.profile_pic_url)
                && prof01.equals(l.prof01)
                && prof02.equals(l.prof02)
                && prof03.equals(l.prof03)
                && prof04.equals(l.prof04)
                && mWith.equals(l.mWith)
                && isDistanceEqual(l)
                && push_settings.equals(l.push_settings)
                && howJew.equals(l.getHowJew())
                && height.equals(l.getHeight())
                && allow_sharing == l.getAllow_sharing()
                && bodytype.equals(l.getBodytype())
                && denomination.equals(l.getDenomination())
                && age_from.equals(l.getAge_from())
                && age_to.equals(l.age_to);
    }

    /**
     * TextUtils.equals treats two nulls as equal, so these two fields may be null without breaking
     * the comparison.
     */
    private boolean isDistanceEqual(UserSettings l) {
        return TextUtils.equals(distance, l.distance) && TextUtils.equals(distance_filter, l.distance_filter);
    }

    /**
     * Any value above zero counts as allowed. Zero and negative values do not.
     */
    public boolean isSharingAllowed() {
        return allow_sharing > 0;
    }

    public int getAllow_sharing() {
        return allow_sharing;
    }

    public void setAllow_sharing(int allow_sharing) {
        this.allow_sharing = allow_sharing;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    /**
     * Builds the update payload from resolved getter values. Ages go in as ints, e.g. an empty
     * age_to is sent as 60. distance is sent already resolved and distance_filter is not sent on
     * its own. The getmWith call may first store a derived mWith. profile_pic_url is left out only
     * when null.
     */
    public Map<String, Object> toMapUpdate() {
        Map<String, Object> toReturn = new HashMap<>();
        toReturn.put("gender", getGender());
        toReturn.put("mWith", getmWith());
        if (getProfile_pic_url() != null) {
            toReturn.put("profile_pic_url", getProfile_pic_url());
        }
        toReturn.put("prof01", getProf01());
        toReturn.put("prof02", getProf02());
        toReturn.put("prof03", getProf03());
        toReturn.put("prof04", getProf04());
        toReturn.put("bio", getBio());
        toReturn.put("push_settings", push_settings.getMap());
        toReturn.put("distance", getDistance());
        toReturn.put("age_to", getAgeToValue());
        toReturn.put("age_from", getAgeFromValue());
        toReturn.put("howJew", getHowJew());
        toReturn.put("height", getHeight());
        toReturn.put("bodytype", getBodytype());
        toReturn.put("allow_sharing", allow_sharing);
        toReturn.put("denomination", getDenomination());
        return toReturn;
    }
}
