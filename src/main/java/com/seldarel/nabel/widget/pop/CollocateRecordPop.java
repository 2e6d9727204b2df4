/*
 * Shows saved collocation plans, stored as a JSON list under the SpUtils key
 * sp_template_collocate_record, together with the products of the selected plan. Each
 * showAtLocation reloads the list and selects the first plan; tapping another plan swaps the
 * product list and moves the red mark. Each product row edits a price and a quantity in square
 * metres or pieces, stores price times quantity on the product, and sums the selected plan's
 * product totals into tv_all_total. Only deleteSelect writes the stored list back; price and
 * quantity edits, the unit toggle and reset change only the in-memory objects.
 */
package com.seldarel.nabel.widget.pop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.seldarel.nabel.AppApplication;
import com.seldarel.nabel.R;
import com.seldarel.nabel.adapter.BaseViewAdapter;
import com.seldarel.nabel.adapter.LinearDividerItemDecoration;
import com.seldarel.nabel.bean.TemplateSelect;
import com.seldarel.nabel.config.Constants;
import com.seldarel.nabel.utils.ConvertGson;
import com.seldarel.nabel.utils.ConvertUtils;
import com.seldarel.nabel.utils.SpUtils;

import java.text.DecimalFormat;
import java.util.List;

public class CollocateRecordPop extends BasePop implements View.OnClickListener {
    private Context mContext;
    private View view_black;
    private TextView tv_title;
    private TextView tv_reset;
    private ImageView iv_delete;
    private TextView tv_all_total;
    private RecyclerView rv_collocate;
    private RecyclerView rv_product;
    private BaseViewAdapter<TemplateSelect> collocate_adapter;
    private BaseViewAdapter<TemplateSelect.Product> product_adapter;
    private RequestOptions options;
    /**
     * Index of the selected plan in collocate_adapter; the red mark, setAllTotal and deleteSelect
     * all read it.
     */
    private int selectPosition = 0;
    private boolean isReset = true;
    private SpUtils spUtils;

