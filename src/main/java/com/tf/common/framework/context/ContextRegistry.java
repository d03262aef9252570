/*
 * Keeps one key/value registry for each owner object in a WeakHashMap, so a registry goes away
 * once its owner is collected, plus one process-wide fallback. register makes an owner's registry
 * the current one and records the owner as the last one of its document type. forType and refresh
 * use that record to find registries of the same type and bring them into line. The static maps
 * are used under the class lock, and each registry's values under the registry itself.
 */
package com.tf.common.framework.context;

import com.tf.common.api.DocumentTypeProvider;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Values that the commands of one screen share (save then send, save then exit, a save in
 * progress ...), one registry for each owner. The registry of the last registered owner is the
 * current one. A registry goes with its owner.
 */
public final class ContextRegistry {

    /**
     * Weak keys let an owner be collected; its registry then leaves the map.
     */
    private static final Map<Object, ContextRegistry> registries = new WeakHashMap<Object, ContextRegistry>();
    /**
     * Type -1, the same type given to owners that provide no document type.
     */
    private static final ContextRegistry global = new ContextRegistry(-1);
    /**
     * A strong reference, so the current registry stays reachable after its owner is collected,
     * until another register.
     */
    private static ContextRegistry current;
    /**
     * Weak references, so recording the last owner of a type doesn't keep it alive.
     */
    private static final Map<Integer, WeakReference<Object>> lastOwners = new HashMap<Integer, WeakReference<Object>>();

    private final Map<String, ContextValue> values = new HashMap<String, ContextValue>();
    private final int type;

    private ContextRegistry(int type) {
        this.type = type;
    }

    /** Makes the owner's registry the current one. */
    public static synchronized ContextRegistry register(Object owner) {
        current = get(owner);
        // A later register of the same type replaces the earlier owner.
        lastOwners.put(Integer.valueOf(current.type), new WeakReference<Object>(owner));
        return current;
    }

    /** The owner's registry, made on first use. */
    public static synchronized ContextRegistry get(Object owner) {
        ContextRegistry r = registries.get(owner);
        if (r == null) {
            // The type is fixed when the registry is made; owners that are not
            // DocumentTypeProviders get -1.
            int type = owner instanceof DocumentTypeProvider ? ((DocumentTypeProvider) owner).getType() : -1;
            r = new ContextRegistry(type);
            registries.put(owner, r);
        }
        return r;
    }

    /** The current registry (the last registered owner's), or a process-wide one. */
    public static synchronized ContextRegistry getInstance() {
        return current != null ? current : global;
    }

    /** The registry of the last registered owner of the given document type, else this one. */
    public ContextRegistry forType(int type) {
        synchronized (ContextRegistry.class) {
            if (current != null && current.type == type) {
                return current;
            }
            WeakReference<Object> last = lastOwners.get(Integer.valueOf(type));
            // last.get() is null once the owner is collected; no registry is stored under null, so
            // the lookup misses and the scan below runs.
            ContextRegistry byOwner = last == null ? null : registries.get(last.get());
            if (byOwner != null) {
                return byOwner;
            }
            // Takes the first registry of the type in the map's iteration order.
            for (ContextRegistry r : registries.values()) {
                if (r.type == type) {
                    return r;
                }
            }
        }
        // When nothing of the type is found, the receiver answers for itself.
        return this;
    }

    /** Gives every registry of the type the active path of forType(type). */
    public void refresh(int type) {
        // The path is read first and then copied into every registry of the type, including the
        // one it came from. Locks are taken class first, then registry.
        String path = forType(type).getActivePath();
        synchronized (ContextRegistry.class) {
            for (ContextRegistry r : registries.values()) {
                if (r.type == type) {
                    r.setActivePath(path);
                }
            }
        }
    }

    public synchronized void put(String key, ContextValue value) {
        values.put(key, value);
    }

    public synchronized ContextValue get(String key) {
        return values.get(key);
    }

    public synchronized boolean getBoolean(String key) {
        ContextValue v = values.get(key);
        // A missing or non-Boolean value reads as false.
        return v != null && v.booleanValue();
    }

    public void setOnSave(boolean onSave) {
        put("onSave", new ContextValue(Boolean.valueOf(onSave)));
    }

    public void setActivePath(String path) {
        put("activePath", new ContextValue(path));
    }

    public synchronized String getActivePath() {
        ContextValue v = values.get("activePath");
        // The cast assumes that setActivePath stored the value under this key.
        return v == null ? null : (String) v.value;
    }
}
