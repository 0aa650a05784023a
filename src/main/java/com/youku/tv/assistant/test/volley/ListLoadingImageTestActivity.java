/*
 * Test screen that fills a ListView with 20 rows, each showing a network image loaded through
 * Profile's shared image loader. getData cycles through a fixed URL array to build the rows.
 * ImageAdapter inflates a row layout only when no recycled view is offered, keeps its
 * NetworkImageView in a ViewHolder stored as the view's tag, and sets the row's URL on every
 * getView. A reused view therefore switches to its new position's image.
 */
package com.youku.tv.assistant.test.volley;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.baseproject.utils.Profile;
import com.baseproject.volley.toolbox.NetworkImageView;
import com.youku.smart.assistant.R;

import java.util.ArrayList;
import java.util.List;

public class ListLoadingImageTestActivity extends BaseTestActivity {

    /**
     * Holds 17 URLs, so with 20 rows some of them appear twice.
     */
    String[] mUrls = {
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

    private List<ImageItem> getData() {
        List<ImageItem> data = new ArrayList<ImageItem>();

        // The index modulo the array length wraps around. With 17 URLs, rows 17, 18 and 19 reuse
        // URLs 0, 1 and 2. An empty array would make the modulo throw ArithmeticException.
        for (int i = 0; i < 20; i++) {
            ImageItem imgItem = new ImageItem();
            imgItem.setUrl(mUrls[i % mUrls.length]);
            data.add(imgItem);
        }
        return data;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_volley_image_list_layout);

        ListView listview = (ListView) findViewById(R.id.image_listview);
        listview.setAdapter(new ImageAdapter(this, getData()));
    }

    static class ImageAdapter extends BaseAdapter {

        private final String tag = getClass().getSimpleName();

        private Context context;
        private List<ImageItem> items;
        /**
         * Gates image loading in getView; nothing in this class changes it from true.
         */
        private boolean imageLoadEnabled = true;

        public ImageAdapter(Context context, List<ImageItem> items) {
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
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views are inflated and set up only when none is recycled. Fade-in off and the
            // default image are configured once here and stay with the view when ListView reuses
            // it.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(
                        R.layout.test_volley_image_list_item, null);
                holder = new ViewHolder();
                holder.imageView = (NetworkImageView) convertView
                        .findViewById(R.id.list_image_request);
                holder.imageView.setFadIn(false);
                holder.imageView.setDefaultImageResId(R.drawable.ic_launcher);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ImageItem item = items.get(position);
            // The URL is set on every call, recycled views included, so a reused row is pointed at
            // the image for its new position. A null item or disabled loading leaves whatever
            // image the view already showed.
            if (item != null && imageLoadEnabled) {
                holder.imageView.setImageUrl(item.getUrl(),
                        Profile.getImageLoader());
            }
            return convertView;
        }

        /**
         * Caches the row's image view in the view's tag so reuse skips findViewById.
         */
        static class ViewHolder {
            NetworkImageView imageView;
        }
    }

}
