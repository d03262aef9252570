/*
 * Keeps a property set in which each Key's type picks one of five typed stores (object, boolean,
 * int, long, double) and its index picks a slot in the matching array, plus a separate
 * additionalMap for extra key/value pairs. The generic get, put, remove, isDefined and
 * getDefaultValue methods switch on key.type and forward to the typed accessors. A typed getter
 * resolves a value not defined here first from the style reference's own value, then through the
 * resolve parent's full chain, and otherwise from this format's default. The base class leaves the
 * arrays unallocated and reports nothing as defined, so subclasses must allocate the arrays and
 * override the isDefined_, remove and default methods; setters throw while the format is constant.
 */
package com.tf.drawing;

import com.tf.base.TFLog;
import com.tf.drawing.IShape.Key;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Format<br/>
 * 
 * <p>
 * 
 * <pre>
 * 
 *  This class is completely generic.
 *  A value which isn't defined in the Format itself is looked up in order of
 *       
 *      1. Style Reference Format
 *      2. Parent Object Data
 *      3. Format's own default.
 *  
 *  [ RESOLVE_PARENT ] refers the Format's Parent Object.
 *  [ STYLE_REFERENCE ] refers (Style) Format.
 * 
 * </pre>
 */
public class Format implements Serializable {
  private static final long serialVersionUID = 6279910466433565198L;

  /******************************************************************************************************************************
   * Keys for use in Hashmap.
   ******************************************************************************************************************************/

  public static final Key RESOLVE_PARENT = new Key(1L, 0, 0);
  /**
   * Both reference keys are stored through the object accessors, and getObjectProperty compares
   * flags against them so that looking up one of these references never consults that same
   * reference.
   */
  public static final Key STYLE_REFERENCE = new Key(2L, 0, 1);

  protected HashMap<Key, Object> map;
  /**
   * May be null, because the constructors without a name do not allocate it, so every
   * additional-property method checks for null and putAdditionalProperty creates it when first
   * needed.
   */
  protected HashMap<Key, Object> additionalMap;
  protected String name;
  /**
   * When true, each typed setter throws IllegalStateException before writing; the remove methods
   * and the additional-property methods do not check it.
   */
  protected boolean isConstant = false;

  /**
   * for extenders. make default instance.
   */
  protected Format() {
  }

  /**
   * for extenders.
   * 
   * @param name
   */
  protected Format(String name) {
    map = new HashMap<Key, Object>();
    additionalMap = new HashMap<Key, Object>();
    this.name = name;
  }

  /**
   * for extenders.
   * 
   * @param isConstant
   */
  protected Format(boolean isConstant) {
    // Leaves map, additionalMap and name null; GeoTextFormat uses this constructor and relies on
    // putAdditionalProperty to create additionalMap on demand.
    this.isConstant = isConstant;
  }

  /**
   * for extenders.
   * 
   * @param name
   * @param isConstant
   */
  protected Format(String name, boolean isConstant) {
    this(name);
    this.isConstant = isConstant;
  }

  /**
   * this method should use the accessor pattern of <br>
   * Key &lt;===&gt; Object.
   * 
   * @param key
   * @return
   */
  public Object get(Key key) {
    // Type 0 is object, 1 boolean, 2 int, 3 long and 4 double; primitive results are boxed, so
    // only the object path can return null, and any other type throws.
    switch (key.type) {
      case 0:
        return getObjectProperty(key);

      case 1:
        return Boolean.valueOf(getBooleanProperty(key));

      case 2:
        return Integer.valueOf(getIntProperty(key));
      case 3:
        return Long.valueOf(getLongProperty(key));

      case 4:
        return Double.valueOf(getDoubleProperty(key));

      default:
        throw new IllegalStateException("Wrong Key. Please check again.");
    }
  }

  /**
   * get the value defined in this format itself, without resolving style or parent.
   * 
   * @param key
   * @return
   */
  public Object getOwnValue(Key key) {
    // Reads only this format's array slot, so for an undefined key it returns whatever the slot
    // holds (initially false, 0, 0.0 or null) and never consults style, parent or default.
    switch (key.type) {
      case 0:
        return getOwnObjectProperty(key);

      case 1:
        return Boolean.valueOf(getOwnBooleanProperty(key));

      case 2:
        return Integer.valueOf(getOwnIntProperty(key));
      case 3:
        return Long.valueOf(getOwnLongProperty(key));

      case 4:
        return Double.valueOf(getOwnDoubleProperty(key));

      default:
        throw new IllegalStateException("Wrong Key. Please check again.");
    }
  }

