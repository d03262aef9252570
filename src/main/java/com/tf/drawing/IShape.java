package com.tf.drawing;

import com.tf.drawing.vml.TextBoxRect;

import java.awt.Insets;
import java.awt.Point;
import java.io.Serializable;
import java.util.Set;

public interface IShape {

    // shape properties
    public static final Key allBitsIntKey = new Key(-1, 2);
    /**
     * Within each value type, bit i of flag goes with index i, as in booleanProp5 with flag 32 and
     * index 5. Flags of one type never overlap, so several keys can be ORed into one mask.
     * allBitsIntKey above has flag -1, which sets all 64 bits, and index 0, so it overlaps every
     * int flag.
     */
    public static final Key booleanProp0 = new Key(0x1L << 0, 1, 0);
    public static final Key booleanProp1 = new Key(0x1L << 1, 1, 1);
    public static final Key booleanProp2 = new Key(0x1L << 2, 1, 2);
    public static final Key booleanProp3 = new Key(0x1L << 3, 1, 3);
    public static final Key booleanProp4 = new Key(0x1L << 4, 1, 4);
    public static final Key booleanProp5 = new Key(0x1L << 5, 1, 5);
    public static final Key booleanProp6 = new Key(0x1L << 6, 1, 6);
    public static final Key booleanProp7 = new Key(0x1L << 7, 1, 7);
    public static final Key booleanProp8 = new Key(0x1L << 8, 1, 8);
    public static final Key booleanProp9 = new Key(0x1L << 9, 1, 9);
    public static final Key booleanProp10 = new Key(0x1L << 10, 1, 10);
    public static final Key booleanProp11 = new Key(0x1L << 11, 1, 11);
    public static final Key booleanProp12 = new Key(0x1L << 12, 1, 12);
    public static final Key booleanProp13 = new Key(0x1L << 13, 1, 13);
    public static final Key booleanProp14 = new Key(0x1L << 14, 1, 14);
    public static final Key booleanProp15 = new Key(0x1L << 15, 1, 15);
    public static final Key booleanProp16 = new Key(0x1L << 16, 1, 16);
    public static final Key booleanProp17 = new Key(0x1L << 17, 1, 17);
    public static final Key booleanProp18 = new Key(0x1L << 18, 1, 18);
    public static final Key booleanProp19 = new Key(0x1L << 19, 1, 19);
    public static final Key booleanProp20 = new Key(0x1L << 20, 1, 20);
    public static final Key booleanProp21 = new Key(0x1L << 21, 1, 21);
    public static final Key booleanProp22 = new Key(0x1L << 22, 1, 22);
    public static final Key booleanProp23 = new Key(0x1L << 23, 1, 23);
    public static final Key booleanProp24 = new Key(0x1L << 24, 1, 24);
    public static final Key booleanProp25 = new Key(0x1L << 25, 1, 25);
    public static final Key booleanProp26 = new Key(0x1L << 26, 1, 26);
    /**
     * booleanProp0 to booleanProp26 are listed in index order, so booleanPropKeys[i].index == i.
     */
    public static final Key[] booleanPropKeys = { booleanProp0, booleanProp1, booleanProp2, booleanProp3,
                                                booleanProp4, booleanProp5, booleanProp6, booleanProp7,
                                                booleanProp8, booleanProp9, booleanProp10, booleanProp11,
                                                booleanProp12, booleanProp13, booleanProp14, booleanProp15,
                                                booleanProp16, booleanProp17, booleanProp18, booleanProp19,
                                                booleanProp20, booleanProp21, booleanProp22, booleanProp23,
                                                booleanProp24, booleanProp25, booleanProp26 };

