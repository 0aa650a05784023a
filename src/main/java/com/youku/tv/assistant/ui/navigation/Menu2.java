/*
 * Keeps an ordered list of MenuItem objects and one ChangeListener that every item carries.
 * addItem creates items that share the current listener, and setChangeListener pushes a new
 * listener into all existing items. findById searches linearly, and getOverflowItems picks the
 * visible non-action items that the popup lists.
 */
package com.youku.tv.assistant.ui.navigation;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class Menu2 {

	private List<MenuItem> items = new ArrayList<MenuItem>();
	private ChangeListener changeListener = null;


	/**
	 * Returns the first item with the id, or null if none matches; a later item with a duplicate
	 * id is never found.
	 */
	public MenuItem findById(int id) {
		for (MenuItem menuItem : items) {
			if(menuItem.getId() == id) {
				return menuItem;
			}
		}
		return null;
	}

	public MenuItem addItem(int actionId, int iconRes, int titleRes, boolean showAsAction) {
		// Always uses showAsAction 2, clickable and VISIBLE; the showAsAction argument becomes the
		// actionItem flag, so true puts the item in the bar and false puts it in the overflow
		// list.
		MenuItem item = new MenuItem(actionId, iconRes, titleRes, 2, showAsAction, true, View.VISIBLE, changeListener);
		items.add(item);
		return item;
	}

	/**
	 * Returns the live list, so a caller's changes affect this menu directly.
	 */
	public List<MenuItem> getItems() {
		return items;
	}

	public void setChangeListener(ChangeListener listener) {
		changeListener = listener;
		// Writes the package-private field directly, so replacing the listener does not fire
		// onChanged.
		for (int i = 0; i < items.size(); i++) {
			items.get(i).changeListener = changeListener;
		}
	}

	public List<MenuItem> getOverflowItems() {
		List<MenuItem> overflowItems = new ArrayList<MenuItem>();
		for (int i = 0; i < items.size(); i++) {
			MenuItem item = items.get(i);
			if(item.isVisible() && !item.isActionItem()) {
				overflowItems.add(item);
			}
		}
		return overflowItems;
	}
}
