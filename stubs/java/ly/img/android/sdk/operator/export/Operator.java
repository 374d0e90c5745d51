/*
 * Stand-in for the photo-editor SDK's export operator (ly.img.android.sdk.operator.export.Operator),
 * which renders the layers into the saved image. The renderer is not rebuilt.
 */
package ly.img.android.sdk.operator.export;

public abstract class Operator {
}
