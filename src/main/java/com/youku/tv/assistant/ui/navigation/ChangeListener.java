package com.youku.tv.assistant.ui.navigation;

/**
 * Notifies that menu data has changed.
 */
public interface ChangeListener {

    /**
     * The set data has changed
     */
	public void onChanged();
}
