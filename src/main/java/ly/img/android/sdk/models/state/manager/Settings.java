/*
 * Settings subclasses find their @RevertibleField fields by reflection once, at construction, and
 * can copy those values into a SaveState map keyed by field name, then compare against it or
 * restore from it. saveState() and revertState() manage one pending snapshot, while
 * revertState(SaveState) applies a snapshot the caller holds; both revert paths notify listeners
 * with revertEnum when at least one field changed. saveInitState() records a starting snapshot,
 * also handed to HistoryState, which hasChanges() later compares with a fresh one. SaveState
 * copies each value according to its RevertStrategy: as the same reference, as a Parcel deep copy,
 * as a Revertible's own snapshot, or as a list of per-layer history items. Frozen copies from
 * getFrozenSettings() ignore every save and revert call.
 */
package ly.img.android.sdk.models.state.manager;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import ly.img.android.sdk.models.chunk.RelativeRectFast;
import ly.img.android.sdk.models.constant.RevertStrategy;
import ly.img.android.sdk.models.state.HistoryState;
import ly.img.android.sdk.models.state.LayerListSettings;
import ly.img.android.sdk.models.state.LayerListSettings.LayerSettings;
import ly.img.android.ui.utilities.EnumMagic;

/**
 * A Settings class based on StateObservable that can save, compare and revert the values of its
 * {@link RevertibleField} annotated fields.
 * The added abilities are:
 * <ul>
 * <li>getSettingsModel</li>
 * <li>createSaveState()</li>
 * <li>revertState(SaveState saveState)</li>
 * <li>getFrozenSettings()</li>
 * </ul>
 */
@SuppressWarnings("WeakerAccess")
public abstract class Settings<EventEnum extends Enum> extends StateObservable<EventEnum> implements Cloneable, Parcelable {
    /**
     * Constant name looked up in the event enum; when found, it marks the class revertible and is
     * the event sent to listeners after a revert that changed something.
     */
    public static final String STATE_REVERTED = "STATE_REVERTED";
    private static final boolean DEBUG_HAS_CHANGES = false;
    /**
     * Filled once by searchRevertibleFields() in each constructor and read by every SaveState
     * capture and revertTo(); ConcurrentHashMap gives no fixed iteration order over the fields.
     */
    protected Map<Field, RevertibleField> revertibleFields = new ConcurrentHashMap<>();
    /**
     * Fixed at construction: true only when EnumMagic.convertTo yields a non-null value for
     * STATE_REVERTED in the event enum class.
     */
    protected final boolean isRevertible;
    /**
     * Set only by saveInitState(); while it is null, hasChanges() reports false.
     */
    SaveState initState = null;
    /**
     * Set to true only on the copies made by getFrozenSettings(), never on the original instance.
     */
    private boolean isFrozen = false;
    private EventEnum revertEnum;
    /**
     * The single pending snapshot: saveState() overwrites it and the no-argument revertState()
     * clears it.
     */
    private SaveState saveState;

    protected Settings(Parcel in) {
        super(in);

        // Relies on the superclass constructor having restored enumClass from the parcel before
        // this lookup runs.
        revertEnum = EnumMagic.convertTo(enumClass, STATE_REVERTED);
        isRevertible = revertEnum != null;
        searchRevertibleFields();
    }

    public Settings(Class<? extends Enum> stateChangeEnumClass) {
        super(stateChangeEnumClass);
        revertEnum = EnumMagic.convertTo(stateChangeEnumClass, STATE_REVERTED);
        isRevertible = revertEnum != null;
        searchRevertibleFields();
    }

