/*
 * Key names for age, gender and app name values.
 */
package com.evroren.lib.constants;

public class GoogleAdsTags {

    public static final String AGE = "age";
    public static final String GENDER = "gender";
    public static final String APP_NAME = "app_name";

}
