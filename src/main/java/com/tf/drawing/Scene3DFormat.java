package com.tf.drawing;

import java.util.HashSet;
import java.util.Set;

/**
 * Common 3D Scene properties object
 */
public class Scene3DFormat extends Format {

    private static final long serialVersionUID = 1L;

    /**
     * Flags are 1 shifted by the third argument, which equals the key's index in intKeys. New keys
     * must keep this pairing.
     */
    public static final IShape.Key firstIntKey           = new IShape.Key(1L, 2, 0);

    public static final IShape.Key secondIntKey          = new IShape.Key(2L, 2, 1);

    public static final IShape.Key thirdIntKey           = new IShape.Key(4L, 2, 2);

    public static final IShape.Key fourthIntKey          = new IShape.Key(8L, 2, 3);

    public static final IShape.Key fifthIntKey           = new IShape.Key(16L, 2, 4);

    public static final IShape.Key sixthIntKey           = new IShape.Key(32L, 2, 5);

    public static final IShape.Key seventhIntKey         = new IShape.Key(64L, 2, 6);

    public static final IShape.Key eighthIntKey          = new IShape.Key(128L, 2, 7);

    /**
     * No boolean keys are declared, so the constructor allocates no boolean array.
     */
    public static final IShape.Key intKeys[]             = {firstIntKey, secondIntKey, thirdIntKey, fourthIntKey,
            fifthIntKey, sixthIntKey, seventhIntKey, eighthIntKey};

    /** The first long key */
    public static final IShape.Key firstLongKey          = new IShape.Key(1L, 3, 0);

    /** The second long key */
    public static final IShape.Key secondLongKey         = new IShape.Key(2L, 3, 1);

    /** The third long key */
    public static final IShape.Key thirdLongKey          = new IShape.Key(4L, 3, 2);

    /** The fourth long key */
    public static final IShape.Key fourthLongKey         = new IShape.Key(8L, 3, 3);

    /** The fifth long key */
    public static final IShape.Key fifthLongKey          = new IShape.Key(16L, 3, 4);

    /** The sixth long key */
    public static final IShape.Key sixthLongKey          = new IShape.Key(32L, 3, 5);

    /** The seventh long key */
    public static final IShape.Key seventhLongKey        = new IShape.Key(64L, 3, 6);

    /** The eighth long key */
    public static final IShape.Key eighthLongKey         = new IShape.Key(128L, 3, 7);

    /** The ninth long key */
    public static final IShape.Key ninthLongKey          = new IShape.Key(256L, 3, 8);

    /** The backdrop's normal (a:backdrop a:norm dx, dy, dz), in the fourth to sixth long slots */
    public static final IShape.Key NORMAL_DX = fourthLongKey;
    public static final IShape.Key NORMAL_DY = fifthLongKey;
    public static final IShape.Key NORMAL_DZ = sixthLongKey;

    /** All long keys */
    public static final IShape.Key longKeys[]            = {firstLongKey, secondLongKey, thirdLongKey, fourthLongKey,
            fifthLongKey, sixthLongKey, seventhLongKey, eighthLongKey, ninthLongKey };

    /** The first string key */
    public static final IShape.Key firstStringKey        = new IShape.Key(4L, 0, 2);

    /** The second string key */
    public static final IShape.Key secondStringKey       = new IShape.Key(8L, 0, 3);

    /** The third string key */
    public static final IShape.Key thirdStringKey        = new IShape.Key(16L, 0, 4);

    /** The fourth string key */
    public static final IShape.Key fourthStringKey       = new IShape.Key(32L, 0, 5);

    /** The fifth string key */
    public static final IShape.Key fifthStringKey        = new IShape.Key(64L, 0, 6);

    /** All object keys */
    public static final IShape.Key objectKeys[]          = {RESOLVE_PARENT, STYLE_REFERENCE, firstStringKey,
            secondStringKey, thirdStringKey, fourthStringKey, fifthStringKey };

    /** 3D scene integer property mask */
    private short           scene3d_int_StateMask = 0;

    /** 3D scene long property mask */
    private short           scene3d_long_StateMask = 0;

    /** 3D scene object property mask */
    private byte            scene3d_object_StateMask = 0;

    /**
     * Constructs a new Scene3DFormat.
     */
    public Scene3DFormat(boolean isStyle) {

        super(isStyle);

        // Each array length follows its keys array, so adding a key grows the storage with it.
        intProps = new int[intKeys.length];
        longProps = new long[longKeys.length];
        objectProps = new Object[objectKeys.length];
    }

    /**
     * Constructs a new Scene3DFormat.
     */
    public Scene3DFormat() {

        this(false);
    }

    /**
     * @see com.tf.drawing.Format#setIntProperty(IShape.Key, int)
     */
    public void setIntProperty(IShape.Key key, int value) {

        super.setIntProperty(key, value);

        // The short cast keeps the low 16 bits, which covers all eight int flags.
        scene3d_int_StateMask = (short) (scene3d_int_StateMask | key.flag);
    }

    /**
     * @see com.tf.drawing.Format#isDefined_IntProperty(IShape.Key)
     */
    public boolean isDefined_IntProperty(IShape.Key key) {

        return (scene3d_int_StateMask & key.flag) != 0;
    }

