package com.seldarel.nabel.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.seldarel.nabel.R;

public class GlideUtils {
    /**
     * Glide requests are built from this context, so it must still be valid when a display method
     * runs.
     */
    private Context context;
    private RequestOptions options,mCacheOptions;
    /**
     * Created on first use by getImgLoader and then reused for every displayImg call on this
     * instance.
     */
    private ImgGlideLoader mImgLoader;

    public GlideUtils(Context context) {
        this.context = context;
    }

    public ImgGlideLoader getImgLoader() {
        if (mImgLoader == null)
            mImgLoader = new ImgGlideLoader();
        return mImgLoader;
    }

    public void displayImg(Object url, View view) {
        // Views that are not ImageViews are ignored without any error.
        if (view instanceof ImageView)
            getImgLoader().dispalyImg(context, url, (ImageView) view);
    }

    /**
     * The view must be an ImageView because it is cast without a check, and these options skip the
     * disk cache.
     */
    public void displayCacheImg(Object url, View view) {
        Glide.with(context)
                .load(url)
                .apply(getCacheOptions())
                .into((ImageView) view);
    }

    public RequestOptions getGlideOptions() {
        // Built once and shared by every later call, so callers that change it must clone it
        // first.
        if (options == null) {
            options = new RequestOptions()
                    .error(R.mipmap.icon_like_select)
                    .placeholder(R.mipmap.icon_like_select)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        }
        return options;
    }

    public RequestOptions getCacheOptions() {
        if (mCacheOptions == null) {
            mCacheOptions = new RequestOptions()
                    .error(R.mipmap.icon_like_select)
                    .placeholder(R.mipmap.icon_like_select)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.NONE);
        }
        return mCacheOptions;
    }

    /**
     * Returns a builder that has no target yet, so the caller must finish it with into().
     */
    public RequestBuilder Glide(Object url) {
        return Glide.with(context).load(url).apply(getGlideOptions());
    }

    public RequestOptions getHeadImgRoundOptions() {
        // Cloning keeps the shared default options unchanged while centre crop, all-corner
        // rounding with 50, the icon_fav placeholder and resource disk caching are added.
        return getGlideOptions()
                .clone()
                .centerCrop()
                .error(R.mipmap.icon_fav)
                .placeholder(R.mipmap.icon_fav)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .transform(new RoundedCornersTransform(50, RoundedCornersTransform.CornerType.ALL));
    }

    public RequestOptions getImgRoundOptions() {
        // Same approach as the head options, but with a corner value of 5 and no disk caching.
        return getGlideOptions()
                .clone()
                .centerCrop()
                .error(R.mipmap.icon_like_select)
                .placeholder(R.mipmap.icon_like_select)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .transform(new RoundedCornersTransform(5, RoundedCornersTransform.CornerType.ALL));
    }
}
