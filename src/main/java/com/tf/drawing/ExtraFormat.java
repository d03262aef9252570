package com.tf.drawing;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps its own defined-state masks, one byte per property kind, each tested against a key's flag.
 * Boolean and int keys reuse the same flag values because their masks are separate.
 */
public class ExtraFormat extends Format {
    
    public static final IShape.Key BOOLEAN_KEY_1 = new IShape.Key(0x01L, 1, 0);
    public static final IShape.Key BOOLEAN_KEY_2 = new IShape.Key(0x02L, 1, 1);
    public static final IShape.Key BOOLEAN_KEY_4 = new IShape.Key(0x04L, 1, 2);
    public static final IShape.Key BOOLEAN_KEY_8 = new IShape.Key(0x08L, 1, 3);
    
    public static final IShape.Key[] BOOLEAN_KEYS = {
        BOOLEAN_KEY_1,
        BOOLEAN_KEY_2,
        BOOLEAN_KEY_4,
        BOOLEAN_KEY_8,
    };
    
    /**
     * These flags repeat the boolean ones on purpose, since int state lives in
     * extra_int_StateMask.
     */
    public static final IShape.Key INT_KEY_1 = new IShape.Key(0x01L, 2, 0);
    public static final IShape.Key INT_KEY_2 = new IShape.Key(0x02L, 2, 1);
    public static final IShape.Key INT_KEY_4 = new IShape.Key(0x04L, 2, 2);
    
    public static final IShape.Key[] INT_KEYS = {
        INT_KEY_1,
        INT_KEY_2,
        INT_KEY_4,
    };
    
    public static final IShape.Key OBJECT_KEY_4 = new IShape.Key(0x04L, 0, 2); 
    
    /**
     * RESOLVE_PARENT and STYLE_REFERENCE come from Format and share extra_object_StateMask with
     * OBJECT_KEY_4, so all three need different flags.
     */
    public static final IShape.Key[] OBJECT_KEYS ={
        RESOLVE_PARENT, STYLE_REFERENCE, OBJECT_KEY_4
    };
    
    /** The state mask for boolean-type properties. */
    private byte extra_boolean_StateMask = 0;
    /** The state mask for integer-type properties. */
    private byte extra_int_StateMask = 0;
    /** The state mask for object-type properties. */
    private byte extra_object_StateMask = 0;

    
    
    public ExtraFormat(boolean copy){
        super(copy);
        // Each array has one slot per key in this class's key tables.
        booleanProps = new boolean[BOOLEAN_KEYS.length];
        intProps = new int[INT_KEYS.length];
        objectProps = new Object[OBJECT_KEYS.length];
    }

    public ExtraFormat(){
        this(false);
    }

    /**
     * Sets a boolean property and marks it as defined.
     * @param key the key of the boolean property
     * @param value the value to set
     */
    @Override
    public void setBooleanProperty(IShape.Key key, boolean value){
        super.setBooleanProperty(key, value);
        // The compound assignment narrows the long flag to byte, so only flags below 0x100 can be
        // recorded.
        extra_boolean_StateMask |= key.flag;
    }
    
    /**
     * Checks if the boolean property is defined.
     * @param key the key of the boolean property to check
     * @return whether the property is defined
     */
    @Override
    public boolean isDefined_BooleanProperty(IShape.Key key) {
        return (extra_boolean_StateMask & key.flag) != 0;
    }
    
    /**
     * Marks the boolean property as undefined.
     * @param key the key of the boolean property
     */
    @Override
    public void removeBooleanProperty(IShape.Key key){
        // Only the mask bit is cleared, and the stored value is left in place.
        extra_boolean_StateMask &= ~key.flag;
    }
    
    /**
     * Sets an integer property and marks it as defined.
     * @param key the key of the integer property
     * @param value the value to set
     */
    @Override
    public void setIntProperty(IShape.Key key, int value){
        super.setIntProperty(key,  value);
        extra_int_StateMask |= key.flag;
    }

    /**
     * Checks if the integer property is defined.
     * @param key the key of the integer property to check
     * @return whether the property is defined
     */
    @Override
    public boolean isDefined_IntProperty(IShape.Key key) {
        return (extra_int_StateMask & key.flag) != 0;
    }
    
    /**
     * Marks the integer property as undefined.
     * @param key the key of the integer property
     */
    @Override
    public void removeIntProperty(IShape.Key key){
        // As with booleans, the stored int stays and only the defined bit goes.
        extra_int_StateMask &= ~key.flag;
    }
    
