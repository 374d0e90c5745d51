/*
 * Stand-in for the photo-editor SDK's overlay tool (ly.img.android.sdk.tools.OverlayEditorTool).
 * The editor screen is not rebuilt.
 */
package ly.img.android.sdk.tools;

public class OverlayEditorTool extends AbstractEditorTool {

    public OverlayEditorTool(int name, int icon) {
        super(name, icon);
    }
}
