/*
 * Holds the editor's transform state: a crop rectangle stored relative to the image, a rotation
 * split into a quarter-turn orientation plus a fine offset, a horizontal flip flag and the chosen
 * aspect config. Every read of the crop in pixels goes through getCropRect, which maps the
 * relative rect onto a pixel rect and then runs checkCropRectLimits to enforce the fixed aspect
 * and keep the rotated crop inside the image. Every write ends in setRelativeCropRect, which
 * enforces a minimum size and fires CROP_RECT_TRANSLATE. onImageRectChanged must run once the
 * image size is known: it picks the aspect, sets the minimum crop size, may open the crop tool and
 * saves the initial state. Parceling is symmetric and happens only when the TRANSFORM feature is
 * enabled.
 */
package ly.img.android.sdk.models.state;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.AnyThread;
import android.support.annotation.FloatRange;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;

import ly.img.android.Feature;
import ly.img.android.PESDK;
import ly.img.android.R;
import ly.img.android.sdk.layer.TransformUILayer;
import ly.img.android.sdk.models.chunk.MultiRect;
import ly.img.android.sdk.models.chunk.RelativeRectFast;
import ly.img.android.sdk.models.chunk.Transformation;
import ly.img.android.sdk.models.config.interfaces.AspectConfigInterface;
import ly.img.android.sdk.models.config.interfaces.ToolConfigInterface;
import ly.img.android.sdk.models.constant.EditMode;
import ly.img.android.sdk.models.constant.ForceCrop;
import ly.img.android.sdk.models.constant.RevertStrategy;
import ly.img.android.sdk.models.state.manager.Settings;
import ly.img.android.sdk.models.state.manager.StateHandler;
import ly.img.android.sdk.tools.AbstractEditorTool;
import ly.img.android.sdk.tools.TransformEditorTool;
import ly.img.sdk.android.annotations.StateEvents;

public class TransformSettings extends Settings<TransformSettings.Event> implements LayerListSettings.LayerSettings {

  @SuppressWarnings("unused")
  public static final Parcelable.Creator<TransformSettings> CREATOR = new Parcelable.Creator<TransformSettings>() {
    public TransformSettings createFromParcel(Parcel source) {
      return new TransformSettings(source);
    }

    public TransformSettings[] newArray(int size) {
      return new TransformSettings[size];
    }
  };
  @RevertibleField
  private AspectConfigInterface aspect = null;
  /**
   * A value of -1 means no ratio is stored, and getAspectRation then falls back to the image's own
   * aspect.
   */
  @RevertibleField(isNonHasChangesMarker = true)
  private double aspectRation = -1;
  @RevertibleField
  private boolean horizontalFlipped = false;
  @RevertibleField
  private boolean hasFixedAspect = false;
  /**
   * setRotation keeps this a multiple of 90, and orientationOffset holds the remaining fine angle.
   */
  @RevertibleField
  protected int orientationRotation = 0;
  @RevertibleField
  private float orientationOffset = 0;
  /**
   * Stays 0 until onImageRectChanged runs, so before that setRelativeCropRect never enlarges a
   * rect.
   */
  private double minRelativeSize = 0;

  @RevertibleField(strategy = RevertStrategy.CLONE_REVERT)
  private RelativeRectFast currentRelativeCropRect = new RelativeRectFast(0, 0, 1, 1, 1);
  private ForceCrop forceCropMode = ForceCrop.SHOW_WHEN_CROP_UNMATCHED;
  /**
   * Pixel rect of the shown image; it stays empty until onImageRectChanged copies it from
   * EditorShowState.
   */
  private Rect imageRect = new Rect();
  /**
   * Weak, so the layer can be collected; getOrCreateLayer builds a new one when the reference is
   * cleared.
   */
  private WeakReference<TransformUILayer> cropUILayerWeakReference = new WeakReference<TransformUILayer>(null);

  /**
   * Creates a new empty TransformSettings instance
   */
  public TransformSettings() {
    super(Event.class);
    // Announces the initial crop rect to listeners.
    notifyPropertyChanged(Event.CROP_RECT);
  }

