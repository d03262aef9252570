/*
 * Holds text layout properties in four typed groups: boolean, int, double and object. Each group
 * has its own key array and a bit mask that records which keys were set on this format itself.
 * Setters store the value through the superclass and then set the key's flag bit, while the remove
 * methods only clear the bit. copyFormat and getKeySet walk the key arrays and act only on keys
 * whose bit is set, and the get*DefaultValue methods supply a fallback value per key. The
 * constructor must size the value arrays from the key arrays before any property is set.
 */
package com.tf.drawing;

import java.util.HashSet;
import java.util.Set;

/**
 * This is for all types of text format.
 * 
 * This class includes variaous properties which are needed to define the behavior of a text object.
 */
public class TextFormat extends Format implements DefinedPropertyHolder {

    // ========================================================================
    // static members : boolean keys
    // ========================================================================
    public final static IShape.Key WORD_WRAP = new IShape.Key(0x00000001L, 1, 0);
    /**
     * Key flags are single bits that are distinct within a group, but the same bit values repeat
     * across groups, so a key is only meaningful together with its group.
     */
    public final static IShape.Key AUTO_FIT = new IShape.Key(0x00000002L, 1, 1);
    
    public final static IShape.Key[] BOOLEAN_KEYS = { WORD_WRAP, AUTO_FIT, };

    // ========================================================================
    // static members : int keys
    // ========================================================================
    public final static IShape.Key TEXT_ALIGNMENT = new IShape.Key(0x00000001L, 2, 0);
    public final static IShape.Key LEFT_INSET = new IShape.Key(0x00000002L, 2, 1);
    public final static IShape.Key RIGHT_INSET = new IShape.Key(0x00000004L, 2, 2);
    public final static IShape.Key TOP_INSET = new IShape.Key(0x00000008L, 2, 3);
    public final static IShape.Key BOTTOM_INSET = new IShape.Key(0x00000010L, 2, 4);
    public final static IShape.Key VERTICAL_ALIGN = new IShape.Key(0x00000020L, 2, 5);
    public final static IShape.Key TEXT_ROTATION = new IShape.Key(0x00000040L, 2, 6);
    public final static IShape.Key TEXT_DIRECTION = new IShape.Key(0x00000080L, 2, 7);
    public final static IShape.Key NUM_COLUMNS = new IShape.Key(0x00000100L, 2, 8);
    public final static IShape.Key WRAP_MODE = new IShape.Key(0x00000200L, 2, 9);
    public final static IShape.Key ANCHOR = new IShape.Key(0x00000400L, 2, 10);
    public final static IShape.Key OVERFLOW_MODE = new IShape.Key(0x00000800L, 2, 11);
    public final static IShape.Key FONT_WEIGHT = new IShape.Key(0x00001000L, 2, 12);
    /**
     * CHAR_SPACING uses flag 0x2000, the highest int bit so far. text_int_StateMask is a short, so
     * no int flag past 0x8000 can be recorded.
     */
    public final static IShape.Key CHAR_SPACING = new IShape.Key(0x00002000L, 2, 13);

    public final static IShape.Key[] INT_KEYS = { //
    	TEXT_ALIGNMENT, LEFT_INSET, RIGHT_INSET, TOP_INSET, BOTTOM_INSET,//
    	VERTICAL_ALIGN, TEXT_ROTATION, TEXT_DIRECTION, NUM_COLUMNS,		//
    	WRAP_MODE, ANCHOR, OVERFLOW_MODE, FONT_WEIGHT, CHAR_SPACING		};

    // ========================================================================
    // static members : double keys
    // ========================================================================

    /**
     * The scale of a font size.
     */
    public final static IShape.Key FONT_SCALE = new IShape.Key(0x00000001L, 4, 0);
    
    public final static IShape.Key[] DOUBLE_KEYS = { FONT_SCALE };

    // ========================================================================
    // static members : object keys
    // ========================================================================
    public final static IShape.Key TEXT_BODY_PROPERTIES = new IShape.Key(0x0000000000000002L, 0, 1);
    
    /**
     * Listing RESOLVE_PARENT here lets copyFormat and getKeySet carry it along when it is defined.
     */
    public final static IShape.Key[] OBJECT_KEYS = { RESOLVE_PARENT, TEXT_BODY_PROPERTIES, };