  /**
   * set the value according to Key's type.
   * 
   * @param key
   * @param obj
   */
  public void put(Key key, Object obj) {
    // Casts obj to the wrapper for the key's type, so a mismatched value throws ClassCastException
    // and null for a primitive key throws NullPointerException; for object keys null is passed
    // straight to setObjectProperty.
    switch (key.type) {
      case 0:
        setObjectProperty(key, obj);
        return;

      case 1:
        setBooleanProperty(key, ((Boolean) obj).booleanValue());
        return;

      case 2:
        setIntProperty(key, ((Integer) obj).intValue());
        return;
      case 3:
        setLongProperty(key, ((Long) obj).longValue());
        return;
      case 4:
        setDoubleProperty(key, ((Double) obj).doubleValue());
        return;
      default:
        throw new IllegalStateException("Wrong Key. Please check again.");
    }
  }

  /**
   * remove any vaule which is attached to specified key.
   * 
   * @param key
   */
  public void remove(Key key) {
    // The typed remove methods do nothing in the base class; GeoTextFormat only clears the key's
    // defined bit and leaves the old value in its array slot.
    switch (key.type) {
      case 0:
        removeObjectProperty(key);
        break;

      case 1:
        removeBooleanProperty(key);
        break;

      case 2:
        removeIntProperty(key);
        break;

      case 3:
        removeLongProperty(key);
        break;

      case 4:
        removeDoubleProperty(key);
        break;

      default:
        throw new IllegalStateException("Wrong Key. Please check again.");
    }
  }

  /**
   * Is specified value defined ?
   * 
   * @param key
   * @return
   */
  public boolean isDefined(Key key) {
    // Reports only whether this format itself defines the key, never whether the style reference
    // or the parent does.
    switch (key.type) {
      case 0:
        return isDefined_ObjectProperty(key);

      case 1:
        return isDefined_BooleanProperty(key);

      case 2:
        return isDefined_IntProperty(key);

      case 3:
        return isDefined_LongProperty(key);

      case 4:
        return isDefined_DoubleProperty(key);

      default:
        throw new IllegalStateException("Wrong Key. Please check again.");
    }
  }

  /**
   * get each default value according to Key's type.
   * 
   * @param key
   * @return
   */
  public Object getDefaultValue(Key key) {
    switch (key.type) {
      case 0:
        return getObjectDefaultValue(key);

      case 1:
        return Boolean.valueOf(getBooleanDefaultValue(key));

      case 2:
        return Integer.valueOf(getIntDefaultValue(key));
      case 3:
        return Long.valueOf(getLongDefaultValue(key));
      case 4:
        return Double.valueOf(getDoubleDefaultValue(key));
      default:
        throw new IllegalStateException("Wrong Key. Please check again.");
    }
  }

  public void putAdditionalProperty(Key key, Object value) {
    if (additionalMap == null) {
      additionalMap = new HashMap<Key, Object>();
    }
    additionalMap.put(key, value);
  }

  public void removeAdditionalProperty(Key key) {
    if (additionalMap == null) {
      return;
    }
    additionalMap.remove(key);
  }

  public boolean isAdditionalPropertyDefined(Key key) {
    if (additionalMap == null) {
      return false;
    }
    // A key mapped to null counts as undefined, even though putAdditionalProperty stores null
    // values.
    return additionalMap.get(key) != null;
  }

  public Object getAdditionalProperty(Key key) {
    if (additionalMap == null) {
      return null;
    }
    return additionalMap.get(key);
  }

  public boolean isDefined_ResolveParent() {
    return isDefined_ObjectProperty(RESOLVE_PARENT);
  }

  public void setResolveParent(Object obj) {
    setObjectProperty(RESOLVE_PARENT, obj);
  }

  /**
   * Goes through getObjectProperty, so when no parent is set here the style reference's own parent
   * is returned, otherwise the object default.
   */
  public Object getResolveParent() {
    return getObjectProperty(RESOLVE_PARENT);
  }