    /**
     * getDeclaredFields() returns only fields declared by the concrete runtime class, so annotated
     * fields inherited from an intermediate Settings superclass are not collected. setAccessible
     * lets SaveState read and write private fields.
     */
    private void searchRevertibleFields() {
        Class settingsClass = getClass();

        for (Field field : settingsClass.getDeclaredFields()) {
            boolean revertible = false;
            RevertibleField revertibleFieldAnnotaion = null;
            try {
                for (Annotation annotation : field.getDeclaredAnnotations()) {
                    if (annotation.annotationType() == RevertibleField.class) {
                        revertible = true;
                        revertibleFieldAnnotaion = (RevertibleField) annotation;
                        break;
                    }
                }

                if (revertible) {
                    field.setAccessible(true);
                    revertibleFields.put(field, revertibleFieldAnnotaion);
                }
            } catch (Exception ignored) {
                Log.w("Settings", "ValueField \"" + field.getName() + "\" is not revertible.", ignored);
            }
        }
    }

    @Override
    public boolean isFrozen() {
        return isFrozen;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        // Only the superclass state goes into the parcel; revertibleFields and revertibility are
        // rebuilt by the Parcel constructor.
        super.writeToParcel(p, flags);
    }

    public boolean isRevertible() {
        return !isFrozen && isRevertible;
    }

    protected void saveState() {
        if (isFrozen) {
            return;
        }
        saveState = createSaveState();
    }

    public SaveState createSaveState() {
        return new SaveState(this);
    }

    public boolean hasRevertableState() {
        return !isFrozen && isRevertible && saveState != null;
    }

    /**
     * Throws for non-revertible classes even when no snapshot exists. The snapshot is cleared
     * whether or not it was applied, so a second call without a new saveState() only logs a
     * warning.
     */
    protected void revertState() {
        if (isFrozen) {
            return;
        }
        if (!isRevertible) {
            throw new RuntimeException("\n This Settings class is not revertible please check #isRevertible()");
        }
        if (saveState == null) {
            Log.w("Settings", "A revert without a saveState are ignored. Please check #hasRevertableState()");
        } else if (saveState.revertTo(this)) {
            notifyPropertyChanged(revertEnum);
        }
        saveState = null;
    }

    /**
     * Unlike revertState(), this leaves the pending snapshot alone, and the same SaveState can be
     * applied again, because revertTo() clones CLONE_REVERT values rather than handing them out.
     */
    public void revertState(SaveState saveState) {
        if (isFrozen) {
            return;
        }
        if (!isRevertible) {
            throw new RuntimeException("\n This Settings class is not revertible please check #isRevertible()");
        }
        if (saveState == null) {
            Log.w("Settings", "A revert without a saveState are ignored.");
        } else if (saveState.revertTo(this)) {
            notifyPropertyChanged(revertEnum);
        }
    }

    /**
     * When clone() throws CloneNotSupportedException, this live instance is returned with isFrozen
     * still false, so the result is not always frozen.
     */
    public <StateClass extends Settings> StateClass getFrozenSettings() {
        StateClass s;
        try {
            s = (StateClass) clone();
            ((Settings) s).isFrozen = true;
        } catch (CloneNotSupportedException e) {

            s = (StateClass) this;
        }
        return s;
    }

    public <StateClass extends Settings> StateClass getSettingsModel(Class<StateClass> settingsClass) throws StateUnbindedException {
        return super.getStateModel(settingsClass);
    }

    /**
     * Config objects and non-revertible classes always report false. Otherwise a fresh snapshot is
     * compared with initState; fields marked isNonHasChangesMarker are skipped by value but still
     * count in nonEquals()' size check.
     */
    public boolean hasChanges() {
        SaveState initState = this.initState;
        boolean change = false;
        if (!isConfigObject && isRevertible && initState != null) {
            change = initState.nonEquals(new SaveState(this));
        }
        return change;
    }

    /**
     * Reaches HistoryState through getStateModel(), so the instance must be bound first;
     * SettingsList calls onBind() before this.
     */
    public void saveInitState() {
        if (!isConfigObject && isRevertible) {
            initState = new SaveState(this);
            getStateModel(HistoryState.class).saveInitialState(getClass(), initState);
        }
    }

    public abstract boolean hasNonDefaults();