    // ========================================================================
    // instance members
    // ========================================================================
    private byte text_boolean_StateMask = 0;
    /**
     * Each mask holds one bit per key of its group. Compound assignment narrows the long flag to
     * the mask's width, so the byte masks keep bits only up to 0x80 and this short mask only up to
     * 0x8000.
     */
    private short text_int_StateMask = 0;
    private byte text_double_StateMask = 0;
    private byte text_object_StateMask = 0;

    // ========================================================================
    // instance members : constructors
    // ========================================================================

    public TextFormat(boolean isResolving) {
	super(isResolving);

	// Each value array has one slot per key in its group, so a new key needs an entry in its key
	// array to get storage.
	booleanProps = new boolean[BOOLEAN_KEYS.length];
	intProps = new int[INT_KEYS.length];
	doubleProps = new double[DOUBLE_KEYS.length];
	objectProps = new Object[OBJECT_KEYS.length];
    }

    public TextFormat() {
	this(false);
    }

    // ========================================================================
    // Methods related to boolean properties
    // ========================================================================

    @Override
    public void setBooleanProperty(IShape.Key key, boolean value) {
	super.setBooleanProperty(key, value);

	// The bit is set whatever the value, so storing false still counts as defined and is copied by
	// copyFormat and reported by getKeySet.
	text_boolean_StateMask |= key.flag;
    }

    @Override
    public boolean isDefined_BooleanProperty(IShape.Key key) {
	return (text_boolean_StateMask & key.flag) != 0;
    }

    @Override
    public void removeBooleanProperty(IShape.Key key) {
	// Only the defined bit is cleared. The stored value stays in its slot, but copyFormat and
	// getKeySet skip it from then on.
	text_boolean_StateMask &= ~key.flag;
    }

    // ========================================================================
    // Methods related to int properties
    // ========================================================================

    @Override
    public void setIntProperty(IShape.Key key, int value) {
	super.setIntProperty(key, value);

	// Marks the key as set even when the value equals its default, for example a left inset of 72.
	text_int_StateMask |= key.flag;
    }

    @Override
    public boolean isDefined_IntProperty(IShape.Key key) {
	return (text_int_StateMask & key.flag) != 0;
    }

    @Override
    public void removeIntProperty(IShape.Key key) {
	text_int_StateMask &= ~key.flag;
    }

    // ========================================================================
    // Methods related to double properties
    // ========================================================================

    @Override
    public void setDoubleProperty(IShape.Key key, double value) {
	super.setDoubleProperty(key, value);

	text_double_StateMask |= key.flag;
    }

    @Override
    public boolean isDefined_DoubleProperty(IShape.Key key) {
	return (text_double_StateMask & key.flag) != 0;
    }

    @Override
    public void removeDoubleProperty(IShape.Key key) {
	text_double_StateMask &= ~key.flag;
    }

    // ========================================================================
    // Methods related to object properties
    // ========================================================================

    @Override
    public void setObjectProperty(IShape.Key key, Object value) {
	super.setObjectProperty(key, value);

	// Unlike the other groups, a null value counts as removal: setting TEXT_BODY_PROPERTIES to
	// null clears its bit.
	if (null != value) {
	    text_object_StateMask |= key.flag;
	}
	else {
	    text_object_StateMask &= ~key.flag;
	}
    }

    @Override
    public boolean isDefined_ObjectProperty(IShape.Key key) {
	return (text_object_StateMask & key.flag) != 0;
    }

    @Override
    public void removeObjectProperty(IShape.Key key) {
	text_object_StateMask &= ~key.flag;
    }

    // ========================================================================
    // Other methods
    // ========================================================================

    @Override
    public boolean getBooleanDefaultValue(IShape.Key key) {
	boolean rv = false;

	// Both boolean keys default to false, the same as the initial rv, so any key yields false.
	if (key.flag == WORD_WRAP.flag) {
	    rv = false;
	}
	else if (key.flag == AUTO_FIT.flag) {
	    rv = false;
	}
	
	return rv;
    }