  public boolean isDefined_StyleReference() {
    return isDefined_ObjectProperty(STYLE_REFERENCE);
  }

  public void setStyleReference(Object obj) {
    setObjectProperty(STYLE_REFERENCE, obj);
  }

  /**
   * When no style reference is set here, the style step is skipped and the resolve parent's style
   * reference is looked up through that parent's full chain.
   */
  public Object getStyleReference() {
    return getObjectProperty(STYLE_REFERENCE);
  }

  /*******************************************************************************************************************************
   * DUMP METHODS FOR DEBUGGING *
   ******************************************************************************************************************************/

  public static final void dump(Map<Long, Object> propMap) {
    dump(propMap, 0);
  }

  public static final void dump(Map<Long, Object> propMap, int tabCount) {
    dumpProps(propMap, tabCount);
  }

  public static final void dump(Format format) {
    dump(format, 0);
  }

  /**
   * Writes a single debug line of tabCount tab characters followed by the format's toString; the
   * individual properties are not listed.
   */
  public static final void dump(Format inst, int tabCount) {
    StringBuffer tabs = new StringBuffer();

    for (int i = 0; i < tabCount; i++) {
      tabs.append("\t");
    }
    tabs.append(inst.toString());
    TFLog.debug(TFLog.Category.DRAWING, tabs.toString());
  }

  private static final void dumpProps(Map<Long, Object> map, int tabCount) {
    Object key;
    Object value;

    for (Iterator<Long> iter = map.keySet().iterator(); iter.hasNext();) {
      key = iter.next();
      value = ((Map<?, ?>) map).get(key);
      // Nested formats other than ShapeContainer are logged through their own dump at the same
      // indentation; any other value becomes one tag line.
      if (value instanceof Format && !(value instanceof ShapeContainer)) {
        ((Format) value).dump(tabCount);
      } else {
        StringBuffer tabs = new StringBuffer();
        for (int i = 0; i < tabCount; i++) {
          tabs.append("\t");
        }
        // Array.get also reads primitive arrays, so an int[] {5, 7} becomes "  [0] : 5  [1] : 7"
        // before it is embedded in the tag.
        if (value.getClass().isArray()) {
          StringBuffer arrayStr = new StringBuffer();
          for (int i = 0; i < Array.getLength(value); i++) {
            arrayStr.append("  [" + i + "] : " + Array.get(value, i));
          }
          value = arrayStr.toString();
        }
        tabs.append("< key = \"" + key + "\"  value = \"" + value + "\" />");
        TFLog.debug(TFLog.Category.DRAWING, tabs.toString());
      }
    }
  }

  public void dump() {
    dump(0);
  }

  public void dump(int tabCount) {
    dump(this, tabCount);
  }

  public String toString() {
    // getResolveParent may resolve through the style reference, and super.toString gives Object's
    // class name and hash form.
    return "<master= " + getResolveParent() + " objectID = " + super.toString() + ">";
  }

  /*******************************************************************************************************************************
   * factory method and instnace accessor. *
   ******************************************************************************************************************************/

  public boolean isConstant() {
    return isConstant;
  }

  public void setConstant(boolean isConstant) {
    this.isConstant = isConstant;
  }

  public final Format copyFormat() {
    // newInstance creates the target reflectively, so the runtime class needs an accessible
    // no-argument constructor for the copy to work.
    Format copy = newInstance();
    copyFormat(copy);
    return copy;
  }

  /**
   * create a new instance of itself.
   * 
   * @return
   */
  public final Format newInstance() {
    Format copy = null;
    try {
      // Any reflection failure is logged and null is returned instead of being thrown.
      copy = getClass().newInstance();
    } catch (Exception e) {
    	TFLog.warn(TFLog.Category.DRAWING, e.getMessage(), e);
    }
    return copy;
  }

  public final Format copyFormatTo(Format copy) {
    // Copies into an existing target, which keeps its own values for keys not defined here; a
    // constant target makes the typed setters throw.
    return copyFormat(copy);
  }

