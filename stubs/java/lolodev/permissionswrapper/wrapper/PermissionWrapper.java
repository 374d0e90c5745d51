/*
 * Replacement (stand-in) for lolodev.permissionswrapper.wrapper.PermissionWrapper of the
 * PermissionsWrapper library, which no package registry serves. Written from the app's calls
 * (ChatAttachmentsActions, ChatAudioActions, LoginStep7Fragment) with only the members they use:
 * asks Android for the permissions not yet granted, through a headless fragment of the activity,
 * and calls back granted or denied.
 */
package lolodev.permissionswrapper.wrapper;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

import lolodev.permissionswrapper.callback.OnRequestPermissionsCallBack;

public class PermissionWrapper {

    private static final String FRAGMENT_TAG = "lolodev.permissionswrapper.request";
    private static final int REQUEST_CODE = 4117;

    private final Context context;
    private final String[] permissions;
    private final boolean goSettings;
    private final OnRequestPermissionsCallBack callBack;

    private PermissionWrapper(Builder builder) {
        context = builder.context;
        permissions = builder.permissions;
        goSettings = builder.goSettings;
        callBack = builder.callBack;
    }

    public static class Builder {
        private final Context context;
        private String[] permissions = new String[0];
        private boolean goSettings;
        private OnRequestPermissionsCallBack callBack;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addPermissions(String[] permissions) {
            this.permissions = permissions != null ? permissions : new String[0];
            return this;
        }

        /** When true, a permission denied for good opens the app's system settings screen. */
        public Builder addPermissionsGoSettings(boolean goSettings) {
            this.goSettings = goSettings;
            return this;
        }

        public Builder addRequestPermissionsCallBack(OnRequestPermissionsCallBack callBack) {
            this.callBack = callBack;
            return this;
        }

        public PermissionWrapper build() {
            return new PermissionWrapper(this);
        }
    }

    /**
     * Grants at once when every permission is already held. Otherwise Android is asked for the
     * missing ones from the activity; without an activity the first missing one is denied.
     */
    public void request() {
        if (context == null) return;
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            if (callBack != null) callBack.onGrant();
            return;
        }
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            if (callBack != null) callBack.onDenied(missing.get(0));
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.wrapper = this;
        fragment.missing = missing.toArray(new String[0]);
        ((Activity) context).getFragmentManager().beginTransaction()
                .add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    /** A permission missing from the answer (an interrupted request) counts as denied. */
    private void onResult(Activity activity, String[] asked, String[] answered, int[] grantResults) {
        for (int i = 0; i < asked.length; i++) {
            boolean granted = false;
            for (int j = 0; j < answered.length && j < grantResults.length; j++) {
                if (asked[i].equals(answered[j])) {
                    granted = grantResults[j] == PackageManager.PERMISSION_GRANTED;
                }
            }
            if (!granted) {
                // No rationale to show after a denial means "don't ask again" was chosen.
                if (goSettings && activity != null && !activity.shouldShowRequestPermissionRationale(asked[i])) {
                    Intent settings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null));
                    settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        activity.startActivity(settings);
                    } catch (RuntimeException e) {
                        // No settings screen on this device: the denial is still reported.
                    }
                }
                if (callBack != null) callBack.onDenied(asked[i]);
                return;
            }
        }
        if (callBack != null) callBack.onGrant();
    }

    /** Asks for the permissions once attached and hands the answer back to its wrapper. */
    public static class RequestFragment extends Fragment {
        PermissionWrapper wrapper;
        String[] missing;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (wrapper == null) {
                // Recreated by the system without its request: nothing to ask for.
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(missing, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE || wrapper == null) return;
            Activity activity = getActivity();
            PermissionWrapper done = wrapper;
            wrapper = null;
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            done.onResult(activity, missing, permissions, grantResults);
        }
    }
}
