/*
 * Base for bus subscribers, carrying a flag that AppBusProvider uses to avoid registering or
 * unregistering twice.
 */
package com.evroren.lib.utils.bus;

public class AppBusListener {
    private boolean isRegistered;

    public void setIsRegistered(boolean isRegistered) {
        this.isRegistered = isRegistered;
    }

    public boolean isRegistered() {
        return isRegistered;
    }
}
