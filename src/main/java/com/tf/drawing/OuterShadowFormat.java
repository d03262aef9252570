/*
 * Stores the settings of a shape's outer shadow in typed value slots and tracks which of them have
 * been set explicitly. Each public key pairs a bit flag with a slot index. The set methods store
 * the value through Format and raise the key's bit in a mask for that value kind; the remove
 * methods clear the bit, and the isDefined methods read it. Angle, distance and the two int
 * offsets are kept in step: setting the angle or the distance rewrites the offsets, and reading
 * either one without an explicit value derives it from the offsets. copyFormat and getKeySet walk
 * the key arrays and act only on keys whose bit is set.
 */
package com.tf.drawing;

import java.awt.Color;
import java.util.HashSet;
import java.util.Set;

public class OuterShadowFormat extends Format implements DefinedPropertyHolder {
    /**
     * Within each value kind the flags are distinct powers of two, so each key owns one bit of
     * that kind's mask. The third constructor argument equals the key's position in its array, and
     * the constructor sizes the value arrays from those arrays.
     */
    public static final IShape.Key
            rotateWithShape = new IShape.Key(0x0001, 1, 0),
            shadowObscured = new IShape.Key(0x0002, 1, 1),
            visible = new IShape.Key(0x0004, 1, 2),
    booleanKeys[] = {rotateWithShape, shadowObscured, visible};

    /**
     * The int flags run from 0x0001 to 0x0040, so all seven fit in the low byte of the int mask.
     */
    public static final IShape.Key
            alignment = new IShape.Key(0x0001, 2, 0),
            offsetX = new IShape.Key(0x0002, 2, 1),
            offsetY = new IShape.Key(0x0004, 2, 2),
            sizeX = new IShape.Key(0x0008, 2, 3),
            sizeY = new IShape.Key(0x0010, 2, 4),
            spreadX = new IShape.Key(0x0020, 2, 5),
            spreadY = new IShape.Key(0x0040, 2, 6),
    intKeys[] = {alignment, offsetX, offsetY, sizeX, sizeY, spreadX, spreadY};

    /**
     * Fourteen double flags reach 0x2000, which needs 14 bits; this is why the double mask is a
     * short rather than a byte.
     */
    public static final IShape.Key
            scaleX = new IShape.Key(0x0001, 4, 0),
            scaleY = new IShape.Key(0x0002, 4, 1),
            shearX = new IShape.Key(0x0004, 4, 2),
            angle = new IShape.Key(0x0008, 4, 3),
            distance = new IShape.Key(0x0010, 4, 4),
            stretchX = new IShape.Key(0x0020, 4, 5),
            skewY = new IShape.Key(0x0040, 4, 6),
            skewX = new IShape.Key(0x0080, 4, 7),
            stretchY = new IShape.Key(0x0100, 4, 8),
            blurX = new IShape.Key(0x0200, 4, 9),
            blurY = new IShape.Key(0x0400, 4, 10),
            offsetFactorX = new IShape.Key(0x0800, 4, 11),
            offsetFactorY = new IShape.Key(0x1000, 4, 12),
            opacity = new IShape.Key(0x2000, 4, 13),
    doubleKeys[] = {scaleX, scaleY, shearX, angle, distance, stretchX, skewY, skewX, stretchY, blurX, blurY,
            offsetFactorX, offsetFactorY, opacity};

    public static final IShape.Key
            delay = new IShape.Key(0x0001, 3, 0),
    longKeys[] = {delay};

    /**
     * color and secondaryColor take positions 2 and 3, after RESOLVE_PARENT and STYLE_REFERENCE at
     * positions 0 and 1 of objectKeys.
     */
    public static final IShape.Key
            color = new IShape.Key(0x0004, 0, 2),
            secondaryColor = new IShape.Key(0x0008, 0, 3),
    objectKeys[] = {RESOLVE_PARENT, STYLE_REFERENCE, color, secondaryColor};

    static {
        // This block may assign fields declared further down. Those declarations have no
        // initializer, so the values set here survive; adding "= null" to them would overwrite
        // these colours after the block runs.
        defaultColor = new MSOColor(new Color(0x808080));
        defaultSecondaryColor = new MSOColor(new Color(0xCBCBCB));
    }

