package com.tf.drawing;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * ListenerTree for listeners. This tree has listeners for itself and subtrees associated with <code>Key</code>s. So, you can
 * add a listener to this tree or to a subtree associated with a specified key. When an event is dispatched, the listeners of
 * this tree are notified first, then those of the subtree associated with the event's key, and so on down the tree.
 */
public final class ListenerTree {

	/**
	 * List of listeners for this node. null if no listeners.
	 */
	protected List<DrawingListener> listeners;

	/**
	 * Subtrees associated with keys. null if there are none.
	 */
	protected Hashtable<IShape.Key, ListenerTree> keyedChildren;

	/**
	 * Adds a listener to this node.
	 */
	public final void addListener(DrawingListener l) {
		if (listeners == null)
			listeners = new ArrayList<DrawingListener>();
		listeners.add(l);
	}

	/**
	 * Adds a listener to a sub node
	 */
	public final void addKeyedListener(IShape.Key key, DrawingListener l) {
		if (keyedChildren == null)
			keyedChildren = new Hashtable<IShape.Key, ListenerTree>();

		ListenerTree t = keyedChildren.get(key);
		if (t == null) {
			t = new ListenerTree();
			keyedChildren.put(key, t);
		}
		t.addListener(l);
	}

	/**
	 * Removes a listener from this node.
	 */
	public final void removeListener(DrawingListener l) {
		if (listeners == null)
			return;
		listeners.remove(l);
	}

	/**
	 * Removes a listener from a sub node.
	 */
	public final void removeKeyedListener(IShape.Key key, DrawingListener l) {
		if (keyedChildren == null)
			return;

		ListenerTree t = keyedChildren.get(key);
		if (t == null)
			return;
		t.removeListener(l);
		// The subtree is removed once it has no listeners, so dispatch stops one level higher for
		// that key.
		if (t.listeners.size() == 0) {
			keyedChildren.remove(key);
		}
	}

	/**
	 * Removes all listeners from this tree
	 */
	public final void clearListeners() {
		// A node with no listeners of its own still clears its keyed subtrees.
		if (listeners != null)
			listeners.clear();
		if (keyedChildren != null) {
			for (Iterator<IShape.Key> iter = keyedChildren.keySet().iterator(); iter.hasNext();) {
				ListenerTree t = keyedChildren.get(iter.next());
				t.clearListeners();
			}
		}

		// Both fields are reset to null, the same state as a new tree, so add methods recreate
		// them.
		listeners = null;
		keyedChildren = null;

	}

	/**
	 * Dispatch a event.
	 * 
	 * @param event
	 */
	public final void dispatch(DrawingModelEvent event) {
		// Listeners at each level run before those of the next one. Every level is looked up with
		// the same event.key, so only the chain of subtrees under that one key is reached.
		ListenerTree t = this;
		do {
			if (t.listeners != null) {
				for (DrawingListener l : t.listeners)
					l.onModelEvent(event);
			}
			if (t.keyedChildren == null)
				return;
			t = t.keyedChildren.get(event.key);
		} while (t != null);

	}
}
