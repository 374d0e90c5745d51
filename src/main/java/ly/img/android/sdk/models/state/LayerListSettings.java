/*
 * Keeps the ordered stack of layer settings for the editor, with index 0 at the bottom, plus a
 * background color held as RGBA floats in the range 0-1. When bound to a StateHandler, it builds
 * the default stack: picture at 0 and focus at 1, then overlay, frame and brush unless a restored
 * list already holds them, and the crop layer on top. addLayer, removeLayer and bringLayerToFront
 * change the list under listLock and then fire events. setSelected moves edit mode from the old
 * layer to the new one. When parceled, singleton layers are written as StaticLayerReferance
 * entries that hold only a class, and onBind swaps them back for the instances the handler owns.
 */
package ly.img.android.sdk.models.state;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.annotation.WorkerThread;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import ly.img.android.sdk.layer.PictureGlLayer;
import ly.img.android.sdk.layer.base.LayerI;
import ly.img.android.sdk.models.chunk.MultiRect;
import ly.img.android.sdk.models.chunk.RectRecycler;
import ly.img.android.sdk.models.chunk.SourceRequestAnswerI;
import ly.img.android.sdk.models.chunk.Transformation;
import ly.img.android.sdk.models.constant.RevertStrategy;
import ly.img.android.sdk.models.state.layer.BrushLayerSettings;
import ly.img.android.sdk.models.state.layer.FocusLayerSettings;
import ly.img.android.sdk.models.state.layer.PictureLayerSettings;
import ly.img.android.sdk.models.state.manager.Settings;
import ly.img.android.sdk.models.state.manager.SettingsHolderInterface;
import ly.img.android.sdk.models.state.manager.StateHandler;
import ly.img.android.sdk.operator.export.Operator;
import ly.img.android.sdk.tools.AbstractEditorTool;
import ly.img.android.sdk.utils.ThreadUtils;
import ly.img.android.sdk.utils.Trace;
import ly.img.android.sdk.utils.TransformedMotionEvent;
import ly.img.android.sdk.views.LayerView;
import ly.img.sdk.android.annotations.StateEvents;

/**
 * This Settings controls the {@link ly.img.android.sdk.layer.base.LayerI} and manage there generation.
 * <p>
 * It contains the background picture and the other layers, ordered from bottom to top.
 *
 * @see ly.img.android.sdk.layer.base.LayerI
 */
public class LayerListSettings extends Settings<LayerListSettings.Event> {

    /**
     * Rebuilds instances through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<LayerListSettings> CREATOR = new Parcelable
            .Creator<LayerListSettings>() {
        @Override
        public LayerListSettings createFromParcel(Parcel source) {
            return new LayerListSettings(source);
        }

        @Override
        public LayerListSettings[] newArray(int size) {
            return new LayerListSettings[size];
        }
    };
    /**
     * Events sent through notifyPropertyChanged. addLayer, removeLayer and a bringLayerToFront
     * that moves a layer all follow their specific event with LAYER_LIST.
     */
    @StateEvents
    public enum Event {
        STATE_REVERTED,
        ADD_LAYER,
        LAYER_LIST,
        REMOVE_LAYER,
        SELECTED_LAYER,
        BACKGROUND_COLOR,
        BRING_TO_FRONT
    }

    /**
     * @see #setBackgroundRGBColor(float[])
     */
    private float[] backgroundColor =
            {0f, 0f, 0f, 1f
    };
    /**
     * Guards the list edits in addLayer, removeLayer and bringLayerToFront, and the comparison in
     * equals. getLayerSettingsList returns this same list object without taking the lock.
     */
    private Lock listLock = new ReentrantLock();

    /**
     * Sort Array 0 is on bottom
     */
    @RevertibleField(strategy = RevertStrategy.SETTINGS_LIST_REVERT)
    @NonNull
    private List<LayerSettings> layerSettingsList = new ArrayList<>();

    /**
     * Layer currently in edit mode, or null. Change it only through setSelected, so the edit-mode
     * flags stay in step.
     */
    @Nullable
    private LayerSettings selected;