    /**
     * The int keys reuse the flags and indices of the boolean keys. equals and hashCode tell
     * intProp3 from booleanProp3 only by type, 2 against 1.
     */
    public static final Key intProp0 = new Key(0x1L << 0, 2, 0);
    public static final Key intProp1 = new Key(0x1L << 1, 2, 1);
    public static final Key intProp2 = new Key(0x1L << 2, 2, 2);
    public static final Key intProp3 = new Key(0x1L << 3, 2, 3);
    public static final Key intProp4 = new Key(0x1L << 4, 2, 4);
    public static final Key intProp5 = new Key(0x1L << 5, 2, 5);
    public static final Key intProp6 = new Key(0x1L << 6, 2, 6);
    public static final Key intProp7 = new Key(0x1L << 7, 2, 7);
    public static final Key intProp8 = new Key(0x1L << 8, 2, 8);
    public static final Key intProp9 = new Key(0x1L << 9, 2, 9);
    public static final Key intProp10 = new Key(0x1L << 10, 2, 10);
    public static final Key intProp11 = new Key(0x1L << 11, 2, 11);
    public static final Key intProp12 = new Key(0x1L << 12, 2, 12);
    public static final Key intProp13 = new Key(0x1L << 13, 2, 13);
    public static final Key intProp14 = new Key(0x1L << 14, 2, 14);
    /**
     * intPropKeys stops at intProp7. intProp8 to intProp14 appear only in allIntPropKeys, so a
     * loop over intPropKeys never reaches them.
     */
    public static final Key[] intPropKeys = { intProp0, intProp1, intProp2, intProp3, intProp4, intProp5, intProp6, intProp7 };
    public static final Key[] allIntPropKeys = { intProp0, intProp1, intProp2, intProp3, intProp4, intProp5, intProp6, intProp7,
                                               intProp8, intProp9, intProp10, intProp11, intProp12, intProp13, intProp14 };

    public static final Key longProp0 = new Key(0x1L << 0, 3, 0);
    public static final Key longProp1 = new Key(0x1L << 1, 3, 1);
    public static final Key longProp2 = new Key(0x1L << 2, 3, 2);
    public static final Key longProp3 = new Key(0x1L << 3, 3, 3);
    public static final Key[] longPropKeys = { longProp0, longProp1, longProp2, longProp3  };

    public static final Key doubleProp0 = new Key(0x1L << 0, 4, 0);
    public static final Key[] doublePropKeys = { doubleProp0 };