  /**
   * copy the additional properties of this format to target format. Sub-classes copy their own properties.
   * 
   * @param copy
   * @return
   */
  protected Format copyFormat(Format copy) {
    // The new map holds the same value references, a shallow copy; when the source map is null or
    // empty the target's additionalMap is left as it was.
    if (additionalMap != null && !additionalMap.isEmpty()) {
      HashMap<Key, Object> copyMap = new HashMap<Key, Object>();
      for (Key key : additionalMap.keySet()) {
        copyMap.put(key, additionalMap.get(key));
      }
      copy.additionalMap = copyMap;
    }
    return copy;
  }

  public boolean isEmpty() {
    // Depends on a subclass's getKeySet; GeoTextFormat returns a new set holding the keys whose
    // mask bits are set.
    return getKeySet().isEmpty();
  }

  public Set<Key> getKeySet() {
    return null;
  }

  public int getIntProperty(Key key) {
    int position = 0;
    // Resolution order: own value, then the style reference's own value, then the parent's chain,
    // then this format's default; the stored references must be Format instances or the casts
    // throw ClassCastException.
    if (!isDefined_IntProperty(key)) {
      // Only the style format's own value counts here; its own style and parent are not followed.
      if (isDefined_ObjectProperty(STYLE_REFERENCE)) {
        Format SFormat = (Format) getStyleReference();
        if (SFormat.isDefined_IntProperty(key)) {
          return SFormat.getOwnIntProperty(key);
        }
      }
      // Once a parent exists this format's default is never used. Example: a GeoTextFormat child
      // and parent both lacking textOrientation, with the parent having no parent of its own,
      // resolve to the parent's default of 1.
      if (isDefined_ObjectProperty(RESOLVE_PARENT)) {
        Format PFormat = (Format) getResolveParent();
        position = PFormat.isDefined_IntProperty(key) ? PFormat.getOwnIntProperty(key)
            : PFormat.getIntProperty(key);
      } else {
        position = getIntDefaultValue(key);
      }
    } else {
      position = getOwnIntProperty(key);
    }

    return position;
  }

  public int getOwnIntProperty(Key key) {
    // Needs a subclass to have allocated intProps with key.index inside its length, otherwise a
    // NullPointerException or ArrayIndexOutOfBoundsException results.
    return intProps[key.index];
  }

  public void setIntProperty(Key key, int value) {
    // Throwing before the write leaves a constant format unchanged, and in GeoTextFormat it also
    // stops the mask bit from being set.
    if (isConstant) {
      throw new IllegalStateException("This Format is constant data.");
    }
    intProps[key.index] = value;
  }

  public void removeIntProperty(Key key) {
	  // do nothing. The value will be removed by masking
  }

  /**
   * With no masks in the base class, every typed getter here falls through to style, parent or
   * default.
   */
  public boolean isDefined_IntProperty(Key key) {
    return false;
  }

  public int getIntDefaultValue(Key key) {
    return 0;// this default value defines return value, when user asks value which isn't defined. =>
             // Format.getIntProperty(Key);
  }

  public boolean getBooleanProperty(Key key) {
    boolean bool;

    // Same resolution order as getIntProperty, ending at the parent's chain or false.
    if (!isDefined_BooleanProperty(key)) {
      if (isDefined_ObjectProperty(STYLE_REFERENCE)) {
        Format SFormat = (Format) getStyleReference();
        if (SFormat.isDefined_BooleanProperty(key)) {
          return SFormat.getOwnBooleanProperty(key);
        }
      }
      if (isDefined_ObjectProperty(RESOLVE_PARENT)) {
        Format PFormat = (Format) getResolveParent();
        bool = PFormat.isDefined_BooleanProperty(key) ? PFormat.getOwnBooleanProperty(key)
            : PFormat.getBooleanProperty(key);
      } else {
        bool = getBooleanDefaultValue(key);
      }
    } else {
      bool = getOwnBooleanProperty(key);
    }

    return bool;
  }

  public boolean getOwnBooleanProperty(Key key) {
    return booleanProps[key.index];
  }

  public void setBooleanProperty(Key key, boolean value) {
    if (isConstant) {
      throw new IllegalStateException("This Format is constant data.");
    }
    booleanProps[key.index] = value;
  }

  public void removeBooleanProperty(Key key) {
	  // do nothing. The value will be removed by masking
  }

  public boolean isDefined_BooleanProperty(Key key) {
    return false;
  }

