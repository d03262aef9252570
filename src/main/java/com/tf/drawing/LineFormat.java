/*
 * Holds a shape's outline settings in Format's typed value arrays, with one bit mask per value
 * kind next to them that records which keys this object has set itself. Every setter stores
 * through Format and then sets the key's bit. The isDefined_ tests read only the mask, and the
 * remove methods clear only the bit. The get...DefaultValue methods give each key's fallback
 * value. copyFormat and getKeySet walk the five key arrays and act only on keys whose bits are
 * set. putAllFrom pulls another format's set keys in through put and get.
 */
package com.tf.drawing;

import java.util.HashSet;
import java.util.Set;

/**
 * How a shape's outline is drawn: weight, colour, dashes, joins, caps and the arrow heads at the
 * two ends. Arrow types: 0 none, 1 triangle, 2 stealth, 3 diamond, 4 oval, 5 open; widths and
 * lengths: 0 narrow/short, 1 medium, 2 wide/long. Dash styles: 0 solid, 1 system dash, 2 system
 * dot, 3 system dash dot, 4 system dash dot dot, 5 dot, 6 dash, 7 long dash, 8 dash dot, 9 long
 * dash dot, 10 long dash dot dot.
 */
public class LineFormat extends Format implements DefinedPropertyHolder {

    private static final long serialVersionUID = 1L;

    /** whether the outline is drawn at all */
    public static final IShape.Key STROKED = new IShape.Key(0x1L << 0, 1, 0);
    /** single, double, thick-thin … (0 single) */
    public static final IShape.Key LINE_STYLE = new IShape.Key(0x1L << 0, 2, 0);
    /** the dash pattern, see the class comment */
    public static final IShape.Key DASH_STYLE = new IShape.Key(0x1L << 1, 2, 1);
    /** 0 bevel, 1 miter, 2 round */
    public static final IShape.Key JOIN_STYLE = new IShape.Key(0x1L << 2, 2, 2);
    /** 0 round, 1 square, 2 flat */
    public static final IShape.Key CAP_STYLE = new IShape.Key(0x1L << 3, 2, 3);
    /** 0 solid, 1 pattern, 2 picture */
    public static final IShape.Key FILL_TYPE = new IShape.Key(0x1L << 4, 2, 4);
    /** the head at the start */
    public static final IShape.Key START_ARROW_TYPE = new IShape.Key(0x1L << 5, 2, 5);
    /** the width of the start head */
    public static final IShape.Key START_ARROW_WIDTH = new IShape.Key(0x1L << 6, 2, 6);
    /** the length of the start head */
    public static final IShape.Key START_ARROW_LENGTH = new IShape.Key(0x1L << 7, 2, 7);
    /** the head at the end */
    public static final IShape.Key END_ARROW_TYPE = new IShape.Key(0x1L << 8, 2, 8);
    /** the width of the end head */
    public static final IShape.Key END_ARROW_WIDTH = new IShape.Key(0x1L << 9, 2, 9);
    /** the length of the end head */
    public static final IShape.Key END_ARROW_LENGTH = new IShape.Key(0x1L << 10, 2, 10);
    /** the picture of a picture line */
    public static final IShape.Key BLIP_ID = new IShape.Key(0x1L << 11, 2, 11);
    /** the weight in points */
    public static final IShape.Key WIDTH = new IShape.Key(0x1L << 0, 4, 0);
    /** 0 to 1 */
    public static final IShape.Key OPACITY = new IShape.Key(0x1L << 1, 4, 1);
    /** the miter limit of miter joins */
    public static final IShape.Key MITER_LIMIT = new IShape.Key(0x1L << 2, 4, 2);
    /** the colour of the line (MSOColor) */
    public static final IShape.Key COLOR = new IShape.Key(0x1L << 2, 0, 2);
    /** the back colour of a pattern line (MSOColor) */
    public static final IShape.Key COLOR2 = new IShape.Key(0x1L << 3, 0, 3);
    /**
     * These five arrays list every key by value kind. The constructor sizes Format's value arrays
     * from their lengths, and copyFormat and getKeySet iterate them, so a new key must be added to
     * the right array as well as declared above. Each key's last constructor argument matches its
     * position in its array; DASH_STYLE is 1, the second int key.
     */
    public static final IShape.Key[] BOOLEAN_KEYS = { STROKED };
    public static final IShape.Key[] INT_KEYS = { LINE_STYLE, DASH_STYLE, JOIN_STYLE, CAP_STYLE, FILL_TYPE, START_ARROW_TYPE, START_ARROW_WIDTH, START_ARROW_LENGTH, END_ARROW_TYPE, END_ARROW_WIDTH, END_ARROW_LENGTH, BLIP_ID };
    /**
     * There are no long keys, so longProps has length zero and the long loops in copyFormat and
     * getKeySet run zero times.
     */
    public static final IShape.Key[] LONG_KEYS = {  };
    public static final IShape.Key[] DOUBLE_KEYS = { WIDTH, OPACITY, MITER_LIMIT };
    /**
     * RESOLVE_PARENT and STYLE_REFERENCE are not declared here and take positions 0 and 1, which
     * is why COLOR and COLOR2 carry 2 and 3.
     */
    public static final IShape.Key[] OBJECT_KEYS = { RESOLVE_PARENT, STYLE_REFERENCE, COLOR, COLOR2 };

