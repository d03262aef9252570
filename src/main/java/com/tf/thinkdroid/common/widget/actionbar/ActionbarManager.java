/*
 * Keeps its own list of Item records, and rebuilds the activity's options menu from it. Every
 * change to an item or a flag calls invalidate, which asks the activity to recreate its menu. The
 * items reach the menu only through onCreateOptionsMenu and onPrepareOptionsMenu, which take the
 * activity's Menu. Ids are unique in the list, because add replaces an item with the same id. The
 * platform ActionBar is looked up on each call and may be absent; then bar calls do nothing, or
 * report 0 or GONE.
 */
package com.tf.thinkdroid.common.widget.actionbar;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.tf.thinkdroid.common.widget.IActionbarManager;
import com.tf.thinkdroid.common.widget.OnPrepareOptionsMenuListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen's action bar over the platform's ActionBar: the buttons and options menu items that
 * the screen adds become items of its options menu (buttons shown in the bar, options in the
 * overflow), with their visibility and enabled state. A click on an item goes to the screen's
 * onOptionsItemSelected, which runs the action of its id.
 */
public class ActionbarManager implements IActionbarManager {

    /** An item that the screen added. */
    private static final class Item {
        final int id;
        String title;
        Drawable icon;
        /**
         * True puts the item in the bar when there is room, and keeps it visible in limited mode;
         * false sends it to the overflow.
         */
        boolean button;
        boolean visible = true;
        boolean enabled = true;

        Item(int id, String title, Drawable icon, boolean button) {
            this.id = id;
            this.title = title;
            this.icon = icon;
            this.button = button;
        }
    }

    private final Activity activity;
    /**
     * Menu order is the order of adding. Re-adding an id moves its item to the end, which also
     * shifts the indexes that setIcon(int, Drawable) uses.
     */
    private final List<Item> items = new ArrayList<Item>();
    /**
     * Called at the start of every onPrepareOptionsMenu, before the items are copied to the menu.
     */
    private OnPrepareOptionsMenuListener prepareListener;
    private boolean viewerMode;
    /**
     * A master switch: while false, every item is hidden, whatever its own visibility.
     */
    private boolean itemsShown = true;
    /**
     * While true, onPrepareOptionsMenu hides every item that is not a button.
     */
    private boolean limitedMode;

    protected ActionbarManager(Activity activity) {
        this.activity = activity;
    }

    public static IActionbarManager create(Activity activity) {
        return new ActionbarManager(activity);
    }

    /**
     * Fetched fresh each time. It is null when the activity has no action bar, so every caller
     * checks.
     */
    private ActionBar bar() {
        return activity.getActionBar();
    }

