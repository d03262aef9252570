package com.tf.thinkdroid.write.ni.ui;

import android.view.MotionEvent;
import android.view.View;

import com.tf.thinkdroid.common.widget.contextmenu.ContextMenuContainer;
import com.tf.thinkdroid.common.widget.contextmenu.ContextMenuListener;
import com.tf.thinkdroid.common.widget.contextmenu.TFContextMenu;
import com.tf.thinkdroid.write.ni.WriteEventHandler.SelectionState;

/**
 * Context menu control for the write view. The showContextMenuOnTextSelection,
 * showContextMenuOnText and showContextMenu overloads differ in whether a touch event, a selection
 * state or a menu id places the menu.
 */
public interface IWriteContextMenuHandler {

    public abstract ContextMenuContainer getContextMenu();

    public abstract int getContextMenuHeight();

    public abstract ContextMenuListener getTableEditPopup();

    public abstract void setExceptHyperlinkMenuItem(boolean except);

    public abstract void dismissContextMenu();

    public abstract boolean isShowingCurrentContextMenu();

    public abstract TFContextMenu getCurrentContexMenu();

    /**
     * Shows the context menu for a selected shape, text shape or group shape.
     * @param event TouchEvent
     */
    public abstract void showContextMenuOnShape(MotionEvent event);

    /**
     * Shows the context menu for a selected table.
     * @param event
     */
    public abstract void showContextMenuOnTable(MotionEvent event);

    /**
     * Shows the context menu for a selected table cell.
     * @param event
     * @param tablePos position of the selected cell
     */
    public abstract void showContextMenuOnCell(MotionEvent event, int tablePos);

    /**
     * Shows the context menu for a text selection.
     * @param ss
     */
    public abstract void showContextMenuOnTextSelection(SelectionState ss);

    /**
     * Same as the SelectionState overload, with the touch event also supplied.
     */
    public abstract void showContextMenuOnTextSelection(MotionEvent me, SelectionState ss);
    
    /**
     * Variant that takes a menu id instead of a touch event.
     */
    public abstract void showContextMenuOnTextSelection(int contextMenu, SelectionState ss);
    
    /**
     * Shows the context menu for text.
     * @param ss
     */
    public abstract void showContextMenuOnText(SelectionState ss);

    public abstract void showContextMenuOnText(MotionEvent me, SelectionState ss);


    /**
     * Shows the context menu at its previous position.
     * @param menuId
     * @param view
     */
    public abstract void showContextMenuOldPosition(int menuId, View view);

    /**
     * Shows the menu at the center of the screen.
     *
     * @param menuId
     * @param view
     * @param edge
     */
    public abstract void showAtScreenCenter(int menuId, View view, int edge);

    /**
     * Variant taking both the touch event and the selection state.
     */
    public abstract void showContextMenu(MotionEvent me, SelectionState ss);

    /**
     * Shows the context menu relative to the given view.
     *
     * @param menuId
     * @param view
     * @param direction
     * @param x
     * @param y
     */
    public abstract void showContextMenu(int menuId, View view, int direction, int x, int y);

    /**
     * Read side of the flag passed to setExceptHyperlinkMenuItem.
     */
    public abstract boolean isHyperlinkExcepted();

    /**
     * Checks an arrow position given as direction, x, y and an offset.
     */
    boolean isValidArrowPosition(int direction, int x, int y, int offset);
}