    /**
     * One instance each for the whole class, so getObjectDefaultValue hands the same object to
     * every caller.
     */
    private static MSOColor defaultColor;
    private static MSOColor defaultSecondaryColor;

    /**
     * Allocates one slot per key of each kind, so that every key's third constructor argument is a
     * valid index into its array.
     */
    public OuterShadowFormat(final boolean readOnly) {
        super(readOnly);
        this.booleanProps = new boolean[booleanKeys.length];
        this.intProps = new int[intKeys.length];
        this.longProps = new long[longKeys.length];
        this.doubleProps = new double[doubleKeys.length];
        this.objectProps = new Object[objectKeys.length];
    }

    public OuterShadowFormat() {
        this(false);
    }

    /**
     * Boolean defined-bits; the three boolean flags 0x1 to 0x4 fit in a byte.
     */
    private byte outer_boolean_StateMask = 0;

    @Override
    public void setBooleanProperty(final IShape.Key key, final boolean value) {
        // Stores first, then marks the key as defined. The compound |= narrows the result back to
        // byte implicitly.
        super.setBooleanProperty(key, value);
        outer_boolean_StateMask |= key.flag;
    }

    @Override
    public boolean isDefined_BooleanProperty(final IShape.Key key) {
        return (outer_boolean_StateMask & key.flag) != 0x00;
    }

    /**
     * Only clears the defined bit. This override does not call super, so nothing here touches the
     * stored slot.
     */
    @Override
    public void removeBooleanProperty(final IShape.Key key) {
        outer_boolean_StateMask &= (~key.flag);
    }

    private short outer_int_StateMask = 0;

    @Override
    public void setIntProperty(final IShape.Key key, final int value) {
        super.setIntProperty(key, value);
        outer_int_StateMask |= key.flag;
    }

    @Override
    public boolean isDefined_IntProperty(final IShape.Key key) {
        return (outer_int_StateMask & key.flag) != 0x00;
    }

    @Override
    public void removeIntProperty(final IShape.Key key) {
        outer_int_StateMask &= (~key.flag);
    }

    /**
     * A byte would drop every flag above 0x80. For example, blurX (0x0200) would never register as
     * defined.
     */
    private short outer_double_StateMask = 0;

    @Override
    public void setDoubleProperty(final IShape.Key key, final double value) {
        super.setDoubleProperty(key, value);
        outer_double_StateMask |= key.flag;
    }

    @Override
    public boolean isDefined_DoubleProperty(final IShape.Key key) {
        return (outer_double_StateMask & key.flag) != 0x00;
    }

    @Override
    public void removeDoubleProperty(final IShape.Key key) {
        outer_double_StateMask &= (~key.flag);
    }

    private byte outer_long_StateMask = 0;

    @Override
    public void setLongProperty(final IShape.Key key, final long value) {
        super.setLongProperty(key, value);
        outer_long_StateMask |= key.flag;
    }

    @Override
    public boolean isDefined_LongProperty(final IShape.Key key) {
        return (outer_long_StateMask & key.flag) != 0x00;
    }

    @Override
    public void removeLongProperty(final IShape.Key key) {
        outer_long_StateMask &= (~key.flag);
    }

    private byte outer_object_StateMask = 0;

    /**
     * A null value counts as removal, so an object key is defined only while it holds a non-null
     * value.
     */
    @Override
    public void setObjectProperty(final IShape.Key key, final Object value) {
        super.setObjectProperty(key, value);
        if (value != null) {
            outer_object_StateMask |= key.flag;
        } else {
            outer_object_StateMask &= (~key.flag);
        }
    }

    @Override
    public boolean isDefined_ObjectProperty(final IShape.Key key) {
        return (outer_object_StateMask & key.flag) != 0x00;
    }

    @Override
    public void removeObjectProperty(final IShape.Key key) {
        outer_object_StateMask &= (~key.flag);
    }

    /**
     * Only visible defaults to true. rotateWithShape and any unknown flag reach the final false.
     */
    @Override
    public boolean getBooleanDefaultValue(final IShape.Key key) {
        if (key.flag == shadowObscured.flag) return false;
        if (key.flag == visible.flag) return true;
        return false;
    }

