/*
 * Holds one Settings instance per class and creates missing ones on demand through a public
 * no-argument constructor, binding each one to this list before recording its initial state. When
 * parcelled, the event processor class and all entries are marshalled into a private Parcel and
 * written to a temporary file, and only that File object goes into the outer parcel. The Parcel
 * constructor reverses this: it reads the file back, then rebinds each restored Settings and
 * records its initial state.
 */
package ly.img.android.sdk.models.state.manager;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ly.img.android.sdk.models.state.PESDKConfig;

@SuppressWarnings("SynchronizeOnNonFinalField")
public class SettingsList implements Parcelable, SettingsHolderInterface {
    /**
     * A ConcurrentHashMap from the default constructor, but a plain HashMap after the HashMap or
     * Parcel constructors; getSettingsModel() is synchronized on this list.
     */
    protected Map<Class<? extends StateObservable>, Settings> settingsList;
    @SuppressWarnings("NullableProblems")
    private Class<? extends EventHandlerInterface> eventProcessor;

    public SettingsList() {
        settingsList = new ConcurrentHashMap<Class<? extends StateObservable>, Settings>();
    }

    protected SettingsList(HashMap<Class<? extends StateObservable>, Settings> settingsList) {
        this.settingsList = settingsList;
    }

    /**
     * Reads the whole file into memory in 16 KiB chunks, then reads the values in the order
     * writeToParcel wrote them. Any IOException, including a null file, leaves an empty map and
     * may leave eventProcessor null.
     */
    protected SettingsList(final Parcel source) {
        Parcel p = Parcel.obtain();
        FileInputStream is = null;
        try {
            int n;
            File file = (File) source.readSerializable();
            if (file == null) {
                throw new IOException("No settings file in parcel");
            }
            is = new FileInputStream(file);
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();

            byte[] data = new byte[16384];

            while ((n = is.read(data, 0, data.length)) != -1) {
                buffer.write(data, 0, n);
            }

            buffer.flush();

            byte pic[] = buffer.toByteArray();
            p.unmarshall(pic, 0, pic.length);
            p.setDataPosition(0);

            eventProcessor = (Class<? extends EventHandlerInterface>) p.readSerializable();
            int l = p.readInt();
            settingsList = new HashMap<Class<? extends StateObservable>, Settings>(l);
            for (int i = 0; i < l; i++) {
                Class<? extends StateObservable> aClass = (Class<? extends StateObservable>) p.readSerializable();
                Settings esp = p.readParcelable(aClass.getClassLoader());
                settingsList.put(aClass, esp);
                // Binding comes before saveInitState() because saveInitState() reaches
                // HistoryState through this list.
                esp.onBind(this);
                esp.saveInitState();
            }
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e1) {
                }
            }
            settingsList = new HashMap<Class<? extends StateObservable>, Settings>();
        }
        p.recycle();
    }

    public SettingsList setEventProcessor(Class<? extends EventHandlerInterface> eventProcessor) {
        this.eventProcessor = eventProcessor;
        return this;
    }

    public SettingsList setEventTracker(EventTracker eventTracker) {
        // Registered under its runtime class, so getSettingsModel() for that class returns this
        // tracker instead of creating a new one.
        settingsList.put(eventTracker.getClass(), eventTracker);
        eventTracker.onBind(this);
        return this;
    }

    public Class<? extends EventHandlerInterface> getEventProcessorClass() {
        return eventProcessor;
    }

    public PESDKConfig getConfig() {
        return getSettingsModel(PESDKConfig.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public synchronized <StateClass extends Settings> StateClass getSettingsModel(Class<StateClass> stateClass) {
        if (stateClass == null) {
            return null;
        }

        Settings settings = settingsList.get(stateClass);

        if (settings == null) {
            try {
                try {
                    // getConstructor() finds only public constructors and throws
                    // NoSuchMethodException instead of returning null, so the catch below handles
                    // the missing-constructor case.
                    if (stateClass.getConstructor() == null) {
                        throw new RuntimeException("StateClass: \"" + stateClass + "\" has no default constructor");
                    }
                } catch (Exception e) {
                    throw new RuntimeException("StateClass: \"" + stateClass + "\" has no default constructor");
                }
                settings = stateClass.newInstance();
                // Stored under the runtime class, which equals stateClass because newInstance()
                // was called on it; any failure in this block becomes a RuntimeException.
                settingsList.put(settings.getClass(), settings);
                settings.onBind(this);
                settings.saveInitState();
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException("For details of this error see the log output before");
            }
        }

        return (StateClass) settings;
    }


    public static final Parcelable.Creator<SettingsList> CREATOR
            = new Parcelable.Creator<SettingsList>() {
        public SettingsList createFromParcel(Parcel in) {
            return new SettingsList(in);
        }

        public SettingsList[] newArray(int size) {
            return new SettingsList[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The order here, processor class, then count, then class and Parcelable pairs, must match
        // the reads in the Parcel constructor.
        Parcel p = Parcel.obtain();
        p.writeSerializable(eventProcessor);

        p.writeInt(settingsList.size());
        for (Map.Entry<Class<? extends StateObservable>, Settings> entry : settingsList.entrySet()) {
            p.writeSerializable(entry.getKey());
            p.writeParcelable(entry.getValue(), flags);
        }

        // The marshalled settings are passed through a temporary file, only the file is written to the parcel.
        byte[] arr = p.marshall();
        try {
            File file = File.createTempFile("settingsFile", "dump");
            // The temporary file is only removed when the JVM exits; the reading constructor does
            // not delete it.
            file.deleteOnExit();
            OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
            try {
                out.write(arr);
            } finally {
                out.close();
            }
            parcel.writeSerializable(file);
        } catch (IOException e) {
            e.printStackTrace();
            // A null file makes the reading constructor throw its "No settings file" IOException
            // and start with an empty map.
            parcel.writeSerializable(null);
        }

        p.recycle();
    }
}
