/*
 * A one-method contract for passing on a PropertyChangeEvent, such as a pooled CVMutableEvent.
 */
package com.tf.thinkdroid.calcchart;

import java.beans.PropertyChangeEvent;

/**
 * Something that hands property change events on to the views that listen.
 */
public interface EventNotifier {

	void fireEvent(PropertyChangeEvent event);
}
