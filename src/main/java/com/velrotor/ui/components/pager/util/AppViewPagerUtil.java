package com.velrotor.ui.components.pager.util;

import android.support.v4.view.ViewPager;

import com.velrotor.ui.components.pager.NonSwipeableViewPager;
import com.velrotor.ui.components.pager.model.GeneralTabs;

import java.util.List;

/**
 * Holds a single shared instance; obtain it through getInstance.
 */
public class AppViewPagerUtil
{
    /**
     * The instance is created by class loading the first time this is called, so every caller gets
     * the same object.
     */
    public static AppViewPagerUtil getInstance()
    {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Sets the offscreen pagelimit
     * This means that the ViewPager will have at least the max fragment loaded in its view-hierarchy
     * This will make sure that the page isn't reloaded which can cause issues of the fragment
     *
     * @param object          the ViewPager or NonSwipeableViewPager
     * @param listGeneralTabs the tabs shown by the pager
     */
    public void setOffscreenPageLimit(Object object, List<GeneralTabs> listGeneralTabs)
    {
        // A null or empty list leaves the pager's current limit untouched. Otherwise the limit
        // equals the tab count, so with 4 tabs up to 4 pages are kept on each side of the current
        // one.
        if (object instanceof ViewPager && (listGeneralTabs != null && !listGeneralTabs.isEmpty()))
        {
            ((ViewPager) object).setOffscreenPageLimit(listGeneralTabs.size());
        }

        // The type is checked separately, so an object that is neither type is ignored without an
        // error.
        if (object instanceof NonSwipeableViewPager && (listGeneralTabs != null && !listGeneralTabs.isEmpty()))
        {
            ((NonSwipeableViewPager) object).setOffscreenPageLimit(listGeneralTabs.size());
        }
    }

    private static class SingletonHolder
    {
        private static final AppViewPagerUtil INSTANCE = new AppViewPagerUtil();
    }
}