  protected TransformSettings(Parcel source) {
    super(source);

    // The reads must match the write order in writeToParcel exactly, and both sides check the same
    // feature flag.
    if (PESDK.hasFeature(Feature.TRANSFORM)) {
      aspect = source.readParcelable(AspectConfigInterface.class.getClassLoader());
      aspectRation = source.readDouble();
      horizontalFlipped = source.readByte() != 0;
      hasFixedAspect = source.readByte() != 0;
      orientationRotation = source.readInt();
      orientationOffset = source.readFloat();
      currentRelativeCropRect = source.readParcelable(RelativeRectFast.class.getClassLoader());
      int tmpForceCropMode = source.readInt();
      // -1 stands for a null mode; any other value is an ordinal of ForceCrop.
      forceCropMode = tmpForceCropMode == -1 ? null : ForceCrop.values()[tmpForceCropMode];
    }

    notifyPropertyChanged(Event.CROP_RECT);
  }

  @Override
  public boolean hasNonDefaults() {
    // A free-crop aspect counts as a default, and offsets up to 0.001 degrees are ignored.
    return (
        !currentRelativeCropRect.similarValues(0, 0, 1, 1)
            || Math.abs(orientationOffset) > 0.001f
            || orientationRotation != 0
            || (aspect != null && !aspect.isFreeCrop())
            || horizontalFlipped
    );
  }

  /**
   * Called after the image rect has changed
   *
   * @param editorShowState    The {@link EditorShowState} instance with the current image rect
   * @param editorLoadSettings The {@link EditorLoadSettings} instance of the current image
   */
  @MainThread
  protected void onImageRectChanged(EditorShowState editorShowState, EditorLoadSettings editorLoadSettings) {
    imageRect = editorShowState.getImageRect();
    AspectConfigInterface aspectConfig = getAspectConfig();

    setAspect(aspectConfig);

    double size = Math.min(
        editorLoadSettings.getImageSourceWidth(),
        editorLoadSettings.getImageSourceHeight()
    );
    // Ensures the crop is at least 64 source pixels on the shorter side; e.g. 4000x3000 gives
    // 64/3000 ≈ 0.021, while a 50 px side gives 1, so the crop must span the full side.
    minRelativeSize = Math.min(1.0, 64.0 / size);

    float imageRation = (float) imageRect.width() / (float) imageRect.height();
    // Compares the aspect config with the displayed image ratio; a gap above 0.01 counts as
    // unmatched.
    float minAspectDiff = Math.abs(aspectConfig.getAspect().floatValue() - imageRation);

    if (forceCropMode == ForceCrop.SHOW_ALWAYS
        || (forceCropMode == ForceCrop.SHOW_WHEN_CROP_UNMATCHED
        && !aspectConfig.isFreeCrop()
        && minAspectDiff > 0.01)) {

      TransformEditorTool foundedCropTool = null;
      PESDKConfig pesdkConfig = getSettingsModel(PESDKConfig.class);

      // If several transform tools are configured, the last one found is opened.
      for (ToolConfigInterface tool : pesdkConfig.getTools()) {
        if (tool instanceof TransformEditorTool) {
          foundedCropTool = (TransformEditorTool) tool;
        }
      }
      if (foundedCropTool != null) {
        getStateModel(EditorMenuState.class).openMainTool(foundedCropTool);
      } else {
        // With no transform tool in the config, a new crop tool is created just to open it.
        getStateModel(EditorMenuState.class)
            .openMainTool(
                new TransformEditorTool(
                    R.string.imgly_tool_name_crop,
                    R.drawable.imgly_icon_tool_transform
                )
            );
      }
    }

    // Runs last, after the aspect and minimum size have been set.
    saveInitState();
  }

