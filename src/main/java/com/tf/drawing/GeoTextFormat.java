/*
 * Stores text and geometry settings for a shape: one int, five booleans, two doubles and four
 * object slots, the last including the inherited resolve-parent and style-reference keys. Each
 * value type has a long bit mask; setters store through Format and then set the key's flag bit,
 * remove clears the bit, and isDefined tests it, so Format's resolution chain sees only keys set
 * here. Text orientation, rotation and scale get their own defaults, and copyFormat and getKeySet
 * walk the static key tables to copy or list the keys that are defined.
 */
package com.tf.drawing;

import com.tf.drawing.IShape.Key;
import com.tf.drawing.util.ConnectorRules;

import java.util.HashSet;
import java.util.Set;

/**
 * This keeps geometric and text information of GeoShape.
 */

public class GeoTextFormat extends Format {
	
	/**
	 * The constructor sizes each array from its table's length, so each key's index must stay
	 * below that length, and a new key must also be added to its table for copyFormat and
	 * getKeySet to see it.
	 */
	public static final Key textOrientation = new Key(1L, 2, 0);
	/** Integer keys */
	public static final Key[] intKeys = { 
			textOrientation
			};

	/** Boolean keys */	
	public static final Key wrapText = new Key(1L, 1, 0);
	/**
	 * Flags must be distinct bits within one value type, since the masks combine them with | and
	 * test them with &.
	 */
	public static final Key shrinkToFit = new Key(2L, 1, 1);
	public static final Key autoSize = new Key(4L, 1, 2);
	public static final Key rightToLeft = new Key(8L, 1, 3);
	public static final Key verticalText = new Key(16L, 1, 4);
	public static final Key[] booleanKeys = { wrapText, shrinkToFit, autoSize, rightToLeft,
			verticalText };
	
	public static final Key rotation = new Key(1L, 4, 0);
	public static final Key scale = new Key(2L, 4, 1);

	/** Double keys */
	public static final Key[] doubleKeys = { rotation, scale };
		
	/** String keys */
	public static final Key text = new Key(4L, 0, 2);
	public static final Key altText = new Key(8L, 0, 3);

	/** Object key */
	public static final Key[] objectKeys={
		RESOLVE_PARENT,
		STYLE_REFERENCE,
		text,
		altText,
	};
	/**
	 * A set bit means the key is defined in this format; with no long mask and no longProps, long
	 * keys are never defined here, so long lookups fall through to style, parent or default.
	 */
	private long geoText_boolean_StateMask = 0x00L;
	private long geoText_int_StateMask = 0x00L;
	private long geoText_double_StateMask = 0x00L;
	private long geoText_object_StateMask = 0x00L;
	

	/**
	 * Constructs an empty GeoTextFormat and allocates its property arrays.
	 */
	public GeoTextFormat(boolean isConstant) {
		// Allocation happens after super(isConstant) because that constructor creates no arrays;
		// longProps is left null.
		super(isConstant);

		// boolean prop.
		this.booleanProps = new boolean[booleanKeys.length];
		// int prop.
		this.intProps = new int[intKeys.length];
		// double prop.
		this.doubleProps = new double[doubleKeys.length];
		// Object prop.
		this.objectProps = new Object[objectKeys.length];
	}
	

	public GeoTextFormat() {
		this(false);
	}
	
	/****************************************************************************************************************************
	 * extends Format
	 ***************************************************************************************************************************/
	public void setBooleanProperty(Key key, boolean value) {
		super.setBooleanProperty(key, value);
		// The bit is set only after super returns, so a constant format throws before its mask
		// changes.
		this.geoText_boolean_StateMask |= key.flag;
	}
	public boolean isDefined_BooleanProperty(Key key) {
		return (this.geoText_boolean_StateMask & key.flag) != 0 ;
	}
	public void removeBooleanProperty(Key key) {
		// Only the bit is cleared; the old value stays in booleanProps but is no longer seen by
		// the getters.
		this.geoText_boolean_StateMask &= ~key.flag;
	}
	
	public void setIntProperty(Key key, int value) {
		super.setIntProperty(key, value);
		this.geoText_int_StateMask |= key.flag;
	}
	public boolean isDefined_IntProperty(Key key) {
		return (this.geoText_int_StateMask & key.flag) != 0;
	}
	public void removeIntProperty(Key key) {
		this.geoText_int_StateMask &= ~key.flag;
	}
	public void setDoubleProperty(Key key, double value) {
		super.setDoubleProperty(key, value);
		this.geoText_double_StateMask |= key.flag;
	}
	public boolean isDefined_DoubleProperty(Key key) {
		return (this.geoText_double_StateMask & key.flag) != 0 ;
	}
	public void removeDoubleProperty(Key key) {
		this.geoText_double_StateMask &= ~key.flag;
	}
	public void setObjectProperty(Key key, Object value) {
		super.setObjectProperty(key, value);
		// Storing null clears the bit, so a null object value counts as undefined and the getter
		// falls back to style, parent or default.
		if (value != null) {
			this.geoText_object_StateMask |= key.flag;
		} else {
			this.geoText_object_StateMask &= ~key.flag;
		}
	}
	public boolean isDefined_ObjectProperty(Key key) {
		return (this.geoText_object_StateMask & key.flag) != 0;
	}
	public void removeObjectProperty(Key key) {
		this.geoText_object_StateMask &= ~key.flag;
	}
	
