/*
 * Defines a single callback for shape list changes, which receives a ShapeListChangeEvent.
 */
package com.tf.drawing;

import java.util.EventListener;

/**
 * Listens to shapes added to or removed from a shape list.
 */
public interface ShapeListListener extends EventListener {

    public void onShapeListChanged(ShapeListChangeEvent event);
}
