/*
 * Grid of images for a post, where any item is handed straight to Glide. Integer items show no
 * delete button, and all other items show one. Taps on the cover and on the delete icon are
 * registered as child clicks for the host to handle by position.
 */
package com.seldarel.nabel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseViewHolder;
import com.seldarel.nabel.R;

public class PostImageAdapter extends BaseViewAdapter<Object> {
    private Context context;
    private RequestOptions options;

    public PostImageAdapter(Context context) {
        super(R.layout.item_post_image);
        this.context=context;

        // A small placeholder icon shows while loading and on error. RESOURCE disk caching stores
        // only the decoded, resized result, not the source data.
        options = new RequestOptions()
                .error(R.mipmap.icon_place_small)
                .placeholder(R.mipmap.icon_place_small)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
    }
    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        ImageView iv_cover = helper.getView(R.id.iv_cover);
        Glide.with(context).load(item).apply(options).into(iv_cover);

        ImageView iv_delete = helper.getView(R.id.iv_delete);
        // Visibility is set in both branches because recycled holders keep the state of the last
        // item they showed.
        if (item instanceof Integer) {
            iv_delete.setVisibility(View.GONE);
        } else {
            iv_delete.setVisibility(View.VISIBLE);
        }
        helper.addOnClickListener(R.id.iv_cover);
        helper.addOnClickListener(R.id.iv_delete);
    }
}
