/*
 * Stores a shape's properties in one array per value type (boolean, int, long, double, object).
 * Each slot is addressed by key.index, and a long bit mask per type marks which slots this shape
 * defines, via key.flag. Up to ten adjust values live in their own array with an int mask; keys of
 * type 6 go to the additional-property map. Reads that miss fall through the inherited lookup to
 * parents and then to the defaults defined here. Every public setter captures the previous own
 * value (null if undefined), writes through the matching own setter, and then dispatches a
 * DrawingModelEvent on the lazily created listener tree.
 */
package com.tf.drawing;

import com.tf.drawing.vml.TextBoxRect;

import java.awt.Insets;
import java.awt.Point;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * The plain shape: a {@link Format} whose slots are the {@link IShape} keys. A value that the
 * shape does not define itself comes from its style, then from its resolve parent (a master or
 * layout shape), then from the defaults here.
 * <p>
 * The public setters tell the model listeners of every change (the old value travels in the
 * event); the "own" setters are for importers and tell no one.
 */
public class DefaultShape extends Format implements IShape, Cloneable {

    private static final long serialVersionUID = 1L;

    /**
     * Fixes both the adjust array length and the mask width: bits 0 to 9 of adjustMask, and
     * snapshots of 11 ints.
     */
    private static final int ADJUST_COUNT = 10;

    /** the formats a shape reads when it and its parents define none; constant */
    private static final FillFormat DEFAULT_FILL = (FillFormat) constant(new FillFormat());
    /**
     * These shared default formats are marked constant before any shape hands them out as a
     * fallback.
     */
    private static final LineFormat DEFAULT_LINE = (LineFormat) constant(new LineFormat());
    private static final TextFormat DEFAULT_TEXT = (TextFormat) constant(new TextFormat());
    private static final BlipFormat DEFAULT_BLIP = (BlipFormat) constant(new BlipFormat());
    private static final GlowFormat DEFAULT_GLOW = (GlowFormat) constant(new GlowFormat());
    private static final GeoTextFormat DEFAULT_GEOTEXT = (GeoTextFormat) constant(new GeoTextFormat());
    private static final OuterShadowFormat DEFAULT_OUTER_SHADOW = (OuterShadowFormat) constant(new OuterShadowFormat());
    private static final InnerShadowFormat DEFAULT_INNER_SHADOW = (InnerShadowFormat) constant(new InnerShadowFormat());
    private static final ReflectionFormat DEFAULT_REFLECTION = (ReflectionFormat) constant(new ReflectionFormat());
    private static final SoftEdgesFormat DEFAULT_SOFT_EDGES = (SoftEdgesFormat) constant(new SoftEdgesFormat());
    private static final Scene3DFormat DEFAULT_SCENE3D = (Scene3DFormat) constant(new Scene3DFormat());
    private static final Shape3DFormat DEFAULT_SHAPE3D = (Shape3DFormat) constant(new Shape3DFormat());

    /**
     * Sets the constant flag in place and returns the same instance, so it can be used in the
     * initialisers above.
     */
    private static Format constant(Format f) {
        f.setConstant(true);
        return f;
    }

    /**
     * Plain field, not a property, so changing it raises no event and it is never inherited.
     */
    protected int shapeType;

    /**
     * Transient, so a deserialised shape has no container until setContainer is called again.
     */
    protected transient ShapeContainer container;

    /**
     * Null until the first listener is added; fire does nothing while it is null. Being transient,
     * listeners are not serialised.
     */
    protected transient ListenerTree listenerTree;

    /**
     * Bit key.flag set means the slot at key.index holds this shape's own value; a clear bit means
     * the slot's content is ignored and the lookup falls through.
     */
    protected long booleanMask;
    protected long intMask;
    protected long longMask;
    protected long doubleMask;
    protected long objectMask;

    /**
     * Values for indexes whose bit is clear in adjustMask are stale and never read as this shape's
     * own.
     */
    protected int[] adjustValues = new int[ADJUST_COUNT];
    /**
     * Bit i is set once adjust value i is defined here; for example 0b101 means indexes 0 and 2.
     */
    protected int adjustMask;

    public DefaultShape() {
        super(false);
        // Each array is sized to its key table, so every key of that type has a slot at key.index.
        booleanProps = new boolean[booleanPropKeys.length];
        intProps = new int[allIntPropKeys.length];
        longProps = new long[longPropKeys.length];
        doubleProps = new double[doublePropKeys.length];
        objectProps = new Object[objectPropKeys.length];
    }

