/*
 * Holds a set of reflection-style properties on top of Format. It keeps one bit mask per value
 * type (boolean, int, long, object) that records which keys were set on this instance. Each typed
 * setter stores the value through the superclass and then sets the key's flag bit. The isDefined_
 * methods read those bits, and the remove methods only clear them. The masks drive copyFormat,
 * which copies just the defined values into a new instance, and getKeySet, which reports them; the
 * get*DefaultValue methods supply a fallback value for each key.
 */
package com.tf.drawing;

import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("serial")
public class ReflectionFormat extends Format implements DefinedPropertyHolder {

    /**
     * Within each value type, the keys use distinct power-of-two first arguments, and the mask
     * code ORs and tests key.flag, so two keys of one type must not share a flag bit.
     */
    public static final IShape.Key firstBooleanKey       = new IShape.Key(1L, 1, 0);

    public static final IShape.Key secondBooleanKey      = new IShape.Key(2L, 1, 1);

    public static final IShape.Key booleanKeys[]         = {firstBooleanKey, secondBooleanKey};

    public static final IShape.Key firstIntKey           = new IShape.Key(1L, 2, 0);

    public static final IShape.Key secondIntKey          = new IShape.Key(2L, 2, 1);

    public static final IShape.Key thirdIntKey           = new IShape.Key(4L, 2, 2);

    public static final IShape.Key fourthIntKey          = new IShape.Key(8L, 2, 3);

    public static final IShape.Key fifthIntKey           = new IShape.Key(16L, 2, 4);

    public static final IShape.Key sixthIntKey           = new IShape.Key(32L, 2, 5);

    public static final IShape.Key seventhIntKey         = new IShape.Key(64L, 2, 6);

    public static final IShape.Key eighthIntKey          = new IShape.Key(128L, 2, 7);

    public static final IShape.Key ninthIntKey           = new IShape.Key(256L, 2, 8);

    public static final IShape.Key tenthIntKey           = new IShape.Key(512L, 2, 9);

    public static final IShape.Key eleventhIntKey        = new IShape.Key(1024L, 2, 10);

    /**
     * The int mask is a short, so an int key whose flag lies above the low 16 bits would be
     * dropped by the narrowing cast in setIntProperty.
     */
    public static final IShape.Key intKeys[]             = {
            firstIntKey, secondIntKey, thirdIntKey, fourthIntKey, fifthIntKey, sixthIntKey, seventhIntKey, eighthIntKey,
            ninthIntKey, tenthIntKey, eleventhIntKey                };

    public static final IShape.Key firstLongKey          = new IShape.Key(1L, 3, 0);

    public static final IShape.Key secondLongKey         = new IShape.Key(2L, 3, 1);

    public static final IShape.Key longKeys[]            = {firstLongKey, secondLongKey};

    public static final IShape.Key objectKey             = new IShape.Key(4L, 0, 2);

    /**
     * RESOLVE_PARENT and STYLE_REFERENCE come from Format and share the object slots and object
     * mask with objectKey, so copyFormat and getKeySet handle them as well.
     */
    public static final IShape.Key objectKeys[]          = {RESOLVE_PARENT, STYLE_REFERENCE, objectKey              };

    /**
     * Bits are set by the matching setter and cleared by the matching remove method; a zero mask
     * means no boolean property is defined on this instance.
     */
    private byte            reflection_boolean_StateMask = 0;

    private short           reflection_int_StateMask = 0;

    private byte            reflection_long_StateMask = 0;

    private byte            reflection_object_StateMask = 0;

    /**
     * Sizes each value array to its key array so every declared key has a slot; flat is handed to
     * the superclass unchanged.
     */
    public ReflectionFormat(boolean flat) {
        super(flat);
        booleanProps = new boolean[booleanKeys.length];
        intProps = new int[intKeys.length];
        longProps = new long[longKeys.length];
        objectProps = new Object[objectKeys.length];
    }

    public ReflectionFormat() {
        this(false);
    }

    public void setBooleanProperty(IShape.Key key, boolean value) {
        super.setBooleanProperty(key, value);
        // Marks the key as defined after storing it, even when the value equals the default, so
        // getKeySet and copyFormat still include the key.
        reflection_boolean_StateMask = (byte) (reflection_boolean_StateMask | key.flag);
    }