    /**
     * Marks a field of a Settings class whose value is saved in a {@link SaveState}, compared by
     * {@link #hasChanges()} and restored on revert.
     */
    @Target({ElementType.FIELD})
    @Retention(RetentionPolicy.RUNTIME)
    protected @interface RevertibleField {
        /**
         * The strategy used to save and revert the field value.
         *
         * @return RevertStrategy
         * @see RevertStrategy
         */
        RevertStrategy strategy() default RevertStrategy.PRIMITIVE;

        /**
         * Fields with this marker are saved and reverted, but ignored when save states are compared
         * for changes.
         */
        boolean isNonHasChangesMarker() default false;

        /**
         * Fields with this marker are only saved and compared for changes, they are not reverted.
         */
        boolean isOnlyHasChangesMarker() default false;
    }

    /**
     * Maps field name to captured value and remembers which names nonEquals() must skip. Because
     * ConcurrentHashMap rejects null values, a field that is null at capture has no entry at all.
     */
    public static class SaveState extends ConcurrentHashMap<String, Object> {
        private String type;

        private HashSet<String> compareIgnore = new HashSet<>();

        SaveState(final Settings<?> settings) {
            type = settings.getClass().toString();
            for (Map.Entry<Field, RevertibleField> entry : settings.revertibleFields.entrySet()) {
                Field field = entry.getKey();
                RevertibleField revertibleField = entry.getValue();
                try {
                    Object value = field.get(settings);
                    RevertStrategy strategy = revertibleField.strategy();
                    // PRIMITIVE keeps the reference exactly as read, so a mutable object saved
                    // this way is shared with the live field rather than copied.
                    switch (strategy) {
                        case CLONE_REVERT:
                            value = clone(value);
                            break;

                        case SETTINGS_LIST_REVERT:
                            value = cloneSettingsList(value);
                            break;

                        case REVERTIBLE_INTERFACE:
                            value = ((Revertible) value).createSaveState();
                            break;

                        case PRIMITIVE:
                    }
                    // The null check keeps put() from throwing on a null value; a skipped field is
                    // later seen by revertTo() and nonEquals() as null.
                    if (field.getName() != null && value != null) {
                        if (revertibleField.isNonHasChangesMarker()) {
                            compareIgnore.add(field.getName());
                        }
                        put(field.getName(), value);
                    }
                } catch (IllegalAccessException e) {
                    Log.w("Settings", "Value \"" + field.getName() + "\" is not readable.", e);
                }
            }
        }

        // Deep copy through a Parcel round trip.
        private static Object clone(Object object) {
            // The value must be a type Parcel.writeValue supports; it is read back with the class
            // loader of the original object's class.
            Parcel p = Parcel.obtain();

            p.writeValue(object);

            p.setDataPosition(0);
            Object o = p.readValue(object.getClass().getClassLoader());
            p.recycle();
            return o;
        }

        /**
         * The LayerSettings objects themselves are not copied: each item keeps the same layer
         * reference plus a snapshot of its values, so a revert restores both the list's order and
         * membership and each layer's state. Any element that is not a LayerSettings throws
         * ClassCastException.
         */
        private static Object cloneSettingsList(Object object) {
            if (object == null) {
                return null;
            }
            if (!(object instanceof List)) {
                throw new RuntimeException("SETTINGS_LIST_REVERT Strategy for type " + object.getClass() + " is not possible");
            }
            List layerSettings = (List) object;
            List<SettingsListHistoryItem> list = new ArrayList(layerSettings.size());
            Iterator it = layerSettings.iterator();
            while (it.hasNext()) {
                LayerSettings layerSetting = (LayerSettings) it.next();
                SettingsListHistoryItem settingsListHistoryItem = new SettingsListHistoryItem(layerSetting);
                list.add(settingsListHistoryItem);
            }

            return list;
        }

