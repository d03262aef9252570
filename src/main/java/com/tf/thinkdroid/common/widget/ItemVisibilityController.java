/*
 * A single operation: show or hide a bar item by id, with a View visibility constant.
 */
package com.tf.thinkdroid.common.widget;

/**
 * Shows or hides an item of a bar by its id.
 */
public interface ItemVisibilityController {
    void setItemVisibility(int itemId, int visible);
}