    public boolean isDefined_BooleanProperty(IShape.Key key) {
        return (reflection_boolean_StateMask & key.flag) != 0;
    }

    /**
     * Only the defined bit is cleared; the stored value stays in the superclass, but
     * isDefined_BooleanProperty now returns false and copyFormat and getKeySet skip the key.
     */
    public void removeBooleanProperty(IShape.Key key) {
        reflection_boolean_StateMask = (byte) (reflection_boolean_StateMask & ~key.flag);
    }

    public void setIntProperty(IShape.Key key, int value) {
        super.setIntProperty(key, value);
        reflection_int_StateMask = (short) (reflection_int_StateMask | key.flag);
    }

    public boolean isDefined_IntProperty(IShape.Key key) {
        return (reflection_int_StateMask & key.flag) != 0;
    }

    public void removeIntProperty(IShape.Key key) {
        reflection_int_StateMask = (short) (reflection_int_StateMask & ~key.flag);
    }

    public void setLongProperty(IShape.Key key, long value) {
        super.setLongProperty(key, value);
        reflection_long_StateMask = (byte) (reflection_long_StateMask | key.flag);
    }

    public boolean isDefined_LongProperty(IShape.Key key) {
        return (reflection_long_StateMask & key.flag) != 0;
    }

    public void removeLongProperty(IShape.Key key) {
        reflection_long_StateMask = (byte) (reflection_long_StateMask & ~key.flag);
    }

    /**
     * A null value counts as removal: super still receives the null, but the bit is cleared rather
     * than set, so a null object is never reported as defined.
     */
    public void setObjectProperty(IShape.Key key, Object value) {
        super.setObjectProperty(key, value);
        if (value != null) {
            reflection_object_StateMask = (byte) (reflection_object_StateMask | key.flag);
        } else {
            reflection_object_StateMask = (byte) (reflection_object_StateMask & ~key.flag);
        }
    }

    public boolean isDefined_ObjectProperty(IShape.Key key) {
        return (reflection_object_StateMask & key.flag) != 0;
    }

    public void removeObjectProperty(IShape.Key key) {
        reflection_object_StateMask = (byte) (reflection_object_StateMask & ~key.flag);
    }

    /**
     * Only secondBooleanKey defaults to true; any other key yields false, including keys not
     * declared here. Matching is by flag alone, so a key of another type that has the same flag
     * also matches.
     */
    public boolean getBooleanDefaultValue(IShape.Key key) {
        if (key.flag == secondBooleanKey.flag) {
            return true;
        }
        return false;
    }

    /**
     * Keys are matched by flag; the third and seventh int keys share one nonzero default, the
     * fourth has its own, and every other key, declared or not, falls back to 0.
     */
    public int getIntDefaultValue(IShape.Key key) {
        if (key.flag == firstIntKey.flag) {
            return 0x0;
        } else if (key.flag == secondIntKey.flag) {
            return 0x0;
        } else if (key.flag == thirdIntKey.flag) {
            return 0x186a0;
        } else if (key.flag == fourthIntKey.flag) {
            return 0x5265c0;
        } else if (key.flag == fifthIntKey.flag) {
            return 0x0;
        } else if (key.flag == sixthIntKey.flag) {
            return 0x0;
        } else if (key.flag == seventhIntKey.flag) {
            return 0x186a0;
        } else if (key.flag == eighthIntKey.flag) {
            return 0x0;
        } else if (key.flag == ninthIntKey.flag) {
            return 0x0;
        } else if (key.flag == tenthIntKey.flag) {
            return 0x0;
        } else if (key.flag == eleventhIntKey.flag) {
            return 0x0;
        }
        return 0;
    }

    /**
     * Both branches return 0L, so every long key defaults to zero whatever its flag.
     */
    public long getLongDefaultValue(IShape.Key key) {
        if (key.flag != secondLongKey.flag ? key.flag != firstLongKey.flag : false) {
            return 0L;
        }
        return 0L;
    }

    /**
     * Only objectKey has a non-null default, a fixed one-character string; RESOLVE_PARENT,
     * STYLE_REFERENCE and any other key default to null.
     */
    public Object getObjectDefaultValue(IShape.Key key) {
        if (key.flag == objectKey.flag) {
            return "b";
        }
        return null;
    }

    /**
     * The cast throws ClassCastException if a value other than a String was stored under
     * objectKey.
     */
    public final String getStringValue() {
        return (String) getObjectProperty(objectKey);
    }