    public DefaultShape(int shapeType) {
        this();
        this.shapeType = shapeType;
    }

    /* ---------------------------------------------------------------- keys and masks */

    @Override
    public boolean isDefined(Key key) {
        // Type 6 keys never use the typed arrays or masks; they are answered from the
        // additional-property map.
        if (key.type == 6) {
            return isAdditionalPropertyDefined(key);
        }
        // ADJUST_VALUES counts as defined when any single adjust value is set.
        if (key.equals(ADJUST_VALUES)) {
            return adjustMask != 0;
        }
        return super.isDefined(key);
    }

    /**
     * Adjust values travel under ADJUST_VALUES as one snapshot of all of them (see
     * {@link #setAdjustValue}), which put takes back.
     */
    @Override
    public Object get(Key key) {
        // Requests are routed like isDefined: type 6 to the additional map, ADJUST_VALUES to a
        // fresh snapshot, everything else to the typed lookup.
        if (key.type == 6) {
            return getAdditionalProperty(key);
        }
        if (key.equals(ADJUST_VALUES)) {
            return adjustSnapshot();
        }
        return super.get(key);
    }

    @Override
    public void put(Key key, Object value) {
        if (key.type == 6) {
            putAdditionalProperty(key, value);
            return;
        }
        // Only an int array of exactly 11 entries, as produced by get, is taken as an adjust
        // snapshot; any other value for this key goes to the normal put.
        if (key.equals(ADJUST_VALUES) && value instanceof int[] && ((int[]) value).length == ADJUST_COUNT + 1) {
            // The old snapshot is taken before the copy, so listeners receive the values as they
            // were. Putting that snapshot back restores them, mask included.
            Object old = adjustSnapshot();
            int[] snapshot = (int[]) value;
            // Values and mask are replaced wholesale, so indexes undefined in the snapshot become
            // undefined here.
            System.arraycopy(snapshot, 0, adjustValues, 0, ADJUST_COUNT);
            adjustMask = snapshot[ADJUST_COUNT];
            fire(ADJUST_VALUES, old);
            return;
        }
        super.put(key, value);
    }

    @Override
    public void remove(Key key) {
        if (key.type == 6) {
            removeAdditionalProperty(key);
            return;
        }
        if (key.equals(ADJUST_VALUES)) {
            Object old = adjustSnapshot();
            // Only the mask is cleared; the values stay in the array but are no longer read.
            adjustMask = 0;
            fire(ADJUST_VALUES, old);
            return;
        }
        // The old own value is captured before super.remove clears it. The event fires only if
        // something was really defined, so removing an absent key is silent.
        Object old = isDefined(key) ? getOwnValue(key) : null;
        boolean was = isDefined(key);
        super.remove(key);
        if (was) {
            fire(key, old);
        }
    }

    @Override
    public boolean isDefined_BooleanProperty(Key key) {
        return (booleanMask & key.flag) != 0;
    }

    @Override
    public boolean isDefined_IntProperty(Key key) {
        return (intMask & key.flag) != 0;
    }

    @Override
    public boolean isDefined_LongProperty(Key key) {
        return (longMask & key.flag) != 0;
    }

    @Override
    public boolean isDefined_DoubleProperty(Key key) {
        return (doubleMask & key.flag) != 0;
    }

    @Override
    public boolean isDefined_ObjectProperty(Key key) {
        return (objectMask & key.flag) != 0;
    }

    @Override
    public void removeBooleanProperty(Key key) {
        // Clearing the bit is enough for primitives; the stale value stays in the array but is
        // never read while the bit is clear.
        booleanMask &= ~key.flag;
    }

    @Override
    public void removeIntProperty(Key key) {
        intMask &= ~key.flag;
    }

    @Override
    public void removeLongProperty(Key key) {
        longMask &= ~key.flag;
    }

    @Override
    public void removeDoubleProperty(Key key) {
        doubleMask &= ~key.flag;
    }

    @Override
    public void removeObjectProperty(Key key) {
        // Object slots are also nulled, so the removed value is not kept reachable by this shape.
        objectMask &= ~key.flag;
        objectProps[key.index] = null;
    }

