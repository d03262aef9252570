/*
 * Holds the inner-shadow settings of a shape: a visible flag, a size, x and y offsets, an opacity
 * and a color, each stored in the typed value arrays from Format and addressed by Key constants.
 * Each setter passes the value to Format and then sets that key's bit in a per-type byte mask, and
 * the isDefined_ methods read those masks. The get...DefaultValue overrides return the defaults
 * per key: zero for int and long, 1.0 for opacity and gray for the color. copyFormat and getKeySet
 * both walk the five key tables and act only on keys whose mask bit is set.
 */
package com.tf.drawing;

import com.tf.drawing.IShape.Key;

import java.awt.Color;
import java.util.HashSet;
import java.util.Set;

/**
 * InnerShadowFormat, a format of inner-shadow for shape.
 */
public class InnerShadowFormat extends Format implements DefinedPropertyHolder {

    /* Boolean */
    public static final Key booleanKey = new Key(1, 1, 0);
    /**
     * Each type has its own key table, and flags are bits within that type's own mask, so flag 1
     * can be reused by booleanKey, intKey, offsetXKey and doubleKey without clashing.
     */
    public static final Key[] booleanKeys = new Key[] { booleanKey };

    /* Int */
    public static final Key intKey = new Key(1, 2, 0);
    public static final Key[] intKeys = new Key[] { intKey };

    /* Long */
    public static final Key offsetXKey = new Key(1, 3, 0);
    public static final Key offsetYKey = new Key(2, 3, 1);
    /**
     * offsetXKey and offsetYKey use flags 1 and 2, so both fit in the long mask; the long value
     * array is sized from this table.
     */
    public static final Key[] offsetKeys = new Key[] { offsetXKey, offsetYKey };

    /* Double */
    public static final Key doubleKey = new Key(1, 4, 0);
    public static final Key[] doubleKeys = new Key[] { doubleKey };

    /* Object */
    public static final Key colorKey = new Key(0x1L << 2, 0, 2);
    /**
     * The first two entries come from Format; colorKey takes flag 4 (1 << 2) and index 2, after
     * them.
     */
    public static final Key[] objectKeys = new Key[] { RESOLVE_PARENT, STYLE_REFERENCE, colorKey };

    /**
     * getObjectDefaultValue hands out this one shared instance for colorKey.
     */
    private static final MSOColor defaultColor = new MSOColor(Color.GRAY);

    // state masks
    private byte innerShadow_boolean_StateMask = 0;
    /**
     * Each mask is a byte, so only flags below 1 << 8 can be recorded; the flags declared in this
     * class go up to 4.
     */
    private byte innerShadow_int_StateMask = 0;
    private byte innerShadow_long_StateMask = 0;
    private byte innerShadow_double_StateMask = 0;
    private byte innerShadow_object_StateMask = 0;

    /**
     * Constructor.
     *
     * @param parentKey
     */
    public InnerShadowFormat(boolean parentKey) {
        super(parentKey);
        // Each value array gets one slot per key in the matching table: 1 boolean, 1 int, 2 long,
        // 1 double and 3 object slots.
        this.booleanProps = new boolean[booleanKeys.length];
        this.intProps = new int[intKeys.length];
        this.longProps = new long[offsetKeys.length];
        this.doubleProps = new double[doubleKeys.length];
        this.objectProps = new Object[objectKeys.length];
    }

    /**
     * Constructor. Parent key is false.
     */
    public InnerShadowFormat() {
        this(false);
    }

    @Override
    public void setBooleanProperty(Key key, boolean value) {
        super.setBooleanProperty(key, value);
        // The compound assignment narrows the long flag back to byte; the bit is what
        // isDefined_BooleanProperty, getKeySet and copyFormat check.
        innerShadow_boolean_StateMask |= key.flag;
    }

    @Override
    public boolean isDefined_BooleanProperty(Key key) {
        return 0 != (innerShadow_boolean_StateMask & key.flag);
    }

    @Override
    public void removeBooleanProperty(Key key) {
        // Only the defined bit is cleared; the value written earlier stays in Format's array, but
        // the key no longer counts as defined. Example: mask 1 with flag 1 becomes 0.
        innerShadow_boolean_StateMask = (byte) (innerShadow_boolean_StateMask & ~key.flag);
    }

    @Override
    public void setIntProperty(Key key, int value) {
        super.setIntProperty(key, value);
        innerShadow_int_StateMask |= key.flag;
    }

