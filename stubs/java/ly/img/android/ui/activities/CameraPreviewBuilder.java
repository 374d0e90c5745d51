/*
 * Stand-in for the photo-editor SDK's launcher of its camera screen
 * (ly.img.android.ui.activities.CameraPreviewBuilder). The camera screen is not rebuilt: the
 * builder starts EditorStandInActivity, which makes a placeholder picture where the CameraSettings
 * say, saves it as the editor's result and returns its path.
 */
package ly.img.android.ui.activities;

import android.app.Activity;
import android.content.Intent;

import ly.img.android.sdk.models.state.manager.SettingsList;

public class CameraPreviewBuilder {
    private final Activity activity;
    private SettingsList settingsList = new SettingsList();

    public CameraPreviewBuilder(Activity activity) {
        this.activity = activity;
    }

    public CameraPreviewBuilder setSettingsList(SettingsList settingsList) {
        this.settingsList = settingsList;
        return this;
    }

    /**
     * The result comes to the activity's onActivityResult under the request code.
     */
    public void startActivityForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(this.activity, EditorStandInActivity.class)
                .putExtra(EditorStandInActivity.EXTRA_SETTINGS_LIST, settingsList)
                .putExtra(EditorStandInActivity.EXTRA_TAKE_PICTURE, true);
        activity.startActivityForResult(intent, requestCode);
    }
}
