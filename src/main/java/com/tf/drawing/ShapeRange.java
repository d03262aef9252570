/*
 * Treats an ordered list of shapes as one shape. Every property setter and remover is forwarded to
 * each member in list order, while getters report one value only when the members agree and
 * otherwise a sentinel: null, false or -1. add and removal fire a ShapeListChangeEvent to the
 * registered RuleListeners; append, detach and setShape change the list without notifying.
 * subRange, filterSelected and cloneRange build new ranges that share the member objects but start
 * with no listeners.
 */
package com.tf.drawing;

import java.util.ArrayList;
import java.util.Vector;

/**
 * ShapeRange class
 */
public class ShapeRange extends DefaultShape implements DrawingObject {

	/** DrawingObject list */
	public ArrayList<IShape> shapes = new ArrayList<IShape>();
    /** ChangeEvent fire수에 사용하는 ChangeListener List */
    private transient Vector<RuleListener> listeners = new Vector<RuleListener>();
    
    public ShapeRange() {
    }

    /**
     * Members are added in source order; the new range has no listeners yet, so the events fired
     * by add reach no one.
     */
    public ShapeRange(DrawingObject source) {
		int m = source.size();
		for (int i = 0; i<m; i++) {
			add(source.getShapeAt(i));
		}
    }

    @Override
    public final ShapeRange subRange(int index, int size) {
		// Takes size members starting at index, e.g. index 2 and size 3 collect members 2, 3 and
		// 4; an index past the end throws IndexOutOfBoundsException from the list, and the shapes
		// are shared, not copied.
		ShapeRange range = new ShapeRange();
	
		for(int i = 0; i < size; i++) {
	    	range.add(getShapeAt(index + i));
		}
	
		return range;
    }
    
    /**
     * 本体がselect状態のshapeだけをshapeRangeにして返す。
     */
    @Override
    public final ShapeRange filterSelected() {
    	
    	// Members keep their original order; an empty range gives an empty result.
    	ShapeRange selectedRange = new ShapeRange();
    	for (int i = 0, size = shapes.size(); i < size; ++i) {
    		IShape shape = getShapeAt(i);
    		if (shape.getBooleanProperty(booleanProp3/* selected */)) {
    			selectedRange.add(shape);
    		}
    	}
    	return selectedRange;
    }
    
    /**
     * The range keeps no properties of its own: every write is forwarded to each member, and on an
     * empty range it does nothing.
     */
    @Override
    public void put(Key key, Object value) {
    	for (IShape shape : shapes) {
    		shape.put(key, value);
    	}
    }
    
    @Override
    public void setBooleanProperty(Key key, boolean newValue) {
       	for (IShape shape : shapes) {
    		shape.setBooleanProperty(key, newValue);
    	}
    }
    
    @Override
    public void setIntProperty(Key key, int newValue) {
       	for (IShape shape : shapes) {
    		shape.setIntProperty(key, newValue);
    	}
    }
    
    @Override
    public void setLongProperty(Key key, long newValue) {
       	for (IShape shape : shapes) {
    		shape.setLongProperty(key, newValue);
    	}
    }
    
    @Override
    public void setDoubleProperty(Key key, double newValue) {
       	for (IShape shape : shapes) {
    		shape.setDoubleProperty(key, newValue);
    	}
    }
    
    @Override
    public void setObjectProperty(Key key, Object newValue) {
       	for (IShape shape : shapes) {
    		shape.setObjectProperty(key, newValue);
    	}
    }
    
    @Override
    public void putAllFrom(Format other) {
       	for (IShape shape : shapes) {
    		shape.putAllFrom(other);
    	}
    }

    @Override
    public Object get(Key key) {
    	if (shapes.size() == 0) {
    		return null;
    	}
    	// The first member's value is the reference; any later member whose value differs by
    	// equals, or is non-null where the reference is null, makes the result null, e.g. values
    	// a, a, b give null. A null result can therefore mean no members, all null, or
    	// disagreement.
    	Object value = getShapeAt(0).get(key);
       	for (int i = 1; i < shapes.size(); i++) {
       		Object a = getShapeAt(i).get(key);
       		if ((value == null && a != null) || (value != null && !value.equals(a))) { 
       			return null;
       		}
    	}
    	return value;
    }
    
