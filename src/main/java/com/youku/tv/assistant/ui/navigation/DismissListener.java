package com.youku.tv.assistant.ui.navigation;

/**
 * Notified when the popup menu closes.
 */
public interface DismissListener {
	
	/**
	 * Notification that the popup menu of the NavBarLayout was closed
	 * @param layout
	 */
	public abstract void onDismiss(NavBarLayout layout);

}
