// Stands in for the maker's fork of Volley (com.baseproject.volley): a view background loaded by URL.
package com.baseproject.volley.toolbox;

import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;

import com.baseproject.utils.Profile;
import com.baseproject.volley.VolleyError;

/** Sets the view's background to the default image, then to the bitmap of the current URL. */
public class NetworkImageBackground {
    private final View view;
    private int defaultImageId;
    private ImageLoader.ImageContainer container;

    private NetworkImageBackground(View view) {
        this.view = view;
    }

    public static NetworkImageBackground init(View view) {
        return new NetworkImageBackground(view);
    }

    public void setDefaultImageResId(int defaultImage) {
        defaultImageId = defaultImage;
    }

    public void setImageUrl(String url) {
        setImageUrl(url, Profile.getImageLoader());
    }

    public void setImageUrl(String url, ImageLoader imageLoader) {
        if (container != null) {
            container.cancelled = true;
            container = null;
        }
        if (TextUtils.isEmpty(url)) {
            showDefault();
            return;
        }
        container = imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.cancelled) {
                    return;
                }
                if (response.getBitmap() != null) {
                    view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), response.getBitmap()));
                } else {
                    showDefault();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                showDefault();
            }
        });
    }

    private void showDefault() {
        if (defaultImageId != 0) {
            view.setBackgroundResource(defaultImageId);
        }
    }
}