    /**
     * Created anew on each onBind and inserted at index 0. createPreviewScreenshot casts its layer
     * to PictureGlLayer.
     */
    private LayerSettings pictureLayerSettings;

    /**
     * These flags are volatile so the worker thread spinning in createPreviewScreenshot sees the
     * reset made on the GL thread or the main thread. testSnapshot carries the bitmap between
     * those steps.
     */
    private volatile boolean waitForUISnapshot = false;
    private volatile boolean waitForGlSnapshot = false;
    private Bitmap testSnapshot = null;

    /**
     * Passes the Event class to the base settings.
     */
    public LayerListSettings() {
        super(Event.class);
    }

    /**
     * The read order must match writeToParcel: list, selected, background color. The restored list
     * can hold StaticLayerReferance entries, which onBind resolves.
     */
    protected LayerListSettings(Parcel in) {
        super(in);
        in.readList(layerSettingsList, LayerSettings.class.getClassLoader());
        selected = in.readParcelable(LayerSettings.class.getClassLoader());
        backgroundColor = in.createFloatArray();
    }

    /**
     * Sets the background color. The param can be an RGB or ARGB int,
     * but its alpha is ignored.
     *
     * @param backgroundColor the background color in range of 0-255 for each color channel
     * @return Fluent interface itself
     */
    public LayerListSettings setBackgroundRGBColor(@ColorInt int backgroundColor) {
        // Color.red/green/blue give 0-255, and dividing by 255f maps them to 0-1. For example,
        // 0xFF8000 gives 1.0, about 0.502 and 0.0. Index 3 (alpha) is left as it was.
        this.backgroundColor[0] = Color.red(backgroundColor) / 255f;
        this.backgroundColor[1] = Color.green(backgroundColor) / 255f;
        this.backgroundColor[2] = Color.blue(backgroundColor) / 255f;
        notifyPropertyChanged(Event.BACKGROUND_COLOR);
        return this;
    }

    /**
     * Sets the background color. The array can be one of the size RGB or RGBA, the alpha value is ignored.
     *
     * @param backgroundColor the background color in range of 0-1 for each color channel
     *                        in order R, G, B, A.
     * @return Fluent interface itself
     */
    public LayerListSettings setBackgroundRGBColor(float[] backgroundColor) {
        // Any other length throws. With size 4, element 3 is ignored like the int overload's
        // alpha.
        if(backgroundColor.length != 3 && backgroundColor.length != 4) {
            throw new IllegalArgumentException("BackgroundColor array must have size 3 for RGB or size 4 RGBA, in range of 0f - 1f");
        }
        // Values are copied into the settings' own array, so later changes to the argument have no
        // effect here.
        this.backgroundColor[0] = backgroundColor[0];
        this.backgroundColor[1] = backgroundColor[1];
        this.backgroundColor[2] = backgroundColor[2];
        notifyPropertyChanged(Event.BACKGROUND_COLOR);
        return this;
    }

    /**
     * Returns the background color in float values and RGBA order
     *
     * @return RGBA array
     */
    public float[] getBackgroundColor() {
        // Returns the internal array itself. Writing into it changes the color without firing
        // BACKGROUND_COLOR.
        return backgroundColor;
    }

    /**
     * Returns the background color in ARGB format
     */
    @ColorInt
    public int getBackgroundColorInt() {
        // Each channel is scaled back to 0-255 and rounded. For example, 0.502 * 255 = 128.01
        // gives 128, and the default alpha of 1 gives 255, which is opaque.
        return Color.argb(
                Math.round(backgroundColor[3] * 255),
                Math.round(backgroundColor[0] * 255),
                Math.round(backgroundColor[1] * 255),
                Math.round(backgroundColor[2] * 255)
        );
    }

