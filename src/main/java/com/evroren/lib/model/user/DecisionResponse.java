/*
 * A Jackson holder on two levels: the outer status, error and payload, and the nested Decision.
 * Each level carries its own ignore annotation, so unknown keys at either depth are skipped
 * instead of failing the read.
 */
package com.evroren.lib.model.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The answer to a crush or oy vey. On "fail" the error tells why, e.g. "Swipes limit reached".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DecisionResponse {

    @JsonProperty("status")
    private String status = "";

    @JsonProperty("error")
    private String error;

    /**
     * Null when the key is absent, so check status before reading it.
     */
    @JsonProperty("payload")
    private Decision payload;

    public String getStatus() {
        return status;
    }

    public String getError() {
        return error;
    }

    public Decision getPayload() {
        return payload;
    }

    /**
     * When is_match is set, the decision made a match with to_user_id.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Decision {

        /**
         * False when the key is absent, so only an explicit true counts as a match.
         */
        @JsonProperty("is_match")
        private boolean is_match;

        @JsonProperty("to_user_id")
        private String to_user_id;

        @JsonProperty("match_id")
        private String match_id;

        @JsonProperty("profile_pic_url")
        private String profile_pic_url;

        /**
         * Reads as 0 when absent; no meaning is given to its values here.
         */
        @JsonProperty("ad_match")
        private int ad_match;

        /**
         * Kept with matched_ago_unit as two strings exactly as received; nothing here combines or
         * parses them.
         */
        @JsonProperty("matched_ago")
        private String matched_ago;

        @JsonProperty("matched_ago_unit")
        private String matched_ago_unit;

        @JsonProperty("text")
        private String text;

        public boolean isIs_match() {
            return is_match;
        }

        public String getTo_user_id() {
            return to_user_id;
        }

        public String getMatch_id() {
            return match_id;
        }

        public String getProfile_pic_url() {
            return profile_pic_url;
        }

        public int getAd_match() {
            return ad_match;
        }

        public String getMatched_ago() {
            return matched_ago;
        }

        public String getMatched_ago_unit() {
            return matched_ago_unit;
        }

        public String getText() {
            return text;
        }
    }
}