    /* ---------------------------------------------------------------- own setters (no event) */

    public void setOwnBooleanProperty(Key key, boolean value) {
        // The value is written before the bit is set. Neither step tells listeners, which suits
        // importers that fill a shape before anyone listens.
        booleanProps[key.index] = value;
        booleanMask |= key.flag;
    }

    public void setOwnIntProperty(Key key, int value) {
        intProps[key.index] = value;
        intMask |= key.flag;
    }

    public void setOwnLongProperty(Key key, long value) {
        longProps[key.index] = value;
        longMask |= key.flag;
    }

    public void setOwnDoubleProperty(Key key, double value) {
        doubleProps[key.index] = value;
        doubleMask |= key.flag;
    }

    /**
     * A null value removes the property.
     */
    public void setOwnObjectProperty(Key key, Object value) {
        // A null clears the bit, so setting null is the same as removing the property rather than
        // defining it as null.
        objectProps[key.index] = value;
        if (value != null) {
            objectMask |= key.flag;
        } else {
            objectMask &= ~key.flag;
        }
    }

    /**
     * Sets a value by the key's type, telling no listener.
     */
    public void putOwnValue(Key key, Object value) {
        // The key type picks the store: 0 object, 1 boolean, 2 int, 3 long, 4 double, 6 additional
        // map.
        switch (key.type) {
        case 0:
            setOwnObjectProperty(key, value);
            break;
        case 1:
            // A value of the wrong class fails with ClassCastException. A null for a primitive
            // type fails when unboxed.
            setOwnBooleanProperty(key, ((Boolean) value).booleanValue());
            break;
        case 2:
            setOwnIntProperty(key, ((Number) value).intValue());
            break;
        case 3:
            setOwnLongProperty(key, ((Number) value).longValue());
            break;
        case 4:
            setOwnDoubleProperty(key, ((Number) value).doubleValue());
            break;
        case 6:
            putAdditionalProperty(key, value);
            break;
        default:
            // Any other key type, such as 5, is rejected.
            throw new IllegalStateException("Wrong Key. Please check again.");
        }
    }

    /* ---------------------------------------------------------------- setters with events */

    @Override
    public void setBooleanProperty(Key key, boolean value) {
        // old is null when the property was undefined, so listeners can tell a first definition
        // from a change. The event fires even when the new value equals the old.
        Object old = isDefined_BooleanProperty(key) ? Boolean.valueOf(booleanProps[key.index]) : null;
        setOwnBooleanProperty(key, value);
        fire(key, old);
    }

    @Override
    public void setIntProperty(Key key, int value) {
        Object old = isDefined_IntProperty(key) ? Integer.valueOf(intProps[key.index]) : null;
        setOwnIntProperty(key, value);
        fire(key, old);
    }

    @Override
    public void setLongProperty(Key key, long value) {
        Object old = isDefined_LongProperty(key) ? Long.valueOf(longProps[key.index]) : null;
        setOwnLongProperty(key, value);
        fire(key, old);
    }

    @Override
    public void setDoubleProperty(Key key, double value) {
        Object old = isDefined_DoubleProperty(key) ? Double.valueOf(doubleProps[key.index]) : null;
        setOwnDoubleProperty(key, value);
        fire(key, old);
    }

    @Override
    public void setObjectProperty(Key key, Object value) {
        // Also used with null to remove an object property with an event: the old value is
        // reported and the bit is cleared.
        Object old = isDefined_ObjectProperty(key) ? objectProps[key.index] : null;
        setOwnObjectProperty(key, value);
        fire(key, old);
    }

    protected final void fire(Key key, Object oldValue) {
        // Listeners run synchronously inside the setter, after the new value is stored.
        if (listenerTree != null) {
            listenerTree.dispatch(new DrawingModelEvent(this, key, oldValue));
        }
    }

    /* ---------------------------------------------------------------- defaults */

    @Override
    public boolean getBooleanDefaultValue(Key key) {
        // Only these flags default to true when neither the shape nor its parents define them;
        // every other boolean defaults to false.
        if (key.equals(IS_FILLED) || key.equals(IS_STROKED) || key.equals(VISIBLE)
            || key.equals(ROTATE_OK) || key.equals(FILL_OK) || key.equals(SHADOW_OK)
            || key.equals(STROKE_OK) || key.equals(USE_SHAPE_TYPE_TEXT_BOUNDS)) {
            return true;
        }
        return false;
    }

