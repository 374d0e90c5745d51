/*
 * Lazily created singleton over the default EventBus. It posts events from the main thread and
 * registers each AppBusListener at most once, tracking that state through the listener's own flag.
 */
package com.evroren.lib.utils.bus;

import android.os.Handler;

import com.blankj.utilcode.util.LogUtils;
import com.velrotor.ui.VelrotorApplication;

import org.greenrobot.eventbus.EventBus;

public class AppBusProvider {
    /**
     * Assigned only when getInstance first builds the singleton, so it is null until then.
     */
    public static EventBus bus;

    public static AppBusProvider getInstance() {
        return Loader.INSTANCE;
    }

    private AppBusProvider() {
        bus = EventBus.getDefault();
    }

    private static class Loader {
        static volatile AppBusProvider INSTANCE = new AppBusProvider();
    }

    public void postObject(Object object) {
        // Posting through a main-looper Handler delivers the event from the main thread, whatever
        // thread calls this; null objects are dropped there.
        Handler mainHandler = new Handler(VelrotorApplication.getGeneralContext().getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                if (object != null) {
                    bus.post(object);
                }
            }
        };
        mainHandler.post(myRunnable);
    }

    public void registerBus(AppBusListener busListener) {
        try {
            // The listener's flag guards against duplicate registration, and exceptions from
            // EventBus are only logged.
            if (busListener != null && !busListener.isRegistered()) {
                bus.register(busListener);
                busListener.setIsRegistered(true);
            }
        } catch (Exception ex) {
            LogUtils.e(ex.getMessage());
        }
    }

    public void unregisterBus(AppBusListener busListener) {
        try {
            if (busListener != null && busListener.isRegistered()) {
                bus.unregister(busListener);
                busListener.setIsRegistered(false);
            }
        } catch (Exception ex) {
            LogUtils.e(ex.getMessage());
        }
    }
}
