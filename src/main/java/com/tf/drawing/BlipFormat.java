/*
 * Holds the picture-related properties of a drawing format in four typed slots (boolean, int,
 * double, object), each keyed by a Key from the static tables below. Every setter stores the value
 * through Format and then sets that key's flag bit in a per-type byte mask. The isDefined_*
 * methods read only that mask, so a key counts as defined only after a set on this instance. The
 * remove methods clear the bit but leave the stored value in place. copyFormat and getKeySet both
 * walk the key tables and act only on keys whose bits are set.
 */
package com.tf.drawing;

import com.tf.drawing.IShape.Key;

import java.awt.Color;
import java.util.HashSet;
import java.util.Set;

public class BlipFormat extends Format
{
  private static final long serialVersionUID = 2217328823032917802L;

  public static final Key intKey1 = new Key(1L, 2, 0);

  public static final Key intKey2 = new Key(2L, 2, 1);

  /**
   * The order and length of each key table size the property arrays in the constructor and fix the
   * order in which copyFormat and getKeySet visit keys.
   */
  public static final Key[] intKeys = { intKey1, intKey2 };

  /** the picture, an id of the document's blip store */
  public static final Key BLIP_ID = intKey1;


  public static final Key booleanKey1 = new Key(1L, 1, 0);

  public static final Key booleanKey2 = new Key(2L, 1, 1);

  public static final Key[] booleanKeys = { booleanKey1, booleanKey2 };

  public static final Key doubleKey1 = new Key(1L, 4, 0);

  public static final Key doubleKey2 = new Key(2L, 4, 1);

  public static final Key doubleKey3 = new Key(4L, 4, 2);

  public static final Key[] doubleKeys = { doubleKey1, doubleKey2, doubleKey3 };

  /** the contrast of the picture as a multiplier (1 leaves it), in the slot that defaults to 1 */
  public static final Key CONTRAST = doubleKey1;

  /** the brightness of the picture, -1 to 1 (0 leaves it) */
  public static final Key BRIGHTNESS = doubleKey2;

  public static final Key boundsKey = new Key(4L, 0, 2);

  public static final Key transparentColorKey = new Key(8L, 0, 3);

  public static final Key duotoneColorsKey = new Key(16L, 0, 4);

  /**
   * RESOLVE_PARENT and STYLE_REFERENCE come from Format, so the object array also has slots for
   * them, and copyFormat and getKeySet cover them too.
   */
  public static final Key[] objectKeys = { RESOLVE_PARENT, STYLE_REFERENCE, boundsKey, transparentColorKey,
      duotoneColorsKey };

  /**
   * Each mask keeps one bit per key flag of its type; all masks start at zero, so a new format
   * reports no property as defined.
   */
  private byte blip_boolean_StateMask = 0;

  private byte blip_int_StateMask = 0;

  private byte blip_double_StateMask = 0;

  private byte blip_object_StateMask = 0;

  public BlipFormat()
  {
    this(false);
  }

  public BlipFormat(boolean defStyle)
  {
    super(defStyle);

    intProps = new int[BlipFormat.intKeys.length];
    booleanProps = new boolean[BlipFormat.booleanKeys.length];
    doubleProps = new double[BlipFormat.doubleKeys.length];
    objectProps = new Object[BlipFormat.objectKeys.length];
  }

  @Override
  public void setBooleanProperty(Key key, boolean value)
  {
    super.setBooleanProperty(key, value);
    // Setting the bit is what makes the key visible to isDefined_BooleanProperty, copyFormat and
    // getKeySet.
    blip_boolean_StateMask = (byte) (blip_boolean_StateMask | key.flag);
  }

  @Override
  public boolean isDefined_BooleanProperty(Key key)
  {
    return (blip_boolean_StateMask & key.flag) != 0L;
  }

