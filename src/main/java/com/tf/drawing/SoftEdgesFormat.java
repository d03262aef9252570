/*
 * Keeps the soft-edge settings of a shape as a Format subclass: one boolean flag, one long radius
 * and the two shared object keys. Values go through the superclass into the arrays the constructor
 * sizes from the three key tables. One byte mask per type records which keys are defined; the
 * setters set the bits and the removers clear them. copyFormat copies the defined boolean and
 * radius values into the copy, and getKeySet reports the defined keys of all three tables.
 */
package com.tf.drawing;

import java.util.HashSet;
import java.util.Set;

public class SoftEdgesFormat extends Format implements DefinedPropertyHolder
{
    /**
     * Each value type has its own mask, so a boolean key and a long key never share a mask bit
     * even if their flags match.
     */
    public static final IShape.Key SOFT_EDGES_FLAG = new IShape.Key (1, 1, 0);
    public static final IShape.Key[] BOOLEAN_KEYS =
        new IShape.Key[] {SOFT_EDGES_FLAG };
        
    public static final IShape.Key RADIUS_KEY = new IShape.Key (1, 3, 0);
    public static final IShape.Key[] RADIUS_KEYS =
        new IShape.Key[] {RADIUS_KEY };
        
    public static final IShape.Key[] OBJECT_KEYS =
    {
        RESOLVE_PARENT, STYLE_REFERENCE
    };

    /**
     * One byte per value type; a set bit means that key currently holds a defined value.
     */
    private byte softedges_boolean_StateMask = 0;
    private byte softedges_long_StateMask = 0;
    private byte softedges_object_StateMask = 0;

    public SoftEdgesFormat ()
    {
        this (false);
    }

    public SoftEdgesFormat (boolean fill)
    {
        super (fill);
        // Array lengths follow the key tables: one boolean, one long and two object slots.
        booleanProps = new boolean[BOOLEAN_KEYS.length];
        longProps = new long[RADIUS_KEYS.length];
        objectProps = new Object[OBJECT_KEYS.length];
    }

    @Override
    public void setBooleanProperty (IShape.Key key, boolean value)
    {
        super.setBooleanProperty (key, value);
        // Setting marks the key defined even when the value is false.
        softedges_boolean_StateMask |= key.flag;   
    }

    @Override
    public boolean isDefined_BooleanProperty (IShape.Key key) 
    {
        return ((softedges_boolean_StateMask & key.flag) != 0);
    }

    @Override
    public void removeBooleanProperty (IShape.Key key)
    {
        // Only the bit is cleared; the stored value stays but is no longer reported as defined.
        softedges_boolean_StateMask &= ~(key.flag);
    }

    @Override
    public void setLongProperty (IShape.Key key, long value)
    {
        super.setLongProperty (key, value);
        softedges_long_StateMask |= key.flag;   
    }

    @Override
    public boolean isDefined_LongProperty (IShape.Key key) 
    {
        return ((softedges_long_StateMask & key.flag) != 0);
    }

    @Override
    public void removeLongProperty (IShape.Key key)
    {
        softedges_long_StateMask &= ~(key.flag);
    }

    @Override
    public void setObjectProperty (IShape.Key key, Object value)
    {
        super.setObjectProperty (key, value);

        // Null clears the bit, so storing null is treated the same as removing the key.
        if (value != null)
        {
            softedges_object_StateMask |= key.flag;
        }
        else
        {
            softedges_object_StateMask &= ~(key.flag);
        }
    }

    @Override
    public boolean isDefined_ObjectProperty (IShape.Key key) 
    {
        return ((softedges_object_StateMask & key.flag) != 0);
    }

    @Override
    public void removeObjectProperty (IShape.Key key)
    {
        softedges_object_StateMask &= ~(key.flag);
    }

    @Override
    public long getLongDefaultValue (IShape.Key key)
    {
        // Both paths give 0, so the radius default is 0 and any other key gets the same.
        if (key.flag == RADIUS_KEY.flag)   return 0;
        return 0;
    }

    public final void setRadius (long value)
    {
        // setRadius and setSoftEdgesFlag go through the overridden setters, so the masks are
        // updated as well.
        setLongProperty (RADIUS_KEY, value);
    }
    
    public final void setSoftEdgesFlag (boolean value)
    {
        setBooleanProperty (SOFT_EDGES_FLAG, value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Format copyFormat(Format format) {

        // The cast expects super.copyFormat to return a SoftEdgesFormat, or ClassCastException is
        // thrown. Defined values are read from this object and written through the copy's setters,
        // which marks them defined there.
        SoftEdgesFormat newFmt = (SoftEdgesFormat) super.copyFormat(format);

        int len = SoftEdgesFormat.BOOLEAN_KEYS.length;
        for (int i = 0; i < len; i++) {
            if (isDefined_BooleanProperty( SoftEdgesFormat.BOOLEAN_KEYS[i])) {
                newFmt.setBooleanProperty(
                        SoftEdgesFormat.BOOLEAN_KEYS[i],
                        getOwnBooleanProperty(SoftEdgesFormat.BOOLEAN_KEYS[i]));
            }
        }

        len = SoftEdgesFormat.RADIUS_KEYS.length;
        for (int i = 0; i < len; i++) {
            // A radius removed here stays undefined in the copy, since only keys whose bit is set
            // are written.
            if (isDefined_LongProperty(SoftEdgesFormat.RADIUS_KEYS[i])) {
                newFmt.setLongProperty(SoftEdgesFormat.RADIUS_KEYS[i],
                        getOwnLongProperty(SoftEdgesFormat.RADIUS_KEYS[i]));
            }
        }

        return newFmt;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Set<IShape.Key> getKeySet() {

        // A new set is built on each call, e.g. after setSoftEdgesFlag(false) and setRadius(5) it
        // holds SOFT_EDGES_FLAG and RADIUS_KEY.
        Set<IShape.Key> props = new HashSet<IShape.Key>();

        int len = SoftEdgesFormat.BOOLEAN_KEYS.length;
        for (int i = 0; i < len; i++) {
            if (isDefined_BooleanProperty( SoftEdgesFormat.BOOLEAN_KEYS[i])) {

                props.add(SoftEdgesFormat.BOOLEAN_KEYS[i]);
            }
        }

        len = SoftEdgesFormat.RADIUS_KEYS.length;
        for (int i = 0; i < len; i++) {
            if (isDefined_LongProperty(SoftEdgesFormat.RADIUS_KEYS[i])) {

                props.add(SoftEdgesFormat.RADIUS_KEYS[i]);
            }
        }

        // Object keys appear only while they hold a non-null value, since storing null clears
        // their bit.
        len = SoftEdgesFormat.OBJECT_KEYS.length;
        for (int i = 0; i < len; i++) {
            if (isDefined_ObjectProperty(SoftEdgesFormat.OBJECT_KEYS[i])) {

                props.add(SoftEdgesFormat.OBJECT_KEYS[i]);
            }
        }

        return props;
    }
}
