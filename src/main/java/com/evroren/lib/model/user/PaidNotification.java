/*
 * Holds a paid-notification payload: a count of regular items, a count of paid items and a text.
 * The JSON keys follow the accessor names, including "notificaiton_text" spelled as it stands, so
 * renaming the accessors changes the keys that are read.
 */
package com.evroren.lib.model.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PaidNotification {

    public int getNumber_regular ( ) {

        return this.number_regular;
    }

    public void setNumber_regular ( int number_regular ) {

        this.number_regular = number_regular;
    }

    public int getNumber_paid ( ) {

        return this.number_paid;
    }

    public void setNumber_paid ( int number_paid ) {

        this.number_paid = number_paid;
    }


    public String getNotificaiton_text ( ) {

        return this.notificaiton_text;
    }

    public void setNotificaiton_text ( String notificaiton_text ) {

        this.notificaiton_text = notificaiton_text;
    }

    private int number_regular;
    private int number_paid;

    private String notificaiton_text;
}