  public boolean getBooleanDefaultValue(Key key) {
    return false;
  }

  public long getLongProperty(Key key) {
    long value = 0L;

    // Same resolution order as getIntProperty, ending at the parent's chain or 0.
    if (!isDefined_LongProperty(key)) {
      if (isDefined_ObjectProperty(STYLE_REFERENCE)) {
        Format SFormat = (Format) getStyleReference();
        if (SFormat.isDefined_LongProperty(key)) {
          return SFormat.getOwnLongProperty(key);
        }
      }
      if (isDefined_ObjectProperty(RESOLVE_PARENT)) {
        Format PFormat = (Format) getResolveParent();
        value = PFormat.isDefined_LongProperty(key) ? PFormat.getOwnLongProperty(key)
            : PFormat.getLongProperty(key);
      } else {
        value = getLongDefaultValue(key);
      }
    } else {
      value = getOwnLongProperty(key);
    }

    return value;
  }

  public long getOwnLongProperty(Key key) {
    return longProps[key.index];
  }

  public void setLongProperty(Key key, long value) {
    if (isConstant) {
      throw new IllegalStateException("This Format is constant data.");
    }
    longProps[key.index] = value;
  }

  public void removeLongProperty(Key key) {
	  // do nothing. The value will be removed by masking
  }

  public boolean isDefined_LongProperty(Key key) {
    return false;
  }

  public long getLongDefaultValue(Key key) {
    return 0L;
  }

  public double getDoubleProperty(Key key) {
    double value = 0.0d;

    // Same resolution order as getIntProperty, ending at the parent's chain or 0.0.
    if (!isDefined_DoubleProperty(key)) {
      if (isDefined_ObjectProperty(STYLE_REFERENCE)) {
        Format SFormat = (Format) getStyleReference();
        if (SFormat.isDefined_DoubleProperty(key)) {
          return SFormat.getOwnDoubleProperty(key);
        }
      }
      if (isDefined_ObjectProperty(RESOLVE_PARENT)) {
        Format PFormat = (Format) getResolveParent();
        value = PFormat.isDefined_DoubleProperty(key) ? PFormat.getOwnDoubleProperty(key)
            : PFormat.getDoubleProperty(key);
      } else {
        value = getDoubleDefaultValue(key);
      }
    } else {
      value = getOwnDoubleProperty(key);
    }

    return value;
  }

  public double getOwnDoubleProperty(Key key) {
    return doubleProps[key.index];
  }

  public void setDoubleProperty(Key key, double value) {
    if (isConstant) {
      throw new IllegalStateException("This Format is constant data.");
    }
    doubleProps[key.index] = value;
  }

  public void removeDoubleProperty(Key key) {
	  // do nothing. The value will be removed by masking
  }

  public boolean isDefined_DoubleProperty(Key key) {
    return false;
  }

  public double getDoubleDefaultValue(Key key) {
    return 0.0d;
  }

  public Object getObjectProperty(Key key) {
    Object obj;

    if (!isDefined_ObjectProperty(key)) {
      // The flag test keeps a lookup of STYLE_REFERENCE from reading the style reference itself;
      // it may still come from the resolve parent's chain.
      if ((key.flag != STYLE_REFERENCE.flag) && isDefined_ObjectProperty(STYLE_REFERENCE)) {
        Format SFormat = (Format) getStyleReference();
        if (SFormat.isDefined_ObjectProperty(key)) {
          return SFormat.getOwnObjectProperty(key);
        }
      }
      // Likewise a lookup of RESOLVE_PARENT skips the parent step and, if the style reference does
      // not own a parent, ends at the object default.
      if ((key.flag != RESOLVE_PARENT.flag) && isDefined_ObjectProperty(RESOLVE_PARENT)) {
        Format PFormat = (Format) getResolveParent();
        obj = PFormat.isDefined_ObjectProperty(key) ? PFormat.getOwnObjectProperty(key) : PFormat
            .getObjectProperty(key);
      } else {
        obj = getObjectDefaultValue(key);
      }
    } else {
      obj = getOwnObjectProperty(key);
    }
    return obj;
  }

  public Object getOwnObjectProperty(Key key) {
    return objectProps[key.index];
  }