  public AspectConfigInterface getAspectConfig() {
    // A stored aspect always wins; the search below runs only while none is set.
    if (aspect != null) {
      return aspect;
    }

    PESDKConfig pesdkConfig = getStateModel(PESDKConfig.class);
    AspectConfigInterface forcePortraitCrop = pesdkConfig.getForcePortraitCrop();
    AspectConfigInterface forceLandscapeCrop = pesdkConfig.getForceLandscapeCrop();

    EditorLoadSettings editorLoadSettings = getSettingsModel(EditorLoadSettings.class);
    int imageWidth = editorLoadSettings.getImageSourceWidth();
    int imageHeight = editorLoadSettings.getImageSourceHeight();

    // A width of -1 means the source size is unknown, so the first configured aspect is used.
    if (imageWidth == -1 && forcePortraitCrop == null) {
      return pesdkConfig.getAspects().get(0);
    }

    if (forcePortraitCrop == null) {
      float imageRation = (float) imageWidth / (float) imageHeight;
      float minAspectDiff = Float.MAX_VALUE;
      AspectConfigInterface minConfig = null;

      // Any free-crop entry is returned at once, wherever it sits; otherwise the closest ratio
      // wins, and ties keep the earlier entry. E.g. for 4000x3000 (1.333), 1.5 (gap 0.167) beats
      // 1.0 (gap 0.333).
      for (AspectConfigInterface config : pesdkConfig.getAspects()) { // No aspect is set. Search the fitting aspectConfig
        float aspectDiff = Math.abs(config.getAspect().floatValue() - imageRation);
        if (config.isFreeCrop()) {
          return config;
        }
        if (minAspectDiff > aspectDiff) {
          minAspectDiff = aspectDiff;
          minConfig = config;
        }
      }

      return minConfig;
    }

    // A square image (ratio exactly 1) gets the portrait config.
    return (float) imageWidth / (float) imageHeight > 1 ? forceLandscapeCrop : forcePortraitCrop;
  }

  public TransformSettings setAspect(AspectConfigInterface aspect) {
    this.aspect = aspect;
    // A free crop leaves aspectRation at its previous value; only fixed aspects update it.
    if (aspect.isFreeCrop()) {
      hasFixedAspect = false;
    } else {
      hasFixedAspect = true;
      BigDecimal bigAspect = aspect.getAspect();

      if (bigAspect != null) {
        aspectRation = bigAspect.doubleValue();
      } else {
        aspectRation = -1;
      }
    }
    notifyPropertyChanged(Event.ASPECT);
    return this;
  }

  public void callPreviewDirty() {
    notifyPropertyChanged(Event.PREVIEW_DIRTY);
  }

  public boolean isHorizontalFlipped() {
    return horizontalFlipped;
  }

  public void setHorizontalFlipped(boolean horizontalFlipped) {
    this.horizontalFlipped = horizontalFlipped;
    notifyPropertyChanged(Event.HORIZONTAL_FLIP);
  }

  public void notifyCropChanged() {
    notifyPropertyChanged(Event.CROP_RECT);
  }

  protected void onBind(StateHandler stateHandler) {
    super.onBind(stateHandler);

    if (aspect == null) {
      // Defaults to the first configured aspect when none came from a parcel.
      aspect = stateHandler.getStateModel(PESDKConfig.class).getAspects().get(0);
    }
  }

  public boolean hasFixedAspect() {
    return hasFixedAspect;
  }

  public float getRotation() {
    // Adding 360 before the modulo maps negative sums into range; e.g. orientation 0 with offset
    // -10 gives 350.
    return (orientationRotation + orientationOffset + 360) % 360;
  }

  public void setRotation(float rotation) {
    // Snaps to the nearest quarter turn: 100 gives round(1.11)=1, so 90 with offset 10; 220 gives
    // 180 with offset 40; -100 gives -90 with offset -10. The offset is taken from the raw value,
    // so 400 gives 0 with offset 400, which getRotation still reads as 40.
    orientationRotation = (int) (Math.round((rotation % 360) / 90d) * 90);
    orientationOffset = rotation - orientationRotation;
    notifyPropertyChanged(Event.ROTATION);
  }

