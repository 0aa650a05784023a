/*
 * Test screen that loads one fixed image into a NetworkImageView each time its button is tapped,
 * using the shared image loader from Profile.
 */
package com.youku.tv.assistant.test.volley;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.baseproject.utils.Profile;
import com.baseproject.volley.toolbox.ImageLoader;
import com.baseproject.volley.toolbox.NetworkImageView;
import com.youku.smart.assistant.R;

public class ImageLoadingTestActivity extends BaseTestActivity {

    private NetworkImageView mImageView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_volley_activity_image_loading);
        
        mImageView = (NetworkImageView) findViewById(R.id.iv_image);
        Button btnLoading = (Button) findViewById(R.id.btn_image_loading);

        btnLoading.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String image = "http://c.hiphotos.baidu.com/image/w%3D1280%3Bcrop%3D0%2C0%2C1280%2C800/sign=2abcf809eb24b899de3c7d3a563626f6/43a7d933c895d143afcf362a71f082025aaf0779.jpg";
                ImageLoader imageLoader = Profile.getImageLoader();
                // Fade-in is turned off and the launcher icon is set as the default image before
                // setImageUrl, so both are in place for this load.
                mImageView.setFadIn(false);
                mImageView.setDefaultImageResId(R.drawable.ic_launcher);
                mImageView.setImageUrl(image, imageLoader);
            }
        });
    }
}
