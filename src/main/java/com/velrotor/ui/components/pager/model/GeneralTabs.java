package com.velrotor.ui.components.pager.model;

import android.support.v4.app.Fragment;

/**
 * This class represents a tab / fragment for the viewpager
 */
public class GeneralTabs
{
    /**
     * The fields are assigned only in the constructors and have no setters, so a tab's fragment,
     * title and icon are fixed once built.
     */
    private Fragment fragment;
    private String title;
    private int iconResId;

    /**
     * Constructor - Initialize the fragment and the title, without an icon
     *
     * @param fragment the fragment that should be displayed
     * @param title    the title of the fragment
     */
    public GeneralTabs(Fragment fragment, String title)
    {
        this.fragment = fragment;
        this.title = title;
    }

    /**
     * Same as the two-argument constructor, but also records an icon resource id for the tab.
     */
    public GeneralTabs(Fragment fragment, String title, int iconResId)
    {
        this.fragment = fragment;
        this.title = title;
        this.iconResId = iconResId;
    }

    /**
     * Get the fragment
     *
     * @return the fragment
     */
    public Fragment getFragment()
    {
        return fragment;
    }

    /**
     * Get the title
     *
     * @return the title
     */
    public String getTitle()
    {
        return title;
    }

    /**
     * Returns 0 when the tab was built without an icon, because the field then keeps its default
     * value.
     */
    public int getIconResId()
    {
        return iconResId;
    }
}
