/*
 * Holds the signed-in user's account, login and profile fields on top of the settings it inherits.
 * Nearly every String starts as "" rather than null. Jackson maps most JSON keys by matching the
 * underscore-style accessor names, and the vip flag is pinned to "is_vip" for both Jackson and
 * Gson. toMap flattens the identity and profile values into a String map and writes several of
 * them to the debug log. The inherited getters such as getGender and getProf01 supply part of that
 * map.
 */
package com.evroren.lib.model.user;

import com.evroren.lib.utils.Log;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CurrentUser extends UserSettings {


    private String _id = "";

    /**
     * Widens cloning to public by delegating to the superclass clone; a CloneNotSupportedException
     * thrown there propagates to the caller.
     */
    @Override
    public Object clone ( ) throws CloneNotSupportedException {

        return super.clone ( );
    }

    private String access_token = "";

    private String account_kit_user_id = "";
    private String account_kit_auth_token = "";

    private String fb_id = "";
    private String fb_token = "";

    private String displayName = "";
    private String last_name = "";

    private String birthday = "";
    private String email = "";

    private String objectId = "";

    private String last_active_unit_type = "";
    private String last_active = "";


    private String home_town = "";
    private String working_at = "";
    private String graduated_from = "";
    private String paid_matches_quota = "";

    /**
     * Defaults to -1, so a user whose payload never set it reads as -1 rather than 0. The
     * accessors get/setIs_vip do not match the field name, so the annotations fix the JSON key.
     */
    @JsonProperty ( "is_vip" )
    @SerializedName ( "is_vip" )
    private int isVip = -1;

    /**
     * Starts as an empty list. The setter replaces the reference, so passing null leaves this
     * null.
     */
    private List< String > hidden_fields = new ArrayList <> ( );

    public String getWorking_at ( ) {

        return working_at;
    }

    public void setWorking_at ( String working_at ) {

        this.working_at = working_at;
    }

    public String getGraduated_from ( ) {

        return graduated_from;
    }

    public void setGraduated_from ( String graduated_from ) {

        this.graduated_from = graduated_from;
    }

    public String getObjectId ( ) {

        return objectId;
    }

    public void setObjectId ( String objectId ) {

        this.objectId = objectId;
    }

    public String getFb_id ( ) {

        return fb_id;
    }

    public void setFb_id ( String fb_id ) {

        this.fb_id = fb_id;
    }

    public String getFb_token ( ) {

        return fb_token;
    }

    public void setFb_token ( String fb_token ) {

        this.fb_token = fb_token;
    }

    public String getDisplayName ( ) {

        return displayName;
    }

    public void setDisplayName ( String displayName ) {

        this.displayName = displayName;
    }

    public String getLast_name ( ) {

        return last_name;
    }

    public void setLast_name ( String last_name ) {

        this.last_name = last_name;
    }

    public String getBirthday ( ) {

        return birthday;
    }

    public void setBirthday ( String birthday ) {

        this.birthday = birthday;
    }

    public String getEmail ( ) {

        return email;
    }

    public void setEmail ( String email ) {

        this.email = email;
    }

    private boolean is_loving = false;

    public boolean isIs_loving ( ) {

        return is_loving;
    }

    public void setIs_loving ( boolean is_loving ) {

        this.is_loving = is_loving;
    }


    public String getLast_active_unit_type ( ) {

        return last_active_unit_type;
    }

    public void setLast_active_unit_type ( String last_active_unit_type ) {

        this.last_active_unit_type = last_active_unit_type;
    }

    public String getLast_active ( ) {

        return last_active;
    }

    public void setLast_active ( String last_active ) {

        this.last_active = last_active;
    }

    /**
     * Logs the login and profile values first, then builds the map. The first eight keys are
     * always put, even when their getter returns null. The keys after them are added only when
     * their value is non-null. For example, a null height means the map has no "height" key at
     * all, rather than a null entry.
     */
    public HashMap< String, String > toMap ( ) {

        HashMap< String, String > toReturn = new HashMap <> ( );
        Log.d ( "fb_id: " + getFb_id ( ) );
        // tokens are not written to the log
        Log.d ( "fb_token: <redacted>" );
        Log.d ( "account_kit_user_id: " + getAccount_kit_user_id ( ) );
        Log.d ( "account_kit_auth_token: <redacted>" );
        Log.d ( "displayName: " + getDisplayName ( ) );
        Log.d ( "last_name: " + getLast_name ( ) );
        Log.d ( "gender: " + getGender ( ) );
        Log.d ( "birthday: " + getBirthday ( ) );
        // These entries, including both tokens, go into the map unredacted; only the log lines
        // mask them.
        toReturn.put ( "fb_id", getFb_id ( ) );
        toReturn.put ( "fb_token", getFb_token ( ) );
        toReturn.put ( "account_kit_user_id", getAccount_kit_user_id ( ) );
        toReturn.put ( "account_kit_auth_token", getAccount_kit_auth_token ( ) );
        toReturn.put ( "displayName", getDisplayName ( ) );
        toReturn.put ( "last_name", getLast_name ( ) );
        toReturn.put ( "gender", getGender ( ) );
        toReturn.put ( "birthday", getBirthday ( ) );
        // This and the following checks omit absent optional fields, so a consumer can tell "not
        // set" apart from a blank value.
        if ( getmWith ( ) != null ) {

            toReturn.put ( "mWith", getmWith ( ) );
        }
        if ( getProfile_pic_url ( ) != null ) {

            toReturn.put ( "profile_pic_url", getProfile_pic_url ( ) );
        }
        if ( getProf01 ( ) != null ) {

            toReturn.put ( "prof01", getProf01 ( ) );
        }
        if ( getProf02 ( ) != null ) {

            toReturn.put ( "prof02", getProf02 ( ) );
        }
        if ( getProf03 ( ) != null ) {

            toReturn.put ( "prof03", getProf03 ( ) );
        }
        if ( getProf04 ( ) != null ) {

            toReturn.put ( "prof04", getProf04 ( ) );
        }
        if ( getHowJew ( ) != null ) {

            toReturn.put ( "howJew", getHowJew ( ) );
        }
        if ( getHeight ( ) != null ) {

            toReturn.put ( "height", getHeight ( ) );
        }
        // Email defaults to "", so it is dropped only after an explicit setEmail(null).
        if ( getEmail ( ) != null ) {

            toReturn.put ( "email", getEmail ( ) );
        }
        return toReturn;
    }

    public String get_id ( ) {

        return _id;
    }

    public void set_id ( String _id ) {

        this._id = _id;
    }

    public String getAccess_token ( ) {

        return access_token;
    }

    public void setAccess_token ( String access_token ) {

        this.access_token = access_token;
    }

    public String getPaid_matches_quota ( ) {

        return paid_matches_quota;
    }

    public void setPaid_matches_quota ( String paid_matches_quota ) {

        this.paid_matches_quota = paid_matches_quota;
    }

    public String getHome_town ( ) {

        return home_town;
    }

    public void setHome_town ( String home_town ) {

        this.home_town = home_town;
    }

    /**
     * Unlike the Strings above, current_city starts as null. The two ints start at 0 and isAd
     * starts as false.
     */
    private String current_city;
    private int invisible;
    private int can_be_invisible;

    private boolean isAd = false;

    public String getCurrent_city ( ) {

        return current_city;
    }

    public void setCurrent_city ( String current_city ) {

        this.current_city = current_city;
    }

    public int getIs_vip ( ) {

        return this.isVip;
    }

    public void setIs_vip ( int is_vip ) {

        this.isVip = is_vip;
    }

    public List< String > getHidden_fields ( ) {

        return hidden_fields;
    }

    public void setHidden_fields ( List< String > hidden_fields ) {

        this.hidden_fields = hidden_fields;
    }

    public int getInvisible ( ) {

        return invisible;
    }

    public void setInvisible ( int invisible ) {

        this.invisible = invisible;
    }

    public int getCan_be_invisible ( ) {

        return can_be_invisible;
    }

    public void setCan_be_invisible ( int can_be_invisible ) {

        this.can_be_invisible = can_be_invisible;
    }

    public boolean isAd ( ) {

        return isAd;
    }

    public void setIsAd ( boolean ad ) {

        isAd = ad;
    }

    /**
     * Protected so that subclasses can reach it directly.
     */
    protected String message = "";

    public String getMessage ( ) {

        return message;
    }

    public void setMessage ( String message ) {

        this.message = message;
    }

    public String getAccount_kit_user_id ( ) {

        return this.account_kit_user_id;
    }

    public void setAccount_kit_user_id ( String uid ) {

        this.account_kit_user_id = uid;
    }

    public String getAccount_kit_auth_token ( ) {

        return this.account_kit_auth_token;
    }

    public void setAccount_kit_auth_token ( String auth_token ) {

        this.account_kit_auth_token = auth_token;
    }
}
