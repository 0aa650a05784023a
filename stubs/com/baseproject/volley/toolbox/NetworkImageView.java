// Stands in for the maker's fork of Volley (com.baseproject.volley): an ImageView showing an image loaded by URL.
package com.baseproject.volley.toolbox;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.baseproject.utils.Profile;
import com.baseproject.volley.VolleyError;

/** Shows the default image until the bitmap of the current URL arrives; answers for an older URL are dropped. */
public class NetworkImageView extends ImageView {
    private int defaultImageId;
    private boolean fadeIn = true;
    private ImageLoader.ImageContainer container;

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDefaultImageResId(int defaultImage) {
        defaultImageId = defaultImage;
    }

    /** Whether a bitmap that had to be loaded fades in. */
    public void setFadIn(boolean fadeIn) {
        this.fadeIn = fadeIn;
    }

    public void setImageUrl(String url) {
        setImageUrl(url, Profile.getImageLoader());
    }

    public void setImageUrl(String url, ImageLoader imageLoader) {
        setImageUrl(url, imageLoader, 0, 0);
    }

    public void setImageUrl(String url, ImageLoader imageLoader, int maxWidth, int maxHeight) {
        if (container != null) {
            if (!container.cancelled && container.getRequestUrl().equals(url)) {
                return;
            }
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
                    setImageBitmap(response.getBitmap());
                    if (fadeIn && !isImmediate) {
                        setAlpha(0f);
                        animate().alpha(1f).setDuration(300);
                    }
                } else {
                    showDefault();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                showDefault();
            }
        }, maxWidth, maxHeight);
    }

    private void showDefault() {
        if (defaultImageId != 0) {
            setImageResource(defaultImageId);
        } else {
            setImageBitmap(null);
        }
    }
}
