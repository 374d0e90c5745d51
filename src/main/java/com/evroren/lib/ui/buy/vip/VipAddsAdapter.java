/*
 * Supplies the pages of a swipeable VIP feature pager, one VipAddsFragment per page id. The
 * constructor picks the page list from a flag on the user, and getItem, getCount and getPosition
 * all read that list. The list must therefore be built before the pager asks for any page.
 */
package com.evroren.lib.ui.buy.vip;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evroren.lib.model.user.CurrentUser;

public class VipAddsAdapter extends FragmentPagerAdapter {

    /**
     * Static, so every adapter instance shares this one array, and the most recent constructor
     * call decides the pages for all of them.
     */
    private static int[] VIP_POPUPS;

    public VipAddsAdapter(FragmentManager fm, CurrentUser currentUser) {
        super(fm);

        // A positive value leaves out VIP_POPUP_24, giving six pages instead of seven.
        if (currentUser.getCan_be_invisible() > 0) {
            VIP_POPUPS = new int[]{
                    VipAddsFragment.VIP_SWIPE_FREE,
                    VipAddsFragment.VIP_POPUP_STAND_OUT,
                    VipAddsFragment.VIP_POPUP_ADS,
                    VipAddsFragment.VIP_POPUP_UNDO,
                    VipAddsFragment.VIP_SWIPE_LIMIT,
                    VipAddsFragment.VIP_SWIPE_SHALOMS
            };
        } else {
            VIP_POPUPS = new int[]{
                    VipAddsFragment.VIP_SWIPE_FREE,
                    VipAddsFragment.VIP_POPUP_STAND_OUT,
                    VipAddsFragment.VIP_POPUP_24,
                    VipAddsFragment.VIP_POPUP_ADS,
                    VipAddsFragment.VIP_POPUP_UNDO,
                    VipAddsFragment.VIP_SWIPE_LIMIT,
                    VipAddsFragment.VIP_SWIPE_SHALOMS
            };
        }
    }

    @Override
    public Fragment getItem(int position) {
        // The position indexes the chosen list. For example, position 2 gives VIP_POPUP_ADS (3)
        // when the user's value is positive, and VIP_POPUP_24 (2) otherwise.
        return VipAddsFragment.newInstance(VIP_POPUPS[position]);
    }

    /**
     * The pager position of a VipAddsFragment page, or 0 when this user's list does not hold it.
     */
    public int getPosition(int page) {
        for (int i = 0; i < VIP_POPUPS.length; i++) {
            if (VIP_POPUPS[i] == page) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public int getCount() {
        return VIP_POPUPS.length;
    }
}
