package com.evroren.lib;

import android.app.Activity;
import android.app.Fragment;

/**
 * Base class of the app's main-screen fragments, hosted by a {@link BaseActivity}.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Checks the connection through the host activity, which shows its "no network" dialog when
     * offline. A fragment that is not attached counts as offline.
     *
     * @return true if it's online. False otherwise
     */
    public boolean validateNetwork() {
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            return ((BaseActivity) activity).hasInternetConnection(false);
        }
        return false;
    }
}
