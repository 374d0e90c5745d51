/*
 * Stand-in for the photo-editor SDK's editor tool (ly.img.android.sdk.tools.AbstractEditorTool),
 * a panel of its editor screen. The editor screen is not rebuilt; a tool holds its name and icon.
 */
package ly.img.android.sdk.tools;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import ly.img.android.sdk.models.config.interfaces.ToolConfigInterface;

public abstract class AbstractEditorTool implements ToolConfigInterface {
    @StringRes
    private final int name;
    @DrawableRes
    private final int icon;

    protected AbstractEditorTool(@StringRes int name, @DrawableRes int icon) {
        this.name = name;
        this.icon = icon;
    }
}