    @Override
    public boolean getBooleanProperty(Key key) {
    	if (shapes.size() == 0) {
    		return false;
    	}
    	// Only the first member's value is returned; the loop checks that each other member
    	// defines the key exactly when the first one does, an exclusive-or on isDefined, and
    	// returns false when one differs. The values themselves are not compared, so when all
    	// members define the key the first member's value comes back.
    	boolean value = getShapeAt(0).getBooleanProperty(key);
       	for (int i = 1; i < shapes.size(); i++) {
       		if (!getShapeAt(0).isDefined(key) && getShapeAt(i).isDefined(key) || getShapeAt(0).isDefined(key) && !getShapeAt(i).isDefined(key)) {
       			return false;
       		}
    	}
    	return value;
    }
    
    @Override
    public int getIntProperty(Key key) {
    	if (shapes.size() == 0) {
    		return -1;
    	}
    	// The same definedness check as the boolean getter; -1 marks an empty range or mixed
    	// definedness and cannot be told apart from a stored -1.
    	int value = getShapeAt(0).getIntProperty(key);
       	for (int i = 1; i < shapes.size(); i++) {
       		if (!getShapeAt(0).isDefined(key) && getShapeAt(i).isDefined(key) || getShapeAt(0).isDefined(key) && !getShapeAt(i).isDefined(key)) {
       			return -1;
       		}
    	}
    	return value;
    }
    
    @Override
    public long getLongProperty(Key key) {
    	if (shapes.size() == 0) {
    		return -1;
    	}
    	// Like the int getter, with -1 as the long sentinel.
    	long value = getShapeAt(0).getLongProperty(key);
       	for (int i = 1; i < shapes.size(); i++) {
       		if (!getShapeAt(0).isDefined(key) && getShapeAt(i).isDefined(key) || getShapeAt(0).isDefined(key) && !getShapeAt(i).isDefined(key)) {
       			return -1;
       		}
    	}
    	return value;
    }
    
    @Override
    public double getDoubleProperty(Key key) {
    	if (shapes.size() == 0) {
    		return -1;
    	}
    	// Like the int getter, with -1.0 as the sentinel.
    	double value = getShapeAt(0).getDoubleProperty(key);
       	for (int i = 1; i < shapes.size(); i++) {
       		if (!getShapeAt(0).isDefined(key) && getShapeAt(i).isDefined(key) || getShapeAt(0).isDefined(key) && !getShapeAt(i).isDefined(key)) {
       			return -1;
       		}
    	}
    	return value;
    }
    
    @Override
    public Object getObjectProperty(Key key) {
    	if (shapes.size() == 0) {
    		return null;
    	}
    	// Here null means an empty range, mixed definedness, or a first member that holds null.
    	Object value = getShapeAt(0).getObjectProperty(key);
       	for (int i = 1; i < shapes.size(); i++) {
       		if (!getShapeAt(0).isDefined(key) && getShapeAt(i).isDefined(key) || getShapeAt(0).isDefined(key) && !getShapeAt(i).isDefined(key)) {
       			return null;
       		}
    	}
    	return value;
    }

    @Override
    public void remove(Key key) {
    	for (IShape shape : shapes) {
    		shape.remove(key);
    	}
    }

    @Override
    public void removeBooleanProperty(Key key) {
     	for (IShape shape : shapes) {
    		shape.removeBooleanProperty(key);
    	}
    }

    @Override
    public void removeIntProperty(Key key) {
     	for (IShape shape : shapes) {
    		shape.removeIntProperty(key);
    	}
    }

    @Override
    public void removeLongProperty(Key key) {
     	for (IShape shape : shapes) {
    		shape.removeLongProperty(key);
    	}
    }

    @Override
    public void removeDoubleProperty(Key key) {
	 	for (IShape shape : shapes) {
			shape.removeDoubleProperty(key);
		}
    }

    @Override
    public void removeObjectProperty(Key key) {
       	for (IShape shape : shapes) {
    		shape.removeObjectProperty(key);
    	}
    }

