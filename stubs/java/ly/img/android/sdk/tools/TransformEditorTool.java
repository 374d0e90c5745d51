/*
 * Stand-in for the photo-editor SDK's crop tool (ly.img.android.sdk.tools.TransformEditorTool).
 * The editor screen is not rebuilt.
 */
package ly.img.android.sdk.tools;

public class TransformEditorTool extends AbstractEditorTool {

    public TransformEditorTool(int name, int icon) {
        super(name, icon);
    }
}
