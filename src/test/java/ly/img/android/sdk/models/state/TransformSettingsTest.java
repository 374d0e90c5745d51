package ly.img.android.sdk.models.state;

import android.graphics.RectF;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import ly.img.android.sdk.models.chunk.MultiRect;
import ly.img.android.sdk.models.state.manager.Settings;
import ly.img.android.sdk.models.state.manager.SettingsList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TransformSettingsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static MultiRect rect(float left, float top, float right, float bottom) {
        MultiRect rect = MultiRect.obtain();
        rect.set(left, top, right, bottom);
        return rect;
    }

    private static void assertCrop(RectF expected, TransformSettings transform) {
        MultiRect crop = transform.getCropRect(MultiRect.obtain());
        assertEquals(expected.left, crop.left, 0.01);
        assertEquals(expected.top, crop.top, 0.01);
        assertEquals(expected.right, crop.right, 0.01);
        assertEquals(expected.bottom, crop.bottom, 0.01);
        crop.recycle();
    }

    @Test
    public void cropRotationAndAspectAreClampedFiredSavedAndReverted() throws Exception {
        SettingsList settingsList = new SettingsList();
        RecordingTracker tracker = new RecordingTracker();
        settingsList.setEventTracker(tracker);
        EditorLoadSettings loadSettings = settingsList.getSettingsModel(EditorLoadSettings.class)
                .setImageSourcePath(TestImages.png(folder.getRoot(), "wide.png", 400, 200).getPath(), true);
        TransformSettings transform = settingsList.getSettingsModel(TransformSettings.class);
        // What the editor does once the image is loaded: the crop now works on a 400x200 image.
        transform.onImageRectChanged(settingsList.getSettingsModel(EditorShowState.class), loadSettings);
        Settings.SaveState loaded = transform.createSaveState();
        tracker.take();

        // A crop that sticks out on the right is moved back inside the image.
        transform.setCropRect(rect(300, 50, 500, 150));
        assertCrop(new RectF(200, 50, 400, 150), transform);
        assertEquals(Arrays.<Enum<?>>asList(TransformSettings.Event.CROP_RECT_TRANSLATE), tracker.take());

        // A crop below 64 pixels on the short side grows around its center and keeps its shape.
        transform.setCropRect(rect(100, 100, 110, 110));
        assertCrop(new RectF(41, 41, 169, 169), transform);

        // Turning by 90 degrees swaps the free crop's sides around its center.
        transform.setCropRect(rect(150, 25, 350, 175));
        tracker.take();
        transform.setOrientationRotation(90);
        assertCrop(new RectF(175, 0, 325, 200), transform);
        assertTrue(tracker.take().containsAll(Arrays.asList(TransformSettings.Event.ROTATION,
                TransformSettings.Event.ORIENTATION, TransformSettings.Event.CROP_RECT_TRANSLATE)));

        // A free rotation splits into the orientation and an offset.
        transform.setRotation(100);
        assertEquals(90, transform.getOrientationRotation());
        assertEquals(10, transform.getOrientationOffsetRotation(), 0.001);
        assertEquals(100, transform.getRotation(), 0.001);

        // A fixed 1:1 aspect cuts the 200x100 crop to a square.
        transform.setRotation(0);
        transform.setCropRect(rect(200, 50, 400, 150));
        transform.setAspect(settingsList.getConfig().getAspects().get(1));
        assertTrue(tracker.take().contains(TransformSettings.Event.ASPECT));
        assertCrop(new RectF(250, 50, 350, 150), transform);
        assertTrue(transform.hasChanges());

        // Reverting to the state saved after loading restores it and says so.
        transform.revertState(loaded);
        assertEquals(Arrays.<Enum<?>>asList(TransformSettings.Event.STATE_REVERTED), tracker.take());
        assertCrop(new RectF(0, 0, 400, 200), transform);
        assertFalse(transform.hasFixedAspect());
        assertFalse(transform.hasChanges());
    }
}
