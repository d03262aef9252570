/*
 * Replaces every "%NAME%" in a template with a value; "Open %FILE%?" with FILE and "a.doc" gives
 * "Open a.doc?", and a null value counts as empty.
 */
package com.tf.common.manager;

/**
 * Fills the named placeholders of a message: "%NAME%" in the template is replaced by the value.
 */
public final class StringManager {

    private StringManager() {
    }

    public static String getString(String template, String name, String value) {
        if (template == null) {
            return null;
        }
        return template.replace("%" + name + "%", value == null ? "" : value);
    }
}
