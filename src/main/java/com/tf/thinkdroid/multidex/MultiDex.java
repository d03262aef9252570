/*
 * Adds extra dex archives to a running class loader by reflection. install looks up addDexPath on
 * the loader's class or a superclass, makes it callable, and passes each file's absolute path in
 * list order. Any reflective failure is rethrown as IllegalStateException, and paths added before
 * the failure stay added.
 */
package com.tf.thinkdroid.multidex;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Adds dex archives to an application's class loader, so that their classes load like the
 * application's own.
 */
public final class MultiDex {

    private MultiDex() {
    }

    /**
     * Adds each archive to the loader's dex path (the platform's BaseDexClassLoader.addDexPath).
     * optimizedDir is where older platforms put the optimized dex; this one manages it itself.
     */
    public static void install(ClassLoader loader, File optimizedDir, List<File> files) {
        try {
            Method add = findMethod(loader.getClass(), "addDexPath", String.class);
            // setAccessible lets invoke reach the method even though it is not public.
            add.setAccessible(true);
            for (File f : files) {
                add.invoke(loader, f.getAbsolutePath());
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("can't add dex files to " + loader, e);
        }
    }

    private static Method findMethod(Class<?> c, String name, Class<?>... types) throws NoSuchMethodException {
        // The loader's runtime class may be a subclass, so each superclass is searched up to
        // Object before giving up.
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            try {
                return k.getDeclaredMethod(name, types);
            } catch (NoSuchMethodException ignored) {
                // try the superclass
            }
        }
        throw new NoSuchMethodException(name);
    }
}
