package com.tf.drawing;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Object properties of a text body, such as the text box name, columns and 3D formats.
 */
public class TextBodyProperties extends Format {
	private static final long serialVersionUID = 1L;

	/**
	 * The name for a corresponding text box
	 */
	public final static IShape.Key TEXT_BOX_NAME = new IShape.Key(0x00000004L, 0, 2);

	/**
	 * ArrayList of TextBodyNamedValue.
	 */
	public final static IShape.Key COLUMNS = new IShape.Key(0x00000008L, 0, 3);

	public final static IShape.Key TEXT_INSET = new IShape.Key(0x00000010L, 0, 4);

	/**
	 * The 3D format of the scene
	 */
	public final static IShape.Key SCENE_3D = new IShape.Key(0x00000020L, 0, 5);

	/**
	 * The 3D format of the shape
	 */
	public final static IShape.Key SHAPE_3D = new IShape.Key(0x00000040L, 0, 6);

	/**
	 * All object keys of this format.
	 */
	public final static IShape.Key[] ALL_KEYS = { //
	RESOLVE_PARENT, STYLE_REFERENCE, TEXT_BOX_NAME, COLUMNS, //
			TEXT_INSET, SCENE_3D, SHAPE_3D };

	// ========================================================================
	// Instance Fields
	// ========================================================================

	/**
	 * Bit mask of the object properties that are defined in this format.
	 */
	private long textbodyProps_object_StateMask = 0;

	/* ======================================================================== */
	/* Constructors */
	/* ======================================================================== */

	/**
	 * The default constructor
	 */
	public TextBodyProperties() {
		// The array has one slot per entry of ALL_KEYS, so a key added there widens it, and every
		// key's slot must stay below ALL_KEYS.length.
		objectProps = new Object[ALL_KEYS.length];
	}

	/* ======================================================================== */
	/* Methods related to object properties */
	/* ======================================================================== */

	@Override
	public void setObjectProperty(IShape.Key key, Object value) {
		super.setObjectProperty(key, value);

		if (value != null) {
			// Every key in ALL_KEYS shares this one mask, so each needs its own flag bit; a shared
			// bit would make two keys set and clear together.
			textbodyProps_object_StateMask |= key.flag;
		} else {
			// Setting null clears the bit, so copyFormat and getKeySet treat the key as unset.
			textbodyProps_object_StateMask &= ~key.flag;
		}
	}

	/**
	 * Returns whether the value is defined or not.
	 * 
	 * @param key
	 *            The property key.
	 * @return Returns whether the value is defined or not.
	 */
	@Override
	public boolean isDefined_ObjectProperty(IShape.Key key) {
		// Only the mask decides this; a value still held in objectProps does not count once its
		// bit is cleared.
		return (textbodyProps_object_StateMask & key.flag) != 0;
	}

	@Override
	public void removeObjectProperty(IShape.Key key) {
		// Only the bit is cleared, and super is not called. The stored value stays in the array
		// but is no longer reported, copied or listed.
		textbodyProps_object_StateMask &= ~key.flag;
	}

	// ========================================================================
	// Convinience methods
	// ========================================================================

	/**
	 * Sets the name for a corresponding text box
	 */
	public final void setTextBoxName(String value) {
		setObjectProperty(TEXT_BOX_NAME, value);
	}

	/**
	 * Setds the columns format.
	 * 
	 * @param value
	 *            The array which contains the column format.
	 */
	public final void setColumns(ArrayList<TextBodyNamedValue> value) {
		setObjectProperty(COLUMNS, value);
	}

	/**
	 * Gets the 3D format of the scene. If this is not exist, create a new format.
	 */
	public final Scene3DFormat getScene3DFormat() {
		// Calling this getter creates and stores a format when none is set, so afterwards SCENE_3D
		// is defined and appears in getKeySet.
		Scene3DFormat format = (Scene3DFormat) getObjectProperty(SCENE_3D);
		if (format == null) {
			format = new Scene3DFormat();
			setScene3DFormat(format);
		}
		return format;
	}

	/**
	 * Set the 3D format of the scene.
	 */
	public final void setScene3DFormat(Scene3DFormat format) {
		setObjectProperty(SCENE_3D, format);
	}

	/**
	 * Gets the 3D format of the sahpe. If this is not exist, create a new format.
	 */
	public final Shape3DFormat getShape3DFormat() {
		// As with the scene format, reading marks SHAPE_3D as defined.
		Shape3DFormat shapeFormat = (Shape3DFormat) getObjectProperty(SHAPE_3D);
		if (shapeFormat == null) {
			shapeFormat = new Shape3DFormat();
			setShape3DFormat(shapeFormat);
		}
		return shapeFormat;
	}

	/**
	 * Sets teh 3D format of the shape.
	 */
	public final void setShape3DFormat(Shape3DFormat format) {
		setObjectProperty(SHAPE_3D, format);
	}

	// ========================================================================
	// Static methods
	// ========================================================================

	public static TextBodyNamedValue createNamedValue() {
		return new TextBodyNamedValue();
	}

	public static TextBodyName createName() {
		return new TextBodyName();
	}

	// ========================================================================
	// Inherited methods from Format
	// ========================================================================

	@Override
	protected Format copyFormat(Format dest) {

		TextBodyProperties properties = (TextBodyProperties) super.copyFormat(dest);

		// Only keys whose bit is set are carried over, so unset keys keep the copy's own state.
		for (int i = 0, size = ALL_KEYS.length; i < size; i++) {
			if (isDefined_ObjectProperty(ALL_KEYS[i])) {
				properties.setObjectProperty(ALL_KEYS[i], getOwnObjectProperty(ALL_KEYS[i]));
			}
		}
		return properties;
	}

	@Override
	public Set<IShape.Key> getKeySet() {

		// A fresh set is built on each call, and changing it does not affect this format.
		Set<IShape.Key> set = new HashSet<IShape.Key>();

		for (int i = 0, size = ALL_KEYS.length; i < size; i++) {
			if (isDefined_ObjectProperty(ALL_KEYS[i])) {
				set.add(ALL_KEYS[i]);
			}
		}

		return set;
	}

	// ========================================================================
	// Inner classes
	// ========================================================================
	public static final class TextBodyName {
		public String name;
	}

	/**
	 * Element type of the list stored under COLUMNS.
	 */
	public static final class TextBodyNamedValue {
		public String label;
		public int index;
	}
}