    @Override
    public Object getObjectDefaultValue(Key key) {
        // The switch is on key.index, so these case numbers must match the positions of the keys
        // in the object key table.
        switch (key.index) {
        // Index 3 falls back to the shared default coordinate space. Indexes 13 to 24 fall back to
        // the constant formats above, and anything else has no default (null).
        case 3:
            return CoordinateSpace.defaultSpace;
        case 13:
            return DEFAULT_FILL;
        case 14:
            return DEFAULT_LINE;
        case 15:
            return DEFAULT_BLIP;
        case 16:
            return DEFAULT_TEXT;
        case 17:
            return DEFAULT_GEOTEXT;
        case 18:
            return DEFAULT_OUTER_SHADOW;
        case 19:
            return DEFAULT_INNER_SHADOW;
        case 20:
            return DEFAULT_GLOW;
        case 21:
            return DEFAULT_REFLECTION;
        case 22:
            return DEFAULT_SOFT_EDGES;
        case 23:
            return DEFAULT_SCENE3D;
        case 24:
            return DEFAULT_SHAPE3D;
        default:
            return null;
        }
    }

    /**
     * The adjust value of a shape type that sets none.
     */
    public int getAdjustDefaultValue(int index) {
        // Returns 0 for every index, as the last step of getAdjustValue after own values and the
        // resolve parent.
        return 0;
    }

    /* ---------------------------------------------------------------- IShape */

