/*
 * Feeds a list of AppInfo rows into a list widget and reuses inflated item views through a
 * ViewHolder stored as each view's tag. Each row shows the app's network icon, a category badge,
 * its name, size and install count, and an AppStateButton that receives the item and the list type
 * before initButton runs. The list type also changes the layout: for "MYAPP" the badge, install
 * count and size are hidden.
 */
package com.youku.tv.assistant.ui.adapters;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baseproject.utils.Profile;
import com.baseproject.volley.toolbox.NetworkImageView;
import com.youku.smart.assistant.R;
import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.models.AppInfo;
import com.youku.tv.assistant.ui.activitys.BaseActivity;
import com.youku.tv.assistant.ui.viewsupport.AppStateButton;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class AppInfoListAdapter extends BaseAdapter {
	BaseActivity mActivity;
	private LayoutInflater mInflater;
	private List<AppInfo> appInfoList;

	/**
	 * Compared against "MYAPP" in getView, so it must not be null; it is also passed on to each
	 * row's button.
	 */
	private String appListType;

	public AppInfoListAdapter(BaseActivity activity, String appListType) {
		mActivity = activity;
		mInflater = LayoutInflater.from(activity);

		this.appListType = appListType;
	}

	@Override
	public int getCount() {
		// Zero while no list has been set, which keeps getView from indexing a null list.
		return (this.appInfoList != null) ? this.appInfoList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		boolean isVaild = (this.appInfoList != null)
				&& (this.appInfoList.size() > position);
		return isVaild ? this.appInfoList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Holds the holder of the row bound most recently; getView reassigns it on every call before
	 * using it.
	 */
	private ViewHolder viewHolder = null;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Indexes the list directly and relies on position being below getCount.
		AppInfo appInfo = this.appInfoList.get(position);
		if (null == convertView) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.fragment_appinfo_item,
					null);
			viewHolder.imageView = (NetworkImageView) convertView
					.findViewById(R.id.appItemImage);
			viewHolder.iconView = (ImageView) convertView
					.findViewById(R.id.app_icon);
			viewHolder.nameView = (TextView) convertView
					.findViewById(R.id.appName);
			viewHolder.sizeView = (TextView) convertView
					.findViewById(R.id.appsize);
			viewHolder.operatorButton = (AppStateButton) convertView
					.findViewById(R.id.btn_operator);
			viewHolder.installNumView = (TextView) convertView
					.findViewById(R.id.install_num);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (viewHolder.imageView != null) {
			viewHolder.imageView.setDefaultImageResId(R.drawable.icon_box_default);
			viewHolder.imageView.setImageUrl(appInfo.getIcon(),
					Profile.getImageLoader());
		}
		if (appInfo.getType() != null) {
			// The type is a numeric string: 1, 2 and 3 pick the film, app and game badges. Any
			// other number keeps the image already in the view and still shows it. A non-numeric
			// type throws NumberFormatException.
			switch (Integer.parseInt(appInfo.getType())) {
			case 1:
				viewHolder.iconView.setImageResource(R.drawable.icon_yingshi);
				break;
			case 2:
				viewHolder.iconView.setImageResource(R.drawable.icon_yingyong);
				break;
			case 3:
				viewHolder.iconView.setImageResource(R.drawable.icon_youxi);
				break;
			}
			viewHolder.iconView.setVisibility(View.VISIBLE);
		} else {
			// With no type the badge is hidden but still keeps its space in the layout.
			viewHolder.iconView.setImageResource(R.drawable.icon_youxi);
			viewHolder.iconView.setVisibility(View.INVISIBLE);
		}

		if (appInfo.getTotal_download() != null) {
			viewHolder.installNumView
					.setText(AppContext2
							.getInstance()
							.getString(
									R.string.app_text_install_num,
									appInfo.getTotal_download()));
			viewHolder.installNumView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.installNumView.setVisibility(View.INVISIBLE);
		}

		if (viewHolder.nameView != null) {
			viewHolder.nameView.setText(appInfo.getTitle());
		}
		viewHolder.sizeView.setText(appInfo.getSize());

		// Runs after the per-field visibility choices, so for "MYAPP" these three views are hidden
		// whatever the data holds.
		if (appListType.equals("MYAPP")) {
			viewHolder.iconView.setVisibility(View.INVISIBLE);
			viewHolder.installNumView.setVisibility(View.INVISIBLE);
			viewHolder.sizeView.setVisibility(View.INVISIBLE);
		}

		// Both values are set on every bind, before initButton, because a reused row's button
		// still carries the previous item.
		viewHolder.operatorButton.setAppInfo(appInfo);
		viewHolder.operatorButton.setAppListType(appListType);
		viewHolder.operatorButton.initButton();

		return convertView;
	}

	/**
	 * A null or empty list is ignored, so the previous rows stay on screen. A non-empty list is
	 * kept by reference, not copied, and the view is refreshed.
	 */
	public void setAppInfoList(List<AppInfo> appInfoList) {
		if (appInfoList != null) {
			if (appInfoList.size() > 0) {
				this.appInfoList = appInfoList;
				this.notifyDataSetChanged();
			}
		}

	}

	class ViewHolder {
		public NetworkImageView imageView;
		public ImageView iconView;
		public TextView nameView;
		public TextView sizeView;
		public TextView installNumView;
		public AppStateButton operatorButton;
	}
}
