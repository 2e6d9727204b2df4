/*
 * Realm-backed list of cases, where each row shows a cover, star score, favourite state, VR and
 * CAD badges, and the name. The cover comes from a local copy under Constants.SDCARD_HIDE_PATH
 * when one exists. Otherwise a network thumbnail is shown and, if the preview path resolves inside
 * that directory, a download of the full image is queued on CaseActivity's shared executor, so
 * later binds read the file. Row taps open the case detail by id, and favourite-icon taps go to
 * the owner's listener with the adapter position.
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
import com.seldarel.nabel.activity.cases.CaseActivity;
import com.seldarel.nabel.activity.cases.CaseDetailActivity;
import com.seldarel.nabel.bean.CaseBean;
import com.seldarel.nabel.config.Constants;
import com.seldarel.nabel.net.ApiManager;
import com.seldarel.nabel.utils.FileUtils;
import com.seldarel.nabel.utils.HttpDownloader;
import com.willy.ratingbar.ScaleRatingBar;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

import java.io.File;
import java.io.IOException;

/**
 * <pre>
 *     desc   : 病例适配器
 * </pre>
 */

public class CaseAdapter extends RealmRecyclerViewAdapter<CaseBean, CaseAdapter.ViewHolder> {
    /**
     * Glide uses the same image while loading and on error, draws without animation and keeps no
     * disk cache; the only stored copy is the one written under the hide path.
     */
    private RequestOptions options;
    private Activity context;
    /**
     * Binding and both click handlers index into this collection by position.
     */
    private OrderedRealmCollection<CaseBean> data;
    private OnItemClickListener onItemClickListener;

    public CaseAdapter(Activity context, @Nullable OrderedRealmCollection<CaseBean> data, boolean autoUpdate) {
        super(data, autoUpdate);
        this.data = data;
        this.context = context;
        options = new RequestOptions()
                .error(R.mipmap.icon_place_small)
                .placeholder(R.mipmap.icon_place_small)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.NONE);
    }

    @NonNull
    @Override
    public CaseAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_case, parent, false);
        return new CaseAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bindData(data.get(position));
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_cover, iv_fav;
        TextView tv_vr, tv_cad, tv_name, tv_notData;
        ScaleRatingBar srb_score;

        private void bindData(CaseBean caseBean) {
            //设置封面图片
            if (TextUtils.isEmpty(caseBean.getPreview())) {
                tv_notData.setVisibility(View.VISIBLE);
                Glide.with(context).clear(iv_cover);
            } else {
                tv_notData.setVisibility(View.GONE);
                // The path is checked before it is joined to the base directory, so the local read
                // and the download target are used only when the joined path resolves inside that
                // directory.
                boolean cacheable = isInsideCacheDir(caseBean.getPreview());
                if (cacheable && FileUtils.isFileExists(new File(Constants.SDCARD_HIDE_PATH + caseBean.getPreview()))) {
                    Glide.with(context).load(Constants.SDCARD_HIDE_PATH + caseBean.getPreview()).apply(options).into(iv_cover);
                } else {
                    // When the file is absent or the path resolves elsewhere, the network
                    // thumbnail (IMG_T) is loaded instead.
                    Glide.with(context).load(ApiManager.createImgURL(caseBean.getPreview(), ApiManager.IMG_T)).apply(options).into(iv_cover);
                    //异步加载原始图片进缓存
                    if (cacheable && !CaseActivity.executorService.isShutdown()) {
                        // The path is copied to a final local for the Runnable. The full-size
                        // image (IMG_F) is saved to the same path checked above, so the next bind
                        // of this case loads from disk.
                        final String image_path = caseBean.getPreview();
                        CaseActivity.executorService.execute(new Runnable() {
                            @Override
                            public void run() {
                                HttpDownloader.downfile(ApiManager.createImgURL(image_path, ApiManager.IMG_F), Constants.SDCARD_HIDE_PATH + image_path);
                            }
                        });
                    }
                }
            }
            //设置评分星数
            srb_score.setRating(caseBean.getStar());
            //判断是否收藏
            if ("1".equals(caseBean.getIs_fav()))
                iv_fav.setImageResource(R.mipmap.list_fav_select);
            else
                iv_fav.setImageResource(R.mipmap.list_fav_default);
            //判断是否有VR
            if ("1".equals(caseBean.getIsVR())) {
                tv_vr.setVisibility(View.VISIBLE);
            } else {
                tv_vr.setVisibility(View.GONE);
            }
            //判断是否有CAD
            if ("1".equals(caseBean.getIsCAD())) {
                tv_cad.setVisibility(View.VISIBLE);
            } else {
                tv_cad.setVisibility(View.GONE);
            }
            //设置病例名称显示
            tv_name.setText(caseBean.getCase_name());
        }

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_cover = (ImageView) itemView.findViewById(R.id.iv_cover);
            iv_fav = (ImageView) itemView.findViewById(R.id.iv_fav);
            tv_vr = (TextView) itemView.findViewById(R.id.tv_vr);
            tv_cad = (TextView) itemView.findViewById(R.id.tv_cad);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            srb_score = (ScaleRatingBar) itemView.findViewById(R.id.srb_score);
            tv_notData = (TextView) itemView.findViewById(R.id.tv_notData);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the adapter position at click time; a click while the row is being
                    // removed gives NO_POSITION (-1) and is dropped.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    int case_id = data.get(getAdapterPosition()).getId();
                    CaseDetailActivity.newIntent(context, case_id);
                }
            });

            iv_fav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The event is passed on only when a listener is set and the row still has a
                    // valid position.
                    if (onItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        onItemClickListener.onClick(v, getAdapterPosition());
                    }
                }
            });

        }
    }

    /**
     * Resolves both the base directory and base+relativePath to canonical form, which collapses
     * ".." and symlinks, then checks the prefix. A separator is added to the base so a sibling
     * directory whose name starts with the base name does not match. For example, "../a.png"
     * resolves to the parent directory and returns false. An IOException also returns false, which
     * leaves the cover on the network-only path.
     */
    private static boolean isInsideCacheDir(String relativePath) {
        try {
            String basePath = new File(Constants.SDCARD_HIDE_PATH).getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath += File.separator;
            }
            String targetPath = new File(Constants.SDCARD_HIDE_PATH + relativePath).getCanonicalPath();
            return targetPath.startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    //暴露收藏点击事件
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onClick(View view, int position);
    }

}
