package com.youku.tv.assistant.ui.navigation;

/**
 * Callbacks from the popup menu to its owner.
 */
public interface MenuPopupCallbacks {

	public interface Callback {
		/**
		 * Click callback for menu items
		 * @param menu
		 * @param item The clicked menu item
		 */
		public void onClickMenuItem(Menu2 menu, MenuItem item);

		/**
		 * Close the menu callback
		 */
		public void onCloseMenu(Menu2 menu, boolean allMenusAreClosing);
	}

}
