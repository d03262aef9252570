/*
 * Carries loose key-value settings in a public, mutable map; getProperty returns null for any key
 * never set.
 */
package com.tf.common.framework.documentloader;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings gathered before a load (for instance the hints of a text import).
 */
public class DocumentInfo {

    public final Map<String, Object> properties = new HashMap<String, Object>();

    public Object getProperty(String key) {
        return properties.get(key);
    }
}
