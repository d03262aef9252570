/*
 * Adds enabling and disabling to the show and hide by item id that ItemVisibilityController
 * declares.
 */
package com.tf.thinkdroid.common.widget;

/**
 * The items of a screen's action bar and menu, by id: enabled or not, shown or not.
 */
public interface ActionMenu extends ItemVisibilityController {
    void setEnabled(int itemId, boolean enabled);
}
