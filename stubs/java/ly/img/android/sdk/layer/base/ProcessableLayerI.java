/*
 * Stand-in for the photo-editor SDK's interface of layers that render through the export
 * operator (ly.img.android.sdk.layer.base.ProcessableLayerI). The renderer is not rebuilt.
 */
package ly.img.android.sdk.layer.base;

public interface ProcessableLayerI extends LayerI {
}
