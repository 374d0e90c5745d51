/*
 * Checks SettingsList as the chat's camera route uses it. Models reached by chaining through
 * getSettingsModel are the list's single bound instances, and a model outside any list cannot
 * reach others. A parcel round trip keeps the camera, save and load settings. With no licence,
 * transform and overlay come back as defaults, bound to the new list and with no pending changes.
 */
package ly.img.android.sdk.models.state.manager;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ly.img.android.Feature;
import ly.img.android.PESDK;
import ly.img.android.sdk.models.constant.Directory;
import ly.img.android.sdk.models.state.CameraSettings;
import ly.img.android.sdk.models.state.EditorLoadSettings;
import ly.img.android.sdk.models.state.EditorSaveSettings;
import ly.img.android.sdk.models.state.OverlaySettings;
import ly.img.android.sdk.models.state.TransformSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class SettingsListTest {

    /**
     * The camera route's list, built as ChatAttachmentsActions.takeImage builds it.
     */
    private static SettingsList cameraSettingsList() {
        // Each setter returns its model, and getSettingsModel on the camera model returns the save
        // model of this same list, so one chain configures both.
        SettingsList settingsList = new SettingsList();
        ((EditorSaveSettings) settingsList.getSettingsModel(CameraSettings.class)
                .setExportDir(Directory.DCIM, "Velrotor")
                .setExportPrefix("camera_")
                .getSettingsModel(EditorSaveSettings.class))
                .setExportDir(Directory.DCIM, "Velrotor")
                .setExportPrefix("result_")
                .setJpegQuality(100, false)
                .setSavePolicy(EditorSaveSettings.SavePolicy.RETURN_ALWAYS_ONLY_OUTPUT);
        return settingsList;
    }

    @Test
    public void listBuiltAsTheChatBuildsItGivesItsBoundModels() {
        SettingsList settingsList = cameraSettingsList();

        // The models reached through the chain are the list's own, created once and bound to it.
        CameraSettings camera = settingsList.getSettingsModel(CameraSettings.class);
        EditorSaveSettings save = settingsList.getSettingsModel(EditorSaveSettings.class);
        // The same instance comes back either way, so the list holds one model per class.
        assertSame(save, camera.getSettingsModel(EditorSaveSettings.class));
        assertEquals("camera_", camera.getExportPrefix());
        assertEquals("result_", save.getExportPrefix());
        assertEquals("Velrotor", save.getExportFolder());
        assertEquals(100, save.getJpegQuality());
        assertEquals(EditorSaveSettings.SavePolicy.RETURN_ALWAYS_ONLY_OUTPUT, save.getSavePolicy());

        // A model made outside a list has nothing to reach.
        try {
            // A model not created by a list is unbound, so it throws StateUnbindedException
            // instead of returning a model.
            new EditorLoadSettings().getSettingsModel(EditorSaveSettings.class);
            fail();
        } catch (StateUnbindedException expected) {
        }
    }

    @Test
    public void parcelRoundTripKeepsTheListButNotTheUnlicensedFeatures() {
        SettingsList settingsList = cameraSettingsList();
        // The true flag is what isDeleteProtected reports after the round trip.
        settingsList.getSettingsModel(EditorLoadSettings.class).setImageSourcePath("/sdcard/DCIM/picked.jpg", true);
        TransformSettings transform = settingsList.getSettingsModel(TransformSettings.class);
        transform.setRotation(90);
        transform.setHorizontalFlipped(true);
        settingsList.getSettingsModel(OverlaySettings.class).setIntensity(0.8f);

        // There is no licence: transform and overlay are unlicensed features.
        assertFalse(PESDK.hasFeature(Feature.TRANSFORM));
        assertFalse(PESDK.hasFeature(Feature.OVERLAY));

        Parcel parcel = Parcel.obtain();
        settingsList.writeToParcel(parcel, 0);
        // Rewinds to the start. Without it, createFromParcel would read from the end of the
        // written data.
        parcel.setDataPosition(0);
        SettingsList restored = SettingsList.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        EditorSaveSettings save = restored.getSettingsModel(EditorSaveSettings.class);
        assertEquals("result_", save.getExportPrefix());
        assertEquals(EditorSaveSettings.SavePolicy.RETURN_ALWAYS_ONLY_OUTPUT, save.getSavePolicy());
        assertEquals("camera_", restored.getSettingsModel(CameraSettings.class).getExportPrefix());
        EditorLoadSettings load = restored.getSettingsModel(EditorLoadSettings.class);
        assertEquals("/sdcard/DCIM/picked.jpg", load.getImageSourcePath());
        assertTrue(load.isDeleteProtected());

        // Unlicensed, the transform and overlay values are not parceled: they come back as defaults.
        TransformSettings restoredTransform = restored.getSettingsModel(TransformSettings.class);
        // This is a new instance, so the values below come from the parcel, not from the original
        // model.
        assertNotSame(transform, restoredTransform);
        assertEquals(0, restoredTransform.getRotation(), 0);
        assertFalse(restoredTransform.isHorizontalFlipped());
        // The default overlay intensity comes back, not the 0.8 set before writing.
        assertEquals(0.5f, restored.getSettingsModel(OverlaySettings.class).getIntensity(), 0);

        // The restored models are bound to the restored list and take their values as the baseline.
        assertSame(load, restoredTransform.getSettingsModel(EditorLoadSettings.class));
        // There are no changes right after restore, so the restored values serve as the baseline.
        // A new rotation of 180 then counts as a change.
        assertFalse(restoredTransform.hasChanges());
        restoredTransform.setRotation(180);
        assertTrue(restoredTransform.hasChanges());
    }
}
