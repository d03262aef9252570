/*
 * Stores how a shape is positioned, using boolean and int keys plus the two shared object keys,
 * with a defined-bit mask for each of those three kinds. The set methods store the value through
 * Format and raise the key's bit, the remove methods clear it, and the isDefined methods read it.
 * The default methods give per-key fallbacks. copyFormat copies the defined boolean and int keys
 * onto the result of super.copyFormat, and getKeySet gathers the defined boolean and int keys.
 */
package com.tf.drawing;

import java.util.HashSet;
import java.util.Set;

public class PositionFormat extends Format {

    /**
     * The boolean flags 0x1 and 0x2 are the key's bit in the byte mask, and the third argument is
     * the key's index in booleanKeys.
     */
    public static final IShape.Key
            layoutInCell = new IShape.Key(0x0001, 1, 0),
            allowOverlap = new IShape.Key(0x0002, 1, 1),
            booleanKeys[] = {layoutInCell, allowOverlap};

    /**
     * The int flags 0x1 to 0x8 fit in the byte mask. objectKeys holds only the two keys shared
     * through Format.
     */
    public static final IShape.Key
            horizontalAnchor = new IShape.Key(0x0001, 2, 0),
            horizontalRelative = new IShape.Key(0x0002, 2, 1),
            verticalAnchor = new IShape.Key(0x0004, 2, 2),
            verticalRelative = new IShape.Key(0x0008, 2, 3),
            intKeys[] = {horizontalAnchor, horizontalRelative, verticalAnchor, verticalRelative},
            objectKeys[] = {RESOLVE_PARENT, STYLE_REFERENCE};

    /**
     * Only boolean, int and object slots are allocated; this class defines no long or double keys.
     */
    public PositionFormat(final boolean readOnly) {
        super(readOnly);
        this.booleanProps = new boolean[booleanKeys.length];
        this.intProps = new int[intKeys.length];
        this.objectProps = new Object[objectKeys.length];
    }

    public PositionFormat() {
        this(false);
    }

    private byte position_boolean_StateMask = 0;

    @Override
    public void setBooleanProperty(final IShape.Key key, final boolean value) {
        super.setBooleanProperty(key, value);
        position_boolean_StateMask |= key.flag;
    }

    @Override
    public boolean isDefined_BooleanProperty(final IShape.Key key) {
        return (position_boolean_StateMask & key.flag) != 0x00;
    }

    @Override
    public void removeBooleanProperty(IShape.Key key) {
        // Only the defined bit is cleared; this override does not call super.
        position_boolean_StateMask &= (~key.flag);
    }

    private byte position_int_StateMask = 0;

    @Override
    public void setIntProperty(final IShape.Key key, final int value) {
        super.setIntProperty(key, value);
        position_int_StateMask |= key.flag;
    }

    @Override
    public boolean isDefined_IntProperty(final IShape.Key key) {
        return (position_int_StateMask & key.flag) != 0x00;
    }

    @Override
    public void removeIntProperty(final IShape.Key key) {
        position_int_StateMask &= (~key.flag);
    }

    private byte position_object_StateMask = 0;

    @Override
    public void setObjectProperty(final IShape.Key key, final Object value) {
        // A null value clears the defined bit rather than marking the key as set.
        super.setObjectProperty(key, value);
        if (value != null) {
            position_object_StateMask |= key.flag;
        } else {
            position_object_StateMask &= (~key.flag);
        }
    }

    @Override
    public boolean isDefined_ObjectProperty(final IShape.Key key) {
        return (position_object_StateMask & key.flag) != 0x00;
    }

    @Override
    public void removeObjectProperty(final IShape.Key key) {
        position_object_StateMask &= (~key.flag);
    }

    @Override
    public boolean getBooleanDefaultValue(IShape.Key key) {
        // Both allowOverlap and layoutInCell default to true; any other flag gets false.
        if (key.flag == allowOverlap.flag) return true;
        if (key.flag == allowOverlap.flag) return true;
        if (key.flag == layoutInCell.flag) {
            return true;
        }
        return false;
    }

    @Override
    public int getIntDefaultValue(IShape.Key key) {
        // Both relative settings default to 2 and both anchors default to 0, as does any unknown
        // key.
        if (key.flag == horizontalAnchor.flag) return 0;
        if (key.flag == horizontalRelative.flag) return 2;
        if (key.flag == verticalAnchor.flag) return 0;
        if (key.flag == verticalRelative.flag) return 2;
        return 0;
    }

    @Override
    protected Format copyFormat(Format format) {
        // Requires super.copyFormat to return a PositionFormat, or this cast throws
        // ClassCastException. Only keys whose defined bit is set are written to the copy.
        final PositionFormat position_fmt = (PositionFormat) super.copyFormat(format);
        for (int i = 0, limit = booleanKeys.length; i < limit; i++) {
            if (this.isDefined_BooleanProperty(booleanKeys[i])) {
                position_fmt.setBooleanProperty(booleanKeys[i], this.getOwnBooleanProperty(booleanKeys[i]));
            }
        }

        // int props
        for (int i = 0, limit = intKeys.length; i < limit; i++) {
            if (this.isDefined_IntProperty(intKeys[i])) {
                position_fmt.setIntProperty(intKeys[i], this.getOwnIntProperty(intKeys[i]));
            }
        }
        return position_fmt;
    }

    @Override
    public Set<IShape.Key> getKeySet() {
        // A new set is built on each call. It holds only the boolean and int keys that are
        // currently defined.
        final Set<IShape.Key> set = new HashSet<IShape.Key>();
        for (int i = 0, limit = booleanKeys.length; i < limit; i++) {
            if (this.isDefined_BooleanProperty(booleanKeys[i])) {
                set.add(booleanKeys[i]);
            }
        }
        // int props
        for (int i = 0, limit = intKeys.length; i < limit; i++) {
            if (this.isDefined_IntProperty(intKeys[i])) {
                set.add(intKeys[i]);
            }
        }
        return set;
    }

}
