/*
 * Stand-in for the photo-editor SDK's launcher of its editor screen
 * (ly.img.android.ui.activities.PhotoEditorBuilder). The editor screen is not rebuilt: the builder
 * starts EditorStandInActivity, which saves the loaded image as the SettingsList says and returns
 * its path.
 */
package ly.img.android.ui.activities;

import android.app.Activity;
import android.content.Intent;

import ly.img.android.sdk.models.state.manager.SettingsList;

public class PhotoEditorBuilder {
    private final Activity activity;
    private SettingsList settingsList = new SettingsList();

    public PhotoEditorBuilder(Activity activity) {
        this.activity = activity;
    }

    public PhotoEditorBuilder setSettingsList(SettingsList settingsList) {
        this.settingsList = settingsList;
        return this;
    }

    /**
     * The result comes to the activity's onActivityResult under the request code.
     */
    public void startActivityForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(this.activity, EditorStandInActivity.class)
                .putExtra(EditorStandInActivity.EXTRA_SETTINGS_LIST, settingsList);
        activity.startActivityForResult(intent, requestCode);
    }
}
