/*
 * Keeps one shared handler per settings holder in a static weak map and forwards model lookups to
 * the holder. It dispatches each event first to the holder's event processor, then to every
 * EventTracker in a SettingsList. The processor is created lazily from the class the SettingsList
 * names and replaced whenever that class changes.
 */
package ly.img.android.sdk.models.state.manager;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The runtime side of a settings holder: the models bound to one holder share one StateHandler,
 * which looks models up in the holder and hands their events to the holder's event processor and
 * event trackers.
 */
public class StateHandler implements SettingsHolderInterface {
    /**
     * Keys are held weakly and handlers sit behind weak references, so this map keeps neither
     * alive. It is only touched inside the synchronized of.
     */
    private static final Map<SettingsHolderInterface, WeakReference<StateHandler>> HANDLERS = new WeakHashMap<>();

    private final SettingsHolderInterface settingsHolder;
    private EventHandlerInterface eventProcessor;

    private StateHandler(SettingsHolderInterface settingsHolder) {
        this.settingsHolder = settingsHolder;
    }

    /**
     * Returns the handler of the holder, created on first use.
     */
    static synchronized StateHandler of(SettingsHolderInterface settingsHolder) {
        // A handler passed as holder is returned as is, so binding through a handler never wraps
        // it again.
        if (settingsHolder instanceof StateHandler) {
            return (StateHandler) settingsHolder;
        }
        WeakReference<StateHandler> reference = HANDLERS.get(settingsHolder);
        StateHandler handler = reference != null ? reference.get() : null;
        // A cleared reference also yields null, so a collected handler is replaced by a new one
        // for the same holder.
        if (handler == null) {
            handler = new StateHandler(settingsHolder);
            HANDLERS.put(settingsHolder, new WeakReference<>(handler));
        }
        return handler;
    }

    @Override
    public <StateClass extends Settings> StateClass getSettingsModel(Class<StateClass> stateClass) {
        return settingsHolder.getSettingsModel(stateClass);
    }

    public <StateClass extends Settings> StateClass getStateModel(Class<StateClass> stateClass) {
        return settingsHolder.getSettingsModel(stateClass);
    }

    void dispatchEvent(StateObservable<?> source, Enum<?> event) {
        EventHandlerInterface processor = getEventProcessor();
        if (processor != null) {
            processor.onStateEvent(source, event);
        }
        // Trackers are found only in a SettingsList; other holders deliver to the processor alone,
        // and never to trackers.
        if (settingsHolder instanceof SettingsList) {
            for (Settings settings : ((SettingsList) settingsHolder).settingsList.values()) {
                if (settings instanceof EventTracker) {
                    ((EventTracker) settings).onStateEvent(source, event);
                }
            }
        }
    }

    private synchronized EventHandlerInterface getEventProcessor() {
        if (!(settingsHolder instanceof SettingsList)) {
            return null;
        }
        Class<? extends EventHandlerInterface> processorClass = ((SettingsList) settingsHolder).getEventProcessorClass();
        // With no processor class named, the cached instance is dropped, so clearing the class
        // stops delivery from the next event.
        if (processorClass == null) {
            eventProcessor = null;
        } else if (eventProcessor == null || eventProcessor.getClass() != processorClass) {
            try {
                eventProcessor = processorClass.newInstance();
            } catch (Exception e) {
                // newInstance fails on a missing or inaccessible no-argument constructor, on
                // abstract classes and on constructor exceptions. All of these surface here at
                // dispatch time.
                throw new RuntimeException("EventProcessor " + processorClass + " needs a public constructor without arguments", e);
            }
        }
        return eventProcessor;
    }
}
