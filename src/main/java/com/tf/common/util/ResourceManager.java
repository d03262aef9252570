/*
 * Looks up common-framework messages by key in CommonResource, using the default locale, through
 * one shared instance.
 */
package com.tf.common.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The messages of the common framework, by key, in the default locale.
 */
public final class ResourceManager {

    private static final ResourceManager INSTANCE = new ResourceManager();

    private ResourceManager() {
    }

    public static ResourceManager getInstance() {
        return INSTANCE;
    }

    /** The message of key; the key itself when there is none. */
    public String getString(String key) {
        try {
            // The bundle is requested on every call; ResourceBundle keeps loaded bundles in its
            // own cache.
            return ResourceBundle.getBundle(CommonResource.class.getName()).getString(key);
        } catch (MissingResourceException e) {
            // A missing key gives back the key itself, so "NO_SUCH_KEY" shows as "NO_SUCH_KEY"
            // rather than failing.
            return key;
        }
    }
}
