/*
 * Transparent popup that lists related products, each row showing a cover image, model number and
 * name. A cover loads from a local file under Constants.SDCARD_HIDE_PATH when that file exists;
 * otherwise it loads from a URL built by ApiManager. Tapping a row opens ProductDetailActivity
 * with the row's id parsed as an int and then dismisses the popup. The cancel image also dismisses
 * it. The list passed to the constructor becomes the adapter's data.
 */
package com.seldarel.nabel.widget.pop;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.seldarel.nabel.R;
import com.seldarel.nabel.activity.product.ProductDetailActivity;
import com.seldarel.nabel.adapter.LinearDividerItemDecoration;
import com.seldarel.nabel.bean.CaseProductBean;
import com.seldarel.nabel.config.Constants;
import com.seldarel.nabel.net.ApiManager;
import com.seldarel.nabel.utils.ConvertUtils;
import com.seldarel.nabel.utils.FileUtils;

import java.util.List;

/**
 * 展示相关产品
 */
public class CaseProductWindow extends BasePop {
    private RequestOptions options;
    private List<CaseProductBean> list;
    private RecyclerView recyclerView;
    private ImageView iv_cancel;
    /**
     * Created in a field initializer, so the adapter exists before the constructor body runs.
     * convert reads options, which the constructor assigns before setNewData supplies any rows.
     */
    private BaseQuickAdapter<CaseProductBean, BaseViewHolder> adapter = new BaseQuickAdapter<CaseProductBean, BaseViewHolder>(R.layout.item_case_product) {

        @Override
        protected void convert(BaseViewHolder helper, CaseProductBean bean) {
            ImageView iv_cover = helper.getView(R.id.iv_cover);
            // The same path that is checked is the one loaded, so a local copy is used ahead of
            // the network image.
            if (FileUtils.isFileExists(Constants.SDCARD_HIDE_PATH + bean.getPreview())) {
                Glide.with(mContext)
                        .load(Constants.SDCARD_HIDE_PATH + bean.getPreview())
                        .apply(options)
                        .into(iv_cover);
            } else {
                String previewUrl = ApiManager.createImgURL(bean.getPreview(), ApiManager.IMG_T);
                Glide.with(mContext)
                        .load(previewUrl)
                        .apply(options)
                        .into(iv_cover);
            }
            helper.setText(R.id.tv_model_number, bean.getModel_number());
            helper.setText(R.id.tv_name, bean.getProduct_name());
        }
    };


    public CaseProductWindow(Context context, List<CaseProductBean> mList) {
        super(context);
        list = mList;
        // The same small icon is used while loading and on error. Animation is off, and disk
        // caching is turned off for these covers.
        options = new RequestOptions()
                .error(R.mipmap.icon_place_small)
                .placeholder(R.mipmap.icon_place_small)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.NONE);
        View view = View.inflate(context, R.layout.window_cases_product, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.addItemDecoration(new LinearDividerItemDecoration(ConvertUtils.convertDIP2PX(mContext, 20)));
        recyclerView.setAdapter(adapter);
        adapter.setNewData(list);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                CaseProductBean item = adapter.getItem(i);
                // getId returns a String, and Integer.parseInt turns, for example, "42" into 42
                // for the detail screen.
                ProductDetailActivity.newIntent(mContext, Integer.parseInt(item.getId()));
                dismiss();
            }
        });
        view.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(view);
    }

    @Override
    protected boolean isTransparency() {
        return true;
    }

}