    @Override
    public int getIntDefaultValue(final IShape.Key key) {
        if (key.flag == alignment.flag) return 0;
        // Both offsets default to 25400, so the derived default angle is 45 degrees and the
        // derived default distance is about 35921.
        if (key.flag == offsetX.flag) return 25400;
        if (key.flag == offsetY.flag) return 25400;
        if (key.flag == sizeX.flag) return 0;
        if (key.flag == sizeY.flag) return 0;
        if (key.flag == spreadX.flag) return 0;
        if (key.flag == spreadY.flag) return 0;
        return 0;
    }

    @Override
    public double getDoubleDefaultValue(final IShape.Key key) {
        // Keys not listed here, such as angle, distance and both offset factors, fall through to
        // 0.0.
        if (key.flag == scaleX.flag) return 1.0D;
        if (key.flag == scaleY.flag) return 0.0D;
        if (key.flag == shearX.flag) return 0.0D;
        if (key.flag == stretchX.flag) return 1.0D;
        if (key.flag == stretchY.flag) return 1.0D;
        if (key.flag == skewY.flag) return 0.0D;
        if (key.flag == skewX.flag) return 0.0D;
        if (key.flag == blurX.flag) return 0.0D;
        if (key.flag == blurY.flag) return 0.0D;
        if (key.flag == opacity.flag) return 1.0D;
        return 0.0D;
    }

    @Override
    public long getLongDefaultValue(final IShape.Key key) {
        if (key.flag == delay.flag) return 0L;
        return 0L;
    }

    /**
     * Returns the shared static colours. Keys without a default, including RESOLVE_PARENT and
     * STYLE_REFERENCE, get null.
     */
    @Override
    public Object getObjectDefaultValue(final IShape.Key key) {
        if (key.flag == color.flag) return defaultColor;
        if (key.flag == secondaryColor.flag) return defaultSecondaryColor;
        return null;
    }

    /**
     * Skew X specified in degrees.
     */
    public final void setSkewXDegrees(final double a) {
        // The angle is stored as its tangent. For example, 45 degrees becomes tan(pi/4) = 1.0;
        // inputs near 90 degrees give very large values.
        double rads = Math.PI / 180.0D * a;
        this.setSkewX(Math.tan(rads));
    }

    /**
     * Skew Y specified in degrees.
     */
    public final void setSkewYDegrees(final double a) {
        // The same conversion as setSkewXDegrees: for example, -30 degrees is stored as about
        // -0.577.
        double rads = Math.PI / 180.0D * a;
        this.setSkewY(Math.tan(rads));
    }

    public final void setVisible(final boolean visible) {
        this.setBooleanProperty(OuterShadowFormat.visible, visible);
    }

    public final void setRotateWithShape(final boolean rotateWithShape) {
        this.setBooleanProperty(OuterShadowFormat.rotateWithShape, rotateWithShape);
    }

    public final void setScaleY(final double scaleY) {
        this.setDoubleProperty(OuterShadowFormat.scaleY, scaleY);
    }

    public final void setShearX(final double shearX) {
        this.setDoubleProperty(OuterShadowFormat.shearX, shearX);
    }

    public final void setBlurX(final double blurX) {
        this.setDoubleProperty(OuterShadowFormat.blurX, blurX);
    }

    public final void setBlurY(final double blurY) {
        this.setDoubleProperty(OuterShadowFormat.blurY, blurY);
    }

    public final void setStretchX(final double stretchX) {
        this.setDoubleProperty(OuterShadowFormat.stretchX, stretchX);
    }

    public final void setSkewY(final double skewY) {
        this.setDoubleProperty(OuterShadowFormat.skewY, skewY);
    }

    public final void setSkewX(final double skewX) {
        this.setDoubleProperty(OuterShadowFormat.skewX, skewX);
    }

    public final void setStretchY(final double stretchY) {
        this.setDoubleProperty(OuterShadowFormat.stretchY, stretchY);
    }

    public final MSOColor getColor() {
        return (MSOColor) this.getObjectProperty(OuterShadowFormat.color);
    }

    public final void setColor(final MSOColor color) {
        this.setObjectProperty(OuterShadowFormat.color, color);
    }

    /**
     * Sets the blur of the shadow, the same both ways (DrawingML blurRad, in EMU).
     */
    public final void setBlurRadius(final long radius) {
        // The long is widened to double and written to both axes. For example, 50800 becomes
        // 50800.0 for blurX and for blurY.
        this.setDoubleProperty(OuterShadowFormat.blurX, radius);
        this.setDoubleProperty(OuterShadowFormat.blurY, radius);
    }