    /**
     * When this Settings is bound to the state, the layer list creates its base layers
     * and resolves singleton layers restored from a parcel.
     *
     * @param stateHandler to bind to
     */
    @Override
    protected void onBind(StateHandler stateHandler) {
        super.onBind(stateHandler);

        // Record which singleton layers a restored list already contains, so they are not added
        // twice.
        boolean hasFrameLayer = false;
        boolean hasBrushLayer = false;
        boolean hasOverlayLayer = false;

        // Inserting picture and focus at 0 and 1 shifts any restored entries up by two. That is
        // why the scan below starts at index 2.
        pictureLayerSettings = new PictureLayerSettings();

        // These are the instances held by the handler, the same ones
        // StaticLayerReferance.getStatic returns for their classes.
        LayerSettings frameLayerSettings = stateHandler.getStateModel(FrameSettings.class);
        LayerSettings focusLayerSettings = new FocusLayerSettings();
        LayerSettings brushLayerSettings = stateHandler.getStateModel(BrushLayerSettings.class);
        LayerSettings cropLayerSettings = stateHandler.getSettingsModel(TransformSettings.class);
        LayerSettings overlaySettings = stateHandler.getSettingsModel(OverlaySettings.class);

        int layerLevel = 0;
        int layerLevel1 = layerLevel + 1;
        addLayer(layerLevel, pictureLayerSettings);
        addLayer(layerLevel1, focusLayerSettings);

        int overlayLayerLevel = 0;
        int size = 0;

        // This local is the field's list object itself, so the set and remove calls below edit the
        // stored list.
        List<LayerSettings> layerSettingsList = getLayerSettingsList();

        // Replace parceled references by the bound singleton instances
        for (int i = 2; i < layerSettingsList.size(); i++) {
            LayerSettings layerSettings = layerSettingsList.get(i);
            // A reference entry is replaced by the handler's instance of the recorded class before
            // the type checks below run.
            if (layerSettings instanceof StaticLayerReferance) {
                layerSettings = ((StaticLayerReferance) layerSettings).getStatic(stateHandler);
                layerSettingsList.set(i, layerSettings);
            }

            if (layerSettings instanceof BrushLayerSettings) {
                hasBrushLayer = true;
            } else if (layerSettings instanceof FrameSettings) {
                hasFrameLayer = true;
            } else if (layerSettings instanceof OverlaySettings) {
                hasOverlayLayer = true;
                // Keeps the index of the last overlay found. A frame that is missing is inserted
                // right above it.
                overlayLayerLevel = i;
            }
        }

        // The size after the scan is the insertion point for appended layers. A fresh list gives 2
        // here.
        size = layerSettingsList.size();

        if (!hasOverlayLayer) {
            // The overlay goes directly above focus. Tracing a fresh list: overlay at 2 (size 3),
            // frame at 3 (size 4), brush at 4 (size 5), crop at 5. The result is picture, focus,
            // overlay, frame, brush, crop.
            addLayer(2, overlaySettings);
            size++;
        }

        if (!hasFrameLayer) {
            // With a restored overlay at index 2, the frame goes to 3. Otherwise it is appended at
            // the current end.
            addLayer(hasOverlayLayer ? overlayLayerLevel + 1 : size, frameLayerSettings);
            size++;
        }

        if (!hasBrushLayer) {
            // Post-increment inserts at the end and then counts the new entry.
            addLayer(size++, brushLayerSettings);
        }

        // Crop is appended last, so it ends up on top of every other layer. A parceled crop entry,
        // resolved above, is taken out first, so the crop is listed once.
        if (layerSettingsList.remove(cropLayerSettings)) {
            size--;
        }
        // size now equals the list length, so crop is appended as the top entry.
        addLayer(size, cropLayerSettings);
        // Runs only after the whole default stack is in place, so the saved initial state includes
        // every layer added above.
        saveInitState();

    }

    /**
     * Add one layer at specific index to the list.
     *
     * @param pos           index to insert the layer at
     * @param layerSettings layer to add
     */
    public LayerListSettings addLayer(int pos, LayerSettings layerSettings) {
        // pos must be between 0 and the list size, or ArrayList throws IndexOutOfBoundsException
        // with the lock still held. Duplicates are not checked.
        listLock.lock();
        layerSettingsList.add(pos, layerSettings);
        listLock.unlock();
        // Events fire after unlocking, so listeners can read or change the list.
        notifyPropertyChanged(Event.ADD_LAYER);
        notifyPropertyChanged(Event.LAYER_LIST);
        return this;
    }

