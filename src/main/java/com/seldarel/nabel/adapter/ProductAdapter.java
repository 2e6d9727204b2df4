/*
 * Lists products from a live Realm collection, and each row prefers a locally saved preview image.
 * If no local file exists, the row shows the remote thumbnail (IMG_T). It also queues a download
 * of the full image (IMG_F) to the local path on ProductActivity's shared static executor, so
 * later binds can read the local copy. Tapping a row opens the product detail screen for its id.
 * Tapping the favourite icon is passed, with its position, to an optional listener.
 */
package com.seldarel.nabel.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.seldarel.nabel.R;
import com.seldarel.nabel.activity.product.ProductActivity;
import com.seldarel.nabel.activity.product.ProductDetailActivity;
import com.seldarel.nabel.bean.ProductBean;
import com.seldarel.nabel.config.Constants;
import com.seldarel.nabel.net.ApiManager;
import com.seldarel.nabel.utils.FileUtils;
import com.seldarel.nabel.utils.HttpDownloader;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

import java.io.File;

public class ProductAdapter extends RealmRecyclerViewAdapter<ProductBean, ProductAdapter.ViewHolder> {
    private Activity context;
    /**
     * This is the same collection given to the superclass. Binding and row taps index into it by
     * adapter position.
     */
    private OrderedRealmCollection<ProductBean> data;
    private RequestOptions options;

    public ProductAdapter(Activity context, @Nullable OrderedRealmCollection<ProductBean> data, boolean autoUpdate) {
        super(data, autoUpdate);
        this.data = data;
        this.context = context;
        // DiskCacheStrategy.NONE keeps Glide from writing either the local files or the remote
        // thumbnails to its disk cache.
        options = new RequestOptions()
                .error(R.mipmap.icon_place_small)
                .placeholder(R.mipmap.icon_place_small)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.NONE);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(context).inflate(R.layout.item_product, parent, false);

        return new ViewHolder(root);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {

        holder.bindData(data.get(position));
    }

    /**
     * This may stay null, in which case favourite taps do nothing.
     */
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onClick(View view, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_cover;
        ImageView iv_fav;
        TextView tv_vr;
        TextView tv_cad;
        TextView tv_name;
        TextView tv_type;
        TextView tv_notData;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_cover = itemView.findViewById(R.id.iv_cover);
            iv_fav = itemView.findViewById(R.id.iv_fav);
            tv_vr = itemView.findViewById(R.id.tv_vr);
            tv_cad = itemView.findViewById(R.id.tv_cad);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_type = itemView.findViewById(R.id.tv_type);
            tv_notData = itemView.findViewById(R.id.tv_notData);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition is NO_POSITION (-1) during a pending layout change; such
                    // a tap is dropped.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // The product is read at tap time rather than captured at bind time, so it
                    // still matches the row after items are inserted or removed.
                    ProductBean productBean = data.get(getAdapterPosition());
                    int productId = productBean.getId();  //产品id
                    ProductDetailActivity.newIntent(context, productId);
                }
            });
            //收藏
            iv_fav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both the listener and a settled position are needed before the tap is
                    // forwarded.
                    if (onItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        onItemClickListener.onClick(view, getAdapterPosition());
                    }
                }
            });
        }

        private void bindData(ProductBean itemModel) {
            // A row with no preview shows the no-data label; clearing the cover drops a reused
            // holder's image (or pending load) of the previous row.
            if (TextUtils.isEmpty(itemModel.getPreview())) {
                tv_notData.setVisibility(View.VISIBLE);
                Glide.with(context).clear(iv_cover);
            } else {
                tv_notData.setVisibility(View.GONE);
                // The local path is a plain concatenation. For example, a preview of "x.jpg" is
                // looked for at Constants.SDCARD_HIDE_PATH + "x.jpg", the same path the background
                // download writes to.
                if (FileUtils.isFileExists(new File(Constants.SDCARD_HIDE_PATH + itemModel.getPreview()))) {
                    Glide.with(context).load(Constants.SDCARD_HIDE_PATH + itemModel.getPreview()).apply(options).into(iv_cover);
                } else {
                    Glide.with(context).load(ApiManager.createImgURL(itemModel.getPreview(), ApiManager.IMG_T)).apply(options).into(iv_cover);
                    // A shut-down executor rejects new tasks, so no download is queued once
                    // ProductActivity has shut it down.
                    if (!ProductActivity.executorService.isShutdown()) {
                        // The anonymous Runnable needs a final copy, because it outlives this bind
                        // and must not read from a reused row.
                        final String preview = itemModel.getPreview();
                        ProductActivity.executorService.execute(new Runnable() {
                            @Override
                            public void run() {
                                // This saves the full-size image, not the thumbnail shown now,
                                // under the name the local-file check above looks for.
                                HttpDownloader.downfile(ApiManager.createImgURL(preview, ApiManager.IMG_F), Constants.SDCARD_HIDE_PATH + preview);
                            }
                        });
                    }
                }
            }
            // The flags are strings: only an exact "1" turns a marker on, and null or any other
            // value turns it off. Each flag sets both states so reused holders drop the previous
            // row's markers.
            if ("1".equals(itemModel.getIs_fav())) {
                iv_fav.setImageResource(R.mipmap.list_fav_select);
            } else {
                iv_fav.setImageResource(R.mipmap.list_fav_default);
            }
            if ("1".equals(itemModel.getIsVR())) {
                tv_vr.setVisibility(View.VISIBLE);
            } else {
                tv_vr.setVisibility(View.GONE);
            }
            if ("1".equals(itemModel.getIsCAD())) {
                tv_cad.setVisibility(View.VISIBLE);
            } else {
                tv_cad.setVisibility(View.GONE);
            }
            tv_name.setText(itemModel.getModel_number());
            tv_type.setText(itemModel.getProduct_name());

        }
    }
}
