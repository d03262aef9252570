/*
 * Routes each action item to the bar that shows it. bindItem records the bar under the item's id,
 * and the enable and visibility calls look that bar up and pass the call on.
 */
package com.tf.thinkdroid.show;

import android.util.SparseArray;

import com.tf.thinkdroid.common.widget.ActionMenu;
import com.tf.thinkdroid.common.widget.IActionbarManager;

/**
 * The viewer's action menu: each of its items is bound to the bar or menu that shows it, and
 * enabling or showing an item goes to that bar.
 */
public final class ShowActionBarController implements ActionMenu {

	/** The bars (or menus) of the items, by item id. */
	public static final class MenuRegistry {
		/**
		 * Holds one bar per item id. Binding an id a second time replaces its bar.
		 */
		private final SparseArray<ActionMenu> menus = new SparseArray<ActionMenu>();

		/** @return the bar that shows an item, null for an item not bound */
		public ActionMenu getMenu(int itemId) {
			return menus.get(itemId);
		}
	}

	public final MenuRegistry menuRegistry = new MenuRegistry();

	/** An item is shown by a bar. */
	public void bindItem(int itemId, IActionbarManager bar) {
		menuRegistry.menus.put(itemId, bar);
	}

	@Override
	public void setEnabled(int itemId, boolean enabled) {
		// A call for an item with no bar is dropped without any error.
		ActionMenu menu = menuRegistry.getMenu(itemId);
		if (menu != null) {
			menu.setEnabled(itemId, enabled);
		}
	}

	@Override
	public void setItemVisibility(int itemId, int visibility) {
		ActionMenu menu = menuRegistry.getMenu(itemId);
		if (menu != null) {
			menu.setItemVisibility(itemId, visibility);
		}
	}
}
