/*
 * Replacement (stand-in) for lolodev.permissionswrapper.callback.OnRequestPermissionsCallBack of
 * the PermissionsWrapper library, which no package registry serves. Written from the app's calls
 * (ChatAttachmentsActions, ChatAudioActions, LoginStep7Fragment).
 */
package lolodev.permissionswrapper.callback;

/** The answer to a PermissionWrapper request. */
public interface OnRequestPermissionsCallBack {

    /** Every permission asked for is granted. */
    void onGrant();

    /** The first permission that was denied. */
    void onDenied(String permission);
}