    /**
     * Each mask holds the flag bits of the keys set on this object, one mask per value kind. Flags
     * repeat across kinds (STROKED, LINE_STYLE and WIDTH all use bit 0), so a key must only be
     * tested against the mask of its own kind.
     */
    private long booleanMask;
    private long intMask;
    private long longMask;
    private long doubleMask;
    private long objectMask;

    public LineFormat() {
        this(false);
    }

    public LineFormat(boolean isConstant) {
        super(isConstant);
        // Each array is sized from its key array, so a key's index within its kind addresses its
        // slot. The masks start at zero, so no key counts as defined on a new format.
        booleanProps = new boolean[BOOLEAN_KEYS.length];
        intProps = new int[INT_KEYS.length];
        longProps = new long[LONG_KEYS.length];
        doubleProps = new double[DOUBLE_KEYS.length];
        objectProps = new Object[OBJECT_KEYS.length];
    }

    @Override
    public void setBooleanProperty(IShape.Key key, boolean value) {
        // The value is stored first and the bit set second; the bit is what
        // isDefined_BooleanProperty, getKeySet and copyFormat look at. The other four setters
        // follow the same pattern.
        super.setBooleanProperty(key, value);
        booleanMask |= key.flag;
    }

    @Override
    public boolean isDefined_BooleanProperty(IShape.Key key) {
        // Tests only the mask: true after a set and before a remove, whatever value was stored.
        return (booleanMask & key.flag) != 0;
    }

    @Override
    public void removeBooleanProperty(IShape.Key key) {
        // Only the bit is cleared; this method leaves the stored value in the array, where it is
        // no longer reported as defined or copied. The other remove methods behave the same.
        booleanMask &= ~key.flag;
    }

    @Override
    public void setIntProperty(IShape.Key key, int value) {
        super.setIntProperty(key, value);
        intMask |= key.flag;
    }

    @Override
    public boolean isDefined_IntProperty(IShape.Key key) {
        return (intMask & key.flag) != 0;
    }

    @Override
    public void removeIntProperty(IShape.Key key) {
        intMask &= ~key.flag;
    }

    @Override
    public void setLongProperty(IShape.Key key, long value) {
        super.setLongProperty(key, value);
        longMask |= key.flag;
    }

    @Override
    public boolean isDefined_LongProperty(IShape.Key key) {
        return (longMask & key.flag) != 0;
    }

    @Override
    public void removeLongProperty(IShape.Key key) {
        longMask &= ~key.flag;
    }

    @Override
    public void setDoubleProperty(IShape.Key key, double value) {
        super.setDoubleProperty(key, value);
        doubleMask |= key.flag;
    }

    @Override
    public boolean isDefined_DoubleProperty(IShape.Key key) {
        return (doubleMask & key.flag) != 0;
    }

    @Override
    public void removeDoubleProperty(IShape.Key key) {
        doubleMask &= ~key.flag;
    }

