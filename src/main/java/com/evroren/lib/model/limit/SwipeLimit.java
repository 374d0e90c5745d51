/*
 * Stores one swipe-limit state: the time of the first swipe, the reset rule in force, a swipe
 * count and the user it belongs to. It only keeps and returns these values; nothing here compares
 * the count or time against the rule.
 */
package com.evroren.lib.model.limit;

import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.model.user.UpdateResponse;

public class SwipeLimit {

    private long fistSwipeTime;
    private UpdateResponse.ResetRule rule;
    private int swipes;

    private CurrentUser currentUser;

    /**
     * Leaves the time and count at 0 and the rule and user null until the setters fill them.
     */
    public SwipeLimit() {
    }

    public SwipeLimit(long fistSwipeTime, UpdateResponse.ResetRule rule, int swipes, CurrentUser currentUser) {
        this.fistSwipeTime = fistSwipeTime;
        this.rule = rule;
        this.swipes = swipes;
        this.currentUser = currentUser;
    }

    /**
     * Sets only the count; the first-swipe time stays 0 and the rule and user stay null.
     */
    public SwipeLimit(int swipes) {
        this.swipes = swipes;
    }

    public long getFistSwipeTime() {
        return fistSwipeTime;
    }

    public void setFistSwipeTime(long fistSwipeTime) {
        this.fistSwipeTime = fistSwipeTime;
    }

    public UpdateResponse.ResetRule getRule() {
        return rule;
    }

    public void setRule(UpdateResponse.ResetRule rule) {
        this.rule = rule;
    }

    public int getSwipes() {
        return swipes;
    }

    public void setSwipes(int swipes) {
        this.swipes = swipes;
    }

    public CurrentUser getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(CurrentUser currentUser) {
        this.currentUser = currentUser;
    }
}
