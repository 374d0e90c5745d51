/*
 * Decides whether a user has used up the swipes allowed in the current time window and, if so,
 * opens AdSwipeLimitActv. The limits come from two reset rules per gender in SettingManager's
 * update response, and the current hour picks one: rule01 from its own hour up to rule02's hour,
 * rule02 otherwise. A stored SwipeLimit records when counting began, under which rule, and how
 * many swipes were made. getRealSwipesBaseOnRule restarts that record after 24 hours or after a
 * rule change and saves it before the limit is compared. The same rule data also supplies the
 * limit screen's texts, and a single shared instance is reached through getInstance.
 */
package com.evroren.lib.ui.swipe;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.limit.SwipeLimit;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.model.user.UpdateResponse;
import com.evroren.lib.utils.AppUtils;
import com.evroren.lib.utils.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SwipeLimitControl {

    /**
     * 24 × 3,600,000 ms = 86,400,000 ms. The product is computed as an int, which it fits, and is
     * then widened to long.
     */
    public final static long DAY_24 = 24 * 3600000;

    public static SwipeLimitControl getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The holder class is initialised on the first getInstance call, so the instance is created
     * lazily and only once, under the JVM's class-initialisation locking.
     */
    private static class SingletonHolder {
        private static final SwipeLimitControl INSTANCE = new SwipeLimitControl();
    }

    /**
     * check if the user reached the maximum number of swipes, and open ad activity limit
     *
     * @param activity: context
     * @param user:     current user
     * @return: return true, if swipes maximum
     */
    public boolean isSwipeLimitActive(@Nullable Activity activity, @Nullable CurrentUser user) {
        try {
            // The count is normalised and saved before the null and VIP checks, so the stored
            // window stays current for every caller, VIP users included. Any exception, such as a
            // missing update response or stored limit, falls through to the catch and yields
            // false.
            int swipes = getRealSwipesBaseOnRule(user, getSwipes(user), getCurrentRule(user));

            if ((activity != null)
                    && (user != null)) {

                //check is vip no limit
                boolean isVip = user.getIs_vip() == 1;
                if (isVip) {
                    return false;
                }

                // Gender picks the rule set. A count at or above the current window's limit starts
                // the limit screen and returns true, and this happens on every call that finds the
                // limit reached.
                if (isMaleGender(user)
                        && isMaleSwipeLimited(swipes)) {
                    Intent intent = new Intent(activity, AdSwipeLimitActv.class);
                    activity.startActivity(intent);
                    return true;
                } else if (!isMaleGender(user) && isFemaleSwipeLimit(swipes)) {
                    Intent intent = new Intent(activity, AdSwipeLimitActv.class);
                    activity.startActivity(intent);
                    return true;
                }
            }
            return false;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * check if the user reached the maximum number of swipes, and open ad activity limit
     *
     * @param activity: context
     * @param user:     current user
     * @return: return true, if swipes maximum
     */
    public boolean isSwipeLimitActive(@Nullable Activity activity, @Nullable CurrentUser user, int swipes) {
        // Works like the other overload, but the caller supplies the raw count instead of the
        // stored one. The normalised result, which may be reset to 1, replaces that count before
        // the comparison.
        try {
            swipes = getRealSwipesBaseOnRule(user, swipes, getCurrentRule(user));

            if ((activity != null)
                    && (user != null)) {

                //check is vip no limit
                boolean isVip = user.getIs_vip() == 1;
                if (isVip) {
                    return false;
                }

                if (isMaleGender(user)
                        && isMaleSwipeLimited(swipes)) {
                    Intent intent = new Intent(activity, AdSwipeLimitActv.class);
                    activity.startActivity(intent);
                    return true;
                } else if (!isMaleGender(user) && isFemaleSwipeLimit(swipes)) {
                    Intent intent = new Intent(activity, AdSwipeLimitActv.class);
                    activity.startActivity(intent);
                    return true;
                }
            }
            return false;
        } catch (Exception ex) {
            return false;
        }
    }


    /**
     * Example: rule01 is "08:00" with limit 50 and rule02 is "20:00" with limit 30. At hour 14, 8
     * ≤ 14 < 20 picks rule01, so 50 swipes counts as limited and 49 does not. At hour 22 or 3,
     * rule02 applies and the cap is 30. Failures, such as a missing response or a non-numeric
     * hour, throw to isSwipeLimitActive, whose catch returns false.
     */
    private boolean isMaleSwipeLimited(int swipes) {

        UpdateResponse response = SettingManager.getInstance().getUpdateResponse();
        UpdateResponse.ResetRule rule01 = response.getSwipes_limit().getMale().getReset01();
        UpdateResponse.ResetRule rule02 = response.getSwipes_limit().getMale().getReset02();

        int currentHour = Integer.parseInt(getCurrentHour());
        int rule01Time = Integer.parseInt(getResetHour(rule01));
        int rule02Time = Integer.parseInt(getResetHour(rule02));

        // If rule01's hour is not below rule02's hour, this range is empty and rule02 applies at
        // every hour.
        if (currentHour >= rule01Time && currentHour < rule02Time) {
            return swipes >= rule01.getLimit();
        } else {
            return swipes >= rule02.getLimit();
        }
    }


    /**
     * Uses the same window and comparison as isMaleSwipeLimited, applied to the female rules.
     */
    private boolean isFemaleSwipeLimit(int swipes) {

        UpdateResponse response = SettingManager.getInstance().getUpdateResponse();
        UpdateResponse.ResetRule rule01 = response.getSwipes_limit().getFemale().getReset01();
        UpdateResponse.ResetRule rule02 = response.getSwipes_limit().getFemale().getReset02();

        int currentHour = Integer.parseInt(getCurrentHour());
        int rule01Time = Integer.parseInt(getResetHour(rule01));
        int rule02Time = Integer.parseInt(getResetHour(rule02));

        if (currentHour >= rule01Time && currentHour < rule02Time) {
            return swipes >= rule01.getLimit();
        } else {
            return swipes >= rule02.getLimit();
        }
    }


    /**
     * check if is needed reset number of swipes
     *
     * @param user:   current user
     * @param swipes: number of swipes
     * @param rule:   current user available rules
     * @return: new swipes number
     */
    private int getRealSwipesBaseOnRule(CurrentUser user, int swipes, UpdateResponse.ResetRule rule) {
        // Returns the count to compare against the limit, and saves it. Example: counting began at
        // 10:00 yesterday. At 10:00 today the gap is 86,400,000 ms, equal to DAY_24, so the count
        // restarts at 1 with a new start time. A null stored limit throws to the caller.
        long currentTime = System.currentTimeMillis();
        SwipeLimit limit = SettingManager.getInstance().getCurrentSwipes(user);

        // A first swipe time of 0 means no window has begun yet, so the passed count is kept and a
        // window starts now under the current rule.
        if (limit.getFistSwipeTime() == 0) {
            //no first swipe time yet, start a new limit
            limit = new SwipeLimit(currentTime, rule, swipes, user);
        } else if (currentTime - limit.getFistSwipeTime() >= DAY_24) {
            // after 24 hours reset swipe time
            swipes = 1;
            limit = new SwipeLimit(currentTime, rule, swipes, user);
        }
        // This runs after the branches above. A limit created there already carries the current
        // rule, so only an older window whose rule time differs is reset to 1, for example one
        // counted under rule01 when rule02 now applies.
        if (limit.getRule() != null
                && !limit.getRule().getTime().equals(rule.getTime())) {
            // rule changed, reset swipes
            swipes = 1;
            limit = new SwipeLimit(currentTime, rule, swipes, user);
        }
        // The count is written into whichever limit is left and then saved, so the next getSwipes
        // reads this value.
        limit.setSwipes(swipes);
        SettingManager.getInstance().setCurrentSwipes(limit);
        return swipes;
    }

    /**
     * get first rule (01) swipe limit
     *
     * @param user: current user
     * @return: rule 01 swipe limit
     */
    public int getRule01Limit(CurrentUser user) {
        // Returns the rule01 limit for the user's gender, with a null user counted as male. Any
        // exception, such as a missing update response, is logged and gives 0.
        UpdateResponse updateResponse = SettingManager.getInstance().getUpdateResponse();
        try {
            if (isMaleGender(user)) {
                UpdateResponse.ResetRule rule = updateResponse.getSwipes_limit().getMale().getReset01();
                return rule.getLimit();
            } else {
                UpdateResponse.ResetRule rule = updateResponse.getSwipes_limit().getFemale().getReset01();
                return rule.getLimit();
            }
        } catch (Exception ex) {
            Log.e(ex.getMessage());
        }
        return 0;
    }

    /**
     * get second rule (02) swipe limit
     *
     * @param user: current user
     * @return: rule 02 swipe limit
     */
    public int getRule02Limit(CurrentUser user) {
        // Works like getRule01Limit, but reads rule02.
        UpdateResponse updateResponse = SettingManager.getInstance().getUpdateResponse();
        try {
            if (isMaleGender(user)) {
                UpdateResponse.ResetRule rule = updateResponse.getSwipes_limit().getMale().getReset02();
                return rule.getLimit();
            } else {
                UpdateResponse.ResetRule rule = updateResponse.getSwipes_limit().getFemale().getReset02();
                return rule.getLimit();
            }
        } catch (Exception ex) {
            Log.e(ex.getMessage());
        }

        return 0;
    }

    /**
     * get come back time from server rules (for male or female rules)
     *
     * @param user: current user
     * @return: come back time
     */
    public String getComeBackTime(@Nullable CurrentUser user) {
        // Returns the time of the rule the stored window was not started under, which is when the
        // other rule takes over. Example: the window began under rule01 at "08:00" and rule02 is
        // "20:00", so "20:00" is parsed and passed to millisecondsToDate with the pattern "hh:mm
        // a". A parse failure returns the raw time text. A stored rule that matches neither time,
        // a null user, or any exception gives an empty string.
        if (user != null) {
            try {
                SwipeLimit limit = SettingManager.getInstance().getCurrentSwipes(user);

                UpdateResponse updateResponse = SettingManager.getInstance().getUpdateResponse();
                if (isMaleGender(user)) {
                    UpdateResponse.ResetRule rule01 = updateResponse.getSwipes_limit().getMale().getReset01();
                    UpdateResponse.ResetRule rule02 = updateResponse.getSwipes_limit().getMale().getReset02();

                    // Rules are matched by their time text, so if both rules share the same time
                    // the rule01 branch wins.
                    if (limit.getRule().getTime().equals(rule01.getTime())) {
                        try {
                            // HH is the 0 to 23 hour field, and Locale.US keeps digit parsing
                            // independent of the device locale.
                            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.US);
                            // Parsing only hours and minutes gives that clock time on the
                            // formatter's default date; only the clock part reaches the output
                            // pattern.
                            Date dateObj = formatter.parse(rule02.getTime());
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(dateObj);
                            return AppUtils.getInstance().millisecondsToDate(calendar.getTimeInMillis(), "hh:mm a");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // Reached only when parsing or formatting threw; the raw server text is
                        // returned instead.
                        return rule02.getTime();
                    } else if (limit.getRule().getTime().equals(rule02.getTime())) {
                        try {
                            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.US);
                            Date dateObj = formatter.parse(rule01.getTime());
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(dateObj);
                            return AppUtils.getInstance().millisecondsToDate(calendar.getTimeInMillis(), "hh:mm a");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        return rule01.getTime();
                    }
                } else {
                    UpdateResponse.ResetRule rule01 = updateResponse.getSwipes_limit().getFemale().getReset01();
                    UpdateResponse.ResetRule rule02 = updateResponse.getSwipes_limit().getFemale().getReset02();

                    if (limit.getRule().getTime().equals(rule01.getTime())) {
                        try {
                            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.US);
                            Date dateObj = formatter.parse(rule02.getTime());
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(dateObj);
                            return AppUtils.getInstance().millisecondsToDate(calendar.getTimeInMillis(), "hh:mm a");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        return rule02.getTime();
                    } else if (limit.getRule().getTime().equals(rule02.getTime())) {
                        try {
                            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.US);
                            Date dateObj = formatter.parse(rule01.getTime());
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(dateObj);
                            return AppUtils.getInstance().millisecondsToDate(calendar.getTimeInMillis(), "hh:mm a");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        return rule01.getTime();
                    }
                }
            } catch (Exception ex) {
                Log.e(ex.getMessage());
            }
        }
        return "";
    }


    /**
     * get current rule limit
     *
     * @param user: current user
     * @return: rule limit
     */
    public int getMaxLimit(@Nullable CurrentUser user) {
        // Uses the same hour window as isMaleSwipeLimited but returns the applicable limit itself.
        // A null user or any exception gives 0.
        if (user != null) {
            try {
                UpdateResponse response = SettingManager.getInstance().getUpdateResponse();
                if (isMaleGender(user)) {
                    UpdateResponse.ResetRule rule01 = response.getSwipes_limit().getMale().getReset01();
                    UpdateResponse.ResetRule rule02 = response.getSwipes_limit().getMale().getReset02();

                    int currentHour = Integer.parseInt(getCurrentHour());
                    int rule01Time = Integer.parseInt(getResetHour(rule01));
                    int rule02Time = Integer.parseInt(getResetHour(rule02));

                    if (currentHour >= rule01Time && currentHour < rule02Time) {
                        return rule01.getLimit();
                    } else {
                        return rule02.getLimit();
                    }
                } else {
                    UpdateResponse.ResetRule rule01 = response.getSwipes_limit().getFemale().getReset01();
                    UpdateResponse.ResetRule rule02 = response.getSwipes_limit().getFemale().getReset02();

                    int currentHour = Integer.parseInt(getCurrentHour());
                    int rule01Time = Integer.parseInt(getResetHour(rule01));
                    int rule02Time = Integer.parseInt(getResetHour(rule02));

                    if (currentHour >= rule01Time && currentHour < rule02Time) {
                        return rule01.getLimit();
                    } else {
                        return rule02.getLimit();
                    }
                }
            } catch (Exception ex) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * get current rule
     *
     * @param user: current user
     * @return: UpdateResponse.ResetRule
     */
    public UpdateResponse.ResetRule getCurrentRule(@Nullable CurrentUser user) {
        // There is no catch here, so a missing response, a null rule or a non-numeric hour throws
        // to the caller; isSwipeLimitActive calls it inside its try. The returned rule is what
        // getRealSwipesBaseOnRule stores and later compares by time.
        UpdateResponse response = SettingManager.getInstance().getUpdateResponse();
        if (isMaleGender(user)) {
            UpdateResponse.ResetRule rule01 = response.getSwipes_limit().getMale().getReset01();
            UpdateResponse.ResetRule rule02 = response.getSwipes_limit().getMale().getReset02();

            int currentHour = Integer.parseInt(getCurrentHour());
            int rule01Time = Integer.parseInt(getResetHour(rule01));
            int rule02Time = Integer.parseInt(getResetHour(rule02));

            if (currentHour >= rule01Time && currentHour < rule02Time) {
                return rule01;
            } else {
                return rule02;
            }
        } else {
            UpdateResponse.ResetRule rule01 = response.getSwipes_limit().getFemale().getReset01();
            UpdateResponse.ResetRule rule02 = response.getSwipes_limit().getFemale().getReset02();

            int currentHour = Integer.parseInt(getCurrentHour());
            int rule01Time = Integer.parseInt(getResetHour(rule01));
            int rule02Time = Integer.parseInt(getResetHour(rule02));

            if (currentHour >= rule01Time && currentHour < rule02Time) {
                return rule01;
            } else {
                return rule02;
            }
        }
    }

    private String getCurrentHour() {
        long currentTime = System.currentTimeMillis();
        // The HH pattern gives a two-digit 24-hour value such as "09", which Integer.parseInt
        // reads as 9.
        return AppUtils.getInstance().millisecondsToDate(currentTime, "HH");
    }

    private String getResetHour(UpdateResponse.ResetRule rule) {
        // Keeps the text before the first colon, so minutes are dropped: a rule at "08:30" applies
        // from 08:00 on. Text with no colon is returned whole.
        return rule.getTime().split(":")[0];
    }


    private boolean isMaleGender(CurrentUser user) {
        if (user != null) {
            // This is an exact, case-sensitive match, so any other value, including "Male",
            // selects the female rules.
            return user.getGender().equals("male");
        }
        // A null user is treated as male, so the lookups still pick a rule set.
        return true;
    }

    public int getSwipes(CurrentUser user) {
        // Returns the stored count, or 0 when nothing is stored. This is the raw value, not
        // normalised by the 24-hour or rule checks.
        SwipeLimit limit = SettingManager.getInstance().getCurrentSwipes(user);
        if (limit != null) {
            return limit.getSwipes();
        } else {
            return 0;
        }
    }

    public void resetSwipes() {
        // Replaces the stored state with a no-argument SwipeLimit. If its first swipe time reads
        // 0, the next check starts a fresh window.
        SwipeLimit newLimit = new SwipeLimit();
        SettingManager.getInstance().setCurrentSwipes(newLimit);

    }
}
