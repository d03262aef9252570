/*
 * Holds one process-wide class loader that other code asks for through getClassLoader, and
 * setInstance replaces it; the field is volatile so a holder set on one thread is seen on others.
 */
package com.tf.common;

/**
 * The class loader that classes named at run time are loaded from (the application's, or the one
 * that also holds the secondary dex).
 */
public final class ClassLoaderHolder {

    private static volatile ClassLoaderHolder instance;

    private final ClassLoader classLoader;

    public ClassLoaderHolder(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    public static void setInstance(ClassLoaderHolder holder) {
        instance = holder;
    }

    /** The held loader; this class's own when none was set. */
    public static ClassLoader getClassLoader() {
        // The field is read once into a local, so the null check and the use see the same holder
        // even if setInstance runs in between.
        ClassLoaderHolder h = instance;
        return h != null && h.classLoader != null ? h.classLoader : ClassLoaderHolder.class.getClassLoader();
    }
}
