/*
 * Holds the glow settings in Format's typed value arrays, with one defined-bit mask per value
 * kind. Setters store through Format and set the bit, removers clear it, and storing a null object
 * clears it too. getKeySet, copyFormat and putAllFrom work only from those bits. The radius is the
 * single long property and the enabled flag the single boolean; there are no int or double keys,
 * so those arrays are empty.
 */
package com.tf.drawing;

import java.util.HashSet;
import java.util.Set;

/**
 * A glow around the shape: whether it is on, its radius (EMU) and colour.
 */
public class GlowFormat extends Format implements DefinedPropertyHolder {

    private static final long serialVersionUID = 1L;

    /** whether the glow is drawn */
    public static final IShape.Key enabledKey = new IShape.Key(0x1L << 0, 1, 0);
    /** the radius in EMU */
    public static final IShape.Key radiusKey = new IShape.Key(0x1L << 0, 3, 0);
    /** the colour (MSOColor) */
    public static final IShape.Key colorKey = new IShape.Key(0x1L << 2, 0, 2);
    public static final IShape.Key[] BOOLEAN_KEYS = { enabledKey };
    public static final IShape.Key[] INT_KEYS = {  };
    /**
     * radiusKey is the only long key, at slot 0 with bit 1<<0.
     */
    public static final IShape.Key[] LONG_KEYS = { radiusKey };
    public static final IShape.Key[] DOUBLE_KEYS = {  };
    /**
     * RESOLVE_PARENT and STYLE_REFERENCE take the first two positions, so colorKey uses index 2
     * and bit 1<<2.
     */
    public static final IShape.Key[] OBJECT_KEYS = { RESOLVE_PARENT, STYLE_REFERENCE, colorKey };

    /**
     * A set bit means the key is defined. Bits only mean something within one kind, since
     * enabledKey and radiusKey both use 1<<0.
     */
    private long booleanMask;
    private long intMask;
    private long longMask;
    private long doubleMask;
    private long objectMask;

    public GlowFormat() {
        this(false);
    }

    /**
     * Each value array gets one slot per key of its kind; the int and double arrays have length 0.
     */
    public GlowFormat(boolean isConstant) {
        super(isConstant);
        booleanProps = new boolean[BOOLEAN_KEYS.length];
        intProps = new int[INT_KEYS.length];
        longProps = new long[LONG_KEYS.length];
        doubleProps = new double[DOUBLE_KEYS.length];
        objectProps = new Object[OBJECT_KEYS.length];
    }

    @Override
    public void setBooleanProperty(IShape.Key key, boolean value) {
        super.setBooleanProperty(key, value);
        // The key is marked defined even when the value equals the default, so it is still copied
        // and listed.
        booleanMask |= key.flag;
    }

    @Override
    public boolean isDefined_BooleanProperty(IShape.Key key) {
        return (booleanMask & key.flag) != 0;
    }

    @Override
    public void removeBooleanProperty(IShape.Key key) {
        // Clears only the bit. The stored value stays but is no longer copied or listed; the other
        // removers below work the same way.
        booleanMask &= ~key.flag;
    }

    @Override
    public void setIntProperty(IShape.Key key, int value) {
        super.setIntProperty(key, value);
        intMask |= key.flag;
    }

    @Override
    public boolean isDefined_IntProperty(IShape.Key key) {
        return (intMask & key.flag) != 0;
    }

    @Override
    public void removeIntProperty(IShape.Key key) {
        intMask &= ~key.flag;
    }

    @Override
    public void setLongProperty(IShape.Key key, long value) {
        super.setLongProperty(key, value);
        longMask |= key.flag;
    }

    @Override
    public boolean isDefined_LongProperty(IShape.Key key) {
        return (longMask & key.flag) != 0;
    }

    @Override
    public void removeLongProperty(IShape.Key key) {
        longMask &= ~key.flag;
    }

    @Override
    public void setDoubleProperty(IShape.Key key, double value) {
        super.setDoubleProperty(key, value);
        doubleMask |= key.flag;
    }

    @Override
    public boolean isDefined_DoubleProperty(IShape.Key key) {
        return (doubleMask & key.flag) != 0;
    }

    @Override
    public void removeDoubleProperty(IShape.Key key) {
        doubleMask &= ~key.flag;
    }

    @Override
    public void setObjectProperty(IShape.Key key, Object value) {
        super.setObjectProperty(key, value);
        // Storing null makes the key undefined again.
        if (value != null) {
            objectMask |= key.flag;
        } else {
            objectMask &= ~key.flag;
        }
    }

    @Override
    public boolean isDefined_ObjectProperty(IShape.Key key) {
        return (objectMask & key.flag) != 0;
    }

    @Override
    public void removeObjectProperty(IShape.Key key) {
        objectMask &= ~key.flag;
    }

    @Override
    public Object getObjectDefaultValue(IShape.Key key) {
        // An unset glow colour defaults to white, and the other object keys default to null. The
        // test compares flags alone, so pass object keys only.
        return key.flag == colorKey.flag ? MSOColor.WHITE : null;
    }

    @Override
    protected Format copyFormat(Format format) {
        // Writes each defined value into Format's copy through the setters, so the copy's masks
        // gain matching bits. Undefined keys are not written.
        GlowFormat copy = (GlowFormat) super.copyFormat(format);
        for (IShape.Key key : BOOLEAN_KEYS) {
            if (isDefined_BooleanProperty(key)) {
                copy.setBooleanProperty(key, getOwnBooleanProperty(key));
            }
        }
        for (IShape.Key key : INT_KEYS) {
            if (isDefined_IntProperty(key)) {
                copy.setIntProperty(key, getOwnIntProperty(key));
            }
        }
        for (IShape.Key key : LONG_KEYS) {
            if (isDefined_LongProperty(key)) {
                copy.setLongProperty(key, getOwnLongProperty(key));
            }
        }
        for (IShape.Key key : DOUBLE_KEYS) {
            if (isDefined_DoubleProperty(key)) {
                copy.setDoubleProperty(key, getOwnDoubleProperty(key));
            }
        }
        for (IShape.Key key : OBJECT_KEYS) {
            if (isDefined_ObjectProperty(key)) {
                copy.setObjectProperty(key, getOwnObjectProperty(key));
            }
        }
        return copy;
    }

    @Override
    public Set<IShape.Key> getKeySet() {
        // Builds a new set from the defined keys on each call; it is empty, not null, when nothing
        // is set.
        Set<IShape.Key> keys = new HashSet<IShape.Key>();
        for (IShape.Key key : BOOLEAN_KEYS) {
            if (isDefined_BooleanProperty(key)) {
                keys.add(key);
            }
        }
        for (IShape.Key key : INT_KEYS) {
            if (isDefined_IntProperty(key)) {
                keys.add(key);
            }
        }
        for (IShape.Key key : LONG_KEYS) {
            if (isDefined_LongProperty(key)) {
                keys.add(key);
            }
        }
        for (IShape.Key key : DOUBLE_KEYS) {
            if (isDefined_DoubleProperty(key)) {
                keys.add(key);
            }
        }
        for (IShape.Key key : OBJECT_KEYS) {
            if (isDefined_ObjectProperty(key)) {
                keys.add(key);
            }
        }
        return keys;
    }

    @Override
    public void putAllFrom(Format source) {
        // Only keys defined in the source are written here; all others keep their current value.
        Set<IShape.Key> keys = source.getKeySet();
        if (keys != null) {
            for (IShape.Key key : keys) {
                put(key, source.get(key));
            }
        }
    }
}
