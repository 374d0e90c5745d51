/*
 * Gives a ViewPager one page per tab, taking each page's fragment and title from the tab at the
 * same position in the list.
 */
package com.velrotor.ui.components.pager.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.velrotor.ui.components.pager.model.GeneralTabs;

import java.util.List;

/**
 * Pager adapter that shows the fragment of each tab, in the list's order, titled by the tab.
 */
public class GeneralPagerAdapter extends FragmentPagerAdapter
{
    private final List<GeneralTabs> listGeneralTabs;

    public GeneralPagerAdapter(FragmentManager fragmentManager, List<GeneralTabs> listGeneralTabs)
    {
        super(fragmentManager);
        this.listGeneralTabs = listGeneralTabs;
    }

    @Override
    public Fragment getItem(int position)
    {
        // FragmentPagerAdapter asks for a position's fragment only when it does not yet hold one
        // for that position.
        return listGeneralTabs.get(position).getFragment();
    }

    @Override
    public int getCount()
    {
        // A null list counts as zero pages, so the pager has no position to ask getItem or
        // getPageTitle for.
        return listGeneralTabs != null ? listGeneralTabs.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        return listGeneralTabs.get(position).getTitle();
    }
}
