/*
 * A map fragment that nests the map's own view inside a MapTouchableSupport wrapper, so map
 * touches are recorded, and keeps one shared instance.
 */
package com.evroren.lib.utils.mapcontrol;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.MapFragment;

@SuppressLint("StaticFieldLeak")
public class MySupportMapFragment extends MapFragment {

    private static MySupportMapFragment current;

    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static synchronized MySupportMapFragment getInstance() {
        // Synchronized so racing first calls create only one fragment.
        if (current == null) {
            current = new MySupportMapFragment();
        }
        return current;
    }

    public MapTouchableSupport mTouchView;
    public View mOriginalContentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        mOriginalContentView = super.onCreateView(inflater, parent, savedInstanceState);
        // The wrapper, not the map view, is returned as the fragment's view.
        mTouchView = new MapTouchableSupport(getActivity());
        mTouchView.addView(mOriginalContentView);
        return mTouchView;
    }

    @Override
    public View getView() {
        // Returns the inner map view rather than the wrapper that was attached.
        return mOriginalContentView;
    }

}