  @Override
  public void removeBooleanProperty(Key key)
  {
    // Only the defined bit is cleared; the value written earlier stays in the array, but
    // copyFormat and getKeySet skip the key from then on.
    blip_boolean_StateMask = (byte) (blip_boolean_StateMask & ~key.flag);
  }

  @Override
  public void setIntProperty(Key key, int value)
  {
    super.setIntProperty(key, value);
    blip_int_StateMask = (byte) (blip_int_StateMask | key.flag);
  }

  @Override
  public boolean isDefined_IntProperty(Key key)
  {
    return (blip_int_StateMask & key.flag) != 0L;
  }

  @Override
  public void removeIntProperty(Key key)
  {
    blip_int_StateMask = (byte) (blip_int_StateMask & ~key.flag);
  }

  @Override
  public void setDoubleProperty(Key key, double value)
  {
    super.setDoubleProperty(key, value);
    blip_double_StateMask = (byte) (blip_double_StateMask | key.flag);
  }

  @Override
  public boolean isDefined_DoubleProperty(Key key)
  {
    return (blip_double_StateMask & key.flag) != 0L;
  }

  @Override
  public void removeDoubleProperty(Key key)
  {
    blip_double_StateMask = (byte) (blip_double_StateMask & ~key.flag);
  }

  @Override
  public void setObjectProperty(Key key, Object value)
  {
    super.setObjectProperty(key, value);

    // A null value counts as removal, so setBounds(null) leaves boundsKey undefined and getKeySet
    // omits it.
    if (value != null)
      blip_object_StateMask = (byte) (blip_object_StateMask | key.flag);
    else
      blip_object_StateMask = (byte) (blip_object_StateMask & ~key.flag);
  }

  @Override
  public boolean isDefined_ObjectProperty(Key key)
  {
    return (blip_object_StateMask & key.flag) != 0L;
  }

  @Override
  public void removeObjectProperty(Key key)
  {
    blip_object_StateMask = (byte) (blip_object_StateMask & ~key.flag);
  }

  @Override
  public boolean getBooleanDefaultValue(Key key)
  {
    // Keys are matched by flag alone; booleanKey2 defaults to true, while booleanKey1 and any
    // unknown flag give false.
    if (key.flag == booleanKey1.flag)
    {
      return false;
    }
    if (key.flag == booleanKey2.flag)
    {
      return true;
    }
    return false;
  }

  @Override
  public double getDoubleDefaultValue(Key key)
  {
    // doubleKey1, which is CONTRAST, defaults to 1.0, so an unset contrast multiplies by one;
    // every other flag, including BRIGHTNESS, defaults to 0.0.
    if (key.flag == doubleKey1.flag)
    {
      return 1.0;
    }
    if (key.flag == doubleKey2.flag)
    {
      return 0.0;
    }
    if (key.flag == doubleKey3.flag)
    {
      return 0.0;
    }
    return 0.0;
  }

  @Override
  public Object getObjectDefaultValue(Key key)
  {
    // Bounds default to RatioBounds.DEFAULT, the transparent-color and duotone keys return String
    // values rather than a Color or an MSOColor array, and any other flag returns null.
    if (key.flag == boundsKey.flag)
    {
      return RatioBounds.DEFAULT;
    }
    if (key.flag == transparentColorKey.flag)
    {
      return "Default TransparentColor";
    }
    if (key.flag == duotoneColorsKey.flag)
    {
      return "Duotone Colors";
    }
    return null;
  }

  public final RatioBounds getBounds()
  {
    return (RatioBounds) getObjectProperty(boundsKey);
  }

  public final void setBounds(RatioBounds bounds)
  {
    setObjectProperty(boundsKey, bounds);
  }

  public final void setTransparentColor(Color transparentColor)
  {
    setObjectProperty(transparentColorKey, transparentColor);
  }

  public final void setBrightness(double value)
  {
    setDoubleProperty(BRIGHTNESS, value);
  }

  public final void setContrast(double value)
  {
    setDoubleProperty(CONTRAST, value);
  }