    @Override
    public int getIntDefaultValue(IShape.Key key) {
	int rv = 0;

	// Keys are matched by flag alone, so a key from another group with flag 0x2, such as AUTO_FIT,
	// would get LEFT_INSET's 72. Callers must pass int keys.
	if (key.flag == LEFT_INSET.flag) {
	    rv = 72;
	}
	else if (key.flag == RIGHT_INSET.flag) {
	    rv = 144;
	}
	else if (key.flag == BOTTOM_INSET.flag) {
	    rv = 144;
	}
	else if (key.flag == TOP_INSET.flag) {
	    rv = 72;
	}
	else if (key.flag == VERTICAL_ALIGN.flag) {
	    rv = 0;
	}
	else if (key.flag == TEXT_ROTATION.flag) {
	    rv = 0;
	}
	else if (key.flag == NUM_COLUMNS.flag) {
	    rv = 0;
	}
	else if (key.flag == WRAP_MODE.flag) {
	    // WRAP_MODE is the only non-inset key with a non-zero default, 2. TEXT_ALIGNMENT,
	    // TEXT_DIRECTION, OVERFLOW_MODE, FONT_WEIGHT and CHAR_SPACING have no case here and fall
	    // back to 0.
	    rv = 2;
	}
	else if (key.flag == ANCHOR.flag) {
	    rv = 0;
	}
	
	return rv;
    }

    @Override
    public double getDoubleDefaultValue(IShape.Key key) {
	double rv = 0;

	// FONT_SCALE defaults to 0, as does any other key.
	if (key.flag == FONT_SCALE.flag) {
	    rv = 0;
	}
	
	return rv;
    }

    // ========================================================================
    // Convenience methods : boolean
    // ========================================================================
    /**
     * Sets the auto fit
     */
    public final void setAutoFit(boolean value) {
	setBooleanProperty(TextFormat.AUTO_FIT, value);
    }

    // ========================================================================
    // Convenience methods : int
    // ========================================================================
    /**
     * Sets the vertical align
     */
    public final void setVerticalAlign(int value) {
	setIntProperty(VERTICAL_ALIGN, value);
    }

    /**
     * This value represents the inner margin of the left side
     */
    public final void setLeftInset(int value) {
	// getIntDefaultValue gives 72 for the left and top insets and 144 for the right and bottom
	// ones.
	setIntProperty(LEFT_INSET, value);
    }

    /**
     * This value represents the inner margin of the right side
     */
    public final void setRightInset(int value) {
	setIntProperty(RIGHT_INSET, value);
    }

    /**
     * This value represents the inner margin of the top side
     */
    public final void setTopInset(int value) {
	setIntProperty(TOP_INSET, value);
    }

    /**
     * This value represents the inner margin of the bottom side
     */
    public final void setBottomInset(int value) {
	setIntProperty(BOTTOM_INSET, value);
    }
    
    /**
     * Sets number of columns that will be contained in the text body.
     */
    public final void setNumColumns(int value) {
	setIntProperty(NUM_COLUMNS, value);
    }

    /**
     * Sets wrap mode.
     */
    public final void setWrapMode(int value) {
	setIntProperty(WRAP_MODE, value);
    }

    /**
     * Sets the text rotation
     */
    public final void setTextRotation(int value) {
	setIntProperty(TEXT_ROTATION, value);
    }
    
    /**
     * Sets Overflow mode
     */
    public final void setOverflowMode(int value) {
    	setIntProperty(OVERFLOW_MODE, value);
    }
    
    /**
     * Sets the anchor, which represents the position of the text related to its drawing object.
     */
    public final void setAnchor(int value) {
    	setIntProperty(ANCHOR, value);
    }

    // ========================================================================
    // Convenience methods : double
    // ========================================================================

    public final void setFontScale(double value) {
	setDoubleProperty(FONT_SCALE, value);
    }

    // ========================================================================
    // Convenience methods : Object
    // ========================================================================

    public final TextBodyProperties getTextBodyProperties() {
	// Returns the stored object or null. Unlike TextBodyProperties.getScene3DFormat, nothing is
	// created on demand, and a value of another type fails the cast.
	return (TextBodyProperties) getObjectProperty(TEXT_BODY_PROPERTIES);
    }