    /**
     * Sets the direction the shadow is cast in, in degrees: the shadow's angle.
     */
    public final void setDirection(final double direction) {
        // Goes through setAngle, so the offsets are recomputed as well.
        setAngle(direction);
    }

    /**
     * Sets where the shadow is anchored on the shape, as a fraction of its width from the left.
     */
    public final void setOffsetFactorX(final float factor) {
        // The float is widened to double, so 0.1f is stored as 0.10000000149011612 rather than
        // 0.1.
        this.setDoubleProperty(OuterShadowFormat.offsetFactorX, factor);
    }

    /**
     * Sets where the shadow is anchored on the shape, as a fraction of its height from the top.
     */
    public final void setOffsetFactorY(final float factor) {
        this.setDoubleProperty(OuterShadowFormat.offsetFactorY, factor);
    }

    /**
     * Sets the opacity of the shadow's colour, 0 to 1.
     */
    public final void setOpacity(final double value) {
        // No range check is made here; the value is stored as given.
        this.setDoubleProperty(OuterShadowFormat.opacity, value);
    }

    public final void setOffsetX(final int offsetX) {
        this.setIntProperty(OuterShadowFormat.offsetX, offsetX);
    }

    public final void setOffsetY(final int offsetY) {
        this.setIntProperty(OuterShadowFormat.offsetY, offsetY);
    }

    public final void setScaleX(final double scaleX) {
        this.setDoubleProperty(OuterShadowFormat.scaleX, scaleX);
    }

    public final void setShadowObscured(final boolean shadowObscured) {
        this.setBooleanProperty(OuterShadowFormat.shadowObscured, shadowObscured);
    }


    public final MSOColor getSecondaryColor() {
        return (MSOColor) this.getObjectProperty(OuterShadowFormat.secondaryColor);
    }

    public final void setSecondaryColor(final MSOColor secondaryColor) {
        this.setObjectProperty(OuterShadowFormat.secondaryColor, secondaryColor);
    }

    public final void setSizeX(final int sizeX) {
        this.setIntProperty(OuterShadowFormat.sizeX, sizeX);
    }

    public final void setSizeY(final int sizeY) {
        this.setIntProperty(OuterShadowFormat.sizeY, sizeY);
    }

    public final void setAlignment(final int alignment) {
        this.setIntProperty(OuterShadowFormat.alignment, alignment);
    }

    public final void setDelay(final long delay) {
        this.setLongProperty(OuterShadowFormat.delay, delay);
    }

    /**
     * Angle in degrees; derived from the offsets when not set explicitly.
     */
    public final double getAngle() {
        // An explicit angle is returned exactly as stored, even if the offsets have changed since
        // it was set.
        if (this.isDefined_DoubleProperty(angle)) {
            return this.getOwnDoubleProperty(angle);
        }
        // atan2 takes y first. The factor converts radians to degrees, and adding 360 before % 360
        // maps the (-180, 180] result into [0, 360). For example, offsets (0, -10) give -90 + 360
        // = 270, and offsets (0, 0) give 0.
        return (57.29577951308232 * Math.atan2(this.getIntProperty(offsetY), this.getIntProperty(offsetX)) + 360.0) % 360.0;
    }

    /**
     * Distance; derived from the offsets when not set explicitly.
     */
    public final double getDistance() {
        if (this.isDefined_DoubleProperty(distance)) {
            return this.getOwnDoubleProperty(distance);
        }
        // Each factor is cast to double before multiplying, so large offsets cannot overflow int.
        // 50000 * 50000 = 2.5e9 would overflow int, for example. Default offsets give sqrt(2) *
        // 25400, about 35921.
        return Math.sqrt((double) this.getIntProperty(offsetX) * this.getIntProperty(offsetX)
                + (double) this.getIntProperty(offsetY) * this.getIntProperty(offsetY));
    }

    /**
     * Stores the distance and recomputes the offsets from it and the current angle.
     */
    public final void setDistance(final double distance) {
        // The distance is stored before getAngle runs. With no explicit angle, the angle comes
        // from the current offsets, so it must be read before they are overwritten below.
        this.setDoubleProperty(OuterShadowFormat.distance, distance);
        double rads = this.getAngle() * Math.PI / 180.0;
        // The (int) cast truncates toward zero. For example, angle 45 and distance 100 give 70.71
        // for each axis, stored as offsets 70 and 70.
        int x = (int) (Math.cos(rads) * distance);
        int y = (int) (distance * Math.sin(rads));
        this.setOffsetX(x);
        this.setOffsetY(y);
    }

