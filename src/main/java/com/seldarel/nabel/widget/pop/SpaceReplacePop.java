/*
 * A full-height popup that lets the user pick one product for each layer of a template, where a
 * layer's products can be grouped under color attributes. setData fills the layer list and seeds
 * three lists (products, colorPosition, prouductPosition) that are indexed by layer position.
 * Selecting a layer shows either a wheel of color names or that layer's products without colors,
 * and turning the wheel swaps in the products for that color. Tapping a product records it for the
 * current layer and tells the listener. Saving appends all current picks to a JSON list kept in
 * SpUtils, then dismisses. The three lists are only ever appended to in setData, so they match
 * layer positions only after a single setData call.
 */
package com.seldarel.nabel.widget.pop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.model.Response;
import com.seldarel.nabel.AppApplication;
import com.seldarel.nabel.R;
import com.seldarel.nabel.adapter.BaseViewAdapter;
import com.seldarel.nabel.adapter.LinearDividerItemDecoration;
import com.seldarel.nabel.bean.BaseRespone;
import com.seldarel.nabel.bean.TemplateAttrBean;
import com.seldarel.nabel.bean.TemplateBean;
import com.seldarel.nabel.bean.TemplateLayerBean;
import com.seldarel.nabel.bean.TemplateProductBean;
import com.seldarel.nabel.bean.TemplateSelect;
import com.seldarel.nabel.callback.JsonCallback;
import com.seldarel.nabel.config.Constants;
import com.seldarel.nabel.net.TemplateManger;
import com.seldarel.nabel.utils.ConvertGson;
import com.seldarel.nabel.utils.ConvertUtils;
import com.seldarel.nabel.utils.RoundedCornersTransform;
import com.seldarel.nabel.utils.SpUtils;
import com.seldarel.nabel.widget.loopview.LoopView;
import com.seldarel.nabel.widget.loopview.OnItemSelectedListener;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SpaceReplacePop extends BasePop {
    private TextView tv_save;
    private BaseViewAdapter<TemplateLayerBean> layer_adapter;
    private BaseViewAdapter<TemplateProductBean> image_adapter;
    private RecyclerView rv_layer,rv_image;
    private Context mContext;
    /**
     * roundOptions draws layer thumbnails with rounded corners; options draws product images.
     * Neither caches to disk.
     */
    private RequestOptions options, roundOptions;
    private int template_id;
    private List<TemplateLayerBean> layer_list;
    private OnItemSelectClickListener listener = null;
    /**
     * color_p is the color index the wheel currently shows; layer_position is the selected row in
     * rv_layer and the index into every per-layer list.
     */
    private int color_p = 0,layer_position = 0;
    /**
     * The current pick for each layer, or null while that layer has no product picked.
     */
    private List<TemplateSelect.Product> products = new ArrayList<>();
    /**
     * Holds the color index saved with each layer's pick, or -1 for a layer without colors until a
     * product is tapped there.
     */
    private List<Integer> colorPosition = new ArrayList<>();//色号
    /**
     * Row of the picked product within the list shown for that layer; every layer starts at 0.
     */
    private List<Integer> prouductPosition = new ArrayList<>();//图片
    private LoopView loop_color;
    /**
     * Colors of the selected layer; null or empty means the layer lists its products without
     * colors.
     */
    private List<TemplateAttrBean> attr_list;
    private SpUtils spUtils;
    public SpaceReplacePop(Context context){
        super(context);
        this.mContext = context;
        spUtils = AppApplication.getInstance().getSpUtils();
        View view = View.inflate(context, R.layout.window_space_replace,null);
        roundOptions = new RequestOptions()
                .error(R.drawable.bg_circle_white)
                .placeholder(R.drawable.bg_circle_white)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .transform(new RoundedCornersTransform(50, RoundedCornersTransform.CornerType.ALL));
        options = new RequestOptions()
                .error(R.mipmap.icon_place_small)
                .placeholder(R.mipmap.icon_place_small)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.NONE);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // A transparent background lets the content layout set the look.
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        setContentView(view);
        initView(view);
    }

    private void initView(View view) {
        loop_color = (LoopView)view.findViewById(R.id.loop_color);
        tv_save = (TextView)view.findViewById(R.id.tv_save);
        rv_image = (RecyclerView)view.findViewById(R.id.rv_image);
        rv_image.setLayoutManager(new LinearLayoutManager(mContext));
        // Product rows are spaced 15dp apart and layer rows 30dp apart.
        rv_image.addItemDecoration(new LinearDividerItemDecoration(ConvertUtils.convertDIP2PX(mContext, 15)));
        initImageAdapter();
        rv_image.setAdapter(image_adapter);

        rv_layer = (RecyclerView)view.findViewById(R.id.rv_layer);
        rv_layer.setLayoutManager(new LinearLayoutManager(mContext));
        rv_layer.addItemDecoration(new LinearDividerItemDecoration(ConvertUtils.convertDIP2PX(mContext, 30)));
        initLayerAdapter();
        rv_layer.setAdapter(layer_adapter);
        initLoopView();

        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCollocate();
            }
        });
    }

    /**
     * Call this before showing the popup.
     */
    public void setData(TemplateBean bean){
        this.template_id = bean.getId();
        layer_list = bean.getTemplate_layer_list();
        // The adapter is set before the empty check, so a template with no layers still replaces
        // whatever rows were shown.
        layer_adapter.setNewData(layer_list);
        if (layer_list == null || layer_list.isEmpty()) return;
        for (TemplateLayerBean layerBean : layer_list) {
            List<TemplateAttrBean> beans = layerBean.getTemplate_attr_list();
            List<TemplateProductBean> images = layerBean.getTemplate_product_no_attr_list();
            prouductPosition.add(0);
            if (beans!=null && !beans.isEmpty()){
                // colorPosition gets its entry before the empty-product check below, so a color
                // layer whose first color has no products keeps its slot here, and a null one in
                // products until a product is picked for it.
                colorPosition.add(0);
                // The default pick for a layer with colors is the first product of its first
                // color.
                if (beans.get(0).getTemplate_product_list() == null || beans.get(0).getTemplate_product_list().isEmpty()) {
                    products.add(null);
                    continue;
                }
                TemplateProductBean productBean = beans.get(0).getTemplate_product_list().get(0);
                products.add(TemplateSelect.getProduct(productBean, layerBean.getTemplate_layer_name()));
            }else {
                // A layer with neither colors nor products keeps -1 in colorPosition and a null in
                // products, so every list stays indexed by layer position.
                if (images == null || images.isEmpty()) {
                    colorPosition.add(-1);
                    products.add(null);
                    continue;
                }
                TemplateProductBean product_bean = images.get(0);
                products.add(TemplateSelect.getProduct(product_bean, layerBean.getTemplate_layer_name()));
                colorPosition.add(-1);
            }
        }
        // Layer 0 is shown first. If it has colors, setLoopData restores colorPosition.get(0),
        // which is 0 here. Otherwise its products without colors fill rv_image.
        attr_list = layer_list.get(0).getTemplate_attr_list();
        RealmList<TemplateProductBean> images = layer_list.get(0).getTemplate_product_no_attr_list();
        if (attr_list != null && !attr_list.isEmpty()){
            loop_color.setVisibility(View.VISIBLE);
            setLoopData();
        }else {
            loop_color.setVisibility(View.INVISIBLE);
            image_adapter.setNewData(images);
        }
    }

    private void initLoopView() {
        loop_color.setInitPosition(0);
        loop_color.setCurrentPosition(0);
        loop_color.setOuterTextColor(Color.parseColor("#88ffffff"));
        loop_color.setCenterTextColor(Color.parseColor("#ffffff"));
        loop_color.setDividerColor(Color.parseColor("#00000000"));
        loop_color.setTextSize(12);
        loop_color.setCenterTextSize(14);
        loop_color.setNotLoop();
        loop_color.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // Turning the wheel changes only color_p. colorPosition is updated only when a
                // product is tapped, so the red marker stays hidden while the wheel shows a
                // different color from the saved one.
                if (attr_list != null){
                    color_p = index;
                    TemplateAttrBean attr = attr_list.get(index);
                    image_adapter.setNewData(attr.getTemplate_product_list());
                    rv_image.scrollToPosition(prouductPosition.get(layer_position));
                }
            }
        });
    }

    private void setLoopData() {
        // Stops when setData has not yet added an entry for this layer.
        if (layer_position >= colorPosition.size() )return;
        List<String> items = new ArrayList<>();
        for (TemplateAttrBean atterBean :
                attr_list) {
            items.add(atterBean.getAttr_name());
        }
        loop_color.setItems(items);
        // Restores the color saved for this layer. For a layer with colors this is 0 or a later
        // pick, so it is a valid index into attr_list.
        color_p = colorPosition.get(layer_position);
        loop_color.setInitPosition(color_p);
        loop_color.setCurrentPosition(color_p);
        TemplateAttrBean attr = attr_list.get(color_p);
        image_adapter.setNewData(attr.getTemplate_product_list());
        // Scrolls to the product row saved with that color.
        rv_image.scrollToPosition(prouductPosition.get(layer_position));
    }


    private void initImageAdapter() {
        image_adapter = new BaseViewAdapter<TemplateProductBean>(R.layout.item_space_image) {
            @Override
            protected void convert(BaseViewHolder holder, TemplateProductBean bean) {
                // A row is marked only when it is the saved row and the wheel shows the saved
                // color. For example, with color 2 and row 3 saved, turning the wheel to color 1
                // hides the marker. A layer without colors starts with -1, so its marker appears
                // only after a pick copies color_p into colorPosition.
                holder.setVisible(R.id.bg_red, holder.getLayoutPosition() == prouductPosition.get(layer_position) && color_p == colorPosition.get(layer_position));
                holder.setText(R.id.tv_name, bean.getProduct_name());
                ImageView imageView = holder.getView(R.id.iv_cover);
                // Previews are read from the local folder in Constants.SDCARD_HIDE_PATH.
                Glide.with(mContext).load(Constants.SDCARD_HIDE_PATH + bean.getPreview()).apply(options).into(imageView);
            }
        };
        image_adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                TemplateProductBean product = (TemplateProductBean) adapter.getItem(position);
                // false tells the listener this is a pick, not a save. The product's back preview
                // is passed along for display.
                if (listener!=null) listener.onItemSelectClick(product.getBack_preview(), false, layer_position);
                ImageView layer_img = (ImageView)layer_adapter.getViewByPosition(rv_layer, layer_position, R.id.iv_cover);
                // a layer row scrolled off screen has no view
                if (layer_img != null) Glide.with(mContext).load(Constants.SDCARD_HIDE_PATH + product.getPreview()).apply(roundOptions).into(layer_img);
                // products is indexed by layer position; a layer with no first product gets its
                // entry on its first pick.
                TemplateSelect.Product pro = products.get(layer_position);
                if (pro == null) products.set(layer_position, pro = TemplateSelect.getProduct(product, layer_list.get(layer_position).getTemplate_layer_name()));
                // The existing Product is updated in place, so later picks overwrite the earlier
                // pick for this layer.
                pro.setProduct_id(product.getProduct_id());
                pro.setAlias_name(product.getAlias_name());
                pro.setProduct_name(product.getProduct_name());
                pro.setPreview(product.getPreview());
                // Saving both indices lets setLoopData and the marker test restore this pick when
                // the layer is selected again.
                colorPosition.set(layer_position, color_p);
                prouductPosition.set(layer_position, position);
                // A full rebind moves the red marker from the old row to the new one.
                image_adapter.notifyDataSetChanged();
            }
        });
    }

    private void initLayerAdapter() {
        layer_adapter = new BaseViewAdapter<TemplateLayerBean>(R.layout.item_layer) {
            @Override
            protected void convert(BaseViewHolder holder, TemplateLayerBean bean) {
                holder.setText(R.id.tv_name, bean.getTemplate_layer_name());
                ImageView imageView = holder.getView(R.id.iv_cover);
                // The red marker goes on the selected layer row.
                holder.setVisible(R.id.bg_red, holder.getLayoutPosition() == layer_position);
                List<TemplateAttrBean> templateAttrBeans = bean.getTemplate_attr_list();
                RealmList<TemplateProductBean> templateProductBeans = bean.getTemplate_product_no_attr_list();
                // The thumbnail shows the layer's first product: from the first color if the layer
                // has colors, otherwise from the products without colors.
                String str = "";
                if (templateAttrBeans != null && !templateAttrBeans.isEmpty()){
                    if (templateAttrBeans.get(0).getTemplate_product_list() != null && !templateAttrBeans.get(0).getTemplate_product_list().isEmpty()){
                        str = templateAttrBeans.get(0).getTemplate_product_list().get(0).getPreview();
                    }
                }else if (templateProductBeans != null &&  !templateProductBeans.isEmpty()){
                    str = templateProductBeans.get(0).getPreview();
                }
                Glide.with(mContext).load(Constants.SDCARD_HIDE_PATH + str).apply(roundOptions).into(imageView);
            }
        };
        layer_adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // This must be set first, because setLoopData and the scroll below both index the
                // per-layer lists by it.
                layer_position = position;
                TemplateLayerBean itemAt = (TemplateLayerBean) adapter.getItem(position);
                attr_list = itemAt.getTemplate_attr_list();
                if (attr_list != null && !attr_list.isEmpty()){
                    loop_color.setVisibility(View.VISIBLE);
                    setLoopData();
                }else {
                    loop_color.setVisibility(View.INVISIBLE);
                    image_adapter.setNewData(itemAt.getTemplate_product_no_attr_list());
                    rv_image.scrollToPosition(prouductPosition.get(layer_position));
                }

                // Only rows that have a view are toggled here. Rows bound later get the marker
                // from the layer_position test in convert.
                for(int i = 0; i < layer_adapter.getItemCount(); i++){
                    View bgImgView = layer_adapter.getViewByPosition(rv_layer, i, R.id.bg_red);
                    // rows scrolled off screen have no view
                    if (bgImgView == null) continue;
                    if(i == position){
                        bgImgView.setVisibility(View.VISIBLE);
                    }else{
                        bgImgView.setVisibility(View.GONE);
                    }
                }

            }
        });
    }

    /**
     * 保存搭配
     */
    private void saveCollocate(){
        // This key holds every saved collocation as one JSON array. It is read, appended to and
        // written back in full.
        String json = spUtils.getString("sp_template_collocate_record", "");
        List<TemplateSelect> collocations = null;
        if(!TextUtils.isEmpty(json)){
            collocations = ConvertGson.fromJson(json, new TypeToken<List<TemplateSelect>>() {}.getType());
        }
        if(collocations == null){
            collocations = new ArrayList<>();
        }
        // The preview file name comes from the current time in milliseconds, so each save gets its
        // own name.
        String back_preview = System.currentTimeMillis() + ".jpg";
        TemplateSelect collocate = new TemplateSelect();
        collocate.setBack_preview(back_preview);
        // Stores the choices current at the time of saving, without layers that have no product.
        List<TemplateSelect.Product> chosen = new ArrayList<>(products);
        chosen.removeAll(Collections.singleton(null));
        collocate.setProduct_list(chosen);
        collocations.add(collocate);
        spUtils.putString("sp_template_collocate_record", ConvertGson.toJson(collocations));
        // true marks a save. The listener receives the new file name so it can produce the image
        // under that name.
        if (listener != null) listener.onItemSelectClick(back_preview, true, layer_position);
        dismiss();
    }

    /**
     * 保存模板搭配
     */
    private void saveTemplateCollocation(List<TemplateSelect.Product> products){
        // Builds a comma-joined list of product ids, with a trailing comma: ids 5 and 9 give
        // "5,9,". It is sent with the template id, and the response is not used.
        if (products != null && !products.isEmpty()) {
            String product_str = "";
            for (TemplateSelect.Product item : products) {
                product_str += item.getProduct_id() + ",";
            }
            TemplateManger.getInstance().saveTemplateCollocation(""+template_id, product_str, new JsonCallback<BaseRespone>() {
                @Override
                public void onSuccess(Response<BaseRespone> response) {

                }
            });
        }
    }

    public void setOnItemSelectClickListener(OnItemSelectClickListener l) {
        this.listener = l;
    }

    public interface OnItemSelectClickListener {
        /**
         * preview is a product's back preview when isSave is false, or the saved file name when it
         * is true. position is the selected layer.
         */
        void onItemSelectClick(String preview, boolean isSave, int position);
    }
}