	public int getIntDefaultValue(Key key) {
		// textOrientation defaults to 1; every other int key defaults to 0.
		if (key.flag == textOrientation.flag) {
			return 1;
		}
		return 0;
	}
	public double getDoubleDefaultValue(Key key) {
		// Keys are matched by flag, not identity; rotation and scale defaults come from
		// ConnectorRules.fixedToDouble on the constants shown, and other double keys default to
		// 0.0.
		if (key.flag == GeoTextFormat.rotation.flag) {
			return ConnectorRules.fixedToDouble(2359296);
		} else if (key.flag == GeoTextFormat.scale.flag) {
			return ConnectorRules.fixedToDouble(65536);
		}
		return 0.0;
	}
	
	/****************************************************************************************************************************
	 * Setters
	 ***************************************************************************************************************************/
	public final void setText(String value) {
		setObjectProperty(text, value);
	}
	public final void setTextOrientation(int value) {
		setIntProperty(textOrientation, value);
	}

	public final void setRotation(double value) {
		setDoubleProperty(rotation, value);
	}
	public final void setAltText(String value) {
		setObjectProperty(altText, value);
	}
	public final void setAutoSize(boolean autoSize) {
		setBooleanProperty(GeoTextFormat.autoSize, autoSize);
	}
	public final void setWrapText(boolean value) {
		setBooleanProperty(GeoTextFormat.wrapText, value);
	}
	public final void setShrinkToFit(boolean value) {
		setBooleanProperty(GeoTextFormat.shrinkToFit, value);
	}
	public final void setRightToLeft(boolean value) {
		setBooleanProperty(GeoTextFormat.rightToLeft, value);
	}
	public final void setVerticalText(boolean value) {
		setBooleanProperty(GeoTextFormat.verticalText, value);
	}

	public Format copyFormat(Format copy) {
		// The target must be a GeoTextFormat or the cast throws ClassCastException; only keys
		// defined here are copied, through the setters so the target's mask bits are also set.
		GeoTextFormat f = (GeoTextFormat)super.copyFormat(copy);
		// boolean properties.
		for (int i = 0, n = GeoTextFormat.booleanKeys.length; i < n; i++) {
			if (isDefined_BooleanProperty(GeoTextFormat.booleanKeys[i])) {
				f.setBooleanProperty(GeoTextFormat.booleanKeys[i],
						getOwnBooleanProperty(GeoTextFormat.booleanKeys[i]));
			}
		}
		// int properties.
		for (int i = 0, n = GeoTextFormat.intKeys.length; i < n; i++) {
			if (isDefined_IntProperty(GeoTextFormat.intKeys[i])) {
				f.setIntProperty(GeoTextFormat.intKeys[i], getOwnIntProperty(GeoTextFormat.intKeys[i]));
			}
		}
		// double properties.
		for (int i = 0, n = GeoTextFormat.doubleKeys.length; i < n; i++) {
			if (isDefined_DoubleProperty(GeoTextFormat.doubleKeys[i])) {
				f.setDoubleProperty(GeoTextFormat.doubleKeys[i], getOwnDoubleProperty(GeoTextFormat.doubleKeys[i]));
			}
		}
		// Object properties.
		for (int i = 0, n = GeoTextFormat.objectKeys.length; i < n; i++) {
			if (isDefined_ObjectProperty(GeoTextFormat.objectKeys[i])) {
				// Copies this format's own raw values rather than resolved ones; object values,
				// including the style and parent references, are shared rather than cloned.
				f.setObjectProperty (GeoTextFormat.objectKeys[i], getOwnObjectProperty(GeoTextFormat.objectKeys[i]));
			}
		}
		return f;
	}
	public Set<Key> getKeySet() {
		// A new set is built on every call. Example: after setWrapText(false) and setText("a") it
		// holds wrapText and text, because a false boolean still sets its bit.
		Set<Key> set = new HashSet<Key>();
		for (int i = 0, n = booleanKeys.length; i < n; i++) {
			if (isDefined_BooleanProperty(booleanKeys[i])) {
				set.add(booleanKeys[i]);
			}
		}
		for (int i = 0, n = intKeys.length; i < n; i++) {
			if (isDefined_IntProperty(intKeys[i])) {
				set.add(intKeys[i]);
			}
		}
		for (int i = 0, n = doubleKeys.length; i < n; i++) {
			if (isDefined_DoubleProperty(doubleKeys[i])) {
				set.add(doubleKeys[i]);
			}
		}
		for (int i = 0, n = objectKeys.length; i < n; i++) {
			if (isDefined_ObjectProperty(objectKeys[i])) {
				set.add(objectKeys[i]);
			}
		}
		return set;
	}
}
