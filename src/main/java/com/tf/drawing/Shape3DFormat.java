/*
 * Keeps the 3D settings of a shape as typed properties on top of Format. Values are stored through
 * the superclass into the longProps and objectProps arrays this constructor allocates, while three
 * private bitmasks record which keys are defined. Each setter stores through super and then ORs
 * the key's flag into the matching mask; removers clear only that bit, so isDefined reports false
 * while the old value stays in its slot. copyFormat and getKeySet both walk LONG_KEYS and
 * OBJECT_KEYS and use the masks to choose which keys to copy or report.
 */
package com.tf.drawing;

import java.util.HashSet;
import java.util.Set;

public class Shape3DFormat extends Format {
  
  private static final long serialVersionUID = 1L;
  
  public static final IShape.Key LONG_KEY_FLAG_1 = new IShape.Key(1, 3, 0);
  public static final IShape.Key LONG_KEY_FLAG_2 = new IShape.Key(2, 3, 1);
  public static final IShape.Key LONG_KEY_FLAG_4 = new IShape.Key(4, 3, 2);
  public static final IShape.Key LONG_KEY_FLAG_8 = new IShape.Key(8, 3, 3);
  public static final IShape.Key LONG_KEY_FLAG_16 = new IShape.Key(16, 3, 4);
  public static final IShape.Key LONG_KEY_FLAG_32 = new IShape.Key(32, 3, 5);
  public static final IShape.Key LONG_KEY_FLAG_64 = new IShape.Key(64, 3, 6);
  public static final IShape.Key LONG_KEY_FLAG_128 = new IShape.Key(128, 3, 7);
  /**
   * LONG_KEYS has eight entries, so longProps gets eight slots; copyFormat and getKeySet only see
   * keys listed here, so a new long key must be added to this array as well.
   */
  public static final IShape.Key[] LONG_KEYS =
    new IShape.Key[] { 
      LONG_KEY_FLAG_1, LONG_KEY_FLAG_2, LONG_KEY_FLAG_4, LONG_KEY_FLAG_8,
      LONG_KEY_FLAG_16, LONG_KEY_FLAG_32, LONG_KEY_FLAG_64, LONG_KEY_FLAG_128
        };

  public static final IShape.Key OBJECT_KEY_FLAG_4 = new IShape.Key(
      4, 0, 2);
  public static final IShape.Key OBJECT_KEY_FLAG_8 = new IShape.Key(
      8, 0, 3);
  public static final IShape.Key OBJECT_KEY_FLAG_16 = new IShape.Key(
      16, 0, 4);
  public static final IShape.Key OBJECT_KEY_FLAG_32 = new IShape.Key(
      32, 0, 5);
  public static final IShape.Key OBJECT_KEY_FLAG_64 = new IShape.Key(
      64, 0, 6);
  
  public static final IShape.Key COLOR_KEY = new IShape.Key
      (128, 0, 7);
  /**
   * The two shared keys RESOLVE_PARENT and STYLE_REFERENCE lead the table, making eight object
   * keys in all; COLOR_KEY sits in the same table, so the colour is copied and reported like any
   * other object key.
   */
  public static final IShape.Key[] OBJECT_KEYS =
      new IShape.Key[] { RESOLVE_PARENT, STYLE_REFERENCE, 
          OBJECT_KEY_FLAG_4, OBJECT_KEY_FLAG_8, 
          OBJECT_KEY_FLAG_16, OBJECT_KEY_FLAG_32, 
          OBJECT_KEY_FLAG_64, COLOR_KEY };
  
  /**
   * One definedness mask per value type: a bit is set while the key with that flag holds a value.
   * The long mask is a short and the others are bytes; the compound |= and &= narrow the result
   * back to the field's width.
   */
  private byte shape3d_int_StateMask = 0;
  private short shape3d_long_StateMask = 0;
  private byte shape3d_object_StateMask = 0;
  
  public Shape3DFormat()
  {
      this(false);
  }
  
  /**
   * The fill flag goes unchanged to Format; the arrays are sized from the key tables so each
   * listed key has a slot.
   */
  public Shape3DFormat(boolean fill)
  {
      super(fill);
      longProps = new long[LONG_KEYS.length];
      objectProps = new Object[OBJECT_KEYS.length];

  }
  
  @Override
  public void setIntProperty(IShape.Key key, int value)
  {
      // The key is marked defined after super stores it, e.g. setting a key with flag 4 turns a
      // mask of 1 into 5.
      super.setIntProperty(key, value);
      shape3d_int_StateMask |= key.flag;   
  }
  
  @Override
  public boolean isDefined_IntProperty(IShape.Key key) 
  {
      return ((shape3d_int_StateMask & key.flag) != 0);
  }
  
  @Override
  public void removeIntProperty(IShape.Key key)
  {
      // Clears only the flag bit: with mask 5 and flag 4 the mask becomes 1, and no stored value
      // is touched.
      shape3d_int_StateMask &= ~(key.flag);
  }
  
  @Override
  public void setLongProperty(IShape.Key key, long value)
  {
      super.setLongProperty(key, value);
      shape3d_long_StateMask |= key.flag;   
  }
  
  @Override
  public boolean isDefined_LongProperty(IShape.Key key) 
  {
      if ((shape3d_long_StateMask & key.flag) != 0) {
          return true;
      } 

      return false;
  }
  
