package com.seldarel.nabel.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.seldarel.nabel.R;
import com.youth.banner.loader.ImageLoader;

/**
 * Loads a URL, local path or resource into an ImageView through Glide, with the large
 * placeholder while loading and on error. Also serves as the banner's image loader.
 */
public class ImgGlideLoader extends ImageLoader {

    private RequestOptions options;

    private RequestOptions getOptions() {
        if (options == null) {
            // Built on first use and then shared by every request from this loader. RESOURCE
            // caches the decoded result, not the downloaded data.
            options = new RequestOptions()
                    .error(R.mipmap.icon_place_big)
                    .placeholder(R.mipmap.icon_place_big)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        }
        return options;
    }

    public void dispalyImg(Context context, Object path, ImageView imageView) {
        // The request follows the lifecycle of the given context.
        Glide.with(context).load(path).apply(getOptions()).into(imageView);
    }

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // The banner calls this, so banner images get the same placeholder and caching.
        dispalyImg(context, path, imageView);
    }
}
