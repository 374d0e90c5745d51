/*
 * Maps the update-check reply: a status, an update type, the last version, swipe-limit reset rules
 * for each gender and ad settings. Strings default to "". The swipe-limit and ads getters create
 * empty objects on first access, so callers never get null at that level. Fields nested inside
 * them (male, female, interstitial, feed and the rules within) can still be null. Only some of the
 * nested classes ignore unknown keys.
 */
package com.evroren.lib.model.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdateResponse {

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUpdateType() {
        return updateType;
    }

    public String getLastVersion() {
        return lastVersion;
    }

    /**
     * Lazily replaces a missing swipes_limit_v2 with an empty LimitSwipe whose male and female are
     * both null. Later calls return the same object.
     */
    public LimitSwipe getSwipes_limit() {
        if (swipes_limit == null) {
            swipes_limit = new LimitSwipe();
        }
        return swipes_limit;
    }

    public Ads getAds() {
        if(ads == null) {
            ads = new Ads();
        }
        return ads;
    }

    @JsonProperty("ads")
    private Ads ads;

    @JsonProperty("status")
    private String status = "";

    @JsonProperty("update_type")
    private String updateType = "";

    @JsonProperty("last_version")
    private String lastVersion = "";

    /**
     * Bound to "swipes_limit_v2", not to the field name.
     */
    @JsonProperty("swipes_limit_v2")
    private LimitSwipe swipes_limit;

    /**
     * Has no ignoreUnknown setting, so under Jackson's default configuration an extra key inside
     * the limits object fails the read. The same holds for SwipeMaleRule and ResetRule.
     */
    public static class LimitSwipe {

        @JsonProperty("male")
        private SwipeMaleRule male;

        @JsonProperty("female")
        private SwipeFemaleRule female;

        public SwipeMaleRule getMale() {
            return male;
        }

        public SwipeFemaleRule getFemale() {
            return female;
        }
    }

    public static class SwipeMaleRule {

        @JsonProperty("reset01")
        private ResetRule reset01;

        @JsonProperty("reset02")
        private ResetRule reset02;

        public ResetRule getReset01() {
            return reset01;
        }

        public void setReset01(ResetRule reset01) {
            this.reset01 = reset01;
        }

        public ResetRule getReset02() {
            return reset02;
        }

        public void setReset02(ResetRule reset02) {
            this.reset02 = reset02;
        }
    }

    /**
     * Its keys reset01 and reset02 bind through the accessor names, while the male rule annotates
     * its fields instead.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class SwipeFemaleRule {

        private ResetRule reset01;
        private ResetRule reset02;

        public ResetRule getReset01() {
            return reset01;
        }

        public void setReset01(ResetRule reset01) {
            this.reset01 = reset01;
        }

        public ResetRule getReset02() {
            return reset02;
        }

        public void setReset02(ResetRule reset02) {
            this.reset02 = reset02;
        }
    }

    /**
     * time is kept as the raw string from the payload. limit is 0 when the key is absent.
     */
    public static class ResetRule {

        private String time;
        private int limit;

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public int getLimit() {
            return limit;
        }

        public void setLimit(int limit) {
            this.limit = limit;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Ads {

        @JsonProperty("interstitial")
        private AdType interstitial;

        @JsonProperty("feed")
        private AdType feed;

        public AdType getInterstitial() {
            return interstitial;
        }

        public AdType getFeed() {
            return feed;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AdType {
        @JsonProperty("updated_at")
        private String updated_at;

        public String getUpdated_at() {
            return updated_at;
        }

        @JsonProperty("params")
        private AdParams params;

        /**
         * Boxes the primitive field, so the result is never null; a missing show_ads reads as
         * false.
         */
        public Boolean getShow_ads() {
            return show_ads;
        }

        public AdParams getParams() {
            return params;
        }

        @JsonProperty("show_ads")
        private boolean show_ads;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AdParams {

        private Integer hour_interval;
        private Integer count_opens;
        private Integer count_swipes;

        /**
         * All three start at -1, so a key absent from the payload reads as -1. Only an explicit
         * JSON null leaves a field null.
         */
        public AdParams() {
            count_opens = -1;
            hour_interval = -1;
            count_swipes = -1;
        }

        public Integer getCount_opens() {
            return count_opens;
        }
        /**
         * @return the hour_interval, or 0 when it is missing
         */
        public Integer getHour_interval() {
            // Because the constructor already sets -1, this branch is reached only when the
            // payload sends hour_interval as null. A missing key returns -1.
            if(hour_interval == null){
                return 0;
            }
            return hour_interval;
        }
        public Integer getCount_swipes() {
            return count_swipes;
        }

    }
}
