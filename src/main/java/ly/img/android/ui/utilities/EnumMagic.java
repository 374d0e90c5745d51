package ly.img.android.ui.utilities;

/**
 * Enum helpers.
 */
public final class EnumMagic {

    private EnumMagic() {
    }

    /**
     * Returns the constant of the enum class with the given name, or null if the class has none.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Enum> T convertTo(Class<? extends Enum> enumClass, String name) {
        if (enumClass == null || name == null || enumClass.getEnumConstants() == null) {
            return null;
        }
        for (Enum constant : enumClass.getEnumConstants()) {
            if (constant.name().equals(name)) {
                return (T) constant;
            }
        }
        return null;
    }
}
