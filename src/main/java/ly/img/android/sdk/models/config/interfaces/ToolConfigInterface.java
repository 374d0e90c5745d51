package ly.img.android.sdk.models.config.interfaces;

/**
 * A tool of the editor's configuration (PESDKConfig.getTools()).
 */
public interface ToolConfigInterface {
}