    /**
     * Add one layer to the end of the list.
     *
     * @param layerSettings layer to add
     */
    public LayerListSettings addLayer(LayerSettings layerSettings) {
        // Appends on top of every existing layer.
        listLock.lock();
        layerSettingsList.add(layerSettings);
        listLock.unlock();
        notifyPropertyChanged(Event.ADD_LAYER);
        notifyPropertyChanged(Event.LAYER_LIST);
        return this;
    }

    public LayerListSettings removeLayer(LayerSettings layerSettings) {
        // REMOVE_LAYER fires while the layer is still in the list. A layer not in the list leaves
        // it unchanged, but both events still fire.
        notifyPropertyChanged(Event.REMOVE_LAYER);
        // Removing the selected layer first clears the selection, which also switches that layer's
        // edit mode off.
        if (selected == layerSettings) {
            setSelected(null);
        }
        listLock.lock();
        // List.remove drops only the first occurrence.
        layerSettingsList.remove(layerSettings);
        listLock.unlock();
        notifyPropertyChanged(Event.LAYER_LIST);
        return this;
    }

    @Nullable
    public LayerSettings getSelected() {
        return selected;
    }

    public LayerListSettings setSelected(@Nullable LayerSettings selected) {
        // Passing the current selection again does nothing and fires no event. Passing null only
        // ends edit mode on the old layer.
        if (this.selected != selected) {
            if(this.selected != null){
                this.selected.setIsInEditMode(false);
            }
            this.selected = selected;
            if (this.selected != null) {
                this.selected.setIsInEditMode(true);
            }
            notifyPropertyChanged(Event.SELECTED_LAYER);
        }
        return this;
    }

