/*
 * Screen that loads network images as view backgrounds, first on a fixed button and a linear
 * layout, then on each row of a list. onCreate wires the two fixed views through
 * NetworkImageBackground and builds twenty ImageItem entries from the mUrls table, which the
 * nested adapter then binds row by row. Each row keeps its TextView and NetworkImageBackground in
 * a ViewHolder, so a recycled row only needs a new URL.
 */
package com.youku.tv.assistant.test.volley;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baseproject.utils.Profile;
import com.baseproject.volley.toolbox.NetworkImageBackground;
import com.youku.smart.assistant.R;

import java.util.ArrayList;
import java.util.List;

public class ViewBackgroundTestActivity extends BaseTestActivity {
	   final String TAG = getClass().getSimpleName();

	   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_volley_view_image_background_list);
		
		// init wraps the found view, and only after that can a URL be set on it; the button gets
		// table index 1 and the layout below gets index 2.
		NetworkImageBackground backgroundImage = NetworkImageBackground.init((Button)findViewById(R.id.get_backgound_button));
		backgroundImage.setImageUrl(mUrls[1]);
		
		LinearLayout linearLayout = (LinearLayout)findViewById(R.id.layout_test);
		NetworkImageBackground backgroundImage_layout = NetworkImageBackground.init(linearLayout);
		backgroundImage_layout.setImageUrl(mUrls[2]);
		
		/** 测试 listView 中使用的情况 */
		ListView listView = (ListView) findViewById(R.id.view_image_background_listview);
		ImageListAdapter adapter = new ImageListAdapter(this, getData());
		listView.setAdapter(adapter);
	}
	
	/**
	 * Builds exactly twenty items by cycling through mUrls with a modulo, so the list is longer
	 * than the table: with 17 URLs, item 18 gets 18 % 17 = 1, the same URL as item 1.
	 */
	private List<ImageItem> getData() {
		final int count = 20;
		List<ImageItem> items = new ArrayList<ImageItem>();
		for (int i=0; i<count; i++) {
		    ImageItem item = new ImageItem();
		    item.setUrl(mUrls[i%mUrls.length]);
		    items.add(item);
		}
	  return items;
	}
	
	/**
	 * Instance field initializers run when the activity is constructed, so this table is filled
	 * before onCreate reads it even though it is declared below.
	 */
	String[] mUrls = new String[]{
			"http://c.hiphotos.baidu.com/image/w%3D1280%3Bcrop%3D0%2C0%2C1280%2C800/sign=2abcf809eb24b899de3c7d3a563626f6/43a7d933c895d143afcf362a71f082025aaf0779.jpg",
			
			"http://www.baidu.com/img/bd_logo1.png",
			
			"http://webmap3.map.bdimg.com/maps/services/thumbnails?width=100&height=75&quality=100&src=http%3A%2F%2Fd.hiphotos.baidu.com%2Flvpics%2Fw%253D300%2Fsign%3D575ddc1dd688d43ff0a997f24d1fd2aa%2F8759287a71ea04b52e73b39c.jpg",
			"http://misc.360buyimg.com/lib/img/e/logo-201305.png",
			"http://news.baidu.com/resource/img/logo_news_137_46.png",
			"http://img0.bdstatic.com/static/common/widget/search_box_search/logo/logo_3b6de4c.png",
			"http://img.baidu.com/video/img/video_logo_new.gif",
			"http://webmap0.map.bdimg.com/newmap/static/common/images/new-ui-logo_b188cb4.png",
			"http://b.hiphotos.baidu.com/image/pic/item/80cb39dbb6fd5266e174a015a918972bd4073657.jpg",
			"http://d.hiphotos.baidu.com/image/pic/item/b7fd5266d016092498463e1ad60735fae6cd344b.jpg",
			"http://g.hiphotos.baidu.com/image/pic/item/b999a9014c086e06936e854100087bf40bd1cbf2.jpg",
			"http://h.hiphotos.baidu.com/image/pic/item/21a4462309f790521f24c63f0ef3d7ca7bcbd5fc.jpg",
			"http://e.hiphotos.baidu.com/image/pic/item/e1fe9925bc315c60783d13e68fb1cb134954770a.jpg",
			"http://e.hiphotos.baidu.com/image/pic/item/4b90f603738da97765f31a2ab251f8198718e3d7.jpg",
			"http://h.hiphotos.baidu.com/image/pic/item/8326cffc1e178a82eee1e3a1f403738da877e8d6.jpg",
			"http://d.hiphotos.baidu.com/image/pic/item/8ad4b31c8701a18bd42c984f9c2f07082938feef.jpg",
			"http://a.hiphotos.baidu.com/image/pic/item/1c950a7b02087bf472b1cbe8f0d3572c11dfcf56.jpg",

	};



	
	/**
	 * Adapter over a fixed list of items; item ids are just positions, so they are not stable if
	 * the list changes.
	 */
	static class ImageListAdapter extends BaseAdapter {
		 private final String tag = getClass().getSimpleName();

		private List<ImageItem> items;
		private Context context;
		
		ImageListAdapter(Context context,  List<ImageItem> items) {
			this.context = context;
		    this.items = items;
		}
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		   ViewHolder viewHolder;
		   // A new row is inflated only when no recycled view is offered; its background wrapper
		   // and default image are set up once here and reused through the holder stored as the
		   // view's tag.
		   if (convertView == null) {
		      convertView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.test_volley_view_image_background_listitem, null);
		      viewHolder = new ViewHolder();
		      viewHolder.textView = (TextView) convertView.findViewById(R.id.view_image_background_listitem);
		      viewHolder.backgroundImage = NetworkImageBackground.init(viewHolder.textView);
		      viewHolder.backgroundImage.setDefaultImageResId(R.drawable.ic_launcher);
		      convertView.setTag(viewHolder);
		   } else {
		      viewHolder = (ViewHolder) convertView.getTag();
		   }
		   // Binding runs for new and recycled rows alike, so a reused row always receives the URL
		   // of its current position; a null item leaves whatever the row last showed.
		   ImageItem item = items.get(position);
		   if (item != null) {
		      viewHolder.backgroundImage.setImageUrl(item.getUrl(), Profile.getImageLoader());
		   }
		   return convertView;
		}
		static class ViewHolder {
	      TextView textView;
	      NetworkImageBackground backgroundImage;
	   }
	}

}