  public void setOrientationRotation(int newOrientationRotation) {
    // True only when the new orientation swaps the crop's width and height, e.g. 0 to 90, but not
    // 0 to 180.
    boolean is90DegreeSwitch = (orientationRotation % 180) != newOrientationRotation % 180;
    if (is90DegreeSwitch) {

      // Builds the crop turned by a quarter: width and height are swapped around the same center.
      MultiRect temp = getCropRect(MultiRect.obtain());
      temp.set(
          temp.centerX() - temp.height() / 2f,
          temp.centerY() - temp.width() / 2f,
          temp.centerX() + temp.height() / 2f,
          temp.centerY() + temp.width() / 2f
      );
      if (!hasFixedAspect) {
        // FREE ratio crop
        setCropRect(temp);
        // Inverting keeps the -1 marker intact, since 1 / -1 is -1.
        aspectRation = 1 / aspectRation;
        orientationRotation = newOrientationRotation;
        notifyPropertyChanged(Event.ROTATION);
        notifyPropertyChanged(Event.ORIENTATION);
        notifyPropertyChanged(Event.CROP_RECT_TRANSLATE);
      } else {
        // Looks for a configured aspect within 0.01 of the inverted ratio; the last match wins.
        // With no match the orientation still changes, but the crop and aspect stay as they were.
        double rationOfInterest = 1 / aspectRation;
        boolean hasFoundRotatedCrop = false;
        for (AspectConfigInterface aspectConfigInterface : getSettingsModel(PESDKConfig.class).getAspects()) {
          if (Math.abs(aspectConfigInterface.getAspect().doubleValue() - rationOfInterest) < 0.01) {
            aspect = aspectConfigInterface;
            aspectRation = aspectConfigInterface.getAspect().doubleValue();
            hasFoundRotatedCrop = true;
          }
        }
        orientationRotation = newOrientationRotation;
        notifyPropertyChanged(Event.ROTATION);
        notifyPropertyChanged(Event.ORIENTATION);
        if (hasFoundRotatedCrop) {
          setCropRect(temp);
          notifyPropertyChanged(Event.CROP_RECT_TRANSLATE);
          notifyPropertyChanged(Event.ASPECT);
        }
      }
      // Returns the pooled rect obtained above.
      temp.recycle();
    } else {
      orientationRotation = newOrientationRotation;
      notifyPropertyChanged(Event.ROTATION);
      notifyPropertyChanged(Event.ORIENTATION);
    }
  }

  public int getOrientationRotation() {
    return orientationRotation;
  }

  public float getOrientationOffsetRotation() {
    return orientationOffset;
  }

  /**
   * Stored as given, without reducing it into any range.
   */
  public void setOrientationOffsetRotation(@FloatRange(from = -360, to = 360) float rotation) {
    orientationOffset = rotation;
    notifyPropertyChanged(Event.ROTATION);
    notifyPropertyChanged(Event.ORIENTATION_OFFSET);
  }

  /**
   * Only read in onImageRectChanged, so it has to be set before the image rect is known to take
   * effect.
   */
  public TransformSettings setForceCropMode(ForceCrop forceCrop) {
    forceCropMode = forceCrop;
    return this;
  }

  /**
   * Returns the live instance; changing it directly changes the state without sending any event.
   */
  public RelativeRectFast getRelativeCropRect() {
    return currentRelativeCropRect;
  }

  /**
   * Writes the clamped pixel rect back into the stored relative rect, so the stored state itself
   * ends up inside the limits.
   */
  public RelativeRectFast getRelativeCropRectInLimits(Rect imageRect) {
    MultiRect edit = MultiRect.obtain();
    getCropRect(edit, imageRect);
    RelativeRectFast relativeRect = getRelativeCropRect();
    relativeRect.set(imageRect, edit);
    setRelativeCropRect(relativeRect);
    edit.recycle();
    return relativeRect;
  }

  public void setRelativeCropRect(RelativeRectFast rect) {
    // Grows a too-small rect about its center while keeping its ratio (in relative units); e.g.
    // min 0.1 and a 0.05x0.04 rect (ratio 1.25) becomes 0.125x0.1.
    if (rect.width() < minRelativeSize || rect.height() < minRelativeSize) {
      double aspect = rect.width() / rect.height();
      double w = ((aspect > 1) ? minRelativeSize * aspect : minRelativeSize) / 2d;
      double h = ((aspect > 1) ? minRelativeSize : minRelativeSize / aspect) / 2d;

      rect.set(
          rect.centerX() - w,
          rect.centerY() - h,
          rect.centerX() + w,
          rect.centerY() + h
      );

    }
    // Stores the given instance itself as the current crop.
    currentRelativeCropRect = rect;
    notifyPropertyChanged(Event.CROP_RECT_TRANSLATE);
  }