        /**
         * Iterates the target's annotated fields, not this map's keys, so a field with no entry is
         * compared against null. Returns true if at least one field differed and was handled.
         */
        public boolean revertTo(Settings<?> settings) {
            boolean revert = false;
            for (Map.Entry<Field, RevertibleField> entry : settings.revertibleFields.entrySet()) {
                Field field = entry.getKey();
                // Fields marked isOnlyHasChangesMarker take part in comparisons but are never
                // written back.
                if (entry.getValue().isOnlyHasChangesMarker()) {
                    continue;
                }
                try {
                    String fieldName = field.getName();
                    Object newObj = get(fieldName);

                    Object settingsObj = field.get(settings);
                    // Only differing fields are touched, so unchanged fields keep their current
                    // objects.
                    if (valuesNonEquals(settingsObj, newObj, fieldName)) {
                        revert = true;
                        if (entry.getValue().strategy() == RevertStrategy.CLONE_REVERT) {
                            // Cloning again leaves the snapshot's own copy unchanged, so the same
                            // SaveState can be reverted to more than once.
                            field.set(settings, clone(newObj));
                        } else if (entry.getValue().strategy() == RevertStrategy.REVERTIBLE_INTERFACE) {
                            ((Revertible) settingsObj).revertState(newObj);
                        } else if (entry.getValue().strategy() == RevertStrategy.SETTINGS_LIST_REVERT) {
                            // The live list is cleared and refilled in place instead of replacing
                            // the field, so other holders of that list see the restored content.
                            // Each item first restores its layer's values and then re-adds the
                            // same layer object. When the live list is null, nothing is written,
                            // but revert stays true.
                            if (newObj instanceof List) {
                                List settingsList = (List) field.get(settings);
                                if (settingsList != null) {
                                    settingsList.clear();
                                    Iterator it = ((List) newObj).iterator();
                                    while (it.hasNext()) {
                                        Object object = it.next();
                                        if (object instanceof SettingsListHistoryItem) {
                                            SettingsListHistoryItem settingsListHistoryItem = (SettingsListHistoryItem) object;
                                            settingsListHistoryItem.revertState();
                                            settingsList.add(settingsListHistoryItem.layerSettings);
                                        }
                                    }
                                }
                            }
                        } else {
                            // A missing entry cannot be set into a primitive field, because
                            // Field.set would throw, so that field is left as it is; reference
                            // fields are set to null instead.
                            if (field.getType().isPrimitive() && newObj == null) {
                                continue;
                            }
                            field.set(settings, newObj);
                        }
                    }
                } catch (IllegalAccessException e) {
                    Log.w("Settings", "Value \"" + field.getName() + "\" is not revertible.", e);
                }
            }
            return revert;
        }