    public CollocateRecordPop(Context context) {
        super(context);
        this.mContext = context;
        spUtils = AppApplication.getInstance().getSpUtils();
        // Shared by both lists: the placeholder and the error image are the same small icon, and
        // no disk cache is kept for these images.
        options = new RequestOptions()
                .error(R.mipmap.icon_place_small)
                .placeholder(R.mipmap.icon_place_small)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.NONE);
        View contentView = View.inflate(context, R.layout.window_collocate_record, null);
        view_black = contentView.findViewById(R.id.view_black);
        tv_title = (TextView) contentView.findViewById(R.id.tv_title);
        iv_delete = (ImageView) contentView.findViewById(R.id.iv_delete);
        tv_all_total = (TextView) contentView.findViewById(R.id.tv_all_total);
        tv_reset = (TextView) contentView.findViewById(R.id.tv_reset);
        rv_collocate = (RecyclerView) contentView.findViewById(R.id.rv_collocate);
        getCollocateAdapter();
        rv_collocate.setLayoutManager(new LinearLayoutManager(mContext));
        rv_collocate.setAdapter(collocate_adapter);
        rv_product = (RecyclerView) contentView.findViewById(R.id.rv_product);
        getProductAdapter();
        rv_product.setLayoutManager(new LinearLayoutManager(mContext));
        // 5dp converted to pixels gives the gap between product rows.
        int dimen = ConvertUtils.convertDIP2PX(mContext, 5);
        rv_product.addItemDecoration(new LinearDividerItemDecoration(dimen));
        rv_product.setAdapter(product_adapter);
        view_black.setOnClickListener(this);
        iv_delete.setOnClickListener(this);
        tv_reset.setOnClickListener(this);
        // A fully transparent background, so the popup draws no frame of its own.
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#00000000"));
        setBackgroundDrawable(dw);
        setContentView(contentView);
    }

    private void initData() {
        List<TemplateSelect> list;
        List<TemplateSelect.Product> product = null;
        // The empty-string default means no record, which leaves both lists with null data.
        String record = spUtils.getString("sp_template_collocate_record", "");
        if (!TextUtils.isEmpty(record)) {
            list = ConvertGson.fromJson(record, new TypeToken<List<TemplateSelect>>() {
            }.getType());
            // A stored but empty array shows no plans and leaves product null; otherwise the first
            // plan is selected and titled as plan 1.
            if (list.size() > 0) {
                selectPosition = 0;
                tv_title.setText("搭配方案1");
                product = list.get(0).getProduct_list();
            }
        } else {
            list = null;
        }
        collocate_adapter.setNewData(list);
        product_adapter.setNewData(product);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_black:
                dismiss();
                break;
            case R.id.iv_delete:
                deleteSelect();
                break;
            case R.id.tv_reset:
                resetData();
                break;
            default:
                break;
        }
    }

    private void getCollocateAdapter() {
        collocate_adapter = new BaseViewAdapter<TemplateSelect>(R.layout.item_template_collocate) {
            @Override
            protected void convert(BaseViewHolder helper, TemplateSelect item) {
                // The red background shows only on the row whose layout position equals
                // selectPosition, and the plan names are numbered from 1.
                helper.setGone(R.id.bg_red, helper.getLayoutPosition() == selectPosition);
                helper.setText(R.id.tv_name, "搭配方案" + (helper.getAdapterPosition() + 1));
                ImageView imageView = helper.getView(R.id.iv_cover);
                // Plan covers load from Constants.DIR_IMAGE, while the product previews below load
                // from Constants.SDCARD_HIDE_PATH.
                Glide.with(mContext)
                        .load(Constants.DIR_IMAGE + item.getBack_preview())
                        .apply(options)
                        .into(imageView);
            }
        };
        collocate_adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                TemplateSelect item = (TemplateSelect) adapter.getItem(position);
                // The plan's own product list is shown, so setAllTotal, which reads the plan at
                // selectPosition, sees the same product objects the rows edit.
                product_adapter.setNewData(item.getProduct_list());
                tv_title.setText("搭配方案" + (position + 1));
                // The total text drops to 0 here; it is recomputed when the new rows bind and
                // their setText calls fire the watchers.
                tv_all_total.setText("0");
                selectPosition = position;
                // A full refresh moves the red mark from the old row to the new one.
                collocate_adapter.notifyDataSetChanged();
            }
        });
    }

    private void getProductAdapter() {
        product_adapter = new BaseViewAdapter<TemplateSelect.Product>(R.layout.item_template_product) {
            @Override
            protected void convert(BaseViewHolder helper, TemplateSelect.Product item) {
                // Each bind adds new TextWatchers that write into this row's item, so the holder
                // is kept out of recycling instead of being reused for another product.
                helper.setIsRecyclable(false);
                ImageView imageView = helper.getView(R.id.iv_cover);
                Glide.with(mContext)
                        .load(Constants.SDCARD_HIDE_PATH + item.getPreview())
                        .apply(options)
                        .into(imageView);
                helper.setText(R.id.tv_layer_name, item.getLayer_name());
                helper.setText(R.id.tv_product_name, item.getProduct_name());
                helper.setText(R.id.alias_name, item.getAlias_name());
                EditText et_price = (EditText) helper.getView(R.id.et_price);
                EditText et_place = (EditText) helper.getView(R.id.et_place);
                TextView tv_unit = (TextView) helper.getView(R.id.tv_unit);
                TextView tv_cut = (TextView) helper.getView(R.id.tv_cut);
                // Type 1 is area mode in square metres and any other value is piece mode; the
                // toggle label names the mode it would switch to.
                if (item.getType() == 1) {
                    et_place.setHint("输入平方数");
                    tv_unit.setText("㎡");
                    tv_cut.setText("切换片数");
                } else {
                    et_place.setHint("输入片数");
                    tv_unit.setText("片");
                    tv_cut.setText("切换面积");
                }
                tv_cut.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The toggle changes the unit of every product in the plan, not just this
                        // row.
                        setType();
                    }
                });
                TextWatcher price_watcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Stores the trimmed price, then sets total to price times the stored
                        // place, for example "12.5" and "4" give 50.0, and redraws the plan sum.
                        String price = editable.toString().trim();
                        item.setPrice(price);
                        item.setTotal(getTotal(price, item.getPlace()));
                        setAllTotal();
                    }
                };
                TextWatcher place_watcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        String place = editable.toString().trim();
                        item.setPlace(place);
                        item.setTotal(getTotal(item.getPrice(), place));
                        setAllTotal();
                    }
                };
                et_price.addTextChangedListener(price_watcher);
                et_place.addTextChangedListener(place_watcher);
                // The watchers are attached before the stored values are set, so every bind also
                // recomputes this item's total and the plan sum from its saved price and place.
                et_price.setText(item.getPrice());
                et_place.setText(item.getPlace());
            }

            private void setType() {
                List<TemplateSelect.Product> list = getData();
                for (TemplateSelect.Product product : list) {
                    // 1 becomes 2 and every other value becomes 1, so a type of 0 or of 2 both
                    // switch to area mode.
                    long type = product.getType();
                    if (type == 1) {
                        type = 2;
                    } else {
                        type = 1;
                    }
                    product.setType(type);
                }
                isReset = false;
                // Rebinding redraws the hints, units and toggle labels for the new types.
                notifyDataSetChanged();
            }
        };
    }

    /**
     * 删除选中的搭配方案
     */
    private void deleteSelect() {
        // The total text is reset before the list shrinks.
        tv_all_total.setText("0");
        if (collocate_adapter.getItemCount() > 0) {
            // Removes the selected plan, saves the remaining ones as JSON, then reloads them,
            // which selects the first plan again.
            collocate_adapter.remove(selectPosition);
            spUtils.putString("sp_template_collocate_record", ConvertGson.toJson(collocate_adapter.getData()));
            initData();
        } else {
            spUtils.getString("sp_template_collocate_record", "");
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // Reloading from storage on each show re-parses the saved JSON, so unsaved price and
        // quantity edits from an earlier opening are not shown.
        initData();
    }

    private void setAllTotal() {
        // Sums the product totals of the plan at selectPosition and formats them with two
        // decimals, for example 50.0 and 12.3 give "62.30".
        TemplateSelect item = collocate_adapter.getItem(selectPosition);
        List<TemplateSelect.Product> list = item.getProduct_list();
        double all_total = 0;
        for (TemplateSelect.Product product : list) {
            all_total += product.getTotal();
        }
        DecimalFormat df = new DecimalFormat("0.00");
        String result = df.format(all_total);
        tv_all_total.setText(result);
    }

    private double getTotal(String price, String place) {
        // An empty or unparseable value counts as 0, so a row missing either its price or its
        // quantity totals 0.
        double dou_price = strToDouble(price);
        double dou_place = strToDouble(place);
        return dou_price * dou_place;
    }

    private double strToDouble(String str) {
        double dou = 0;
        // Every exception is caught, including the NullPointerException that parseDouble throws
        // for null, and 0 is returned.
        try {
            dou = Double.parseDouble(str);
        } catch (Exception e) {
        }
        return dou;
    }

    /**
     * 重置
     */
    private void resetData() {
        // Clears the products of the plan now shown; the rebind below sets empty text, whose
        // watchers recompute each total and the plan sum to 0, shown as "0.00".
        List<TemplateSelect.Product> list = product_adapter.getData();
        for (TemplateSelect.Product product : list) {
            product.setTotal(0);
            product.setPlace("");
            product.setPrice("");
        }
        isReset = true;
        product_adapter.notifyDataSetChanged();
    }
}