    public final void setTextBodyProperties(TextBodyProperties value) {
	// Passing null clears the TEXT_BODY_PROPERTIES defined bit, so copies and getKeySet no longer
	// include it.
	setObjectProperty(TEXT_BODY_PROPERTIES, value);
    }

    // ========================================================================
    // Inherited methods
    // ========================================================================

    @Override
    protected Format copyFormat(Format dest) {

	// The cast requires the superclass copy to be a TextFormat. The loops below set only locally
	// defined keys on it, which also sets the copy's own masks.
	final TextFormat tf = (TextFormat) super.copyFormat(dest);

	for (int i = 0, size = BOOLEAN_KEYS.length; i < size; i++) {
	    if (isDefined_BooleanProperty(BOOLEAN_KEYS[i])) {
		tf.setBooleanProperty(BOOLEAN_KEYS[i], getOwnBooleanProperty(BOOLEAN_KEYS[i]));
	    }
	}

	for (int i = 0, size = INT_KEYS.length; i < size; i++) {
	    if (isDefined_IntProperty(INT_KEYS[i])) {
		tf.setIntProperty(INT_KEYS[i], getOwnIntProperty(INT_KEYS[i]));
	    }
	}
	
	for (int i = 0, size = DOUBLE_KEYS.length; i < size; i++) {
	    if (isDefined_DoubleProperty(DOUBLE_KEYS[i])) {
		tf.setDoubleProperty(DOUBLE_KEYS[i], getOwnDoubleProperty(DOUBLE_KEYS[i]));
	    }
	}
	
	// This loop copies the TEXT_BODY_PROPERTIES reference, which the step below replaces with the
	// result of that object's own copyFormat(). The replacement must come after this loop, or the
	// loop would overwrite it.
	for (int i = 0, size = OBJECT_KEYS.length; i < size; i++) {
	    if (isDefined_ObjectProperty(OBJECT_KEYS[i])) {
		tf.setObjectProperty(OBJECT_KEYS[i], getOwnObjectProperty(OBJECT_KEYS[i]));
	    }
	}

	/* Deep copy for TextBodyProperties object */
	if (isDefined_ObjectProperty(TEXT_BODY_PROPERTIES)) {
	    // The slot is read directly by TEXT_BODY_PROPERTIES.index. A non-null result keeps the
	    // copy's bit set, since setObjectProperty marks non-null values as defined.
	    tf.setObjectProperty(TEXT_BODY_PROPERTIES, ((TextBodyProperties) this.objectProps[TEXT_BODY_PROPERTIES.index]).copyFormat());
	}

	return tf;
    }

    @Override
    public Set<IShape.Key> getKeySet() {

	// Collects only keys whose bit is set on this format, not values supplied by the
	// get*DefaultValue methods. An empty set means nothing was set locally.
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
	
	for (int i = 0, size = DOUBLE_KEYS.length; i < size; i++) {
	    if (isDefined_DoubleProperty(DOUBLE_KEYS[i])) {
		set.add(DOUBLE_KEYS[i]);
	    }
	}
	
	for (int i = 0, size = OBJECT_KEYS.length; i < size; i++) {
	    if (isDefined_ObjectProperty(OBJECT_KEYS[i])) {
		set.add(OBJECT_KEYS[i]);
	    }
	}

	return set;
    }
    
    /**
     * Returns whether the text rotation denotes vertical text.
     */
    public final boolean isVerticalText() {
    	// For example, a rotation of 6 returns true, while 0 (the value getIntDefaultValue gives
    	// TEXT_ROTATION) or 2 through 5 return false.
    	final int textOrientation = getIntProperty(TextFormat.TEXT_ROTATION);
    	
		// rotation values treated as vertical text
    	return (textOrientation == 1) || (textOrientation == 6)
    				|| (textOrientation == 7) || (textOrientation == 8)
    				|| (textOrientation == 9) || (textOrientation == 10);
    }

    /**
     * Returns whether the overflow mode is 2.
     */
    public final boolean isOverflowHidden() {
    	// getIntDefaultValue gives OVERFLOW_MODE 0, so the default value yields false.
    	return (getIntProperty(TextFormat.OVERFLOW_MODE) == 2);
    }
}