    /**
     * Append DrawingObject
     * @param shape DrawingObject
     */
    @Override
    public final void add(IShape shape) {
    	// Appends through the indexed add so listeners are notified, unlike append.
    	add(shapes.size(), shape);
    }
    @Override
    public final void add(int index, IShape shape) {
		shapes.add(index, shape);
		// The event carries the inserted shape and its index, with 0 where removeAt passes 1, and
		// fires after the list has changed.
		fireChange(new ShapeListChangeEvent(this, shape, index, 0));
    }
    @Override
    public final void append(IShape shape) {
		// The same insertion at the end as add, but no event is fired.
		shapes.add(shapes.size(), shape);
    }

    /**
     * Remove DrawingObject
     * @param shape DrawingObject
     */
    @Override
    public final boolean remove(IShape shape) {
    	// Finds the first member equal to shape; when it is absent or null, false is returned
    	// without firing, otherwise the removal goes through removeAt and notifies listeners.
    	int index = indexOf(shape);
    	if (index == -1) {
    		return false;
    	}
    	return removeAt(index) != null;
    }
    @Override
    public final IShape removeAt(int index) {
    	// ArrayList.remove throws IndexOutOfBoundsException for a bad index; the event fires only
    	// when the removed element is non-null.
    	IShape shape = shapes.remove(index);
    	if (shape != null) {
    		fireChange(new ShapeListChangeEvent(this, shape, index, 1));
    	}
        return shape;
    }
    
    /**
     * detachはremoveとちがってlistener発火はしない。
     */
    @Override
    public final boolean detach(IShape shape) {
		int index = indexOf(shape);
		if (index == -1) {
			return false;
		} else {
			return detachAt(index) != null;
		} 
	}
	
    @Override
    public final IShape detachAt(int index) {
		// Plain list removal with no event; the removed member is returned.
		return shapes.remove(index);
    }
    
    /**
     * Replace DrawingObject of specific index
     */
    @Override
    public final void setShape(int index, IShape shape) {
    	// Replaces in place without notifying listeners; a bad index throws from ArrayList.set.
    	shapes.set(index, shape);
    }
    
    /**
     * Return DrawingObject of specific index
     */
    @Override
    public final IShape getShapeAt(int index) {
        return shapes.get(index);
    }
    
    /**
     * Return index of DrawingObject
     */
    @Override
    public final int indexOf(IShape shape) {
    	// A null shape is never searched for, so contains(null) is false even if a null entry was
    	// stored through append.
    	if (shape == null) {
    		return -1;
    	}
        return shapes.indexOf(shape);
    }
    
    public final boolean contains(IShape shape){
        return indexOf(shape) != -1;
    }
    
    @Override
    public final int size(){
    	return shapes.size();
    }
    
    /**
     * A full-length subRange: a new range over the same member objects, with no listeners.
     */
    public final DrawingObject cloneRange() {
    	return subRange(0, shapes.size());
    }

	@Override
	public IShape copy() {
		// Like cloneRange, the copy shares its member objects with this range.
		return (IShape) cloneRange();
	}
	
	@Override
	public String toString(){
		return shapes.toString();
	}

    /**
     * Notify registered listeners of the change
     * @param event Change Event Object
     */
    private void fireChange(ShapeListChangeEvent event){
    	// Listeners must not add or remove listeners inside onShapeListChanged. The Vector iterator is
    	// fail-fast and would throw ConcurrentModificationException.
    	for (RuleListener e : listeners) {
    		// Listeners run synchronously on the calling thread in registration order, after the
    		// list has already changed.
    		e.onShapeListChanged(event);
	    }
    }

	@Override
	public final void addListener(RuleListener ruleListener) {
		// The Vector allows duplicates, so a listener added twice is called twice per event, and
		// removeListener drops only its first occurrence.
		listeners.add(ruleListener);
	}
	
	@Override
	public final void removeListener(RuleListener ruleListener) {
		listeners.remove(ruleListener);
	}
	
	@Override
	public boolean equals(Object another) {
		// Two ranges are equal when their member lists hold equal shapes in the same order;
		// listeners take no part.
		if (another instanceof ShapeRange) {
			ShapeRange other = (ShapeRange) another;
			return shapes.equals(other.shapes);
		} else {
			return false;
		}
	}
}