    @Override
    public void setObjectProperty(IShape.Key key, Object value) {
        super.setObjectProperty(key, value);
        // A null value counts as a removal: the bit is cleared, so setColor(null) makes COLOR
        // undefined again and it is neither listed by getKeySet nor copied.
        if (value != null) {
            objectMask |= key.flag;
        } else {
            objectMask &= ~key.flag;
        }
    }

    @Override
    public boolean isDefined_ObjectProperty(IShape.Key key) {
        return (objectMask & key.flag) != 0;
    }

    @Override
    public void removeObjectProperty(IShape.Key key) {
        objectMask &= ~key.flag;
    }

    @Override
    public boolean getBooleanDefaultValue(IShape.Key key) {
        // True only for a key whose flag equals STROKED's, so a line that sets nothing is drawn;
        // any other flag gives false.
        return key.flag == STROKED.flag;
    }

    @Override
    public int getIntDefaultValue(IShape.Key key) {
        // Unset joins and caps default to 2 (round join, flat cap per the key comments) and arrow
        // widths and lengths to 1 (medium). Every other int key, arrow types and dash style
        // included, defaults to 0 (none, solid).
        if (key.flag == JOIN_STYLE.flag) {
            return 2;
        }
        if (key.flag == CAP_STYLE.flag) {
            return 2;
        }
        if (key.flag == START_ARROW_WIDTH.flag || key.flag == START_ARROW_LENGTH.flag
            || key.flag == END_ARROW_WIDTH.flag || key.flag == END_ARROW_LENGTH.flag) {
            return 1;
        }
        return 0;
    }

    @Override
    public double getDoubleDefaultValue(IShape.Key key) {
        // An unset weight is 0.75 points and an unset miter limit is 8. OPACITY and any other
        // double key fall through to 1.0, fully opaque.
        if (key.flag == WIDTH.flag) {
            return 0.75;
        }
        if (key.flag == MITER_LIMIT.flag) {
            return 8;
        }
        return 1.0;
    }

    @Override
    public Object getObjectDefaultValue(IShape.Key key) {
        // An unset line colour is black and an unset pattern back colour is white; other object
        // keys, RESOLVE_PARENT and STYLE_REFERENCE among them, default to null.
        if (key.flag == COLOR.flag) {
            return MSOColor.DEFAULT_LINE_COLOR;
        }
        if (key.flag == COLOR2.flag) {
            return MSOColor.WHITE;
        }
        return null;
    }

    @Override
    protected Format copyFormat(Format format) {
        // super.copyFormat builds the copy and must return a LineFormat for this cast to succeed.
        // The loops then pass each defined value through the copy's setters, so the copy's masks
        // end up set for exactly the same keys as this format's.
        LineFormat copy = (LineFormat) super.copyFormat(format);
        for (IShape.Key key : BOOLEAN_KEYS) {
            if (isDefined_BooleanProperty(key)) {
                copy.setBooleanProperty(key, getOwnBooleanProperty(key));
            }
        }
        for (IShape.Key key : INT_KEYS) {
            if (isDefined_IntProperty(key)) {
                copy.setIntProperty(key, getOwnIntProperty(key));
            }
        }
        for (IShape.Key key : LONG_KEYS) {
            if (isDefined_LongProperty(key)) {
                copy.setLongProperty(key, getOwnLongProperty(key));
            }
        }
        for (IShape.Key key : DOUBLE_KEYS) {
            if (isDefined_DoubleProperty(key)) {
                copy.setDoubleProperty(key, getOwnDoubleProperty(key));
            }
        }
        for (IShape.Key key : OBJECT_KEYS) {
            if (isDefined_ObjectProperty(key)) {
                copy.setObjectProperty(key, getOwnObjectProperty(key));
            }
        }
        return copy;
    }