    public LayerListSettings bringLayerToFront(LayerSettings settings) {
        notifyPropertyChanged(Event.BRING_TO_FRONT);
        listLock.lock();
        // Moves the layer only if its last occurrence is not already on top. Example: [A, B, C]
        // with A gives [B, C, A]. For an empty list, -1 equals size - 1, so nothing happens.
        if (layerSettingsList.lastIndexOf(settings) != layerSettingsList.size() - 1) {
            // A layer that is not in the list makes remove a no-op, and add then appends it.
            layerSettingsList.remove(settings);
            layerSettingsList.add(settings);
            // Unlocked before notifying, as in addLayer.
            listLock.unlock();
            notifyPropertyChanged(Event.LAYER_LIST);
        }else{
            listLock.unlock();
        }
        return this;
    }


    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    @WorkerThread
    public Bitmap createPreviewScreenshot(){
        final EditorShowState showState = getStateModel(EditorShowState.class);
        Trace.out("Test", "createPreviewScreenshot wait");
        // Busy-waits on the calling worker thread until EditorShowState reports the preview ready.
        while(!showState.isPreviewReady()){}
        Trace.out("Test", "createPreviewScreenshot start pull");
        final PictureGlLayer glGround = ((PictureGlLayer) pictureLayerSettings.getLayer());
        // The flag is set before posting, so the GL runnable's reset cannot be overwritten
        // afterwards.
        waitForGlSnapshot = true;
        glGround.runWithGlContext(new Runnable() {
            @Override
            public void run() {
                // Renders only the picture layer into an offscreen bitmap on the GL layer's
                // thread.
                LayerListSettings.this.testSnapshot = glGround.renderOffscreen();
                LayerListSettings.this.waitForGlSnapshot = false;
            }
        });
        // Spins until the GL runnable has stored testSnapshot.
        while(waitForGlSnapshot){}

        Trace.out("Test", "createPreviewScreenshot render ui layer");

        waitForUISnapshot = true;
        ThreadUtils.postToMainThread(new ThreadUtils.MainThreadRunnable() {
            @Override
            public void run() {
                // The composite has the GL snapshot's size, with the picture drawn at the origin.
                Bitmap newBitmap = Bitmap.createBitmap(
                        LayerListSettings.this.testSnapshot.getWidth(), LayerListSettings.this.testSnapshot.getHeight(),
                        Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(newBitmap);
                canvas.drawBitmap(LayerListSettings.this.testSnapshot, 0,0,null);
                // View layers are drawn into this saved layer, and restore() composites them over
                // the picture.
                canvas.saveLayer(0,0, LayerListSettings.this.testSnapshot.getWidth()
                        ,LayerListSettings.this.testSnapshot.getHeight(), null
                        ,Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                                | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);

                MultiRect recycleDummy = MultiRect.obtain();
                // Translating by the negative top-left of the rounded visible image region maps
                // view coordinates onto the snapshot. Example: with left 40 and top 100, a view
                // pixel at (40, 100) lands at (0, 0).
                Rect visibleArea = showState.getVisibleImageRegion(showState.getTransformation(), recycleDummy).getRounded();
                // The pooled rects are returned once their values are used.
                recycleDummy.recycle();
                canvas.translate(-visibleArea.left, -visibleArea.top);
                RectRecycler.recycle(visibleArea);

                // Starts at 1 to skip the picture layer already in the snapshot. Only layers whose
                // LayerI is a View are drawn, in list order from bottom to top.
                for(int i = 1; i < layerSettingsList.size(); i++) {
                    LayerSettings layerSettings = layerSettingsList.get(i);
                    View view = null;
                    if (layerSettings.getLayer() instanceof View) {
                        view = (View) layerSettings.getLayer();
                    }
                    if (view != null) {
                        view.draw(canvas);
                    }
                }

                canvas.restore();
                LayerListSettings.this.testSnapshot = newBitmap;
                LayerListSettings.this.waitForUISnapshot = false;
            }

        });

        Trace.out("Test", "createPreviewScreenshot wait for ui layer");
        while(waitForUISnapshot){}
        Trace.out("Test", "createPreviewScreenshot created");
        // The field is cleared so the class does not keep the returned bitmap.
        Bitmap pullBitmap = testSnapshot;
        testSnapshot = null;
        return pullBitmap;
    }

    public int getZIndexOf(LayerSettings settings) {
        // Position counted from the bottom, using the first occurrence. Returns -1 if the layer is
        // absent.
        return layerSettingsList.indexOf(settings);
    }

    public List<LayerSettings> getLayerSettingsList() {
        return layerSettingsList;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        LayerListSettings that = (LayerListSettings) o;
        try {
            // Holds only this instance's lock while comparing the lists element by element.
            listLock.lock();
            return layerSettingsList.equals(that.layerSettingsList);
        } finally {
            listLock.unlock();
        }
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Combines the base hash with the list hash, as equals compares both.
        result = 31 * result + layerSettingsList.hashCode();
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Builds a separate list for writing, so the live list keeps its real instances.
        List<LayerSettings> writableLayerSettingsList = new ArrayList<>(layerSettingsList.size());
        for(int i = 0; i < layerSettingsList.size(); i++) {
            LayerSettings layerSettings = layerSettingsList.get(i);
            // Singletons are written only as their class, and onBind later swaps the handler's
            // instance back in. Other layers are written whole.
            if(layerSettings.isSingleton() && layerSettings instanceof Settings){
                StaticLayerReferance ref = new StaticLayerReferance((Settings)layerSettings);
                writableLayerSettingsList.add(ref);
            }else {
                writableLayerSettingsList.add(layerSettings);
            }
        }

        // Order: base data, list, selected, color. The Parcel constructor reads them back in this
        // order.
        dest.writeList(writableLayerSettingsList);
        dest.writeParcelable(selected, flags);
        dest.writeFloatArray(backgroundColor);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @MainThread
    public boolean hasNonDefaults() {
        // True as soon as any layer reports non-defaults. An empty list gives false, and the
        // background color is not checked.
        for (LayerSettings setting : layerSettingsList) {
            if(setting.hasNonDefaults()){
                return true;
            }
        }
        return false;
    }

    /**
     * Contract every list entry fulfils: it supplies its layer, its editor tool and its edit-mode
     * flag.
     */
    public interface LayerSettings extends Parcelable {
        @NonNull
        LayerI getOrCreateLayer(@NonNull Context context);

        @Nullable
        LayerI getLayer();

        /**
         * Returns the layer editor tool, there belong to this settings
         * @return the AbstractToolI class
         */
        @Nullable
        Class<? extends AbstractEditorTool> getLayerToolClass();

        /**
         * If set to true the ToolI should display it self if false the tool should hide if its tool is opened.
         *
         * @param inEditMode <code>true</code> if this layer is currently editing <code>false</code> by default
         */
        void setIsInEditMode(boolean inEditMode);

        /**
         * Return true if this layer is currently in edit mode
         *
         * @return <code>true</code> if this layer is currently editing <code>false</code> by default
         */
        boolean isInEditMode();

        /**
         * Settings who returns {@link #isSingleton()} == true are written to a parcel only as a {@link StaticLayerReferance}
         *
         * @return true if this Settings can have only one instance at runtime
         */
        boolean isSingleton();

        /**
         * Used by LayerListSettings.hasNonDefaults to decide whether any layer has changed.
         */
        boolean hasNonDefaults();
    }

    /**
     * This class remind an {@link LayerSettings} over the Parcable instead of
     * saving the hole {@link LayerSettings}, because for {@link LayerSettings#isSingleton()} ==
     * true it is not necessary to save the instance
     */
    public static class StaticLayerReferance implements LayerSettings {

        /**
         * Rebuilds a reference from the class written by writeToParcel.
         */
        public static final Parcelable.Creator<StaticLayerReferance> CREATOR = new Parcelable
                .Creator<StaticLayerReferance>() {
            @Override
            public StaticLayerReferance createFromParcel(Parcel source) {
                return new StaticLayerReferance(source);
            }

            @Override
            public StaticLayerReferance[] newArray(int size) {
                return new StaticLayerReferance[size];
            }
        };
        /**
         * The class whose handler instance this entry stands for.
         */
        private Class<? extends Settings> classRef;

        /**
         * Keeps only the runtime class of the singleton.
         */
        StaticLayerReferance(Settings layerSettings) {
            classRef = layerSettings.getClass();
        }

        public LayerSettings getStatic(SettingsHolderInterface stateHandler) {
            // Looks up the handler's model for the class and casts it. A class that does not
            // implement LayerSettings throws ClassCastException here.
            return (LayerSettings) stateHandler.getSettingsModel(classRef);
        }

        @NonNull
        @Override
        public LayerI getOrCreateLayer(@NonNull Context context) {
            // Returns a new layer on each call. It draws nothing, ignores input and events, and
            // yields no operator or view.
            return new LayerI() {
                @Override
                public void setLayerContainerCallback(LayerView layerView) {

                }

                @Override
                public void setImageRect(@NonNull Rect aspect) {

                }

                @Override
                public void setTransformation(@NonNull Transformation transformation) {

                }

                @Override
                public void onMotionEvent(@NonNull TransformedMotionEvent event) {

                }

                @Override
                public boolean doRespondOnClick(@NonNull TransformedMotionEvent eventDownLocation) {
                    return false;
                }

                @Nullable
                @Override
                public Operator generateOperator(@NonNull StateHandler stateHandler) {
                    return null;
                }

                @Override
                public boolean releaseOperatorDirtyFlag() {
                    return false;
                }

                @Override
                public void onOperatorResult(SourceRequestAnswerI sourceRequestAnswer) {

                }

                @Nullable
                @Override
                public View getView(Context context) {
                    return null;
                }

                @Override
                public boolean isRelativeToCrop() {
                    return false;
                }
            };
        }

        @Nullable
        @Override
        public LayerI getLayer() {
            // Null here means createPreviewScreenshot draws nothing for an unresolved entry.
            return null;
        }

        @Nullable
        @Override
        public Class<? extends AbstractEditorTool> getLayerToolClass() {
            return null;
        }

        @Override
        public void setIsInEditMode(boolean inEditMode) {

        }

        @Override
        public boolean isInEditMode() {
            return false;
        }

        @Override
        public boolean isSingleton() {
            // False, so a reference is never wrapped again when written.
            return false;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean hasNonDefaults() {
            return false;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Class implements Serializable, so the class object is written directly. The
            // constructor below reads it back with an unchecked cast.
            dest.writeSerializable(classRef);
        }

        protected StaticLayerReferance(Parcel in) {
            classRef = (Class<? extends Settings>) in.readSerializable();
        }
    }
}
