/*
 * Checks that setIntensity keeps values inside 0 to 1 and fires one INTENSITY event per call,
 * whether clamped or not: 1.3 becomes 1, -0.2 becomes 0 and 0.7 is kept.
 */
package ly.img.android.sdk.models.state;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import ly.img.android.sdk.models.state.manager.SettingsList;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class OverlaySettingsTest {

    @Test
    public void intensityIsClampedToZeroToOne() {
        SettingsList settingsList = new SettingsList();
        RecordingTracker tracker = new RecordingTracker();
        settingsList.setEventTracker(tracker);
        OverlaySettings overlay = settingsList.getSettingsModel(OverlaySettings.class);

        overlay.setIntensity(1.3f);
        assertEquals(1f, overlay.getIntensity(), 0f);
        overlay.setIntensity(-0.2f);
        assertEquals(0f, overlay.getIntensity(), 0f);
        overlay.setIntensity(0.7f);
        assertEquals(0.7f, overlay.getIntensity(), 0f);
        // Three calls give three events, including the two calls whose values were clamped.
        assertEquals(Arrays.<Enum<?>>asList(OverlaySettings.Event.INTENSITY, OverlaySettings.Event.INTENSITY,
                OverlaySettings.Event.INTENSITY), tracker.take());
    }
}