        /**
         * Key counts are compared first, including keys listed in compareIgnore. For example,
         * {a=1, b=2} against {a=1} reports a change without comparing any values.
         */
        public boolean nonEquals(SaveState obj) {
            if (this.entrySet().size() != obj.entrySet().size()) {
                return true;
            }

            for (Map.Entry<String, Object> entry : this.entrySet()) {
                String key = entry.getKey();
                if (compareIgnore.contains(key)) {
                    continue;
                }
                Object original = entry.getValue();
                Object newObject = obj.get(key);
                if (valuesNonEquals(original, newObject, entry.getKey())) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Compares values recursively: Lists element by element in order, Maps by looking up each
         * key, Sets by membership, nested Settings by class and fresh snapshots, and everything
         * else by identity, then by equals(). For example, lists [1, 2] and [2, 1] differ, while
         * sets {1, 2} and {2, 1} do not. fieldName is only passed along into the recursion.
         */
        private boolean valuesNonEquals(Object original, Object newObject, final String fieldName) {
            // Exactly one side is null: that counts as a change, while two nulls count as equal.
            if ((original == null || newObject == null) && original != newObject) {
                return true;
            } else if (original instanceof List && newObject instanceof List) {
                List org = (List) original;
                List newo = (List) newObject;
                if (org.size() != newo.size()) {
                    return true;
                }
                for (int i = 0, l = org.size(); i < l; i++) {
                    if (valuesNonEquals(org.get(i), newo.get(i), fieldName)) {
                        return true;
                    }
                }
            } else if (original instanceof Map && newObject instanceof Map) {
                Map org = (Map) original;
                Map newo = (Map) newObject;
                if (org.size() != newo.size()) {
                    return true;
                }
                Iterator iterator = org.keySet().iterator();
                while (iterator.hasNext()) {
                    Object key = iterator.next();
                    if (valuesNonEquals(org.get(key), newo.get(key), fieldName)) {
                        return true;
                    }
                }
            } else if (original instanceof Set && newObject instanceof Set) {
                Set org = (Set) original;
                Set newo = (Set) newObject;
                if (org.size() != newo.size()) {
                    return true;
                }
                Iterator iterator = org.iterator();
                while (iterator.hasNext()) {
                    Object value = iterator.next();
                    if (!newo.contains(value)) {
                        return true;
                    }
                }

            } else if (original instanceof Settings && newObject instanceof Settings) {
                // Nested Settings count as equal only when they have the same concrete class and
                // their freshly captured SaveStates match.
                boolean equal =
                        original.getClass() == newObject.getClass()
                                && !(new SaveState((Settings) original).nonEquals(new SaveState((Settings) newObject)));
                if (!equal) {
                    return true;
                }
            } else if (original instanceof LayerListSettings.LayerSettings && newObject instanceof LayerListSettings.LayerSettings) {
                boolean equal = original.getClass() == newObject.getClass();
                if (!equal && !original.equals(newObject)) {
                    return true;
                }

            } else if (original != newObject) {
                if (!original.equals(newObject)) {
                    // Two RelativeRectFast values that are not equal but for which similar()
                    // returns true are treated as unchanged.
                    if (original instanceof RelativeRectFast && newObject instanceof RelativeRectFast && ((RelativeRectFast) original).similar(newObject)) {
                        return false;
                    }
                    return true;
                }
            }
            return false;
        }

        /**
         * One entry of a SETTINGS_LIST_REVERT snapshot. Layers that are not Settings, or that
         * report isSingleton(), get no snapshot and are restored only as list members.
         */
        private static final class SettingsListHistoryItem {
            @NonNull
            private final LayerSettings layerSettings;
            @Nullable
            private final SaveState saveState;

            public SettingsListHistoryItem(@NonNull LayerListSettings.LayerSettings layerSettings) {
                this.layerSettings = layerSettings;
                saveState = layerSettings instanceof Settings && !layerSettings.isSingleton() ? ((Settings) layerSettings).createSaveState() : null;
            }

            public void revertState() {
                if (layerSettings instanceof Settings && saveState != null) {
                    ((Settings) layerSettings).revertState(saveState);
                }
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (o == null || getClass() != o.getClass() || o instanceof LayerSettings)
                    return false;

                SettingsListHistoryItem that = o instanceof SettingsListHistoryItem ? (SettingsListHistoryItem) o :
                        new SettingsListHistoryItem((LayerSettings) o);


                if (layerSettings.getClass() != that.layerSettings.getClass()) return false;
                // Items are equal when their layers have the same class and both snapshots match
                // or both are absent.
                return saveState != null ? !saveState.nonEquals(that.saveState) : that.saveState == null;

            }

            @Override
            public String toString() {
                return "SettingsListHistoryItem{" +
                        "layerSettings=" + layerSettings.getClass() +
                        ", saveState=" + saveState +
                        '}';
            }

            @Override
            public int hashCode() {
                // Combines the layer's own hashCode with the snapshot map's hashCode, using the
                // usual multiply-by-31 pattern.
                int result = layerSettings.hashCode();
                result = 31 * result + (saveState != null ? saveState.hashCode() : 0);
                return result;
            }
        }
    }
}
