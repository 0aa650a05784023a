/*
 * Fills settings rows from SettingItem data. Each row shows a title and a guide image. Only the
 * item with id 1 shows a description, colored one way when it equals the latest-version string and
 * another way otherwise. initView casts the view's tag to the holder type that initViewHolder
 * builds, so the tag must hold that holder.
 */
package com.youku.tv.assistant.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.smart.assistant.R;
import com.youku.tv.assistant.models.SettingItem;

public class SettingsAdapter extends AbstractAdapter<SettingItem> {
	
	public SettingsAdapter(Context context) {
		super(context);
	}

	@Override
	public int getLayoutId() {
		return R.layout.item_settings_info;
	}

	@Override
	public void initView(int position, View contentView, SettingItem itemData) {
		SettingsViewHolder holder = (SettingsViewHolder)contentView.getTag();
		holder.titleText.setText(itemData.getTitle());
		// Only id 1 with a non-empty description is handled; for every other item the description
		// view is left untouched.
		if (itemData.getId() == 1 && !TextUtils.isEmpty(itemData.getDesc())) {
			holder.descText.setText(itemData.getDesc());
			// The latest-version text gets the normal item color; any other description gets the
			// new-version color.
			if (itemData.getDesc().equals(mContext.getString(R.string.about_latest_version))) {
				holder.descText.setTextColor(mContext.getResources().getColor(R.color.color_about_settings_item_textview));
			} else {
				holder.descText.setTextColor(mContext.getResources().getColor(R.color.color_about_settings_item_new_version));
			}
		}
		holder.guideImage.setImageResource(itemData.getGuideImageId());
	}

	@Override
	public AdapterMarker initViewHolder(View inflateView) {
		SettingsViewHolder holder = new SettingsViewHolder();
		holder.titleText = (TextView)inflateView.findViewById(R.id.setting_item_title);
		holder.descText = (TextView)inflateView.findViewById(R.id.setting_item_desc);
		holder.guideImage = (ImageView)inflateView.findViewById(R.id.setting_item_guide_image);
		return holder;
	}

	/**
	 * Holds a row's three views; it implements AdapterMarker so that initViewHolder can return it.
	 */
	private class SettingsViewHolder implements AdapterMarker {
		TextView titleText;
		TextView descText;
		ImageView guideImage;
	}

}
