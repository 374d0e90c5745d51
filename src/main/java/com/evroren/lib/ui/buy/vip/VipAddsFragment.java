/*
 * Shows one VIP feature page: an image, a title and a detail line, chosen by a page id.
 * newInstance stores the id in the fragment arguments, onCreate reads it back into currentPage,
 * and onCreateView uses it to pick the drawable and strings for the inflated layout. The id is
 * kept in the arguments rather than passed to a constructor, so the framework can restore it when
 * it recreates the fragment.
 */
package com.evroren.lib.ui.buy.vip;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrotor.ui.R;

public class VipAddsFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the page id and from which onCreate reads it.
     */
    private static final String VIP_FRAGMENT_PAGE = "vip_Fragment_page";

    /**
     * Page ids run from 0 through 6. The adapter lists them in display order, and onCreateView
     * switches on them.
     */
    public static final int VIP_SWIPE_FREE = 0;
    public static final int VIP_POPUP_STAND_OUT = 1;
    public static final int VIP_POPUP_24 = 2;
    public static final int VIP_POPUP_ADS = 3;
    public static final int VIP_POPUP_UNDO = 4;
    public static final int VIP_SWIPE_LIMIT = 5;
    public static final int VIP_SWIPE_SHALOMS = 6;

    /**
     * Stays 0 (VIP_SWIPE_FREE) when the fragment has no arguments.
     */
    private int currentPage = 0;

    public static VipAddsFragment newInstance(int page) {
        VipAddsFragment fragment = new VipAddsFragment();
        // Capacity hint of one, for the single page entry.
        Bundle arguments = new Bundle(1);
        arguments.putInt(VIP_FRAGMENT_PAGE, page);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // If the key is missing, the default of 0 shows the VIP_SWIPE_FREE page.
            currentPage = arguments.getInt(VIP_FRAGMENT_PAGE, 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        View v = inflater.inflate(R.layout.fragment_vip, container, false);

        ImageView ivMainImage = v.findViewById(R.id.ivMainImage);
        TextView tvTitle = v.findViewById(R.id.tvTitle);
        TextView tvSubtitle = v.findViewById(R.id.tvSubtitle);

        // An id outside 0..6 matches no case, so the layout keeps whatever image and text it
        // defines by default.
        switch (currentPage) {
            case VIP_SWIPE_FREE: {
                // Page 0 uses the resources numbered 7, while pages 1 to 6 use the resources with
                // their own number.
                ivMainImage.setImageResource(R.drawable.ic_vip_logo_7);
                tvTitle.setText(R.string.VIP7Title);
                tvSubtitle.setText(R.string.VIP7Detail);
                break;
            }
            case VIP_POPUP_STAND_OUT: {
                ivMainImage.setImageResource(R.drawable.ic_vip_logo_1);
                tvTitle.setText(R.string.VIP1Title);
                tvSubtitle.setText(R.string.VIP1Detail);
                break;
            }
            case VIP_POPUP_24: {
                ivMainImage.setImageResource(R.drawable.ic_vip_logo_2);
                tvTitle.setText(R.string.VIP2Title);
                tvSubtitle.setText(R.string.VIP2Detail);
                break;
            }
            case VIP_POPUP_ADS: {
                ivMainImage.setImageResource(R.drawable.ic_vip_logo_3);
                tvTitle.setText(R.string.VIP3Title);
                tvSubtitle.setText(R.string.VIP3Detail);
                break;
            }
            case VIP_POPUP_UNDO: {
                ivMainImage.setImageResource(R.drawable.ic_vip_logo_4);
                tvTitle.setText(R.string.VIP4Title);
                tvSubtitle.setText(R.string.VIP4Detail);
                break;
            }
            case VIP_SWIPE_LIMIT: {
                ivMainImage.setImageResource(R.drawable.ic_vip_logo_5);
                tvTitle.setText(R.string.VIP5Title);
                tvSubtitle.setText(R.string.VIP5Detail);
                break;
            }
            case VIP_SWIPE_SHALOMS: {
                ivMainImage.setImageResource(R.drawable.ic_vip_logo_6);
                tvTitle.setText(R.string.VIP6Title);
                tvSubtitle.setText(R.string.VIP6Detail);
                break;
            }
        }
        return v;
    }
}
