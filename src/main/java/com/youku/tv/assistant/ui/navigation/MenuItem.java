/*
 * Holds the display state of one navigation menu entry: id, icon and title resources, a
 * showAsAction mode, and action-item, clickable and visibility flags. Only setTitleRes notifies
 * the ChangeListener, which NavBarLayout uses to rebuild its buttons; setShowAsAction changes the
 * value without notifying anyone.
 */
package com.youku.tv.assistant.ui.navigation;

import android.view.View;

public class MenuItem {

	/**
	 * The default of 2 is overwritten by the constructor; NavBarLayout treats 1 as hiding the icon
	 * and 0 as hiding the title.
	 */
	private int id, iconRes, titleRes, showAsAction = 2;

	private boolean clickable = true;
	private boolean actionItem, checked = false;

	private int visibility = View.VISIBLE;
	/**
	 * Package-private so Menu2 can replace it on every item; when it is null, title changes notify
	 * no one.
	 */
	ChangeListener changeListener;

	protected MenuItem(int id, int iconRes, int titleRes, int showAsAction, boolean actionItem, boolean clickable, int visibility, ChangeListener changeListener) {
		this.id = id;
		this.iconRes = iconRes;
		this.titleRes = titleRes;
		this.showAsAction = showAsAction;
		this.actionItem = actionItem;
		this.clickable = clickable;
		this.visibility = visibility;
		this.changeListener = changeListener;
	}

	public int getTitleRes() {
		return titleRes;
	}

	public void setTitleRes(int titleRes) {
		this.titleRes = titleRes;
		if (changeListener != null){
			changeListener.onChanged();
		}
	}

	public boolean isActionItem() {
		return actionItem;
	}


	public int getIconRes() {
		return iconRes;
	}


	public void setShowAsAction(int showAsAction) {
		this.showAsAction = showAsAction;
	}

	public boolean isClickable() {
		return clickable;
	}

	public int getShowAsAction() {
		return showAsAction;
	}

	/**
	 * Only View.VISIBLE counts, so INVISIBLE and GONE both return false.
	 */
	public boolean isVisible() {
		return visibility == View.VISIBLE;
	}

	public int getId() {
		return id;
	}
}