    /**
     * The numbered object keys start at 2 because objectPropKeys below puts Format.RESOLVE_PARENT
     * and Format.STYLE_REFERENCE at positions 0 and 1. From position 2 on, position i holds
     * objectProp i.
     */
    public static final Key objectProp2 = new Key(0x1L << 2, 0, 2);
    public static final Key objectProp3 = new Key(0x1L << 3, 0, 3);
    public static final Key objectProp4 = new Key(0x1L << 4, 0, 4);
    public static final Key objectProp5 = new Key(0x1L << 5, 0, 5);
    public static final Key objectProp6 = new Key(0x1L << 6, 0, 6);
    public static final Key objectProp7 = new Key(0x1L << 7, 0, 7);
    public static final Key objectProp8 = new Key(0x1L << 8, 0, 8);
    public static final Key objectProp9 = new Key(0x1L << 9, 0, 9);
    public static final Key objectProp10 = new Key(0x1L << 10, 0, 10);
    public static final Key objectProp11 = new Key(0x1L << 11, 0, 11);
    public static final Key objectProp12 = new Key(0x1L << 12, 0, 12);
    public static final Key objectProp13 = new Key(0x1L << 13, 0, 13);
    public static final Key objectProp14 = new Key(0x1L << 14, 0, 14);
    public static final Key objectProp15 = new Key(0x1L << 15, 0, 15);
    public static final Key objectProp16 = new Key(0x1L << 16, 0, 16);
    public static final Key objectProp17 = new Key(0x1L << 17, 0, 17);
    public static final Key objectProp18 = new Key(0x1L << 18, 0, 18);
    public static final Key objectProp19 = new Key(0x1L << 19, 0, 19);
    public static final Key objectProp20 = new Key(0x1L << 20, 0, 20);
    public static final Key objectProp21 = new Key(0x1L << 21, 0, 21);
    public static final Key objectProp22 = new Key(0x1L << 22, 0, 22);
    public static final Key objectProp23 = new Key(0x1L << 23, 0, 23);
    public static final Key objectProp24 = new Key(0x1L << 24, 0, 24);
    public static final Key objectProp25 = new Key(0x1L << 25, 0, 25);
    public static final Key objectProp26 = new Key(0x1L << 26, 0, 26);
    public static final Key objectProp27 = new Key(0x1L << 27, 0, 27);
    public static final Key objectProp28 = new Key(0x1L << 28, 0, 28);
    public static final Key objectProp29 = new Key(0x1L << 29, 0, 29);
    public static final Key objectProp30 = new Key(0x1L << 30, 0, 30);
    public static final Key objectProp31 = new Key(0x1L << 31, 0, 31);
    /**
     * From here the flags pass 32 bits, and 0x1L keeps the shift a long shift. With an int, 1 <<
     * 32 would yield 1, since Java masks int shift distances to five bits. Key.hashCode casts flag
     * to int, so these flags add nothing to the hash: objectProp32 hashes to 0 ^ 32 ^ 0 = 32.
     */
    public static final Key objectProp32 = new Key(0x1L << 32, 0, 32);
    public static final Key objectProp33 = new Key(0x1L << 33, 0, 33);
    public static final Key objectProp34 = new Key(0x1L << 34, 0, 34);
    public static final Key objectProp35 = new Key(0x1L << 35, 0, 35);
    public static final Key objectProp36 = new Key(0x1L << 36, 0, 36);
    public static final Key objectProp37 = new Key(0x1L << 37, 0, 37);
    public static final Key objectProp38 = new Key(0x1L << 38, 0, 38);
    public static final Key objectProp39 = new Key(0x1L << 39, 0, 39);
    public static final Key objectProp40 = new Key(0x1L << 40, 0, 40);
    public static final Key objectProp41 = new Key(0x1L << 41, 0, 41);
    public static final Key objectProp42 = new Key(0x1L << 42, 0, 42);
    public static final Key objectProp43 = new Key(0x1L << 43, 0, 43);
    public static final Key objectProp44 = new Key(0x1L << 44, 0, 44);
    public static final Key objectProp45 = new Key(0x1L << 45, 0, 45);
    public static final Key[] objectPropKeys = { Format.RESOLVE_PARENT, Format.STYLE_REFERENCE,
                                                objectProp2, objectProp3, objectProp4, objectProp5, objectProp6,
                                                objectProp7, objectProp8, objectProp9, objectProp10, objectProp11,
                                                objectProp12, objectProp13, objectProp14, objectProp15, objectProp16,
                                                objectProp17, objectProp18, objectProp19, objectProp20, objectProp21,
                                                objectProp22, objectProp23, objectProp24, objectProp25, objectProp26,
                                                objectProp27, objectProp28, objectProp29, objectProp30, objectProp31,
												objectProp32, objectProp33, objectProp34, objectProp35, objectProp36,
												objectProp37, objectProp38, objectProp39, objectProp40, objectProp41,
												objectProp42, objectProp43, objectProp44, objectProp45 };