  /**
   * Reused by setFitRect to avoid allocating a rect on each call.
   */
  private RectF translateAllocation = new RectF();

  /**
   * This method is used in User interface.
   *
   * @param transformSourceToGUI Transformation from the source to the GUI coordinates
   * @param rect                 MultiRect in GUI coordinates
   */
  public void setFitRect(Transformation transformSourceToGUI, MultiRect rect) {
    translateAllocation.set(rect);

    // The inverse maps GUI coordinates back to source pixels; rotation is left out because it is
    // stored separately.
    Transformation guiToTargetTransformation = transformSourceToGUI.getInverted();
    guiToTargetTransformation.mapRectWithoutRotation(translateAllocation, false);
    currentRelativeCropRect.set(imageRect, translateAllocation);
    setRelativeCropRect(currentRelativeCropRect);
  }

  public MultiRect getFitRect(MultiRect integer, Transformation transformSourceToGUI) {
    return getFitRect(integer, transformSourceToGUI, imageRect);
  }

  /**
   * This method is used in User interface.
   *
   * @param target               MultiRect to fill with output
   * @param transformSourceToGUI Transformation to convert Coordinate in the current target
   * @param mappingRect          Rect the crop rect is relative to
   * @return same as target
   */
  public MultiRect getFitRect(MultiRect target, Transformation transformSourceToGUI, Rect mappingRect) {
    // The crop is clamped in source space first and then mapped into GUI coordinates.
    getCropRect(target, mappingRect);
    transformSourceToGUI.mapRectWithoutRotation(target, false);
    return target;
  }

  public MultiRect getCropRect(MultiRect target) {
    return getCropRect(target, imageRect);
  }

  public MultiRect getCropRect(MultiRect target, Rect mappingRect) {
    // Maps the relative rect onto the pixel rect, then clamps it in place.
    getRelativeCropRect().getMultiRect(target, mappingRect);
    checkCropRectLimits(target, mappingRect);
    return target;
  }

  public void setCropRect(MultiRect input) {
    RelativeRectFast rect = getRelativeCropRect();
    // Interprets the input relative to the current imageRect; the overload below takes its own
    // reference rect.
    rect.set(imageRect, input);
    setRelativeCropRect(rect);
  }

  public void setCropRect(MultiRect input, Rect mappingRect) {
    RelativeRectFast rect = getRelativeCropRect();
    rect.set(mappingRect, input);
    setRelativeCropRect(rect);
  }

  /**
   * Shared working transform for checkCropRectLimits.
   */
  private Transformation limitTransform = new Transformation();

  /**
   * This function check the rect and sets the rect back to the limits
   *
   * @param rect MultiRect to limit
   */
  @AnyThread
  private void checkCropRectLimits(MultiRect rect, Rect mappingRect) {
    double width = rect.width();
    double height = rect.height();

    // First the rect is forced to the fixed aspect, and this step only ever shrinks it: a 400x400
    // rect with fixed ratio 2 becomes 400x200, and with 0.5 becomes 200x400.
    double ratio = width / height;

    boolean isSizeChanged = false;

    if (!getAspectConfig().isFreeCrop()) {
      double fixedRatio = getAspectConfig().getAspect().doubleValue();

      if (ratio != fixedRatio) {
        // Correct aspectRation of rect
        if (fixedRatio >= ratio) {
          //height changed
          height = width / fixedRatio;
          isSizeChanged = true;
        } else if (fixedRatio < ratio) {
          //width changed
          width = height * fixedRatio;
          isSizeChanged = true;
        }
        ratio = fixedRatio;
      }
    }

    // Image limitations
    MultiRect limit = MultiRect.obtain(rect);
    limitTransform.setRotate(getRotation(), rect.centerX(), rect.centerY());
    limitTransform.mapRectInside(limit, mappingRect, true);
    double limitRatio = (double) limit.width() / limit.height();

    // Shrinks the side that overflows while keeping the ratio; comparing the ratios decides
    // whether width or height is the binding side.
    if (ratio >= limitRatio && width > limit.width()) {
      width = limit.width();
      height = limit.width() / ratio;
      isSizeChanged = true;
    } else if (ratio <= limitRatio && height > limit.height()) {
      height = limit.height();
      width = limit.height() * ratio;
      isSizeChanged = true;
    }

    // Resize of rect
    if (isSizeChanged) {
      // Should really resize and not only scale
      rect.set(
          (float) (rect.centerX() - width / 2f),
          (float) (rect.centerY() - height / 2f),
          (float) (rect.centerX() + width / 2f),
          (float) (rect.centerY() + height / 2f)
      );
    }

    // Takes the bounds of the resized rect after rotation, clamps them into mappingRect and then
    // only moves the crop's center, so its size stays as computed above.
    limit.set(rect);
    limitTransform.setRotate(getRotation(), limit.centerX(), limit.centerY());
    limitTransform.mapRect(limit);


    limit.setLimits(mappingRect);

    // Translation of rect to get them into the limits
    float x = limit.centerX();
    float y = limit.centerY();
    rect.setCenter(x, y);

    limit.recycle();
  }

