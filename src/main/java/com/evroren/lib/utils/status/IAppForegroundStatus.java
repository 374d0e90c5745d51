package com.evroren.lib.utils.status;

/**
 * App foreground status listener.
 */
public interface IAppForegroundStatus {
    /**
     * Called only when the app returns after a reported background.
     */
    void onForeground();

    void onBackground();
}