  @Override
  public void removeLongProperty(IShape.Key key)
  {
      shape3d_long_StateMask &= ~(key.flag);
  }
  
  /**
   * The value is passed to super first whether or not it is null.
   */
  @Override
  public void setObjectProperty(IShape.Key key, Object value)
  {
      super.setObjectProperty(key, value);
      // A null value counts as removal, so a later isDefined_ObjectProperty returns false for that
      // key.
      if(value != null) {
          shape3d_object_StateMask |= key.flag;
      }
      else {
          shape3d_object_StateMask &= ~(key.flag);
      }
  }
  
  @Override
  public boolean isDefined_ObjectProperty(IShape.Key key) 
  {
      return ((shape3d_object_StateMask & key.flag) != 0);
  }
  
  @Override
  public void removeObjectProperty(IShape.Key key)
  {
      shape3d_object_StateMask &= ~(key.flag);
  }
  
  /**
   * getColor casts whatever COLOR_KEY holds to MSOColor, so a non-colour object stored under that
   * key would throw ClassCastException there.
   */
  public final void setColor(MSOColor color) {
      setObjectProperty(COLOR_KEY, color);
  }
  public final MSOColor getColor() {
      return (MSOColor)getObjectProperty(COLOR_KEY);
  }
  
  public final void setObjectValue(Object object) {
      setObjectProperty(OBJECT_KEY_FLAG_64, object);
  }
  /**
   * Each of these seven setters writes one long key, from LONG_KEY_FLAG_1 up to LONG_KEY_FLAG_64;
   * LONG_KEY_FLAG_128 has no setter here.
   */
  public final void setLongValueA(long sheerValue) {
      setLongProperty(LONG_KEY_FLAG_1, sheerValue);
  }
  public final void setLongValueB(long sheerValue) {
      setLongProperty(LONG_KEY_FLAG_2, sheerValue);
  }
  public final void setLongValueC(long sheerValue) {
      setLongProperty(LONG_KEY_FLAG_4, sheerValue);
  }
  public final void setLongValueD(long sheerValue) {
      setLongProperty(LONG_KEY_FLAG_8, sheerValue);
  }
  public final void setLongValueE(long sheerValue) {
      setLongProperty(LONG_KEY_FLAG_16, sheerValue);
  }
  public final void setLongValueF(long sheerValue) {
      setLongProperty(LONG_KEY_FLAG_32, sheerValue);
  }
  public final void setLongValueG(long sheerValue) {
      setLongProperty(LONG_KEY_FLAG_64, sheerValue);
  }
  public final void setPresetName(String str) {
      setObjectProperty(OBJECT_KEY_FLAG_4, str);
  }
  public final void setMaterialName(String str) {
      setObjectProperty(OBJECT_KEY_FLAG_8, str);
  }
  public final String getMaterialName() {
      return (String)getObjectProperty(OBJECT_KEY_FLAG_8);
  }
  public final void setLightRigName(String str) {
      setObjectProperty(OBJECT_KEY_FLAG_16, str);
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  protected Format copyFormat(final Format format) {

      // The cast throws ClassCastException if super.copyFormat returns anything other than a
      // Shape3DFormat. The loops then read this object's own values and write them through the
      // copy's setters, which rebuilds the copy's masks; keys not defined here are skipped, so a
      // removed key stays undefined in the copy.
      Shape3DFormat newFmt = (Shape3DFormat) super.copyFormat(format);
      
      int len = Shape3DFormat.LONG_KEYS.length;
      for (int i = 0; i < len; i++) {
          if (isDefined_LongProperty (Shape3DFormat.LONG_KEYS[i]) ) {
              newFmt.setLongProperty (Shape3DFormat.LONG_KEYS[i], getOwnLongProperty (Shape3DFormat.LONG_KEYS[i]));
          }
      }
      
      len = Shape3DFormat.OBJECT_KEYS.length;
      for (int i = 0; i < len; i++) {
          // Object keys are copied through setObjectProperty, so in the copy the bit is set again
          // only for a non-null value.
          if (isDefined_ObjectProperty (Shape3DFormat.OBJECT_KEYS[i]) ) {
              newFmt.setObjectProperty (Shape3DFormat.OBJECT_KEYS[i], getOwnObjectProperty (Shape3DFormat.OBJECT_KEYS[i]));
          }
      }
      
      return newFmt;
      
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public Set<IShape.Key> getKeySet(){

      // A new set is built on each call from the masks, e.g. after setColor(c) with a non-null c
      // and setLongValueA(5) it holds COLOR_KEY and LONG_KEY_FLAG_1.
      Set<IShape.Key> props = new HashSet<IShape.Key>();
      
      int len = Shape3DFormat.LONG_KEYS.length;
      for (int i = 0; i < len; i++) {
          if (isDefined_LongProperty (Shape3DFormat.LONG_KEYS[i]) ) {
              
              props.add(Shape3DFormat.LONG_KEYS[i]);
          }
      }
      
      len = Shape3DFormat.OBJECT_KEYS.length;
      for (int i = 0; i < len; i++) {
          if (isDefined_ObjectProperty (Shape3DFormat.OBJECT_KEYS[i]) ) {
              
              props.add(Shape3DFormat.OBJECT_KEYS[i]);
          }
      }
      
      return props;
  }
}