  public void setObjectProperty(Key key, Object value) {
    if (isConstant) {
      throw new IllegalStateException("This Format is constant data.");
    }
    // GeoTextFormat treats a null value stored here as making the key undefined.
    objectProps[key.index] = value;
  }

  public void removeObjectProperty(Key key) {
	  // do nothing. The value will be removed by masking
  }

  public boolean isDefined_ObjectProperty(Key key) {
    return false;
  }

  public Object getObjectDefaultValue(Key key) {
    return null;
  }

  public void putAllFrom(Format prop) {
  }

  /**
   * Compares constancy, the additional maps and the raw array slots, not the defined masks, name
   * or map; slots keep their values after a GeoTextFormat remove clears only the mask bit, and an
   * array null on both sides, such as GeoTextFormat's longProps, counts as equal.
   */
  public boolean equals(Object obj) {
    if (!(obj instanceof Format)) {
      return false;
    }
    Format od = (Format) obj;
    if (isConstant != od.isConstant) {
      return false;
    }
    if ((additionalMap == null && od.additionalMap != null)
        || (additionalMap != null && od.additionalMap == null)) {
      return false;
    }
    // additional map
    if (additionalMap != null && od.additionalMap != null) {
      if (!additionalMap.equals(od.additionalMap)) {
        return false;
      }
    }

    // boolean values
    if ((booleanProps == null && od.booleanProps != null)
        || (booleanProps != null && od.booleanProps == null)) {
      return false;
    }

    if (booleanProps != null && od.booleanProps != null) {
      for (int i = 0; i < booleanProps.length; i++) {
        if (booleanProps[i] != od.booleanProps[i]) {
          return false;
        }
      }
    }

    // int values
    if ((intProps == null && od.intProps != null)
        || (intProps != null && od.intProps == null)) {
      return false;
    }

    if (intProps != null && od.intProps != null) {
      for (int i = 0; i < intProps.length; i++) {
        if (intProps[i] != od.intProps[i]) {
          return false;
        }
      }
    }

    // long values
    if ((longProps == null && od.longProps != null)
        || (longProps != null && od.longProps == null)) {
      return false;
    }

    if (longProps != null && od.longProps != null) {
      for (int i = 0; i < longProps.length; i++) {
        if (longProps[i] != od.longProps[i]) {
          return false;
        }
      }
    }

    // double values
    if ((doubleProps == null && od.doubleProps != null)
        || (doubleProps != null && od.doubleProps == null)) {
      return false;
    }
    if (doubleProps != null && od.doubleProps != null) {
      for (int i = 0; i < doubleProps.length; i++) {
        if (doubleProps[i] != od.doubleProps[i]) {
          return false;
        }
      }
    }

    // Object values
    if ((objectProps == null && od.objectProps != null)
        || (objectProps != null && od.objectProps == null)) {
      return false;
    }
    if (objectProps != null && od.objectProps != null) {
      for (int i = 0; i < objectProps.length; i++) {
        // The two null checks come first so that equals is called only when both slots are
        // non-null.
        if (objectProps[i] == null && od.objectProps[i] != null) {
          return false;
        }
        if (objectProps[i] != null && od.objectProps[i] == null) {
          return false;
        }
        if (objectProps[i] != null && od.objectProps[i] != null && !objectProps[i].equals(od.objectProps[i])) {
          return false;
        }
      }
    }
    
    return true;
  }

/**
 * One array per value type, indexed by Key.index; left null here and allocated by subclasses,
 * GeoTextFormat allocating all but longProps.
 */
protected boolean[] booleanProps;
protected int[] intProps;
protected long[] longProps;
protected double[] doubleProps;
protected Object[] objectProps;

protected int getIntValue(Key shape) {
  // get returns a boxed, non-null value for an int key; an object key whose resolved value is null
  // yields 0, and a non-null value of another type fails the cast.
  Integer i = (Integer)get(shape);
  if (i == null) {
    return 0;
  } else {
    return i.intValue();
  }
}

protected boolean getBooleanValue(Key shape) {
  // Behaves like getIntValue, returning false for an object key that resolves to null.
  Boolean b = (Boolean)get(shape);
  if (b == null) {
    return false;
  } else {
    return b.booleanValue();
  }
}
}