    /**
     * Stores the angle in degrees and recomputes the offsets from it and the current distance.
     */
    public final void setAngle(final double angle) {
        // getDistance returns the explicit distance if one is set. Otherwise it derives the
        // distance from the old offsets, which are only replaced afterwards.
        this.setDoubleProperty(OuterShadowFormat.angle, angle);
        double dist = this.getDistance();
        double rads = angle * Math.PI / 180.0;
        // For example, with default offsets (distance about 35921.04), setAngle(90) gives x = 0
        // (cos is about 6e-17) and y = 35921.
        int x = (int) (Math.cos(rads) * dist);
        int y = (int) (dist * Math.sin(rads));
        this.setOffsetX(x);
        this.setOffsetY(y);
    }

    @Override
    protected Format copyFormat(final Format format) {
        // Requires super.copyFormat to return an OuterShadowFormat, or this cast throws
        // ClassCastException.
        final OuterShadowFormat out_shadow_fmt = (OuterShadowFormat) super.copyFormat(format);
        // Copies only defined keys, through the plain setters. Copying angle and distance
        // therefore stores them without recomputing the offsets, and the offsets are copied as
        // they are.
        for (int i = 0, limit = booleanKeys.length; i < limit; i++) {
            if (this.isDefined_BooleanProperty(booleanKeys[i])) {
                out_shadow_fmt.setBooleanProperty(booleanKeys[i], this.getOwnBooleanProperty(booleanKeys[i]));
            }
        }

        // int props
        for (int i = 0, limit = intKeys.length; i < limit; i++) {
            if (this.isDefined_IntProperty(intKeys[i])) {
                out_shadow_fmt.setIntProperty(intKeys[i], this.getOwnIntProperty(intKeys[i]));
            }
        }

        // double props
        for (int i = 0, limit = doubleKeys.length; i < limit; i++) {
            if (this.isDefined_DoubleProperty(doubleKeys[i])) {
                out_shadow_fmt.setDoubleProperty(doubleKeys[i], this.getOwnDoubleProperty(doubleKeys[i]));
            }
        }

        // long props
        for (int i = 0, limit = longKeys.length; i < limit; i++) {
            if (this.isDefined_LongProperty(longKeys[i])) {
                out_shadow_fmt.setLongProperty(longKeys[i], this.getLongProperty(longKeys[i]));
            }
        }


        // object props
        for (int i = 0, limit = objectKeys.length; i < limit; i++) {
            if (this.isDefined_ObjectProperty(objectKeys[i])) {
                out_shadow_fmt.setObjectProperty(objectKeys[i], this.getOwnObjectProperty(objectKeys[i]));
            }
        }
        return out_shadow_fmt;
    }

    @Override
    public Set<IShape.Key> getKeySet() {
        // A new set is built on each call, so callers may change it without affecting this format.
        final Set<IShape.Key> set = new HashSet<IShape.Key>();
        for (int i = 0, limit = booleanKeys.length; i < limit; i++) {
            if (this.isDefined_BooleanProperty(booleanKeys[i])) set.add(booleanKeys[i]);
        }

        // int props
        for (int i = 0, limit = intKeys.length; i < limit; i++) {
            if (this.isDefined_IntProperty(intKeys[i])) {
                set.add(intKeys[i]);
            }
        }

        // long props
        for (int i = 0, limit = longKeys.length; i < limit; i++) {
            if (this.isDefined_LongProperty(longKeys[i])) {
                set.add(longKeys[i]);
            }
        }

        // double props
        for (int i = 0, limit = doubleKeys.length; i < limit; i++) {
            if (this.isDefined_DoubleProperty(doubleKeys[i])) {
                set.add(doubleKeys[i]);
            }
        }

        // object props
        for (int i = 0, limit = objectKeys.length; i < limit; i++) {
            // RESOLVE_PARENT and STYLE_REFERENCE are included when defined, because they are part
            // of objectKeys.
            if (this.isDefined_ObjectProperty(objectKeys[i])) {
                set.add(objectKeys[i]);
            }
        }
        return set;
    }
}