    /**
     * @see com.tf.drawing.Format#removeIntProperty(IShape.Key)
     */
    public void removeIntProperty(IShape.Key key) {

        scene3d_int_StateMask = (short) (scene3d_int_StateMask & ~key.flag);
    }

    /**
     * @see com.tf.drawing.Format#setLongProperty(IShape.Key, long)
     */
    public void setLongProperty(IShape.Key key, long value) {

        super.setLongProperty(key, value);

        // The short mask holds all nine long flags. Casting to byte would drop ninthLongKey's bit
        // 256.
        scene3d_long_StateMask = (short) (scene3d_long_StateMask | key.flag);
    }

    /**
     * @see com.tf.drawing.Format#isDefined_LongProperty(IShape.Key)
     */
    public boolean isDefined_LongProperty(IShape.Key key) {

        return (scene3d_long_StateMask & key.flag) != 0;
    }

    /**
     * @see com.tf.drawing.Format#removeLongProperty(IShape.Key)
     */
    public void removeLongProperty(IShape.Key key) {

        scene3d_long_StateMask = (short) (scene3d_long_StateMask & ~key.flag);
    }

    /**
     * @see com.tf.drawing.Format#setObjectProperty(IShape.Key, java.lang.Object)
     */
    public void setObjectProperty(IShape.Key key, Object value) {

        super.setObjectProperty(key, value);

        // Storing null clears the key's bit, so a null string is treated as undefined and is never
        // copied.
        if (value != null) {
            scene3d_object_StateMask = (byte) (scene3d_object_StateMask | key.flag);
        } else {
            scene3d_object_StateMask = (byte) (scene3d_object_StateMask & ~key.flag);
        }
    }

    /**
     * @see com.tf.drawing.Format#isDefined_ObjectProperty(IShape.Key)
     */
    public boolean isDefined_ObjectProperty(IShape.Key key) {

        return (scene3d_object_StateMask & key.flag) != 0;
    }

    /**
     * @see com.tf.drawing.Format#removeObjectProperty(IShape.Key)
     */
    public void removeObjectProperty(IShape.Key key) {

        // Only the mask bit is cleared here. The stored object slot is left as it is.
        scene3d_object_StateMask = (byte) (scene3d_object_StateMask & ~key.flag);
    }

    /**
     * @see com.tf.drawing.Format#getIntDefaultValue(IShape.Key)
     */
    public int getIntDefaultValue(IShape.Key key) {

    	// Every int key, known or unknown, defaults to -1.
    	return -1;
    }

    /**
     * Sets the second int property
     * @param i the int
     */
    public final void setSecondInt(int i) {
        setIntProperty(Scene3DFormat.secondIntKey, i);
    }

    /**
     * Sets the third int property
     * @param i the int
     */
    public final void setThirdInt(int i) {
        setIntProperty(Scene3DFormat.thirdIntKey, i);
    }

    /**
     * Sets the fourth int property
     * @param i the int
     */
    public final void setFourthInt(int i) {
        setIntProperty(Scene3DFormat.fourthIntKey, i);
    }

    /**
     * Sets the seventh long key property
     * @param l the long
     */
    public final void setSeventhLong(long l) {
        setLongProperty(Scene3DFormat.seventhLongKey, l);
    }

    /**
     * Sets the first string property
     * @param str the String
     */
    public final void setFirstString(String str) {
        setObjectProperty(Scene3DFormat.firstStringKey, str);
    }

    /**
     * Sets the second string property
     * @param str the String
     */
    public final void setSecondString(String str) {
        setObjectProperty(Scene3DFormat.secondStringKey, str);
    }

    /**
     * Sets the third string property
     * @param str the String
     */
    public final void setThirdString(String str) {
        setObjectProperty(Scene3DFormat.thirdStringKey, str);
    }

    /**
     * @see com.tf.drawing.Format#copyFormat(Format)
     */
    protected Format copyFormat(Format used) {

        // The cast relies on super.copyFormat returning a Scene3DFormat.
        Scene3DFormat newProps = (Scene3DFormat) super.copyFormat(used);

        int i, count = intKeys.length;
        for (i = 0; i < count; i++) {
            if (isDefined_IntProperty(intKeys[i])) {
                // Going through setIntProperty also sets the copy's mask bit, so
                // isDefined_IntProperty matches on both sides.
                newProps.setIntProperty(intKeys[i], this.getOwnIntProperty(intKeys[i]));
            }
        }
        count = longKeys.length;
        for (i = 0; i < count; i++) {
            if (isDefined_LongProperty(longKeys[i])) {
                newProps.setLongProperty(longKeys[i], this.getOwnLongProperty(longKeys[i]));
            }
        }
        count = objectKeys.length;
        for (i = 0; i < count; i++) {
            if (isDefined_ObjectProperty(objectKeys[i])) {
                newProps.setObjectProperty(objectKeys[i], this.getOwnObjectProperty(objectKeys[i]));
            }
        }

        return newProps;
    }

    /* (non-Javadoc)
     * @see com.tf.drawing.Format#getKeySet()
     */
    public Set<IShape.Key> getKeySet() {

        // create the set
        Set<IShape.Key> keys = new HashSet<IShape.Key>();
        // The set is new on each call and holds only keys whose bits are set. It is empty for a
        // fresh format.
        int i;
        int count = intKeys.length;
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