    /**
     * Passing null clears objectKey's defined bit through setObjectProperty.
     */
    public final void setStringValue(String str) {
        setObjectProperty(objectKey, str);
    }

    /**
     * These typed setters go through the overridden set methods, so each one also marks its key as
     * defined.
     */
    public final void setFirstLong(long l) {
        setLongProperty(firstLongKey, l);
    }

    public final void setFirstInt(int i) {
        setIntProperty(firstIntKey, i);
    }

    public final void setSecondLong(long l) {
        setLongProperty(secondLongKey, l);
    }

    public final void setSecondInt(int i) {
        setIntProperty(secondIntKey, i);
    }

    public final void setThirdInt(int i) {
        setIntProperty(thirdIntKey, i);
    }

    public final void setFourthInt(int i) {
        setIntProperty(fourthIntKey, i);
    }

    public final void setFifthInt(int i) {
        setIntProperty(fifthIntKey, i);
    }

    public final void setSixthInt(int i) {
        setIntProperty(sixthIntKey, i);
    }

    public final void setSecondBoolean(boolean b) {
        setBooleanProperty(secondBooleanKey, b);
    }

    public final void setSeventhInt(int i) {
        setIntProperty(seventhIntKey, i);
    }

    public final void setEighthInt(int i) {
        setIntProperty(eighthIntKey, i);
    }

    public final void setNinthInt(int i) {
        setIntProperty(ninthIntKey, i);
    }

    public final void setTenthInt(int i) {
        setIntProperty(tenthIntKey, i);
    }

    public final void setFirstBoolean(boolean b) {
        setBooleanProperty(firstBooleanKey, b);
    }

    /**
     * Builds the copy through the superclass, then replays each defined value, type by type,
     * through the copy's own setters, which also sets the copy's mask bits. Keys that were never
     * set, or that were removed, are not carried over. The cast expects super.copyFormat to return
     * an instance of this class and throws ClassCastException otherwise.
     */
    protected Format copyFormat(Format used) {
        ReflectionFormat newProps = (ReflectionFormat) super.copyFormat(used);

        int i;
        int count = booleanKeys.length;
        for (i = 0; i < count; i++) {
            if (isDefined_BooleanProperty(booleanKeys[i])) {
                newProps.setBooleanProperty(booleanKeys[i], getOwnBooleanProperty(booleanKeys[i]));
            }
        }
        count = intKeys.length;
        for (i = 0; i < count; i++) {
            if (isDefined_IntProperty(intKeys[i])) {
                newProps.setIntProperty(intKeys[i], getOwnIntProperty(intKeys[i]));
            }
        }
        count = longKeys.length;
        for (i = 0; i < count; i++) {
            if (isDefined_LongProperty(longKeys[i])) {
                newProps.setLongProperty(longKeys[i], getOwnLongProperty(longKeys[i]));
            }
        }
        count = objectKeys.length;
        for (i = 0; i < count; i++) {
            // An object key is defined only while it holds a non-null value, so every copied
            // object key is also defined on the copy.
            if (isDefined_ObjectProperty(objectKeys[i])) {
                newProps.setObjectProperty(objectKeys[i], getOwnObjectProperty(objectKeys[i]));
            }
        }

        return (Format) (newProps);
    }

    /**
     * Returns a new set that holds only keys whose defined bit is set; an instance with nothing
     * set yields an empty set, and changing the result does not affect this format.
     */
    public Set<IShape.Key> getKeySet() {
        Set<IShape.Key> keys = new HashSet<IShape.Key>();
        int i;
        int count = booleanKeys.length;
        for (i = 0; i < count; i++) {
            if (isDefined_BooleanProperty(booleanKeys[i])) {
                keys.add(booleanKeys[i]);
            }
        }
        count = intKeys.length;
        for (i = 0; i < count; i++) {
            if (isDefined_IntProperty(intKeys[i])) {
                keys.add(intKeys[i]);
            }
        }
        count = longKeys.length;
        for (i = 0; i < count; i++) {
            if (isDefined_LongProperty(longKeys[i])) {
                keys.add(longKeys[i]);
            }
        }
        count = objectKeys.length;
        for (i = 0; i < count; i++) {
            if (isDefined_ObjectProperty(objectKeys[i])) {
                keys.add(objectKeys[i]);
            }
        }
        return keys;
    }
}