    // group properties, numbered sequentially rather than as bit flags
    public static final Key groupProp1 = new Key(1L, 6);
    /**
     * Group flags are plain counters, not single bits. Flag 3 shares bits with flags 1 and 2, so
     * ORing these keys or testing them against a mask would mix them up. Their index is always 0,
     * so equals separates them by flag alone.
     */
    public static final Key groupProp2 = new Key(2L, 6);
    public static final Key groupProp3 = new Key(3L, 6);
    public static final Key groupProp4 = new Key(4L, 6);
    public static final Key groupProp5 = new Key(5L, 6);
    public static final Key groupProp6 = new Key(6L, 6);
    public static final Key groupProp7 = new Key(7L, 6);
    public static final Key groupProp8 = new Key(8L, 6);
    public static final Key groupProp9 = new Key(9L, 6);
    public static final Key groupProp10 = new Key(10L, 6);
    public static final Key groupProp11 = new Key(11L, 6);
    public static final Key groupProp12 = new Key(12L, 6);
    public static final Key groupProp13 = new Key(13L, 6);
    public static final Key groupProp14= new Key(14L, 6);
    public static final Key groupProp15 = new Key(15L, 6);
    public static final Key groupProp16 = new Key(16L, 6);
    public static final Key groupProp17 = new Key(17L, 6);
    public static final Key groupProp18 = new Key(18L, 6);

    /*
     * The names of the slots above. A property is read under the name it is set with; these
     * names are the same Key objects as the numbered ones.
     */
    public static final Key FLIP_H = booleanProp1;
    public static final Key FLIP_V = booleanProp2;
    public static final Key SELECTED = booleanProp3;
    public static final Key HIDDEN = booleanProp4;
    public static final Key LOCK_ASPECT_RATIO = booleanProp5;
    public static final Key ROTATE_OK = booleanProp6;
    public static final Key ARROW_OK = booleanProp11;
    public static final Key FILL_OK = booleanProp12;
    public static final Key SHADOW_OK = booleanProp13;
    public static final Key STROKE_OK = booleanProp14;
    public static final Key USER_DRAWN = booleanProp15;
    public static final Key IS_FILLED = booleanProp16;
    public static final Key IS_STROKED = booleanProp17;
    public static final Key USE_SHAPE_TYPE_TEXT_BOUNDS = booleanProp18;
    public static final Key VISIBLE = booleanProp19;
    public static final Key INK_TYPE = booleanProp20;

    public static final Key VML_TEXT_BOX_MODE = intProp0;

    public static final Key SHAPE_ID = longProp0;
    public static final Key SP_ID_KEY = longProp1;
    public static final Key ID_KEY = longProp2;

    public static final Key ROTATION = doubleProp0;

    public static final Key BOUNDS = objectProp2;
    public static final Key COORDINATE_SPACE = objectProp3;
    public static final Key VML_PATH = objectProp4;
    public static final Key FORMULAS = objectProp5;
    public static final Key CLIENT_DATA = objectProp6;
    public static final Key CLIENT_TEXTBOX = objectProp7;
    public static final Key ADJUST_HANDLES = objectProp8;
    public static final Key GUIDE_POINTS = objectProp9;
    public static final Key VML_TEXT_BOX_RECT = objectProp10;
    public static final Key COORDINATE_SIZE = objectProp11;
    public static final Key ADJUST_VALUES = objectProp12;
    public static final Key FILL_FORMAT = objectProp13;
    public static final Key LINE_FORMAT = objectProp14;
    public static final Key BLIP_FORMAT = objectProp15;
    public static final Key TEXT_FORMAT = objectProp16;
    public static final Key GEOTEXT_FORMAT = objectProp17;
    public static final Key OUTER_SHADOW_FORMAT = objectProp18;
    public static final Key INNER_SHADOW_FORMAT = objectProp19;
    public static final Key GLOW_FORMAT = objectProp20;
    public static final Key REFLECTION_FORMAT = objectProp21;
    public static final Key SOFT_EDGES_FORMAT = objectProp22;
    public static final Key SCENE3D_FORMAT = objectProp23;
    public static final Key SHAPE3D_FORMAT = objectProp24;
    public static final Key EFFECT_EXTENT = objectProp25;
    public static final Key WRAP_DISTANCE = objectProp26;
    public static final Key WRAP_POLYGON_VERTICES = objectProp27;
    public static final Key DEFAULT_PROPERTY = objectProp28;
    public static final Key NO_PRINT = objectProp36;