    @Override
    public IShape copy() {
        // super.clone copies fields one by one, so the property arrays would be shared. Each array
        // is cloned below so later writes to the copy leave this shape untouched.
        try {
            DefaultShape copy = (DefaultShape) super.clone();
            copy.booleanProps = booleanProps.clone();
            copy.intProps = intProps.clone();
            copy.longProps = longProps.clone();
            copy.doubleProps = doubleProps.clone();
            // Only the array is new: the format objects and other values in it stay shared with
            // this shape.
            copy.objectProps = objectProps.clone();
            copy.adjustValues = adjustValues.clone();
            // The copy starts with no listeners; the container reference is carried over by clone.
            copy.listenerTree = null;
            // The maps are copied shallowly for the same reason as the arrays: keys and values are
            // shared, but adding or removing entries on one shape does not affect the other.
            if (additionalMap != null) {
                copy.additionalMap = new HashMap<Key, Object>(additionalMap);
            }
            if (map != null) {
                copy.map = new HashMap<Key, Object>(map);
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }

    @Override
    public long getShapeID() {
        // Read from this shape only, never from a parent; an unset id reads as whatever the long
        // slot holds.
        return getOwnLongProperty(SHAPE_ID);
    }

    @Override
    public void setShapeID(long shapeId) {
        // Set without an event, like the other id setters below.
        setOwnLongProperty(SHAPE_ID, shapeId);
    }

    @Override
    public int getShapeType() {
        return shapeType;
    }

    @Override
    public void setShapeType(int shapeType) {
        this.shapeType = shapeType;
    }

    @Override
    public void addModelListener(DrawingListener l) {
        // The tree is created on first use, so shapes nobody listens to carry none.
        if (listenerTree == null) {
            listenerTree = new ListenerTree();
        }
        listenerTree.addListener(l);
    }

    @Override
    public void addModelListener(Key key, DrawingListener l) {
        if (listenerTree == null) {
            listenerTree = new ListenerTree();
        }
        // Keyed listeners are held apart from the general ones in the same tree, which dispatch
        // reaches through the one call in fire.
        listenerTree.addKeyedListener(key, l);
    }

    @Override
    public void removeModelListener(DrawingListener l) {
        if (listenerTree != null) {
            listenerTree.removeListener(l);
        }
    }

    @Override
    public void removeModelListener(Key key, DrawingListener l) {
        if (listenerTree != null) {
            listenerTree.removeKeyedListener(key, l);
        }
    }

    @Override
    public void removeAllModelListener() {
        // The tree is dropped as well, so a later add starts a fresh one.
        if (listenerTree != null) {
            listenerTree.clearListeners();
        }
        listenerTree = null;
    }

    @Override
    public ShapeBounds getBounds() {
        // Read through the inherited lookup, so bounds can come from a parent when this shape sets
        // none.
        return (ShapeBounds) getObjectProperty(BOUNDS);
    }

    @Override
    public void setBounds(ShapeBounds bounds) {
        // Goes through the event-raising setter, unlike the client data below.
        setObjectProperty(BOUNDS, bounds);
    }

    @Override
    public ClientData getClientData() {
        // Client data and the client textbox are read from this shape only, never from parents.
        return (ClientData) getOwnObjectProperty(CLIENT_DATA);
    }

    @Override
    public void setClientData(ClientData clientData) {
        // Stored silently, with no model event.
        setOwnObjectProperty(CLIENT_DATA, clientData);
    }

    @Override
    public ClientTextbox getClientTextbox() {
        return (ClientTextbox) getOwnObjectProperty(CLIENT_TEXTBOX);
    }

    @Override
    public void setClientTextbox(ClientTextbox clientTextbox) {
        // Unlike setClientData, this fires a model event.
        setObjectProperty(CLIENT_TEXTBOX, clientTextbox);
    }

    /**
     * @return the slide or sheet holding this shape, or the group for a shape in a group
     */
    @Override
    public ShapeContainer getContainer() {
        return container;
    }

    @Override
    public void setContainer(ShapeContainer container) {
        this.container = container;
    }

    @Override
    public CoordinateSpace getCoordinateSpace() {
        // Inherited lookup, ending at the default space for index 3 when nothing in the chain sets
        // one.
        return (CoordinateSpace) getObjectProperty(COORDINATE_SPACE);
    }

    @Override
    public void setCoordinateSpace(CoordinateSpace space) {
        setObjectProperty(COORDINATE_SPACE, space);
    }

    @Override
    public BlipFormat getBlipFormat() {
        return (BlipFormat) getObjectProperty(BLIP_FORMAT);
    }

    @Override
    public void setBlipFormat(BlipFormat format) {
        setObjectProperty(BLIP_FORMAT, format);
    }

    @Override
    public FillFormat getFillFormat() {
        return (FillFormat) getObjectProperty(FILL_FORMAT);
    }

    @Override
    public void setFillFormat(FillFormat format) {
        setObjectProperty(FILL_FORMAT, format);
    }

    @Override
    public GlowFormat getGlowFormat() {
        return (GlowFormat) getObjectProperty(GLOW_FORMAT);
    }

    @Override
    public void setGlowFormat(GlowFormat format) {
        setObjectProperty(GLOW_FORMAT, format);
    }

    @Override
    public LineFormat getLineFormat() {
        return (LineFormat) getObjectProperty(LINE_FORMAT);
    }

    @Override
    public void setLineFormat(LineFormat format) {
        setObjectProperty(LINE_FORMAT, format);
    }

    @Override
    public Scene3DFormat getScene3DFormat() {
        return (Scene3DFormat) getObjectProperty(SCENE3D_FORMAT);
    }

    @Override
    public void setScene3DFormat(Scene3DFormat format) {
        setObjectProperty(SCENE3D_FORMAT, format);
    }

    @Override
    public Shape3DFormat getShape3DFormat() {
        return (Shape3DFormat) getObjectProperty(SHAPE3D_FORMAT);
    }

    @Override
    public void setShape3DFormat(Shape3DFormat format) {
        setObjectProperty(SHAPE3D_FORMAT, format);
    }

    @Override
    public OuterShadowFormat getOuterShadowFormat() {
        return (OuterShadowFormat) getObjectProperty(OUTER_SHADOW_FORMAT);
    }

    @Override
    public void setOuterShadowFormat(OuterShadowFormat format) {
        setObjectProperty(OUTER_SHADOW_FORMAT, format);
    }

    @Override
    public InnerShadowFormat getInnerShadowFormat() {
        return (InnerShadowFormat) getObjectProperty(INNER_SHADOW_FORMAT);
    }

    @Override
    public void setInnerShadowFormat(InnerShadowFormat format) {
        setObjectProperty(INNER_SHADOW_FORMAT, format);
    }

    @Override
    public ReflectionFormat getReflectionFormat() {
        return (ReflectionFormat) getObjectProperty(REFLECTION_FORMAT);
    }

    @Override
    public void setReflectionFormat(ReflectionFormat format) {
        setObjectProperty(REFLECTION_FORMAT, format);
    }

    @Override
    public SoftEdgesFormat getSoftEdgesFormat() {
        return (SoftEdgesFormat) getObjectProperty(SOFT_EDGES_FORMAT);
    }

    @Override
    public void setSoftEdgesFormat(SoftEdgesFormat format) {
        setObjectProperty(SOFT_EDGES_FORMAT, format);
    }

    @Override
    public TextFormat getTextFormat() {
        return (TextFormat) getObjectProperty(TEXT_FORMAT);
    }

    @Override
    public void setTextFormat(TextFormat format) {
        setObjectProperty(TEXT_FORMAT, format);
    }

    @Override
    public GeoTextFormat getGeoTextFormat() {
        return (GeoTextFormat) getObjectProperty(GEOTEXT_FORMAT);
    }

    @Override
    public void setGeoTextFormat(GeoTextFormat format) {
        setObjectProperty(GEOTEXT_FORMAT, format);
    }

    @Override
    public boolean isFlipH() {
        return getBooleanProperty(FLIP_H);
    }

    @Override
    public void setFlipH(boolean flip) {
        setBooleanProperty(FLIP_H, flip);
    }

    @Override
    public boolean isFlipV() {
        return getBooleanProperty(FLIP_V);
    }

    @Override
    public void setFlipV(boolean flip) {
        setBooleanProperty(FLIP_V, flip);
    }

    @Override
    public double getRotation() {
        return getDoubleProperty(ROTATION);
    }

    @Override
    public void setRotation(double rotation) {
        setDoubleProperty(ROTATION, rotation);
    }

    @Override
    public boolean isHidden() {
        return getBooleanProperty(HIDDEN);
    }

    @Override
    public void setHidden(boolean hidden) {
        setBooleanProperty(HIDDEN, hidden);
    }

    @Override
    public void setSpIdKey(long spIdKey) {
        // The id keys are set without events.
        setOwnLongProperty(SP_ID_KEY, spIdKey);
    }

    @Override
    public void setIdKey(long id) {
        setOwnLongProperty(ID_KEY, id);
    }

    @Override
    public int getAdjustValue(int index) {
        // The own value wins. An index outside 0 to 9 is never defined here and falls through to
        // the parent.
        if (isDefined_AdjustValue(index)) {
            return adjustValues[index];
        }
        // Falls back to the resolve parent only when it is a shape: for example, index 0 unset
        // here but set to 5400 on the master shape returns 5400.
        Object parent = getResolveParent();
        if (parent instanceof IShape) {
            return ((IShape) parent).getAdjustValue(index);
        }
        // Without a shape parent, the type default from getAdjustDefaultValue is used.
        return getAdjustDefaultValue(index);
    }

    /**
     * Tells the listeners of ADJUST_VALUES, with a snapshot of all adjust values before the change.
     */
    @Override
    public void setAdjustValue(int adjustVal, int index) {
        // The arguments are value, then index, the reverse of setOwnAdjustValue's order.
        Object old = adjustSnapshot();
        setOwnAdjustValue(index, adjustVal);
        fire(ADJUST_VALUES, old);
    }

    /**
     * @return the adjust values and, last, the mask of those defined
     */
    private int[] adjustSnapshot() {
        // The copy is one longer than the values, and the extra last slot carries the mask, so a
        // snapshot alone says which values were defined.
        int[] snapshot = java.util.Arrays.copyOf(adjustValues, ADJUST_COUNT + 1);
        snapshot[ADJUST_COUNT] = adjustMask;
        return snapshot;
    }

    public void setOwnAdjustValue(int index, int value) {
        // Only indexes 0 to 9 are valid; any other index throws ArrayIndexOutOfBoundsException
        // before the mask is touched.
        adjustValues[index] = value;
        adjustMask |= 1 << index;
    }

    public boolean isDefined_AdjustValue(int index) {
        // Negative and too-large indexes are checked first, so 1 << index never uses an
        // out-of-range shift.
        return index >= 0 && index < ADJUST_COUNT && (adjustMask & (1 << index)) != 0;
    }

    @Override
    public TextBoxRect getTextboxRect() {
        return (TextBoxRect) getObjectProperty(VML_TEXT_BOX_RECT);
    }

    @Override
    public void putAllFrom(Format source) {
        // Only keys the source defines itself are copied. Each one goes through put, so listeners
        // hear one event per key, and adjust values arrive as a snapshot.
        Set<Key> keys = source.getKeySet();
        if (keys == null) {
            return;
        }
        for (Key key : keys) {
            put(key, source.get(key));
        }
    }

    @Override
    public Set<Key> getKeySet() {
        // A fresh set of the keys this shape defines itself; values inherited from parents or
        // defaults are not included.
        Set<Key> keys = new HashSet<Key>();
        for (Key k : booleanPropKeys) {
            if (isDefined_BooleanProperty(k)) {
                keys.add(k);
            }
        }
        for (Key k : allIntPropKeys) {
            if (isDefined_IntProperty(k)) {
                keys.add(k);
            }
        }
        for (Key k : longPropKeys) {
            if (isDefined_LongProperty(k)) {
                keys.add(k);
            }
        }
        for (Key k : doublePropKeys) {
            if (isDefined_DoubleProperty(k)) {
                keys.add(k);
            }
        }
        for (Key k : objectPropKeys) {
            if (isDefined_ObjectProperty(k)) {
                keys.add(k);
            }
        }
        // Adjust values appear as one ADJUST_VALUES key, matching how get and put carry them.
        if (adjustMask != 0) {
            keys.add(ADJUST_VALUES);
        }
        if (additionalMap != null) {
            keys.addAll(additionalMap.keySet());
        }
        return keys;
    }

    @Override
    public Insets getWrapDistance() {
        Insets insets = (Insets) getObjectProperty(WRAP_DISTANCE);
        // When none is set, a new zero Insets is returned each call, so callers cannot change a
        // shared default through it.
        return insets == null ? new Insets(0, 0, 0, 0) : insets;
    }

    public void setWrapDistance(Insets insets) {
        setObjectProperty(WRAP_DISTANCE, insets);
    }

    @Override
    public void setWrapPolygonVertices(Point[] wrapPolygonVertices) {
        setObjectProperty(WRAP_POLYGON_VERTICES, wrapPolygonVertices);
    }

    @Override
    public boolean isUserDrawn() {
        return getBooleanProperty(USER_DRAWN);
    }

    @Override
    public boolean isArrowOK() {
        return getBooleanProperty(ARROW_OK);
    }

    @Override
    public boolean isFillOK() {
        return getBooleanProperty(FILL_OK);
    }

    public void setFillOK(boolean fillOK) {
        // Set silently, like setRotateOK and setInkType, while the getters read through the
        // inherited lookup.
        setOwnBooleanProperty(FILL_OK, fillOK);
    }

    @Override
    public boolean isRotateOK() {
        return getBooleanProperty(ROTATE_OK);
    }

    @Override
    public void setRotateOK(boolean rotateOK) {
        setOwnBooleanProperty(ROTATE_OK, rotateOK);
    }

    @Override
    public boolean isShadowOK() {
        return getBooleanProperty(SHADOW_OK);
    }

    @Override
    public boolean isStrokeOK() {
        return getBooleanProperty(STROKE_OK);
    }

    @Override
    public boolean isSelected() {
        // Selection is read only from this shape's own bit: an undefined flag reads false whatever
        // parents hold, and setSelected raises an event.
        return getOwnBooleanProperty(SELECTED) && isDefined_BooleanProperty(SELECTED);
    }

    @Override
    public void setSelected(boolean selected) {
        setBooleanProperty(SELECTED, selected);
    }

    @Override
    public void setLockAspectRatio(boolean flag) {
        setBooleanProperty(LOCK_ASPECT_RATIO, flag);
    }

    @Override
    public boolean isChild() {
        // A shape counts as a child only while its container is a GroupShape; one that is not yet
        // placed is not a child.
        return container instanceof GroupShape;
    }

    @Override
    public void setInkType(boolean inkType) {
        setOwnBooleanProperty(INK_TYPE, inkType);
    }

    @Override
    public boolean isInkType() {
        return getBooleanProperty(INK_TYPE);
    }

    /**
     * A shape is itself: two shapes with the same properties are still two shapes.
     */
    @Override
    public boolean equals(Object obj) {
        // Identity equality keeps shapes usable as hash keys while their properties change, and
        // keeps two identical-looking shapes apart.
        return this == obj;
    }

    @Override
    public int hashCode() {
        // Matches equals by using the identity hash, not the property values.
        return System.identityHashCode(this);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[id=" + getShapeID() + ", type=" + shapeType + "]";
    }
}
