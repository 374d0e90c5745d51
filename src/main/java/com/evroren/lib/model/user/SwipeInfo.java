/*
 * Records a swipe count and the time of the last swipe. Both start at -1, which is how a value
 * that was never filled is recognised.
 */
package com.evroren.lib.model.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SwipeInfo {

    public SwipeInfo() {
        this.count = -1;
        this.last_swipe = -1L;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getLast_swipe() {
        return last_swipe;
    }

    public void setLast_swipe(long last_swipe) {
        this.last_swipe = last_swipe;
    }

    int count;
    long last_swipe;
}
