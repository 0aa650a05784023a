/*
 * Draws a navigation bar with a home icon, a title, a subtitle, a slot for custom views and a row
 * of action buttons built from a Menu2. The menu comes from a NavBarMenuListener, either when the
 * listener is set or on a layout pass. The layout then registers statusChangedListener on the
 * menu, so any item title change clears the action row and rebuilds it. Visible action items
 * become buttons, and if any item is not an action item a more button is appended that opens a
 * MenuPopupHelper listing the overflow items. Button and popup clicks go to the listener's accept
 * method, and closing the popup is reported to the DismissListener.
 */
package com.youku.tv.assistant.ui.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.youku.smart.assistant.R;
import com.youku.tv.assistant.utils.BitmapTinter;
import com.youku.tv.assistant.utils.DimenUtils;

public class NavBarLayout extends FrameLayout implements MenuPopupCallbacks.Callback {

	/**
	 * Root of the inflated bar layout; every lookup by id goes through it.
	 */
	private View contextView;
	/**
	 * Height in pixels of each action button, read once from navbar_size.
	 */
	private int mNavBarItemSize;

	private static final String TAG = NavBarLayout.class.getSimpleName();

	private DismissListener mDismissListener;
	private NavBarMenuListener navBarMenuListener;
	private Menu2 menu;
	/**
	 * Created by the first more button that is built and reused afterwards.
	 */
	private MenuPopupHelper mPopup;

	/**
	 * Shared with Menu2 and its items. It clears the action row before rebuilding so buttons are
	 * not duplicated.
	 */
	private ChangeListener statusChangedListener = new ChangeListener() {
		@Override
		public void onChanged() {
			((LinearLayout) contextView.findViewById(R.id.layout_nav_bar_action)).removeAllViews();
			if (menu != null) {
				initMenu();
			}
		}
	};
	/**
	 * Read only while buttons are built, so a change affects the next rebuild, not existing
	 * buttons.
	 */
	private boolean itemBgToBlue = false;

