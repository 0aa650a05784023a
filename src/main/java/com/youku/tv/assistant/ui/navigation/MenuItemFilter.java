package com.youku.tv.assistant.ui.navigation;

/**
 * Decides what happens with a selected menu item.
 */
public interface MenuItemFilter {

	/**
	 * Called when a menu item is selected
	 * @param item The selected menu item
	 */
	public boolean accept(MenuItem item);

}
