/*
 * Bundles a tab item with its ChannelFragment listener and a flag recording whether the tab had no
 * data.
 */
package com.youku.tv.assistant.models;

import com.youku.tv.assistant.ui.fragmnets.ChannelFragment;

public class TabItemCacheBean {
	public FilmLibraryTabBean.TabItem tabItem;
	public ChannelFragment.OnOperateListener onOperateListener;
	public boolean noData;
}
