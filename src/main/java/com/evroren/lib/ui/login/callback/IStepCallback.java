/*
 * Callback through which signup step screens hand over each collected value and signal moving to
 * the next step or finishing.
 */
package com.evroren.lib.ui.login.callback;

public interface IStepCallback {

    void onNextStep();
    void onDoneStep();

    void onUserImage(String imgUrl);

    void onUserEmail(String email);

    void onUserFirstName(String firstName);

    void onUserGender(String gender);

    void onUserHowJew(String howJew);

    void onUserBirthDay(String birthDay);

    void onUserGenderShow(String gender);

}
