package com.tf.drawing;

import java.util.EventListener;

/**
 * Listens to property changes of a shape.
 */
public interface DrawingListener extends EventListener {

    /**
     * Called after a property of a shape changed.
     * @param event the event; its oldValue is the value before the change
     */
    public void onModelEvent(DrawingModelEvent event);
}
