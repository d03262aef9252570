/*
 * Declares the operations an action bar controller must offer: showing and hiding the bar and its
 * items, adding buttons, menu items, separators and custom views keyed by item id, changing
 * titles, icons and display options, and taking part in the options menu callbacks. It also
 * carries the item visibility and action menu contracts it extends, so one implementation covers
 * all of them.
 */
package com.tf.thinkdroid.common.widget;

import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

public interface IActionbarManager extends ItemVisibilityController, ActionMenu {
    public static final int ORIENTATION_DUAL = -1;

    public abstract void setUseHomeButton(boolean use);
    public abstract void hideActionbar();
    public abstract void showActionbar();
    public abstract int getActionbarVisibility();
    public abstract void setViewerMode(boolean viewerMode);
    public abstract void showActionbarItems();
    public abstract void hideActionbarItems();
    public abstract boolean isShowActionbarItems();
    public abstract int getActionbarHeight();
    public abstract void invalidate();
    public abstract void setSplitMode(boolean splitMode);
    
    public abstract void setParentView(ViewGroup parent);

    public abstract void setUISet(int uiset);

    /**
     * These overloads add an icon button by item id. The longer forms add explicit visibility and
     * an async flag, and how those flags are handled is left to the implementation.
     */
    public abstract void addIconButton(Integer itemId, String labelText, Drawable icon);
    public abstract void addIconButton(Integer itemId, String labelText, Drawable icon, boolean isVisible);

    public abstract void addIconButton(Integer itemId, String labelText, Drawable icon, boolean isVisible, boolean async);
    
    /**
     * Options menu items come in three overloads, which add first an async flag and then an
     * indicator flag. Sub-menu items are placed under an existing menu id.
     */
    public abstract void addOptionsMenuItem(int menuId, String itemLabel, Drawable icon);
    public abstract void addOptionsMenuItem(int menuId, String itemLabel, Drawable icon, boolean async);
    public abstract void addOptionsMenuItem(int menuId, String itemLabel, Drawable icon, boolean async, boolean hasIndicator);

    public abstract void addOptionsSubMenuItem(int menuId, int subMenuId, String itemLabel, Drawable icon);
    public abstract void addOptionsSubMenuItem(int menuId, int subMenuId, String itemLabel, Drawable icon, boolean isEnabled);
    public abstract void changeOptionsMenuItemTitile(int menuId, String labelText);

    public abstract void addTitleIconButton(Integer itemId, String label, Drawable icon, boolean showsBackIcon);
    public abstract void addCollapseActionViewButton(Integer itemId, String description, Drawable icon, View collapseActionView);

    public abstract void addInvisibleItem(Integer id);

    public abstract void addCustomView(int id, View resView);

    public abstract void addSeparator(Drawable separatorIcon);

    public abstract void setActionbarTitle(String title);

    public abstract void setActionbarIcon(int resId);

    public abstract View findActionbarHomeItem();
    public abstract View findActionbarItem(int id);

    public abstract void setActionbarTitleVisibility(int visibility);
    public abstract void setShowHideAnimationEnabled(boolean enabled);

    public abstract void setShowActionbarTitleOnPortrait(boolean show);

    public abstract void setIcon(int id, int resId);
    public abstract void setTitle(int id, String title);

    public abstract void setDisplayShowHomeEnabled(boolean enabled);
    public abstract void setDisplayOptions(int options);
    public abstract int getDisplayOptions();
    public abstract void setDisplayHomeAsUpEnabled(boolean enabled);
    
    /**
     * These mirror the activity's options menu callbacks and return a boolean like them, so an
     * activity can delegate its own callbacks here.
     */
    public abstract void setOnPrepareOptionsMenuListener(OnPrepareOptionsMenuListener listener);
    public abstract boolean onPrepareOptionsMenu(Menu menu);
    public abstract boolean onCreateOptionsMenu(Menu menu);
    
    public abstract void setProgressIndicatorVisibility(boolean visible, int pressItemId);
    public abstract void setLimitedMode(boolean isLimitedMode);
    public abstract boolean isLimitedMode();
    /**
     * Redeclared from an extended interface. It takes an item id and a visibility value.
     */
    @Override
    public abstract void setItemVisibility(int itemId, int visible);

    /**
     * Interface methods are implicitly public and abstract, so this one matches the other
     * declarations even without the modifiers. It sets an icon from a drawable rather than from a
     * resource id.
     */
    void setIcon(int iconItemIndex, Drawable drawable);

    public abstract void setEnabled(int itemId, boolean enabled);


}