    public static final Key ANIMATION_INFOS = groupProp1;
    public static final Key ANIMATION_SOURCE_SHAPE_ID = groupProp2;

    public IShape copy();

    /**
     * The ID associated with this Shape.
     * @return long
     */
    public long getShapeID();

    /**
     * Sets the ID for this Shape.
     */
    public void setShapeID(long shapeId);

    public long getLongProperty(Key key);

    public void setLongProperty(Key key, long value);

    public void removeLongProperty(Key key);

    /**
     * Gets whether the given value is defined.
     * @param key - the key of property.
     * @return whether the given key's value is defined.
     */
    public boolean isDefined(Key key);

    /**
     * Gets the type of this Shape.
     * @return int
     */
    public int getShapeType();

    /**
     * Sets the type of this Shape.
     */
    public void setShapeType(int shapeType);

    /**
     * Adds a model listener to the shape.
     * @param l <code>DrawingListener</code>
     */
    public void addModelListener(DrawingListener l);

    /**
     * Adds a model listener for the given key.
     * @param l <code>DrawingListener</code>
     */
    public void addModelListener(Key key, DrawingListener l);

    /**
     * Removes a model listener from the shape.
     * @param l <code>DrawingListener</code>
     */
    public void removeModelListener(DrawingListener l);

    /**
     * Removes a model listener for the given key.
     * @param l <code>DrawingListener</code>
     */
    public void removeModelListener(Key key, DrawingListener l);

    /**
     * Removes all model listeners.
     */
    public void removeAllModelListener();

    /**
     * Gets the bounds of the shape.
     * @return ShapeBounds
     */
    public ShapeBounds getBounds();

    /**
     * Gets a client data of the shape.
     * @return ClientData
     */
    public ClientData getClientData();

    /**
     * Gets a client textbox.
     * @return ClientTextbox
     */
    public ClientTextbox getClientTextbox();

    public ShapeContainer getContainer();

    /**
     * Get the coordinate space of the shape.
     * @return
     *        CoordinateSpace
     */
    public CoordinateSpace getCoordinateSpace();

    public BlipFormat getBlipFormat();

    public FillFormat getFillFormat();

    public GlowFormat getGlowFormat();

    public LineFormat getLineFormat();

    public Scene3DFormat getScene3DFormat();

    public Shape3DFormat getShape3DFormat();

    public OuterShadowFormat getOuterShadowFormat();

    public InnerShadowFormat getInnerShadowFormat();

    public ReflectionFormat getReflectionFormat();

    public SoftEdgesFormat getSoftEdgesFormat();

    public TextFormat getTextFormat();

    public GeoTextFormat getGeoTextFormat();

    /**
     * Check whether flip horizontal or not.
     * @return boolean
     */
    public boolean isFlipH();

    /**
     * Sets the boolean value which represents flipping horizontal or not..
     */
    public void setFlipH(boolean flip);

    /**
     * Check whether flip vertical or not.
     * @return boolean
     */
    public boolean isFlipV();

    /**
     * Sets the boolean value which represents flipping vertical or not..
     */
    public void setFlipV(boolean flip);

    /**
     * Get a rotation of a shape.
     * @return double
     */
    public double getRotation();

    /**
     * Set a rotation of a shape.
     * @param rotation
     */
    public void setRotation(double rotation);

    /**
     * Returns whether shape is hidden or not.
     * @return boolean
     */
    public boolean isHidden();

    /**
     * Sets the hidden state.
     * @param hidden 은 hidden 을 의미한다.
     */
    public void setHidden(boolean hidden);

    public void setSpIdKey(long spIdKey);

    public Object getResolveParent();

    public void setResolveParent(Object parent);

    public int getAdjustValue(int index);

    /**
     * The value comes first and the index second, the reverse of what the getAdjustValue argument
     * list suggests.
     */
    public void setAdjustValue(int adjustVal, int index);