    /**
     * Sets an object property; it is defined when the object is not null.
     * @param key the key of the object property
     * @param object the object to set
     */
    @Override
    public void setObjectProperty(IShape.Key key, Object object){
        super.setObjectProperty(key,  object);
        // Setting null marks the key undefined, with the same effect as removeObjectProperty.
        if (object != null) {
            extra_object_StateMask |= key.flag;
        } else {
            extra_object_StateMask &= ~key.flag;
        }
    }
    
    /**
     * Checks if the object property is defined.
     * @param key the key of the object property to check
     * @return whether the property is defined
     */
    @Override
    public boolean isDefined_ObjectProperty(IShape.Key key) {
        return (extra_object_StateMask & key.flag) != 0;
    }
    
    /**
     * Marks the object property as undefined.
     * @param key the key of the object property
     */
    @Override
    public void removeObjectProperty(IShape.Key key){
        extra_object_StateMask &= ~key.flag;
    }
    
    /**
     * Returns the default value of a boolean property, which is always false.
     * @param key the key of the boolean property
     * @return the default value
     */
    @Override
    public boolean getBooleanDefaultValue(IShape.Key key){
        if( key.flag == BOOLEAN_KEY_1.flag ){
            return false;
        }else if( key.flag == BOOLEAN_KEY_2.flag ){
            return false;
        }else if( key.flag == BOOLEAN_KEY_4.flag ){
            return false;
        }else if( key.flag == BOOLEAN_KEY_8.flag ){
            return false;
        }
        return false;
    }

    /**
     * Returns the default value of an integer property: 1 for the first
     * integer key, otherwise 0.
     * @param key the key of the integer property
     * @return the default value
     */
    @Override
    public int getIntDefaultValue(IShape.Key key){
        if( key.flag == INT_KEY_1.flag ){
            return 1;
        }else if( key.flag == INT_KEY_2.flag ){
            return 0;
        }else if( key.flag == INT_KEY_4.flag ){
            return 0;
        }
        return 0;
    }

    /** {@inheritDoc} */
    @Override
    protected Format copyFormat(Format dest) {
        // dest must produce an ExtraFormat, or the cast throws ClassCastException.
        ExtraFormat extra_dest = (ExtraFormat) super.copyFormat(dest);
        
        // Only properties defined here are copied, and they go through the setters so they become
        // defined in dest. Keys undefined here keep whatever state dest already had.
        for (int i = 0, size = BOOLEAN_KEYS.length; i < size; i++) {
            if (isDefined_BooleanProperty(BOOLEAN_KEYS[i])) {
                extra_dest.setBooleanProperty(BOOLEAN_KEYS[i],
                        getOwnBooleanProperty(BOOLEAN_KEYS[i]));
            }

        }
        for (int i = 0, size = INT_KEYS.length; i < size; i++) {
            if (isDefined_IntProperty(INT_KEYS[i])) {
                extra_dest.setIntProperty(INT_KEYS[i], getOwnIntProperty(INT_KEYS[i]));
            }
        }
        for (int i = 0, size = OBJECT_KEYS.length; i < size; i++) {
            if (isDefined_ObjectProperty(OBJECT_KEYS[i])) {
                extra_dest.setObjectProperty(OBJECT_KEYS[i], getOwnObjectProperty(OBJECT_KEYS[i]));
            }
        }
        return extra_dest;
    }

    /**
     * Get the defined keys.
     */
    @Override
    public Set<IShape.Key> getKeySet() {
        // Builds a new set on every call, which is empty when no key is defined.
        Set<IShape.Key> set = new HashSet<IShape.Key>();
        
        for (int i = 0, size = BOOLEAN_KEYS.length; i < size; i++) {
            if (isDefined_BooleanProperty(BOOLEAN_KEYS[i])) {
                set.add(BOOLEAN_KEYS[i]);
            }

        }
        for (int i = 0, size = INT_KEYS.length; i < size; i++) {
            if (isDefined_IntProperty(INT_KEYS[i])) {
                set.add(INT_KEYS[i]);
            }
        }
        for (int i = 0, size = OBJECT_KEYS.length; i < size; i++) {
            if (isDefined_ObjectProperty(OBJECT_KEYS[i])) {
                set.add(OBJECT_KEYS[i]);
            }
        }
        return set;
    }
}
