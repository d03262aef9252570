/*
 * Turns an attribute string into an enum constant and falls back to a default.
 */
package com.tf.common.openxml.types;

/**
 * Reading enumerated attribute values.
 */
public final class EnumParser {

    private EnumParser() {
    }

    /**
     * @return the constant of the type with the name (case ignored), or the default
     */
    public static <E extends Enum<E>> E parse(Class<E> type, String name, E defaultValue) {
        if (name != null) {
            // Scans the constants in declaration order and returns the first one whose name
            // matches with case ignored; a null name skips the scan and gives the default.
            for (E e : type.getEnumConstants()) {
                if (e.name().equalsIgnoreCase(name)) {
                    return e;
                }
            }
        }
        return defaultValue;
    }
}