    /**
     * A linear search that returns the first match. Unknown ids give null, and callers then do
     * nothing.
     */
    private Item find(int id) {
        for (Item item : items) {
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    /**
     * Adding id 7 twice leaves one item, now at the end, with the newer title, icon and flags.
     */
    private void add(Item item) {
        Item old = find(item.id);
        if (old != null) {
            items.remove(old);
        }
        items.add(item);
        invalidate();
    }

    @Override
    public void setUseHomeButton(boolean use) {
        setDisplayHomeAsUpEnabled(use);
    }

    @Override
    public void hideActionbar() {
        if (bar() != null) {
            bar().hide();
        }
    }

    @Override
    public void showActionbar() {
        if (bar() != null) {
            bar().show();
        }
    }

    @Override
    public int getActionbarVisibility() {
        // VISIBLE only when a bar exists and is showing; every other case reports GONE.
        return bar() != null && bar().isShowing() ? View.VISIBLE : View.GONE;
    }

    @Override
    public void setViewerMode(boolean viewerMode) {
        this.viewerMode = viewerMode;
    }

    @Override
    public void showActionbarItems() {
        itemsShown = true;
        invalidate();
    }

    @Override
    public void hideActionbarItems() {
        itemsShown = false;
        invalidate();
    }

    @Override
    public boolean isShowActionbarItems() {
        return itemsShown;
    }

    @Override
    public int getActionbarHeight() {
        return bar() != null ? bar().getHeight() : 0;
    }

    @Override
    public void invalidate() {
        // invalidateOptionsMenu makes the platform call onCreateOptionsMenu, and then
        // onPrepareOptionsMenu, again, which pushes the items' new state into the menu.
        activity.invalidateOptionsMenu();
    }

    @Override
    public void setSplitMode(boolean splitMode) {
    }

    @Override
    public void setParentView(ViewGroup parent) {
    }

    @Override
    public void setUISet(int uiset) {
    }

    @Override
    public void addIconButton(Integer itemId, String labelText, Drawable icon) {
        addIconButton(itemId, labelText, icon, true);
    }

    @Override
    public void addIconButton(Integer itemId, String labelText, Drawable icon, boolean isVisible) {
        // itemId is unboxed, so it must not be null.
        Item item = new Item(itemId.intValue(), labelText, icon, true);
        item.visible = isVisible;
        add(item);
    }

    @Override
    public void addIconButton(Integer itemId, String labelText, Drawable icon, boolean isVisible, boolean async) {
        addIconButton(itemId, labelText, icon, isVisible);
    }

    @Override
    public void addOptionsMenuItem(int menuId, String itemLabel, Drawable icon) {
        add(new Item(menuId, itemLabel, icon, false));
    }

    @Override
    public void addOptionsMenuItem(int menuId, String itemLabel, Drawable icon, boolean async) {
        addOptionsMenuItem(menuId, itemLabel, icon);
    }

    @Override
    public void addOptionsMenuItem(int menuId, String itemLabel, Drawable icon, boolean async, boolean hasIndicator) {
        addOptionsMenuItem(menuId, itemLabel, icon);
    }

    /**
     * The item is keyed and found by subMenuId, as a flat entry in the overflow.
     */
    @Override
    public void addOptionsSubMenuItem(int menuId, int subMenuId, String itemLabel, Drawable icon) {
        add(new Item(subMenuId, itemLabel, icon, false));
    }

    @Override
    public void addOptionsSubMenuItem(int menuId, int subMenuId, String itemLabel, Drawable icon, boolean isEnabled) {
        Item item = new Item(subMenuId, itemLabel, icon, false);
        item.enabled = isEnabled;
        add(item);
    }

    /**
     * Like setTitle, it does nothing when no item has menuId.
     */
    @Override
    public void changeOptionsMenuItemTitile(int menuId, String labelText) {
        setTitle(menuId, labelText);
    }

    /**
     * Added as a visible bar button, titled with the label.
     */
    @Override
    public void addTitleIconButton(Integer itemId, String label, Drawable icon, boolean showsBackIcon) {
        addIconButton(itemId, label, icon, true);
    }

    /**
     * Added as a visible bar button, titled with the description.
     */
    @Override
    public void addCollapseActionViewButton(Integer itemId, String description, Drawable icon, View collapseActionView) {
        addIconButton(itemId, description, icon, true);
    }

    /**
     * Reserves the id as a hidden overflow entry with an empty title, so that setItemVisibility,
     * setTitle or setEnabled can act on it later.
     */
    @Override
    public void addInvisibleItem(Integer id) {
        Item item = new Item(id.intValue(), "", null, false);
        item.visible = false;
        add(item);
    }

    @Override
    public void addCustomView(int id, View resView) {
    }

    @Override
    public void addSeparator(Drawable separatorIcon) {
    }

    @Override
    public void setActionbarTitle(String title) {
        // Without a bar, the title goes to the activity's own title instead.
        if (bar() != null) {
            bar().setTitle(title);
        } else {
            activity.setTitle(title);
        }
    }

    @Override
    public void setActionbarIcon(int resId) {
        if (bar() != null) {
            bar().setIcon(resId);
        }
    }

    @Override
    public View findActionbarHomeItem() {
        return null;
    }

    @Override
    public View findActionbarItem(int id) {
        // Searches the activity's whole view hierarchy, not only the bar; null when no view has
        // the id.
        return activity.findViewById(id);
    }

    @Override
    public void setActionbarTitleVisibility(int visibility) {
        if (bar() != null) {
            // Only View.VISIBLE shows the title; INVISIBLE and GONE both hide it.
            bar().setDisplayShowTitleEnabled(visibility == View.VISIBLE);
        }
    }

    @Override
    public void setShowHideAnimationEnabled(boolean enabled) {
    }

    @Override
    public void setShowActionbarTitleOnPortrait(boolean show) {
    }

    @Override
    public void setIcon(int id, int resId) {
        Item item = find(id);
        if (item != null) {
            // Loaded from the activity's resources. An unknown id is ignored, and no drawable is
            // loaded.
            item.icon = activity.getResources().getDrawable(resId);
            invalidate();
        }
    }

    @Override
    public void setIcon(int iconItemIndex, Drawable drawable) {
        // The index is a position in items, not an id. After adding ids 10 and then 20, index 1 is
        // id 20; re-adding 10 would make index 1 refer to id 10. Out-of-range indexes are ignored.
        if (iconItemIndex >= 0 && iconItemIndex < items.size()) {
            items.get(iconItemIndex).icon = drawable;
            invalidate();
        }
    }

    @Override
    public void setTitle(int id, String title) {
        Item item = find(id);
        if (item != null) {
            item.title = title;
            invalidate();
        }
    }

    @Override
    public void setDisplayShowHomeEnabled(boolean enabled) {
        if (bar() != null) {
            bar().setDisplayShowHomeEnabled(enabled);
        }
    }

    @Override
    public void setDisplayOptions(int options) {
        if (bar() != null) {
            bar().setDisplayOptions(options);
        }
    }

    @Override
    public int getDisplayOptions() {
        // 0 without a bar.
        return bar() != null ? bar().getDisplayOptions() : 0;
    }

    @Override
    public void setDisplayHomeAsUpEnabled(boolean enabled) {
        if (bar() != null) {
            bar().setDisplayHomeAsUpEnabled(enabled);
        }
    }

    @Override
    public void setOnPrepareOptionsMenuListener(OnPrepareOptionsMenuListener listener) {
        this.prepareListener = listener;
    }

    /** Brings the items' visibility and state up to date, after the screen's listener. */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs first, so that changes the listener makes to the items are copied into the menu in
        // this same pass.
        if (prepareListener != null) {
            prepareListener.onPrepareOptionsMenu(this);
        }
        for (Item item : items) {
            MenuItem mi = menu.findItem(item.id);
            if (mi != null) {
                // Shown only if items are shown, the item is visible, and it is not an overflow
                // item in limited mode. For example, in limited mode a visible button stays, while
                // a visible overflow item hides.
                mi.setVisible(itemsShown && item.visible && !(limitedMode && !item.button));
                mi.setEnabled(item.enabled);
                // Title and icon are copied on every pass, so setTitle and setIcon show without
                // the menu being recreated.
                mi.setTitle(item.title);
                mi.setIcon(item.icon);
            }
        }
        return true;
    }

    /**
     * Puts the items in the menu: buttons in the bar, the others in the overflow. Items that the
     * screen inflated into the menu itself stay.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        for (Item item : items) {
            // Removing each id first means recreating the menu never duplicates an item, and a
            // menu item the screen inflated with the same id is replaced by this one.
            menu.removeItem(item.id);
        }
        for (Item item : items) {
            // Added in list order, with the item's id, so the activity's onOptionsItemSelected
            // receives that id.
            MenuItem mi = menu.add(Menu.NONE, item.id, Menu.NONE, item.title);
            if (item.icon != null) {
                mi.setIcon(item.icon);
            }
            // A button that doesn't fit in the bar goes to the overflow; SHOW_AS_ACTION_NEVER
            // always puts the other items there.
            mi.setShowAsAction(item.button ? MenuItem.SHOW_AS_ACTION_IF_ROOM : MenuItem.SHOW_AS_ACTION_NEVER);
            // Limited mode is not applied here. It is applied by onPrepareOptionsMenu, which
            // copies the state again.
            mi.setVisible(itemsShown && item.visible);
            mi.setEnabled(item.enabled);
        }
        return true;
    }

    @Override
    public void setProgressIndicatorVisibility(boolean visible, int pressItemId) {
        activity.setProgressBarIndeterminateVisibility(visible);
    }

    @Override
    public void setLimitedMode(boolean isLimitedMode) {
        this.limitedMode = isLimitedMode;
        // Invalidates, so that onPrepareOptionsMenu applies the new rule to the menu.
        invalidate();
    }

    @Override
    public boolean isLimitedMode() {
        return limitedMode;
    }

    @Override
    public void setItemVisibility(int itemId, int visible) {
        Item item = find(itemId);
        if (item != null) {
            // Only View.VISIBLE shows the item; INVISIBLE and GONE both hide it. An id that isn't
            // added yet is ignored, and that item later starts out visible.
            item.visible = visible == View.VISIBLE;
            invalidate();
        }
    }

    @Override
    public void setEnabled(int itemId, boolean enabled) {
        Item item = find(itemId);
        if (item != null) {
            // An id that isn't added yet is ignored, and that item later starts out enabled unless
            // its add call says otherwise.
            item.enabled = enabled;
            invalidate();
        }
    }
}