    @Override
    public boolean isDefined_IntProperty(Key key) {
        return 0 != (innerShadow_int_StateMask & key.flag);
    }

    @Override
    public void removeIntProperty(Key key) {
        innerShadow_int_StateMask = (byte) (innerShadow_int_StateMask & ~key.flag);
    }

    @Override
    public void setLongProperty(Key key, long value) {
        super.setLongProperty(key, value);
        // Setting offsetYKey takes the mask from 0 to 2; setting offsetXKey as well makes it 3.
        innerShadow_long_StateMask |= key.flag;
    }

    @Override
    public boolean isDefined_LongProperty(Key key) {
        return 0 != (innerShadow_long_StateMask & key.flag);
    }

    @Override
    public void removeLongProperty(Key key) {
        // Removing offsetXKey from mask 3 leaves 2, so offsetYKey stays defined.
        innerShadow_long_StateMask = (byte) (innerShadow_long_StateMask & ~key.flag);
    }

    @Override
    public void setDoubleProperty(Key key, double value) {
        super.setDoubleProperty(key, value);
        innerShadow_double_StateMask |= key.flag;
    }

    @Override
    public boolean isDefined_DoubleProperty(Key key) {
        return 0 != (innerShadow_double_StateMask & key.flag);
    }

    @Override
    public void removeDoubleProperty(Key key) {
        innerShadow_double_StateMask = (byte) (innerShadow_double_StateMask & ~key.flag);
    }

    @Override
    public void setObjectProperty(Key key, Object value) {
        super.setObjectProperty(key, value);
        // A null value counts as removal: the bit is cleared instead of set, so setColor(null)
        // leaves colorKey undefined.
        if (null != value) {
            innerShadow_object_StateMask |= key.flag;
        } else {
            innerShadow_object_StateMask &= ~key.flag;
        }
    }

    @Override
    public boolean isDefined_ObjectProperty(Key key) {
        return 0 != (innerShadow_object_StateMask & key.flag);
    }

