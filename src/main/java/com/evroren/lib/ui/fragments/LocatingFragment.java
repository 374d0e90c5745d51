package com.evroren.lib.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evroren.lib.BaseFragment;
import com.velrotor.ui.R;

/**
 * Content of the main screen while the user's location is searched for. MainVelroTorActivity does
 * the search (LocationManager) and replaces this fragment with the feed once a location is found.
 */
public class LocatingFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_locating, container, false);
    }
}