    @Override
    public Set<IShape.Key> getKeySet() {
        // Builds a new set on every call, holding only keys whose bits are set. A format that sets
        // nothing gives an empty set, never null.
        Set<IShape.Key> keys = new HashSet<IShape.Key>();
        for (IShape.Key key : BOOLEAN_KEYS) {
            if (isDefined_BooleanProperty(key)) {
                keys.add(key);
            }
        }
        for (IShape.Key key : INT_KEYS) {
            if (isDefined_IntProperty(key)) {
                keys.add(key);
            }
        }
        for (IShape.Key key : LONG_KEYS) {
            if (isDefined_LongProperty(key)) {
                keys.add(key);
            }
        }
        for (IShape.Key key : DOUBLE_KEYS) {
            if (isDefined_DoubleProperty(key)) {
                keys.add(key);
            }
        }
        for (IShape.Key key : OBJECT_KEYS) {
            if (isDefined_ObjectProperty(key)) {
                keys.add(key);
            }
        }
        return keys;
    }

    @Override
    public void putAllFrom(Format source) {
        // Only keys in the source's key set are taken, so its defaults are not copied; a null set
        // is treated as having no keys. Each key is read with source.get and written with put.
        Set<IShape.Key> keys = source.getKeySet();
        if (keys != null) {
            for (IShape.Key key : keys) {
                put(key, source.get(key));
            }
        }
    }

    public final boolean isStroked() {
        return getBooleanProperty(STROKED);
    }

    /**
     * setStroked, setVisible and setFilled all write STROKED, so whichever is called last decides
     * whether the line is drawn.
     */
    public final void setStroked(boolean stroked) {
        setBooleanProperty(STROKED, stroked);
    }

    /**
     * Turns the line on or off; the same as {@link #setStroked}.
     */
    public final void setVisible(boolean visible) {
        setBooleanProperty(STROKED, visible);
    }

    /**
     * Whether the line is painted (a DrawingML a:ln with a fill): the same as {@link #setStroked}.
     */
    public final void setFilled(boolean filled) {
        setBooleanProperty(STROKED, filled);
    }

    /**
     * @param weight the weight in points
     */
    public final void setWeight(double weight) {
        setDoubleProperty(WIDTH, weight);
    }

    /**
     * The cast expects COLOR to hold an MSOColor, which is what setColor stores.
     */
    public final MSOColor getColor() {
        return (MSOColor) getObjectProperty(COLOR);
    }

    public final void setColor(MSOColor color) {
        // Passing null clears COLOR's bit (see setObjectProperty).
        setObjectProperty(COLOR, color);
    }

    public final MSOColor getColor2() {
        return (MSOColor) getObjectProperty(COLOR2);
    }

    public final void setColor2(MSOColor color) {
        setObjectProperty(COLOR2, color);
    }

    public final void setOpacity(double opacity) {
        // The key comment gives 0 to 1, but the value is stored without clamping.
        setDoubleProperty(OPACITY, opacity);
    }

    public final void setLineStyle(int style) {
        setIntProperty(LINE_STYLE, style);
    }

    public final void setDashStyle(int style) {
        setIntProperty(DASH_STYLE, style);
    }

    public final void setJoinStyle(int style) {
        setIntProperty(JOIN_STYLE, style);
    }

    public final void setCapStyle(int style) {
        setIntProperty(CAP_STYLE, style);
    }

    public final void setMiterLimit(double limit) {
        setDoubleProperty(MITER_LIMIT, limit);
    }

    public final void setFillType(int type) {
        setIntProperty(FILL_TYPE, type);
    }

    /**
     * This only has an effect on the picture line that FILL_TYPE 2 selects, per the key comments.
     */
    public final void setBlipIndex(int blipId) {
        setIntProperty(BLIP_ID, blipId);
    }

    /**
     * The arrow setters take the codes from the class comment; values outside those codes are
     * stored unchanged.
     */
    public final void setStartArrowType(int type) {
        setIntProperty(START_ARROW_TYPE, type);
    }

    public final void setStartArrowWidth(int width) {
        setIntProperty(START_ARROW_WIDTH, width);
    }

    public final void setStartArrowLength(int length) {
        setIntProperty(START_ARROW_LENGTH, length);
    }

    public final void setEndArrowType(int type) {
        setIntProperty(END_ARROW_TYPE, type);
    }

    public final void setEndArrowWidth(int width) {
        setIntProperty(END_ARROW_WIDTH, width);
    }

    public final void setEndArrowLength(int length) {
        setIntProperty(END_ARROW_LENGTH, length);
    }
}