    @Override
    public void removeObjectProperty(Key key) {
        innerShadow_object_StateMask = (byte) (innerShadow_object_StateMask & ~key.flag);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.tf.drawing.Format#getIntDefaultValue(com.tf.drawing.IShape.Key)
     */
    @Override
    public int getIntDefaultValue(Key key) {
        // Both branches return 0, so every int key defaults to 0.
        if (key.flag == intKey.flag) {
            return 0;
        }

        return 0;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.tf.drawing.Format#getLongDefaultValue(com.tf.drawing.IShape.Key)
     */
    @Override
    public long getLongDefaultValue(Key key) {
        // Every long key, both offsets included, defaults to 0.
        if (key.flag == offsetXKey.flag) {
            return 0;
        } else if (key.flag == offsetYKey.flag) {
            return 0;
        }

        return 0;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.tf.drawing.Format#getDoubleDefaultValue(com.tf.drawing.IShape.Key)
     */
    @Override
    public double getDoubleDefaultValue(Key key) {
        if (key.flag == doubleKey.flag) {
            // Only doubleKey, the slot setOpacity writes, defaults to 1.0; any other key gives 0.
            return 1.0;
        }

        return 0;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.tf.drawing.Format#getObjectDefaultValue(com.tf.drawing.IShape.Key)
     */
    @Override
    public Object getObjectDefaultValue(Key key) {
        // colorKey defaults to the shared gray color; other object keys give null.
        if (key.flag == colorKey.flag) {
            return defaultColor;
        }

        return null;
    }

    /**
     * Gets a color.
     *
     * @return MSOColor
     */
    public final MSOColor getColor() {
        // The cast assumes whatever is returned for colorKey is an MSOColor.
        return (MSOColor) getObjectProperty(colorKey);
    }

    /**
     * Sets a color.
     *
     * @param color
     */
    public final void setColor(MSOColor color) {
        setObjectProperty(colorKey, color);
    }

    /**
     * Sets opacity.
     *
     * @param opacity
     */
    public final void setOpacity(double opacity) {
        // Opacity, size, offsets and visibility are kept under the generic doubleKey, intKey,
        // offsetXKey/offsetYKey and booleanKey rather than keys of their own name.
        setDoubleProperty(doubleKey, opacity);
    }

    /**
     * Sets offset x.
     *
     * @param offsetX
     */
    public final void setOffsetX(long offsetX) {
        setLongProperty(offsetXKey, offsetX);
    }

    /**
     * Sets size.
     *
     * @param size
     */
    public final void setSize(int size) {
        setIntProperty(intKey, size);
    }

    /**
     * Sets offset y.
     *
     * @param offsetY
     */
    public final void setOffsetY(long offsetY) {
        setLongProperty(offsetYKey, offsetY);
    }

    /**
     * Sets visible.
     *
     * @param visible
     */
    public final void setVisible(boolean visible) {
        setBooleanProperty(booleanKey, visible);
    }

    /**
     * Copys a format.
     *
     * @param src
     * @return InnerShadowFormat
     */
    @Override
    protected Format copyFormat(Format src) {
        // The cast requires Format.copyFormat to return an InnerShadowFormat.
        InnerShadowFormat newFormat = (InnerShadowFormat) super.copyFormat(src);

        // boolean properties
        for (int i = 0, iEnd = booleanKeys.length; i < iEnd; i++) {
            // Only keys defined on this format are copied, and through the setters, so the copy's
            // masks gain the same bits; keys not defined here stay undefined in the copy.
            if (isDefined_BooleanProperty(booleanKeys[i])) {
                newFormat.setBooleanProperty(booleanKeys[i], getOwnBooleanProperty(booleanKeys[i]));
            }
        }

        // int properties
        for (int i = 0, iEnd = intKeys.length; i < iEnd; i++) {
            if (isDefined_IntProperty(intKeys[i])) {
                newFormat.setIntProperty(intKeys[i], getOwnIntProperty(intKeys[i]));
            }
        }

        // long properties
        for (int i = 0, iEnd = offsetKeys.length; i < iEnd; i++) {
            if (isDefined_LongProperty(offsetKeys[i])) {
                newFormat.setLongProperty(offsetKeys[i], getOwnLongProperty(offsetKeys[i]));
            }
        }

        // double properties
        for (int i = 0, iEnd = doubleKeys.length; i < iEnd; i++) {
            if (isDefined_DoubleProperty(doubleKeys[i])) {
                newFormat.setDoubleProperty(doubleKeys[i], getOwnDoubleProperty(doubleKeys[i]));
            }
        }

        // object properties
        for (int i = 0, iEnd = objectKeys.length; i < iEnd; i++) {
            if (isDefined_ObjectProperty(objectKeys[i])) {
                // A non-null value sets the copy's object bit, while a null one would clear it, as
                // setObjectProperty does.
                newFormat.setObjectProperty(objectKeys[i], getOwnObjectProperty(objectKeys[i]));
            }
        }

        return newFormat;
    }

    /*
     * (non-Javadoc)
     * @see com.tf.drawing.Format#getKeySet()
     */
    @Override
    public Set<Key> getKeySet() {
        // A new set is built on each call and holds only defined keys; the mask initializers run
        // after super(parentKey), so a newly constructed format starts with all masks at 0.
        Set<Key> keys = new HashSet<Key>();

        // boolean properties
        for (int i = 0, iEnd = booleanKeys.length; i < iEnd; i++) {
            if (isDefined_BooleanProperty(booleanKeys[i])) {
                // Key.hashCode is type ^ index ^ (int) flag, so colorKey hashes to 0 ^ 2 ^ 4 = 6
                // and offsetYKey to 3 ^ 1 ^ 2 = 0.
                keys.add(booleanKeys[i]);
            }
        }

        // int properties
        for (int i = 0, iEnd = intKeys.length; i < iEnd; i++) {
            if (isDefined_IntProperty(intKeys[i])) {
                keys.add(intKeys[i]);
            }
        }

        // long properties
        for (int i = 0, iEnd = offsetKeys.length; i < iEnd; i++) {
            if (isDefined_LongProperty(offsetKeys[i])) {
                keys.add(offsetKeys[i]);
            }
        }

        // double properties
        for (int i = 0, iEnd = doubleKeys.length; i < iEnd; i++) {
            if (isDefined_DoubleProperty(doubleKeys[i])) {
                keys.add(doubleKeys[i]);
            }
        }

        // object properties
        for (int i = 0, iEnd = objectKeys.length; i < iEnd; i++) {
            if (isDefined_ObjectProperty(objectKeys[i])) {
                keys.add(objectKeys[i]);
            }
        }

        return keys;
    }
}
