/*
 * Represents a user shown in the feed, extending the current-user profile with counts and lists of
 * common friends and likes, an age string, a small picture URL and a match date of its own. The
 * medium picture is routed to the inherited profile picture property under a different JSON key.
 * Feed users are ordered by objectId.
 */
package com.evroren.lib.model.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FeedUser extends CurrentUser implements Comparable< FeedUser > {

    public int getCount_common_friends ( ) {

        return this.count_common_friends;
    }

    public void setCount_common_friends ( int count_common_friends ) {

        this.count_common_friends = count_common_friends;
    }

    public int getCount_common_likes ( ) {

        return this.count_common_likes;
    }

    public void setCount_common_likes ( int count_common_likes ) {

        this.count_common_likes = count_common_likes;
    }

    private int count_common_friends;
    private int count_common_likes;


    /**
     * Both common lists start as null, unlike the counts, which start at 0. A missing key
     * therefore leaves these null.
     */
    private List< String > common_friends;

    public List< String > getCommon_friends ( ) {

        return this.common_friends;
    }

    public void setCommon_friends ( List< String > common_friends ) {

        this.common_friends = common_friends;
    }


    private List< String > common_likes;

    public List< String > getCommon_likes ( ) {

        return this.common_likes;
    }

    public void setCommon_likes ( List< String > common_likes ) {

        this.common_likes = common_likes;
    }


    /**
     * Reads and writes the inherited profile picture storage, but under the JSON key
     * "profilePictureMedium" instead of the name the superclass uses.
     */
    @Override
    @JsonProperty ( "profilePictureMedium" )
    public String getProfile_pic_url ( ) {

        return super.getProfile_pic_url ( );
    }

    @Override
    @JsonProperty ( "profilePictureMedium" )
    public void setProfile_pic_url ( String profile_pic_url ) {

        super.setProfile_pic_url ( profile_pic_url );
    }

    private String age;

    private String profilePictureSmall;

    public String getProfilePictureSmall ( ) {

        return profilePictureSmall;
    }

    public void setProfilePictureSmall ( String profilePictureSmall ) {

        this.profilePictureSmall = profilePictureSmall;
    }


    /**
     * Separate from anything in the superclasses and left null until it is set.
     */
    private Date matchedOn;

    public Date getMatchedOn ( ) {

        return matchedOn;
    }

    public void setMatchedOn ( Date matchedOn ) {

        this.matchedOn = matchedOn;
    }

    /**
     * The age and small picture start as "" so that callers see a blank value rather than null
     * when the payload omits them.
     */
    public FeedUser ( ) {

        this.profilePictureSmall = "";
        this.age = "";
    }

    public String getAge ( ) {

        return this.age;
    }

    public void setAge ( String age ) {

        this.age = age;
    }

    /**
     * Compares objectId strings lexicographically, for example "a1" sorts before "b0". objectId
     * defaults to "", but a FeedUser whose objectId was set to null throws NullPointerException
     * here.
     */
    @Override
    public int compareTo ( final FeedUser candidate ) {

        return getObjectId ( ).compareTo ( candidate.getObjectId ( ) );
    }
}
