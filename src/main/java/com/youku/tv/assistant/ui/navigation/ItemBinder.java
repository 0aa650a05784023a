/*
 * Declares a nested callback that receives a MenuItem to set it up.
 */
package com.youku.tv.assistant.ui.navigation;

public interface ItemBinder {

	public static interface Initializer {

		public void initialize(MenuItem item);
	}

}
