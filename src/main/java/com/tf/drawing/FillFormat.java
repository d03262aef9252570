/*
 * Stores fill properties in the typed value arrays of Format and records which of them are set in
 * one bit mask per kind: boolean, int, long, double and object. Setters store the value through
 * Format and then set the key's bit; removers only clear the bit. The isDefined methods,
 * getKeySet, copyFormat and putAllFrom all work from these masks. The default-value overrides give
 * the fill's own default for each key. The typed accessors at the end wrap the generic setters and
 * getters, so they keep the masks in step.
 */
package com.tf.drawing;

import java.util.HashSet;
import java.util.Set;

/**
 * How a shape's inside is painted. FILL_TYPE: 0 solid, 1 pattern (FILL_PATTERN, fore on back),
 * 2 tiled picture, 3 stretched picture (FILL_BLIP_ID), 4 to 7 two-colour shades, 9 the slide
 * background, 10 a gradient (GRADIENT), 12 the fill of the enclosing group.
 */
public class FillFormat extends Format implements DefinedPropertyHolder {

    private static final long serialVersionUID = 1L;

    /** whether the inside is painted at all */
    public static final IShape.Key FILLED = new IShape.Key(0x1L << 0, 1, 0);
    /** whether a picture or gradient turns with the shape */
    public static final IShape.Key ROTATE_WITH_SHAPE = new IShape.Key(0x1L << 1, 1, 1);
    /** the kind of fill, see the class comment */
    public static final IShape.Key FILL_TYPE = new IShape.Key(0x1L << 0, 2, 0);
    /** the pattern index (0 to 47) of a pattern fill, -1 for none; a pattern picture goes in the additional property of this key */
    public static final IShape.Key FILL_PATTERN = new IShape.Key(0x1L << 1, 2, 1);
    /** the picture of a picture fill, an id of the document's blip store */
    public static final IShape.Key FILL_BLIP_ID = new IShape.Key(0x1L << 2, 2, 2);
    /** the angle of a shade, in degrees */
    public static final IShape.Key GRADIENT_ANGLE = new IShape.Key(0x1L << 3, 2, 3);
    /** the opacity of the fore colour, 0 to 1 */
    public static final IShape.Key OPACITY = new IShape.Key(0x1L << 0, 4, 0);
    /** the opacity of the fore colour (the same key as OPACITY) */
    public static final IShape.Key FORE_OPACITY = OPACITY;
    /** the opacity of the back colour, 0 to 1 */
    public static final IShape.Key BACK_OPACITY = new IShape.Key(0x1L << 1, 4, 1);
    /** the colour of a solid fill, the fore colour of a pattern or shade (MSOColor) */
    public static final IShape.Key FORE_COLOR = new IShape.Key(0x1L << 2, 0, 2);
    /** the back colour of a pattern or shade (MSOColor) */
    public static final IShape.Key BACK_COLOR = new IShape.Key(0x1L << 3, 0, 3);
    /** the stops and geometry of a gradient fill (GradientProperty) */
    public static final IShape.Key GRADIENT = new IShape.Key(0x1L << 4, 0, 4);
    /** the part of the picture cut off each side (RatioBounds) */
    public static final IShape.Key CROP = new IShape.Key(0x1L << 5, 0, 5);
    /**
     * The order of each array fixes the slot of its keys. A key's third argument and the shift of
     * its flag both equal its position; for example, FILL_BLIP_ID sits at INT_KEYS[2] with flag
     * 1<<2. A new key must be appended here and given the next index and bit.
     */
    public static final IShape.Key[] BOOLEAN_KEYS = { FILLED, ROTATE_WITH_SHAPE };
    public static final IShape.Key[] INT_KEYS = { FILL_TYPE, FILL_PATTERN, FILL_BLIP_ID, GRADIENT_ANGLE };
    /**
     * This array is empty, so longProps has length 0 and the long setters and removers only change
     * longMask.
     */
    public static final IShape.Key[] LONG_KEYS = {  };
    public static final IShape.Key[] DOUBLE_KEYS = { OPACITY, BACK_OPACITY };
    /**
     * RESOLVE_PARENT and STYLE_REFERENCE, inherited from Format, take the first two positions.
     * That is why the fill's own object keys start at index 2 with bit 1<<2.
     */
    public static final IShape.Key[] OBJECT_KEYS = { RESOLVE_PARENT, STYLE_REFERENCE, FORE_COLOR, BACK_COLOR, GRADIENT, CROP };

    /**
     * Each mask holds one defined bit per key of its kind. Bits repeat across kinds (FILLED,
     * FILL_TYPE and OPACITY all use 1<<0), so a mask must only be tested with keys of its own
     * kind. A new instance starts with every mask at zero, so nothing is defined.
     */
    private long booleanMask;
    private long intMask;
    private long longMask;
    private long doubleMask;
    private long objectMask;

    public FillFormat() {
        this(false);
    }

    /**
     * The value arrays inherited from Format are sized from the key arrays, giving every listed
     * key a slot.
     */
    public FillFormat(boolean isConstant) {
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
        // The key is marked defined after its value is stored, even when that value equals the
        // default. An explicit default therefore still counts as defined and is copied and listed.
        booleanMask |= key.flag;
    }