  public final void setDoubleKey1(double value)
  {
    setDoubleProperty(doubleKey1, value);
  }

  public final void setDoubleKey2(double value)
  {
    setDoubleProperty(doubleKey2, value);
  }

  public final void setDoubleKey3(double value)
  {
    setDoubleProperty(doubleKey3, value);
  }

  public final void setBooleanKey1(boolean value)
  {
    setBooleanProperty(booleanKey1, value);
  }

  public final void setBooleanKey2(boolean value)
  {
    setBooleanProperty(booleanKey2, value);
  }

  public final void setIntKey1(int value)
  {
    setIntProperty(intKey1, value);
  }

  public final MSOColor[] getDuotoneColors()
  {
    Object colors = getObjectProperty(duotoneColorsKey);
    // Anything that is not an MSOColor array, such as a String, gives null instead of a failed
    // cast.
    return colors instanceof MSOColor[] ? (MSOColor[]) colors : null;
  }

  public final void setDuotoneColors(MSOColor[] colors)
  {
    setObjectProperty(duotoneColorsKey, colors);
  }

  @Override
  protected Format copyFormat(Format format)
  {

    // Each loop below copies only the keys defined on this instance, through the setters, so the
    // target's masks get the same bits. Example: after setContrast(2.0), setBooleanKey1(true) and
    // removeBooleanProperty(booleanKey1), the copy has CONTRAST defined as 2.0 and booleanKey1
    // undefined.
    BlipFormat f = (BlipFormat) super.copyFormat(format);
    Key[] k;

    for (int i = 0, ni = (k = booleanKeys).length; i < ni; ++i)
    {
      if (isDefined_BooleanProperty(booleanKeys[i]))
      {
        f.setBooleanProperty(booleanKeys[i], getOwnBooleanProperty(booleanKeys[i]));
      }
    }

    for (int i = 0, ni = (k = intKeys).length; i < ni; ++i)
    {
      if (isDefined_IntProperty(intKeys[i]))
      {
        f.setIntProperty(intKeys[i], getOwnIntProperty(intKeys[i]));
      }
    }

    for (int i = 0, ni = (k = doubleKeys).length; i < ni; ++i)
    {
      if (isDefined_DoubleProperty(doubleKeys[i]))
      {

        f.setDoubleProperty(doubleKeys[i], getOwnDoubleProperty(doubleKeys[i]));
      }
    }

    for (int i = 0, ni = (k = objectKeys).length; i < ni; ++i)
    {
      if (isDefined_ObjectProperty(objectKeys[i]))
      {

        f.setObjectProperty(objectKeys[i], getOwnObjectProperty(objectKeys[i]));
      }
    }

    return f;
  }

  @Override
  public Set<Key> getKeySet()
  {
    // A new set is built on each call and holds every defined key of all four types; a fresh
    // format returns an empty set.
    Set<Key> ret = new HashSet<Key>();

    for (int i = 0, ni = BlipFormat.booleanKeys.length; i < ni; ++i)
    {
      if (isDefined_BooleanProperty(BlipFormat.booleanKeys[i]))
      {
        ret.add(BlipFormat.booleanKeys[i]);
      }
    }

    for (int i = 0, ni = BlipFormat.intKeys.length; i < ni; ++i)
    {
      if (isDefined_IntProperty(BlipFormat.intKeys[i]))
      {
        ret.add(BlipFormat.intKeys[i]);
      }
    }

    for (int i = 0, ni = BlipFormat.doubleKeys.length; i < ni; ++i)
    {
      if (isDefined_DoubleProperty(BlipFormat.doubleKeys[i]))
      {
        ret.add(BlipFormat.doubleKeys[i]);
      }
    }

    for (int i = 0, ni = BlipFormat.objectKeys.length; i < ni; ++i)
    {
      if (isDefined_ObjectProperty(BlipFormat.objectKeys[i]))
      {
        ret.add(BlipFormat.objectKeys[i]);
      }
    }

    return ret;
  }
}
