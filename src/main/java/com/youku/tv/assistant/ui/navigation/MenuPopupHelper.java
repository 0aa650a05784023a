/*
 * Keeps one PopupWindow whose vertical LinearLayout is refilled with TextView rows from a Menu2's
 * overflow items each time it is shown. Without setNavBarMenu the popup opens empty, and without
 * setCallback no taps or closes are reported.
 */
package com.youku.tv.assistant.ui.navigation;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.youku.smart.assistant.R;
import com.youku.tv.assistant.utils.DimenUtils;
import com.youku.tv.assistant.utils.PopupHelper;

/**
 * The nav bar's "more" popup: one row (icon + title) per overflow item of the menu, shown below
 * the anchor. A row tap reports the item and closes the popup; every close is reported as
 * onCloseMenu.
 */
public class MenuPopupHelper implements View.OnClickListener {

	private Context mContext;
	private View mAnchor;
	private Menu2 mMenu;
	private MenuPopupCallbacks.Callback mCallback;
	private LinearLayout mContentView;
	private PopupWindow mPopup;

	public MenuPopupHelper(Context context, View anchor) {
		mContext = context;
		mAnchor = anchor;
		mContentView = new LinearLayout(context);
		mContentView.setOrientation(LinearLayout.VERTICAL);
		mContentView.setBackgroundColor(context.getResources().getColor(R.color.asst_common_white));
		// Every dismissal, whether after a row tap or through dismiss(), ends here, so onCloseMenu
		// is reported with true each time.
		mPopup = PopupHelper.createPopupWindow(context, mContentView, new PopupHelper.ActionPopupWindow.DismissListener() {
			@Override
			public void onDismiss() {
				if (mCallback != null) {
					mCallback.onCloseMenu(mMenu, true);
				}
			}
		});
	}

	public void setCallback(MenuPopupCallbacks.Callback callback) {
		mCallback = callback;
	}

	public void setAnchorView(View anchor) {
		mAnchor = anchor;
	}

	public void setNavBarMenu(Menu2 menu) {
		mMenu = menu;
	}

	/**
	 * Rebuilds the rows from the menu's current overflow items.
	 */
	public void updateMenuView(boolean cleared) {
		// Old rows are removed first, so rebuilding twice never leaves duplicates.
		mContentView.removeAllViews();
		if (mMenu == null) {
			return;
		}
		// 12 dp is both the gap between icon and title and the padding on three sides; the right
		// side gets twice that, 24 dp.
		int padding = DimenUtils.dpToPx(mContext, 12.0F);
		for (MenuItem item : mMenu.getOverflowItems()) {
			TextView row = new TextView(mContext);
			// The item rides on the row's tag, so the one shared click listener knows which item
			// was tapped.
			row.setTag(item);
			if (item.getTitleRes() != 0) {
				row.setText(item.getTitleRes());
			}
			row.setTextColor(mContext.getResources().getColor(R.color.asst_common_black));
			// An icon id of 0 or below means no left icon.
			row.setCompoundDrawablesWithIntrinsicBounds(item.getIconRes() > 0 ? item.getIconRes() : 0, 0, 0, 0);
			row.setCompoundDrawablePadding(padding);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(padding, padding, padding * 2, padding);
			// A disabled row delivers no clicks, so items that are not clickable can't be chosen.
			row.setEnabled(item.isClickable());
			row.setOnClickListener(this);
			mContentView.addView(row);
		}
	}

	/**
	 * Rows are rebuilt first, since the owner may retitle items (onMenuShow) after
	 * updateMenuView.
	 */
	public void show() {
		updateMenuView(false);
		mPopup.showAsDropDown(mAnchor);
	}

	public boolean isShowing() {
		return mPopup.isShowing();
	}

	public void dismiss() {
		if (mPopup.isShowing()) {
			mPopup.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		// The item is reported before dismiss, so the callback gets onClickMenuItem first and then
		// onCloseMenu.
		MenuItem item = (MenuItem) v.getTag();
		if (mCallback != null) {
			mCallback.onClickMenuItem(mMenu, item);
		}
		dismiss();
	}
}
