/*
 * Stores four push-notification toggles as strings that default to "1". A toggle reads as on
 * unless its value is exactly "0" or "false". The switch methods write back only "1" or "0".
 * getMap returns the raw stored strings under the public key constants. equals compares the
 * derived on/off states rather than the strings.
 */
package com.evroren.lib.model.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PushSettings implements Cloneable {
    public static final String PAID = "paid";
    public static final String NEW_MESSAGE = "new_message";
    public static final String MATCH = "match";
    public static final String SWIPE_LIMIT = "swipe_limit";

    /**
     * Lists only two of the four keys, paid and swipe_limit, not match or new_message.
     */
    public static final String[] PUSH_SETTINGS_KEYS = new String[] { "paid", "swipe_limit" };

    @JsonProperty(PAID)
    private String paid = "1";

    public String getPaid() {
        return paid;
    }

    public void setPaid(String paid) {
        this.paid = paid;
    }

    public String getMatch() {
        return match;
    }

    public void setMatch(String match) {
        this.match = match;
    }

    public String getNewMessage() {
        return new_message;
    }

    public void setNewMessage(String new_message) {
        this.new_message = new_message;
    }

    public String getSwipeLimit() {
        return swipe_limit;
    }

    public void setSwipeLimit(String swipe_limit) {
        this.swipe_limit = swipe_limit;
    }

    @JsonProperty("match")
    private String match = "1";


    @JsonProperty("new_message")
    private String new_message = "1";

    @JsonProperty("swipe_limit")
    private String swipe_limit = "1";

    /**
     * The comparison is case-sensitive, so "FALSE", "" or "2" all count as on. A field set to null
     * makes this throw NullPointerException.
     */
    public Boolean isPaidOn() {
        return !paid.equals("0") && !paid.equals("false");
    }

    public Boolean isMatchOn() {
        return !match.equals("0") && !match.equals("false");
    }

    public Boolean isNewMessageOn() {
        return !new_message.equals("0") && !new_message.equals("false");
    }

    public Boolean isSwipeLimitOn() {
        return !swipe_limit.equals("0") && !swipe_limit.equals("false");
    }

    /**
     * The Boolean is unboxed, so passing null throws NullPointerException. Both true and false
     * store a normalized value.
     */
    public void switchPaid(Boolean paid) {
        setPaid(paid ? "1" : "0");
    }

    public void switchMatch(Boolean match) {
        setMatch(match ? "1" : "0");
    }

    public void switchNewMessage(Boolean newMessage) {
        setNewMessage(newMessage ? "1" : "0");
    }

    public void switchLimit(Boolean limit) {
        setSwipeLimit(limit ? "1" : "0");
    }

    /**
     * Because it compares on/off states, a setting holding "0" equals one holding "false".
     */
    @Override
    public boolean equals(Object candidate) {
        if (candidate == null || !(candidate instanceof PushSettings)) {
            return false;
        }
        PushSettings ps = (PushSettings) candidate;
        return this.isPaidOn() == ps.isPaidOn()
                && this.isMatchOn() == ps.isMatchOn()
                && this.isNewMessageOn() == ps.isNewMessageOn()
                && this.isSwipeLimitOn() == ps.isSwipeLimitOn();

    }

    /**
     * Returns the stored strings unnormalized, so a value set to "false" is sent as "false", not
     * "0".
     */
    public Map< String, String > getMap ( ) {

        HashMap< String, String > toReturn = new HashMap <> ( );
        toReturn.put ( PAID, this.paid );
        toReturn.put ( MATCH, this.match );
        toReturn.put ( NEW_MESSAGE, this.new_message );
        toReturn.put ( SWIPE_LIMIT, this.swipe_limit );
        return toReturn;
    }

    /**
     * Object.clone copies the field references; strings are immutable, so switching a toggle on
     * the copy reassigns its own field and leaves the original unchanged.
     */
    @Override
    protected PushSettings clone ( ) throws CloneNotSupportedException {

        return ( PushSettings ) super.clone ( );
    }
}