  public double getAspectRation() {
    // -1 falls back to the loaded image's aspect.
    if (aspectRation != -1) {
      return aspectRation;
    }
    EditorLoadSettings editorLoadSettings = getStateModel(EditorLoadSettings.class);
    return editorLoadSettings.getImageAspect();
  }

  /**
   * {@inheritDoc}
   */
  @NonNull
  @Override
  public TransformUILayer getOrCreateLayer(@NonNull Context context) {
    TransformUILayer layer = getLayer();
    // Creates a layer only when none exists or the weak reference has been cleared.
    if (layer == null) {
      layer = new TransformUILayer(context);
      cropUILayerWeakReference = new WeakReference<TransformUILayer>(layer);
    }
    return layer;
  }

  /**
   * {@inheritDoc}
   */
  @Nullable
  @Override
  public TransformUILayer getLayer() {
    return cropUILayerWeakReference.get();
  }

  /**
   * {@inheritDoc}
   */
  @Nullable
  @Override
  public Class<? extends AbstractEditorTool> getLayerToolClass() {
    // No tool class is tied to this layer.
    return null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setIsInEditMode(boolean isInEditMode) {
    // Ignore call
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isInEditMode() {
    // Edit mode is derived from the editor's show state, which is why setIsInEditMode has no
    // effect.
    EditorShowState stateModel = getStateModel(EditorShowState.class);
    return EditMode.TRANSFORM.equals(stateModel.getEditMode());
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isSingleton() {
    // Only one instance of these settings is used.
    return true;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);

    // Writes in the same order the parcel constructor reads.
    if (PESDK.hasFeature(Feature.TRANSFORM)) {
      dest.writeParcelable(aspect, flags);
      dest.writeDouble(aspectRation);
      dest.writeByte(horizontalFlipped ? (byte) 1 : (byte) 0);
      dest.writeByte(hasFixedAspect ? (byte) 1 : (byte) 0);
      dest.writeInt(orientationRotation);
      dest.writeFloat(orientationOffset);
      dest.writeParcelable(currentRelativeCropRect, flags);
      // A null mode is written as -1, matching the reader.
      dest.writeInt(forceCropMode == null ? -1 : forceCropMode.ordinal());
    }
  }

  /**
   * Events of the transform settings
   */
  @StateEvents
  public enum Event {
    STATE_REVERTED,

    /**
     * Called when a new AspectRatio is set
     */
    ASPECT,
    /**
     * Called when the Crop rect changed
     */
    CROP_RECT,
    /**
     * Called when the rotation changed
     */
    ROTATION,
    /**
     * Called when the base orientation changed
     */
    ORIENTATION,
    /**
     * Called when the orientation offset is changed
     */
    ORIENTATION_OFFSET,
    /**
     * Called when the horizontal flipp is changed
     */
    HORIZONTAL_FLIP,
    /**
     * Calls to update static values from the RelativeRect
     */
    CROP_RECT_TRANSLATE,

    /**
     * Call to signal all never dirty GL textures should update on next render cycle
     */
    PREVIEW_DIRTY
  }
}