    /**
     * Gets the text box rectangle.
     * @return rectangle. content box
     */
    public TextBoxRect getTextboxRect();

    /**
     * Gets a boolean property.
     *
     * @return flag
     */
    public boolean getBooleanProperty(Key key);

    /**
     * <p>
     * Sets a boolean property.
     * </p>
     *
     * @param key - Key
     * @param value - boolean
     */
    public void setBooleanProperty(Key key, boolean value);

    public void removeBooleanProperty(Key key);

    public int getIntProperty(Key key);

    public void setIntProperty(Key key, int value);

    public void removeIntProperty(Key key);

    public double getDoubleProperty(Key key);

    public void setDoubleProperty(Key key, double value);

    public void removeDoubleProperty(Key key);

    /**
     * Gets an associated object which have flag.
     *
     * @param key - Key
     * @return Object
     */
    public Object get(Key key);

    /**
     * Puts an associated object for the key.
     *
     * @param key - Key
     * @param object
     */
    public void put(Key key, Object object);

    public void remove(Key key);

    /**
     * Gets an associated object which have flag.
     *
     * @param key - Key
     * @return Object
     */
    public Object getAdditionalProperty(Key key);

    /**
     * Sets an associated object which have flag.
     *
     * @param key - Key
     * @param object
     */
    public void putAdditionalProperty(Key key, Object object);

    public void removeAdditionalProperty(Key key);

    public boolean isAdditionalPropertyDefined(Key key);

    /**
     * Gets an associated object which have flag.
     *
     * @param key - Key
     * @return Object
     */
    public Object getObjectProperty(Key key);

    /**
     * This is the counterpart of getObjectProperty. Like getOwnBooleanProperty, it reads only what
     * is defined on this shape itself.
     */
    public Object getOwnObjectProperty(Key key);

    /**
     * Sets an associated object which have flag.
     *
     * @param key - Key
     * @param object
     */
    public void setObjectProperty(Key key, Object object);

    public void removeObjectProperty(Key key);

    /**
     * <p>
     * Gets the boolean property defined on this shape itself.
     * </p>
     *
     * @return boolean
     */
    public boolean getOwnBooleanProperty(Key key);

    public void putAllFrom(Format source);

    public Set<Key> getKeySet();

    /**
     * Returns the wrapping distances for the text wrapping around the shape.
     *
     * @return Insets the wrapping distances.
     */
    public Insets getWrapDistance();

    /**
     * The setWrapPolygonVertices method specifies that the alternate
     * rectangle of a containing shape for text be an arbitrary polygon.
     *
     * @param wrapPolygonVertices
     */
    public void setWrapPolygonVertices(Point[] wrapPolygonVertices);

    /**
     * Sets the id key.
     *
     * @param id
     */
    public void setIdKey(long id);

    /**
     * Returns whether shape is user-drawn.
     *
     * @return whether shape can be drawn by hand.
     */
    boolean isUserDrawn();

    /**
     * Returns whether shape can have arrows
     *
     * @return arrowed
     */
    boolean isArrowOK();

    /**
     * Returns whether shape can be filled
     *
     * @return filled
     */
    boolean isFillOK();

    /**
     * Returns whether shape can be rotated
     *
     * @return rotated
     */
    boolean isRotateOK();

    /**
     * Sets whether shape can be rotated
     *
     * @param rotateOK
     */
    void setRotateOK(boolean rotateOK);

    /**
     * Returns whether shape can be shadowed
     *
     * @return shadowed
     */
    boolean isShadowOK();

    /**
     * Returns whether shape can be stroked
     *
     * @return stroked
     */
    boolean isStrokeOK();

    /**
     * Check whether selecting or not.
     * @return boolean
     */
    boolean isSelected();

    /**
     * Sets whether aspect ratio of a shape is locked or not.
     * @param flag
     */
    void setLockAspectRatio(boolean flag);

    /**
     * Check whether it is child or not.
     * @return boolean
     */
    boolean isChild();

