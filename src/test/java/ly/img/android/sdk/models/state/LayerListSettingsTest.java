/*
 * Drives LayerListSettings through a SettingsList with a RecordingTracker. It checks the base
 * layer stack made on binding, adding and selecting a layer, bringing a layer to front, and
 * removal. It also checks the list events each step fires and reverting to the state saved after
 * binding.
 */
package ly.img.android.sdk.models.state;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ly.img.android.sdk.models.state.LayerListSettings.Event;
import ly.img.android.sdk.models.state.LayerListSettings.LayerSettings;
import ly.img.android.sdk.models.state.layer.BrushLayerSettings;
import ly.img.android.sdk.models.state.layer.FocusLayerSettings;
import ly.img.android.sdk.models.state.layer.PictureLayerSettings;
import ly.img.android.sdk.models.state.manager.Settings;
import ly.img.android.sdk.models.state.manager.SettingsList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LayerListSettingsTest {

    /**
     * Reduces the stack to its classes so the order can be compared as a list.
     */
    private static List<Class<?>> classes(List<LayerSettings> layers) {
        List<Class<?>> classes = new ArrayList<>();
        for (LayerSettings layer : layers) {
            classes.add(layer.getClass());
        }
        return classes;
    }

    @Test
    public void layersAreStackedAddedSelectedBroughtToFrontRemovedAndReverted() {
        SettingsList settingsList = new SettingsList();
        RecordingTracker tracker = new RecordingTracker();
        settingsList.setEventTracker(tracker);
        LayerListSettings layerList = settingsList.getSettingsModel(LayerListSettings.class);
        List<LayerSettings> layers = layerList.getLayerSettingsList();

        // Binding stacks the base layers, sharing the singletons of the settings list.
        assertEquals(Arrays.<Class<?>>asList(PictureLayerSettings.class, FocusLayerSettings.class, OverlaySettings.class,
                FrameSettings.class, BrushLayerSettings.class, TransformSettings.class), classes(layers));
        OverlaySettings overlay = settingsList.getSettingsModel(OverlaySettings.class);
        assertSame(overlay, layers.get(2));
        // The state is saved before any change. The binding events are then dropped so the later
        // event check covers only the steps below.
        Settings.SaveState bound = layerList.createSaveState();
        tracker.take();

        FocusLayerSettings added = new FocusLayerSettings();
        layerList.addLayer(added);
        layerList.setSelected(added);
        // The six base layers take z indices 0 to 5, so the added layer goes on top at 6.
        assertEquals(6, layerList.getZIndexOf(added));
        assertTrue(added.isInEditMode());

        layerList.bringLayerToFront(overlay);
        // The first call moves the overlay from 2 to the top and pushes the added layer down to 5.
        // The second call finds it already there and fires BRING_TO_FRONT without a LAYER_LIST
        // event.
        layerList.bringLayerToFront(overlay);
        assertEquals(6, layerList.getZIndexOf(overlay));
        assertEquals(5, layerList.getZIndexOf(added));

        // Removing the selected layer also clears the selection and ends its edit mode. A layer
        // that is not in the list has z index -1.
        layerList.removeLayer(added);
        assertNull(layerList.getSelected());
        assertFalse(added.isInEditMode());
        assertEquals(-1, layerList.getZIndexOf(added));
        // The tracker records the events of every model in the list, so only the layer list's own
        // events are kept.
        List<Enum<?>> listEvents = new ArrayList<>();
        for (Enum<?> event : tracker.take()) {
            if (event instanceof Event) {
                listEvents.add(event);
            }
        }
        assertEquals(Arrays.<Enum<?>>asList(Event.ADD_LAYER, Event.LAYER_LIST, Event.SELECTED_LAYER,
                Event.BRING_TO_FRONT, Event.LAYER_LIST, Event.BRING_TO_FRONT,
                Event.REMOVE_LAYER, Event.SELECTED_LAYER, Event.LAYER_LIST), listEvents);

        // Reverting puts the overlay back in its place.
        layerList.revertState(bound);
        assertEquals(2, layerList.getZIndexOf(overlay));
        assertEquals(6, layers.size());
    }
}