    @Override
    public boolean isDefined_BooleanProperty(IShape.Key key) {
        return (booleanMask & key.flag) != 0;
    }

    @Override
    public void removeBooleanProperty(IShape.Key key) {
        // Clears only the defined bit. The old value stays in its array but is no longer reported
        // by isDefined, getKeySet or copyFormat; the int, long and double removers work the same
        // way.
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
        // Storing null counts as a removal: the bit is cleared and the key becomes undefined
        // again.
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
    public boolean getBooleanDefaultValue(IShape.Key key) {
        // Only FILLED defaults to true, so an unset fill is painted while an unset
        // ROTATE_WITH_SHAPE is off. The test compares flags alone, so any key with bit 1<<0 would
        // also give true; pass boolean keys only.
        return key.flag == FILLED.flag;
    }

    @Override
    public int getIntDefaultValue(IShape.Key key) {
        // FILL_PATTERN defaults to -1, meaning no pattern. Every other int key defaults to 0, so
        // an unset FILL_TYPE means a solid fill and GRADIENT_ANGLE means 0 degrees.
        return key.flag == FILL_PATTERN.flag ? -1 : 0;
    }

    @Override
    public double getDoubleDefaultValue(IShape.Key key) {
        // Both opacities default to fully opaque.
        return 1.0;
    }

    @Override
    public Object getObjectDefaultValue(IShape.Key key) {
        // Unset colours default to MSOColor.DEFAULT_FILL_COLOR for the fore colour and
        // MSOColor.WHITE for the back colour. The gradient, the crop and the inherited keys
        // default to null.
        if (key.flag == FORE_COLOR.flag) {
            return MSOColor.DEFAULT_FILL_COLOR;
        }
        if (key.flag == BACK_COLOR.flag) {
            return MSOColor.WHITE;
        }
        return null;
    }

    @Override
    protected Format copyFormat(Format format) {
        // Starts from Format's copy, then writes every defined value through the public setters so
        // that the copy's masks gain the same bits. Undefined keys are not written to the copy.
        FillFormat copy = (FillFormat) super.copyFormat(format);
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
        // Builds a new set on each call from the defined keys of all five kinds. When nothing is
        // set the result is an empty set, not null.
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
        // Overlays the keys the source has defined onto this format through Format's put and get.
        // Keys the source leaves undefined keep their current value here, and a null key set
        // changes nothing.
        Set<IShape.Key> keys = source.getKeySet();
        if (keys != null) {
            for (IShape.Key key : keys) {
                put(key, source.get(key));
            }
        }
    }

    public final boolean isFilled() {
        return getBooleanProperty(FILLED);
    }

    public final void setFilled(boolean filled) {
        setBooleanProperty(FILLED, filled);
    }

    /**
     * Turns the fill on or off; the same as {@link #setFilled}.
     */
    public final void setVisible(boolean visible) {
        setBooleanProperty(FILLED, visible);
    }

    public final void setFillType(int type) {
        setIntProperty(FILL_TYPE, type);
    }

    public final void setPattern(int pattern) {
        setIntProperty(FILL_PATTERN, pattern);
    }

    public final void setBlipIndex(int blipId) {
        setIntProperty(FILL_BLIP_ID, blipId);
    }

    public final void setOpacity(double opacity) {
        setDoubleProperty(OPACITY, opacity);
    }

    /**
     * Sets BACK_OPACITY, the opacity of the back colour.
     */
    public final void setOpacity2(double opacity) {
        setDoubleProperty(BACK_OPACITY, opacity);
    }

    public final MSOColor getForeColor() {
        // The cast relies on FORE_COLOR only ever holding an MSOColor, since setObjectProperty
        // accepts any object without checking.
        return (MSOColor) getObjectProperty(FORE_COLOR);
    }

    public final void setForeColor(MSOColor color) {
        setObjectProperty(FORE_COLOR, color);
    }

    /**
     * The colour of the fill: its fore colour.
     */
    public final MSOColor getColor() {
        return getForeColor();
    }

    public final void setColor(MSOColor color) {
        setForeColor(color);
    }

    public final MSOColor getBackColor() {
        return (MSOColor) getObjectProperty(BACK_COLOR);
    }

    public final void setBackColor(MSOColor color) {
        setObjectProperty(BACK_COLOR, color);
    }

    /**
     * The second colour of a shade: its back colour.
     */
    public final MSOColor getColor2() {
        return getBackColor();
    }

    public final void setColor2(MSOColor color) {
        setBackColor(color);
    }

    public final com.tf.drawing.gradientmodel.GradientProperty getGradientProperty() {
        return (com.tf.drawing.gradientmodel.GradientProperty) getObjectProperty(GRADIENT);
    }

    public final void setGradientProperty(com.tf.drawing.gradientmodel.GradientProperty gradient) {
        setObjectProperty(GRADIENT, gradient);
    }

    public final RatioBounds getCrop() {
        return (RatioBounds) getObjectProperty(CROP);
    }

    public final void setCrop(RatioBounds crop) {
        setObjectProperty(CROP, crop);
    }
}