    /**
     * Sets selection flag.
     * @param selected이 선택을 true 의미한다.
     */
    void setSelected(boolean selected);

    /**
     * Sets the shape's bounds.
     * @param p_bounds
     */
    void setBounds(ShapeBounds p_bounds);

    /**
     * Sets the coordinate space.
     * @param
     *        CoordinateSpace
     */
    void setCoordinateSpace(CoordinateSpace space);

    /**
     * Sets a clientdata.
     * @param clientData
     */
    void setClientData(ClientData clientData);

    /**
     * Sets a client textbox.
     * @param clientTextbox
     */
    void setClientTextbox(ClientTextbox clientTextbox);

    public void setFillFormat(FillFormat fillFormat);

    public void setGlowFormat(GlowFormat glowFormat);

    public void setLineFormat(LineFormat lineFormat);

    public void setScene3DFormat(Scene3DFormat p3FormatProxy);

    public void setShape3DFormat(Shape3DFormat shape3dFormatProxy);

    public void setOuterShadowFormat(OuterShadowFormat shadowFormat);

    public void setInnerShadowFormat(InnerShadowFormat shadowFormat);

    public void setReflectionFormat(ReflectionFormat reflectionFormat);

    public void setSoftEdgesFormat(SoftEdgesFormat softEdgesFormat);

    /**
     * Sets text format
     * @param format
     */
    public void setTextFormat(TextFormat format);

    /**
     * Sets geotext format
     *
     * @param format
     */
    public void setGeoTextFormat(GeoTextFormat format);

    /**
     * Set blip format.
     * @param blipProxy
     */
    public void setBlipFormat(BlipFormat blipProxy);

    /**
     * Sets container.
     * @param container은 set할 container ShapeContainer 이다.
     */
    void setContainer(ShapeContainer container);

    /**
     * Sets ink format to use ink type
     *
     * @param inkType is draw using ink mode
     */
    public void setInkType(boolean inkType);

    /**
     * gets ink format to use ink type
     *
     * @return is draw using ink mode
     */
    public boolean isInkType();

    /**
     * A Key names one property by flag, type and index. flag is a bit or a counter, and type is
     * the kind of value. Keys are used in hash sets such as the one from getKeySet, so equality
     * goes by value, not by instance.
     */
    static public class Key implements Serializable {

        private static final long serialVersionUID = 2114701554279788827L;

        /**
         * These fields are public and mutable, yet equals and hashCode are built on them. Changing
         * one after the key is placed in a HashSet or HashMap makes it unfindable there.
         */
        public long flag;
        public int type;
        public int index;

        /**
         * These fields take no part in equals or hashCode. Two keys with the same flag, type and
         * index are equal whatever else differs.
         */
        private boolean format;
        private String name;
        private String groupName;
        private boolean undoable;
        private Object defaultValue;

        /**
         * This constructor leaves index at 0. allBitsIntKey and the groupProp keys are built this
         * way.
         */
        public Key(long flag, int type) {
            this.flag = flag;
            this.type = type;
        }

        public Key(long flag, int type, int index) {
            this.flag = flag;
            this.type = type;
            this.index = index;
        }

        @Override
        public boolean equals(Object object) {
            // The same instance, a non-Key argument and null all fall through to Object.equals.
            // That is true only for the same instance and false for null.
            if ((object != this) && (object instanceof Key)) {
                Key pair = (Key) object;
                if ((pair.flag == flag) && (pair.type == type) && (pair.index == index)) {
                    return true;
                }
            }

            return super.equals(object);
        }

        @Override
        public int hashCode() {
            // This uses the same three fields as equals, so equal keys hash alike. The int cast
            // drops the upper 32 bits of flag. For example, booleanProp3 gives 1 ^ 3 ^ 8 = 10, and
            // allBitsIntKey gives 2 ^ 0 ^ -1 = -3.
            return type ^ index ^ (int) flag;
        }
    }
}
