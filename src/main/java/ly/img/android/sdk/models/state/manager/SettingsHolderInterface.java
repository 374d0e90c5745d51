package ly.img.android.sdk.models.state.manager;

/**
 * Something that holds one settings instance per class, such as a {@link SettingsList}.
 */
public interface SettingsHolderInterface {
    <StateClass extends Settings> StateClass getSettingsModel(Class<StateClass> stateClass);
}
