package com.youku.tv.assistant.ui.navigation;

/**
 * Supplies the menu and receives clicks through accept.
 */
public interface NavBarMenuListener extends MenuItemFilter {

	/**
	 * Get the menu data, this method will be called when setting up NavBarMenuListener
	 * @return menu data source
	 */
	public  Menu2 getMenu();

	/**
	 * Callback for the page when the menu is about to open
	 * @param menu data source
	 */
	public void onMenuShow(Menu2 menu);
}
