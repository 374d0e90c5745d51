/*
 * Signup step for the birth date. A DatePicker is capped at the date 18 years before today and
 * opened five years below that cap; each date the user picks is echoed into a text field formatted
 * as "d MMMM yyyy". Next sends the picked date to the IStepCallback as month/day/year, then
 * onNextStep. Setup happens in onActivityCreated, after the views are found in onViewCreated.
 */
package com.evroren.lib.ui.login.steps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.evroren.lib.ui.login.callback.IStepCallback;
import com.evroren.lib.ui.login.steps.base.BaseStepFragment;
import com.evroren.lib.utils.AppUtils;
import com.velrotor.ui.R;

import java.util.Calendar;

public class LoginStep3Fragment extends BaseStepFragment {

    private AppCompatButton nextStep;
    /**
     * Source of the value sent; the text field only displays it.
     */
    private DatePicker datePicker;
    private TextInputEditText inputEditText;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_step_3, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        nextStep = (AppCompatButton)view.findViewById(R.id.action);
        inputEditText = (TextInputEditText)view.findViewById(R.id.input);
        datePicker = (DatePicker)view.findViewById(R.id.date_picker);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The picker and button are wired only while the fragment is added.
        if(isAdded()) {
            addDatePicker();
            addGoNextStep();
        }
    }

    @Override
    public void registerStepCallback(IStepCallback iStepCallback) {
        this.iStepCallback = iStepCallback;
    }

    /**
     * If today is day D of month M in year Y, the latest allowed date is day D of month M in year
     * Y-18, and the picker opens on year Y-23.
     */
    @SuppressLint("NewApi")
    private void addDatePicker() {
        Calendar calenderToday = Calendar.getInstance();

        // Users must be at least 18 years old
        int maxYear = calenderToday.get(Calendar.YEAR) - 18;
        // Calendar months are zero-based, the same as the DatePicker's, so no adjustment is needed
        // here.
        int maxMonth = calenderToday.get(Calendar.MONTH);
        int maxDay = calenderToday.get(Calendar.DATE);

        // Built from the current instant, so the cap keeps today's time of day as well as the
        // shifted date.
        Calendar calendarMaxDate = Calendar.getInstance();
        calendarMaxDate.set(Calendar.YEAR, maxYear);
        calendarMaxDate.set(Calendar.MONTH, maxMonth);
        calendarMaxDate.set(Calendar.DAY_OF_MONTH, maxDay);

        // The start date of today is only provisional; the max date and updateDate below move it.
        datePicker.init(calenderToday.get(Calendar.YEAR),
                calenderToday.get(Calendar.MONTH),
                calenderToday.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged
                            (DatePicker view, int year, int month, int dayOfMonth) {
                        // Only year, month and day are replaced on a calendar for now; the format
                        // then shows just the date part.
                        Calendar cal = Calendar.getInstance();
                        cal.set(Calendar.YEAR, year);
                        cal.set(Calendar.MONTH, month);
                        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        inputEditText.setText(
                                AppUtils.getInstance().millisecondsToDate(
                                cal.getTimeInMillis(), "d MMMM yyyy"));
                    }

                });

        datePicker.setMaxDate(calendarMaxDate.getTimeInMillis());
        // Opens five years below the cap.
        datePicker.updateDate(maxYear - 5, maxMonth, maxDay);
    }

    private void addGoNextStep() {
        nextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a registered callback the click does nothing.
                if(iStepCallback != null) {
                    int day = datePicker.getDayOfMonth();
                    // The picker's month is zero-based, so one is added; no zero padding is
                    // applied, so the fifth of July in year Y becomes "7/5/Y".
                    int month = datePicker.getMonth() + 1;
                    int year = datePicker.getYear();
                    iStepCallback.onUserBirthDay(month + "/" + day + "/" + year);
                    iStepCallback.onNextStep();
                }
            }
        });
    }
}