	// 长按消息栏里的快捷菜单时显示其title
	private OnLongClickListener longClickListener = new OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			// The tag is the MenuItem set in addItem; items with title 0 show no toast. Returning
			// true consumes the long press.
			MenuItem menuItem = (MenuItem) v.getTag();
			if (menuItem != null && menuItem.getTitleRes() != 0) {
				Toast.makeText(getContext(), getContext().getResources().getString(menuItem.getTitleRes()), Toast.LENGTH_SHORT).show();
			}
			return true;
		}
	};

	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			// Clickable buttons only, since disabled ones get no click listener; the more button
			// opens the popup and every other button goes to the listener.
			MenuItem menuItem = (MenuItem) view.getTag();
			if (menuItem.getId() == R.id.action_bar_more_id) // 如果消息栏中有更多菜单按钮
			{
				showPopupMenu();
			} else {
				if (navBarMenuListener != null) {
					navBarMenuListener.accept(menuItem);
				}
			}
		}
	};

	public NavBarLayout(Context context) {
		this(context, null);
	}

	/**
	 * Inflates the bar without a parent and adds it as a child. No buttons exist until a listener
	 * is set or layout runs.
	 */
	public NavBarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		contextView = LayoutInflater.from(context).inflate(R.layout.layout_nav_bar, null);
		addView(contextView);
		mNavBarItemSize = getResources().getDimensionPixelSize(R.dimen.navbar_size);
	}

	/**
	 * Builds one button for an action item and appends it to the action row; non-action items are
	 * ignored. showAsAction 1 or a non-positive icon hides the icon, and 0 or title 0 clears the
	 * text; for example, an icon, a title and showAsAction 2 show both.
	 */
	private void addItem(MenuItem menuItem) {
		if (menuItem.isActionItem()) {
			View nav_bar_active_item = LayoutInflater.from(getContext()).inflate(R.layout.layout_nav_bar_active_item, null);
			if (itemBgToBlue) {
				nav_bar_active_item.setBackgroundResource(R.drawable.nav_bar_item_background_for_blue);
			}
			ImageView visiableItemIcon = (ImageView) nav_bar_active_item.findViewById(R.id.nav_bar_action_visiable_item);
			if (menuItem.getIconRes() <= 0 || menuItem.getShowAsAction() == 1) {
				visiableItemIcon.setVisibility(GONE);
			}
			TextView visiableItemText = (TextView) nav_bar_active_item.findViewById(R.id.nav_bar_action_visiable_item_text);
			if (menuItem.getTitleRes() != 0 && menuItem.getShowAsAction() != 0) {
				visiableItemText.setText(menuItem.getTitleRes());
			} else {
				visiableItemText.setText(null);
			}
			// Clickable items get the click handler and their plain icon; others get no click
			// handler and a tinted bitmap but keep the long-press toast.
			if (menuItem.isClickable()) {
				nav_bar_active_item.setOnClickListener(clickListener);
				visiableItemIcon.setImageResource(menuItem.getIconRes());
			} else {
				// Disabled items show a greyed-out copy of the icon
				Resources resources = visiableItemIcon.getContext().getResources();
				int disableColor = resources.getColor(R.color.grey_light);
				Bitmap bitmap = BitmapTinter.getTintedBitmap(getContext(), menuItem.getIconRes(), 0xffffff, disableColor, getResources().getColor(R.color.theme_title_transparent_color));
				nav_bar_active_item.setOnClickListener(null);
				visiableItemIcon.setImageBitmap(bitmap);
			}
			// Both views carry the item, so either view's listener can read it through getTag.
			nav_bar_active_item.setTag(menuItem);
			visiableItemIcon.setTag(menuItem);
			nav_bar_active_item.setOnLongClickListener(longClickListener);

			// The first more button becomes the popup's anchor; each rebuild inflates a new more
			// button, so the anchor moves to it unless the popup is open.
			if (menuItem.getId() == R.id.action_bar_more_id) {
				initPopupMenu(nav_bar_active_item);
				if (mPopup != null && !mPopup.isShowing()) {
					mPopup.setAnchorView(nav_bar_active_item);
				}
			}

			((LinearLayout) contextView.findViewById(R.id.layout_nav_bar_action)).addView(nav_bar_active_item, LayoutParams.WRAP_CONTENT, mNavBarItemSize);
		}
	}

	/**
	 * True when any item, visible or not, is not an action item. An invisible one still adds the
	 * more button, which then opens nothing, because showPopupMenu needs a visible overflow item.
	 */
	private boolean existListMenu() {
		for (MenuItem menuItem : menu.getItems()) {
			if (!menuItem.isActionItem()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Appends buttons in menu order with the more button last. Callers must clear the action row
	 * first or buttons repeat, and menu must be non-null.
	 */
	private void initMenu() {
		boolean existListMenu = existListMenu();

		for (MenuItem menuItem : menu.getItems()) {
			if (menuItem.isActionItem() && menuItem.isVisible()) {
				addItem(menuItem);
			}
		}
		//如果有附属子菜单选项
		if (existListMenu) {
			// Title 0 means the more button shows only its icon and gives no long-press toast.
			addItem(new MenuItem(R.id.action_bar_more_id, R.drawable.icon_navbar_more_menu, 0, 2, true, true, View.VISIBLE, statusChangedListener));
		}
	}

	public void addCustomView(View customView) {
		((LinearLayout) contextView.findViewById(R.id.layout_nav_bar_custom)).addView(customView);
	}

	public void addCustomView(View customView, LinearLayout.LayoutParams layoutParams) {
		((LinearLayout) contextView.findViewById(R.id.layout_nav_bar_custom)).addView(customView, layoutParams);
	}

	/**
	 * Does nothing until the first more button has been built.
	 */
	public void dismiss() {
		if (mPopup != null) {
			mPopup.dismiss();
		}
	}

    /**
     * Null when no menu is attached or no item has the id.
     */
    public MenuItem getMenuItem(int itemId) {
        return menu != null ? menu.findById(itemId) : null;
    }

	public void hide() {
		setVisibility(View.GONE);
	}

	public void hideHomeButton() {
		contextView.findViewById(R.id.nav_bar_icon).setVisibility(View.GONE);
	}

	/**
	 * Only the first call creates the popup; later calls ignore itemView.
	 */
	public void initPopupMenu(View itemView) {
		if (mPopup == null) {
			mPopup = new MenuPopupHelper(getContext(), itemView);
			mPopup.setCallback(this);
		}
	}

	public boolean isShowing() {
		return mPopup == null ? false : mPopup.isShowing();
	}

	/**
	 * Popup item clicks reach the same listener method as bar button clicks.
	 */
	@Override
	public void onClickMenuItem(Menu2 menu, MenuItem item) {
		if (navBarMenuListener != null) {
			navBarMenuListener.accept(item);
		}
	}

	@Override
	public void onCloseMenu(Menu2 menu, boolean allMenusAreClosing) {
		if (mDismissListener != null) {
			mDismissListener.onDismiss(this);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Runs only while a listener is set and menu is still null; once menu is assigned, later
		// layout passes skip this.
		if (navBarMenuListener != null && menu == null) {
			menu = navBarMenuListener.getMenu();
			menu.setChangeListener(statusChangedListener);
			((LinearLayout) contextView.findViewById(R.id.layout_nav_bar_action)).removeAllViews();
			initMenu();
		}

	}

	public void removeCustomView() {
		((LinearLayout) contextView.findViewById(R.id.layout_nav_bar_custom)).removeAllViews();
	}

	/**
	 * Detaching the listener also drops the menu and clears the buttons; the zero ids clear the
	 * title, the subtitle and the home icon.
	 */
	public void resetLayout() {
		setNavBarMenuListener(null);
		setTitle(0);
		setSubTitle(0);
		setHomeIcon(0, null);
		removeCustomView();
	}

	/**
	 * The value is assigned as a raw pixel height to the home, title and action areas; it is not
	 * looked up as a dimension resource.
	 */
	public void setHight(int dimensId) {
		View layout_nav_bar_home = contextView.findViewById(R.id.layout_nav_bar_home);
		ViewGroup.LayoutParams params = layout_nav_bar_home.getLayoutParams();
		params.height = dimensId;
		contextView.findViewById(R.id.layout_nav_bar_home).setLayoutParams(params);

		ViewGroup.LayoutParams params_title = contextView.findViewById(R.id.layout_nav_bar_title_area).getLayoutParams();
		params_title.height = dimensId;
		contextView.findViewById(R.id.layout_nav_bar_title_area).setLayoutParams(params_title);

		ViewGroup.LayoutParams params_action = contextView.findViewById(R.id.layout_nav_bar_action).getLayoutParams();
		params_action.height = dimensId;
		contextView.findViewById(R.id.layout_nav_bar_action).setLayoutParams(params_action);
	}

	/**
	 * Tapping home finishes the given activity.
	 */
	public void setHomeAsUp(final Activity activity) {
		setHomeIcon(R.drawable.icon_navbar_back, new OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.finish();
			}
		});
	}

	public void setHomeBackListener(OnClickListener listener) {
		setHomeIcon(R.drawable.icon_navbar_back, listener);
		contextView.findViewById(R.id.layout_nav_bar_home).setOnClickListener(listener);
	}

	/**
	 * Zero hides the icon and removes the home area's click listener; a non-zero id shows the
	 * icon, stores the id in its tag and sets the image. A non-zero id leaves any existing click
	 * listener in place.
	 */
	public void setHomeIcon(int resId) {
		if (resId != 0) {
			showHomeButton();
		} else {
			hideHomeButton();
			OnClickListener onClickListener = null;
			contextView.findViewById(R.id.layout_nav_bar_home).setOnClickListener(onClickListener);
		}
		if (resId != 0) {
			ImageView nav_bar_icon = (ImageView) contextView.findViewById(R.id.nav_bar_icon);
			nav_bar_icon.setTag(resId);
			nav_bar_icon.setImageResource(resId);
		}
	}

	/**
	 * Like the one-argument form, but also sets the home click listener, or clears it when resId
	 * is 0.
	 */
	public void setHomeIcon(int resId, OnClickListener onClickListener) {
		if (resId != 0) {
			showHomeButton();
			contextView.findViewById(R.id.layout_nav_bar_home).setOnClickListener(onClickListener);
		} else {
			hideHomeButton();
			contextView.findViewById(R.id.layout_nav_bar_home).setOnClickListener(null);

		}
		if (resId != 0) {
			ImageView nav_bar_icon = (ImageView) contextView.findViewById(R.id.nav_bar_icon);
			nav_bar_icon.setTag(resId);
			nav_bar_icon.setImageResource(resId);
		}
	}

	/**
	 * Takes effect on the next rebuild of the action buttons.
	 */
	public void setItemBackgroundToBlue(boolean isBlue) {
		itemBgToBlue = isBlue;

	}

	public void setNavBarBackgroundColor(int color) {
		contextView.setBackgroundDrawable(new ColorDrawable(color));
	}

	public void setNavBarBackgroundResource(int resId) {
		contextView.setBackgroundResource(resId);
	}

	/**
	 * Null drops the menu and clears the buttons. Otherwise getMenu supplies the menu, which is
	 * wired to statusChangedListener and built at once.
	 */
	public void setNavBarMenuListener(NavBarMenuListener listener) {
		navBarMenuListener = listener;
		if (listener == null) {
			menu = null;
			((LinearLayout) contextView.findViewById(R.id.layout_nav_bar_action)).removeAllViews();
		} else {
			menu = navBarMenuListener.getMenu();
			menu.setChangeListener(statusChangedListener);
			((LinearLayout) contextView.findViewById(R.id.layout_nav_bar_action)).removeAllViews();
			initMenu();
		}
	}

	public void setOnDismissListener(DismissListener listener) {
		mDismissListener = listener;
	}

	public void setSubTitle(int stringResId) {
		// 0 clears the subtitle
		setSubTitle(stringResId == 0 ? null : contextView.getResources().getString(stringResId));
	}

	/**
	 * Empty or null hides the subtitle and removes the title's right padding; otherwise the title
	 * gets 6dp of right padding.
	 */
	public void setSubTitle(String subTitleString) {
		TextView nav_bar_subtitle = ((TextView) contextView.findViewById(R.id.nav_bar_subtitle));
		if (TextUtils.isEmpty(subTitleString)) {
			nav_bar_subtitle.setVisibility(GONE);
			((TextView) contextView.findViewById(R.id.nav_bar_title)).setPadding(0, 0, 0, 0);
		} else {
			nav_bar_subtitle.setVisibility(VISIBLE);
			nav_bar_subtitle.setText(subTitleString);
			((TextView) contextView.findViewById(R.id.nav_bar_title)).setPadding(0, 0, DimenUtils.dp2px(contextView.getContext(), 6.0F), 0);
		}
	}

	public void setSubTitleColor(int color) {
		((TextView) contextView.findViewById(R.id.nav_bar_subtitle)).setTextColor(color);
	}

	public void setTitle(int stringResId) {
		// 0 clears the title
		setTitle(stringResId == 0 ? null : contextView.getResources().getString(stringResId));
	}

	/**
	 * setSubTitle sets this same padding, so whichever of the two runs last decides it.
	 */
	public void setTitle(String titleString) {
		((TextView) contextView.findViewById(R.id.nav_bar_title)).setText(titleString);
		if (TextUtils.isEmpty(titleString)) {
			((TextView) contextView.findViewById(R.id.nav_bar_title)).setPadding(0, 0, 0, 0);
		} else {
			((TextView) contextView.findViewById(R.id.nav_bar_title)).setPadding(0, 0, DimenUtils.dp2px(contextView.getContext(), 6.0F), 0);
		}
	}

	public void setTitleColor(int color) {
		((TextView) contextView.findViewById(R.id.nav_bar_title)).setTextColor(color);
	}

    public void setTitleListener(OnClickListener listener) {
        ((TextView) contextView.findViewById(R.id.nav_bar_title)).setOnClickListener(listener);
    }

	public void setTitleSize(float size) {
		((TextView) contextView.findViewById(R.id.nav_bar_title)).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

    /**
     * The title's layout params must be RelativeLayout params, or the cast throws.
     */
    public void setTitleTop(int top) {
        TextView tvTitle = (TextView) contextView.findViewById(R.id.nav_bar_title);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvTitle.getLayoutParams();
        params.topMargin = top;
        tvTitle.setLayoutParams(params);
    }

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void showHomeButton() {
		contextView.findViewById(R.id.nav_bar_icon).setVisibility(View.VISIBLE);
	}

	/**
	 * Shows only when the popup exists, a menu is attached and at least one visible non-action
	 * item is present. The menu is handed over and refreshed before onMenuShow and before show.
	 */
	public void showPopupMenu() {
		if (mPopup != null && menu != null && menu.getOverflowItems().size() > 0) {
			mPopup.setNavBarMenu(menu);
			mPopup.updateMenuView(true);
			if (navBarMenuListener != null) {
				navBarMenuListener.onMenuShow(menu);
			}
			mPopup.show();
		}
	}

}
