/*
 * A drop-down filter that lets the user walk down a product category tree and tick attribute
 * values for the current category. The category and attribute lists are read as JSON from shared
 * preferences during construction. addTypeData rebuilds the grid of child categories and the
 * attribute list whenever the user drills in, goes back or resets, and it keeps the chosen path in
 * type_select. Each call to dismiss gathers the checked values and hands them, with the current
 * category id, to the subclass through onDefine.
 */
package com.seldarel.nabel.widget.pop;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.seldarel.nabel.AppApplication;
import com.seldarel.nabel.R;
import com.seldarel.nabel.adapter.ExpandableRecycleAdapter;
import com.seldarel.nabel.adapter.GridDividerItemDecoration;
import com.seldarel.nabel.bean.ProductTypeAttr;
import com.seldarel.nabel.bean.ProductTypeBean;
import com.seldarel.nabel.utils.ConvertGson;
import com.seldarel.nabel.utils.ConvertUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class ProductFilterWindow extends BasePop implements View.OnClickListener{

    private Context mContext;

    private TextView tv_title;
    private TextView tv_black;

    /**
     * Attributes shown for the current category: all of attrAll at the top level, otherwise those
     * tied to the current category.
     */
    private List<ProductTypeAttr> attrBeanList = new ArrayList<>();
    /**
     * Every attribute parsed from preferences; stays empty if nothing is stored.
     */
    private List<ProductTypeAttr> attrAll = new ArrayList<>();
    private List<ProductTypeBean> typeAll = new ArrayList<>();
    /**
     * Children of the current category, shown in the three-column grid.
     */
    private List<ProductTypeBean> type_list = new ArrayList<>();
    /**
     * Path of categories the user drilled into; the last entry is the current one and gives the
     * title and the back target.
     */
    private List<ProductTypeBean> type_select = new ArrayList<>();
    /**
     * One list of checked value ids per attribute that has any checked, rebuilt on each dismiss.
     */
    private List<List<String>> selectId = new ArrayList<>();

    /**
     * Current category id; 0 means the top level.
     */
    private int type_id=0;

    private RecyclerView recyclerView;
    private RecyclerView rv_type;

    private ExpandableRecycleAdapter adapter_attr;
    BaseQuickAdapter<ProductTypeBean,BaseViewHolder> adapter_type = new BaseQuickAdapter<ProductTypeBean,BaseViewHolder>(R.layout.item_product_type) {
        @Override
        protected void convert(BaseViewHolder helper, ProductTypeBean item) {
            helper.setText(R.id.tv_text,item.getType_name());
        }
    };

    /**
     * selectAttr groups ids per attribute, str is the flat list with a trailing comma after each
     * id (e.g. "3,7,"), and type_id is the current category or 0.
     */
    public abstract void onDefine(List<List<String>> selectAttr, String str, int type_id);

    protected ProductFilterWindow(Context context) {
        super(context);
        mContext = context;
        View view = View.inflate(context, R.layout.window_product_filter,null);
        recyclerView = view.findViewById(R.id.recyclerView);
        view.findViewById(R.id.reset).setOnClickListener(this);
        view.findViewById(R.id.determine).setOnClickListener(this);
        adapter_attr = new ExpandableRecycleAdapter();
        recyclerView.setAdapter(adapter_attr);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        tv_black = view.findViewById(R.id.tv_black);
        tv_title = view.findViewById(R.id.tv_title);
        tv_black.setOnClickListener(this);
        rv_type = view.findViewById(R.id.rv_type);
        // Categories are laid out three per row with a 16 dp gap.
        rv_type.setLayoutManager(new GridLayoutManager(mContext,3));
        rv_type.addItemDecoration(new GridDividerItemDecoration(ConvertUtils.convertDIP2PX(mContext,16)));
        rv_type.setAdapter(adapter_type);
        adapter_type.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ProductTypeBean bean = (ProductTypeBean) adapter.getItem(position);
                // Tapping a category drills into it: its id becomes the new parent and it is
                // pushed onto the path.
                addTypeData(bean,true);
            }
        });
        view.findViewById(R.id.layout_root).setOnClickListener(this);
        setContentView(view);
        // Must follow the adapter and view setup above, because addTypeData writes to tv_black,
        // tv_title and both adapters.
        initData();

    }
    /**
     * Unchecks every attribute and value so ticks do not carry over when the category changes.
     */
    private void resetData(){
        if(attrAll==null){
            return;
        }
        for (ProductTypeAttr bean : attrAll) {
            bean.setChecked(false);
            List<ProductTypeAttr.Sattr> slist = bean.getSlist();
            for (ProductTypeAttr.Sattr sattr : slist) {
                sattr.setChecked(false);
            }
        }
    }

    private void initData(){
        String productAttr = AppApplication.getInstance().getSpUtils().getString("sp_product_attr","");
        if(!TextUtils.isEmpty(productAttr)){
            attrAll = ConvertGson.fromJson(productAttr, new TypeToken<List<ProductTypeAttr>>(){}.getType());
        }

        String productType = AppApplication.getInstance().getSpUtils().getString("sp_product_type","");
        if(!TextUtils.isEmpty(productType)){
            //根据pid获取分类
            typeAll = ConvertGson.fromJson(productType,new TypeToken<List<ProductTypeBean>>(){}.getType());

            // The top level is built only when categories exist; otherwise the grid and attribute
            // list stay empty.
            if(typeAll!=null && !typeAll.isEmpty()){
                addTypeData(null,false);
            }

        }
    }

    /**
     * cbean null resets to the top level and clears the path; isAdd true drills into cbean; isAdd
     * false goes back to cbean's parent and drops cbean from the path. Example: with path [A(id 5,
     * pid 0), B(id 9, pid 5)], going back on B gives pid 5, path [A] and title A.
     */
    private void addTypeData(ProductTypeBean cbean,boolean isAdd){
        type_list.clear();
        attrBeanList.clear();
        // Every navigation step, including back and reset, clears all ticks.
        resetData();
        int pid = 0;
        if(cbean!=null){
            if(isAdd){
                pid = cbean.getId();
                type_select.add(cbean);
            }else{
                pid = cbean.getPid();
                type_select.remove(cbean);
            }
        }else{
            type_select.clear();
        }

        for (ProductTypeBean ptBean : typeAll) {
            if(ptBean.getPid()==pid){
                type_list.add(ptBean);
            }
        }
        adapter_type.setNewData(type_list);

        if(pid > 0){
            type_id = pid;
            tv_black.setVisibility(View.VISIBLE);
            tv_title.setVisibility(View.VISIBLE);
            // pid > 0 is reached only after a drill-in or a back step that left entries in the
            // path, so the last entry exists here.
            tv_title.setText(type_select.get(type_select.size()-1).getType_name());

            for (ProductTypeAttr atBean : attrAll) {
                String str = atBean.getType_id_str();
                // Commas on both sides make the match exact: for pid 12, ",12," matches ",3,12,"
                // but not ",112,". The stored string needs leading and trailing commas for the
                // first and last ids to match.
                if(str.contains(","+pid+",")){
                    attrBeanList.add(atBean);
                }
            }
        }else{
            type_id = 0;
            tv_black.setVisibility(View.GONE);
            tv_title.setVisibility(View.GONE);
            attrBeanList.addAll(attrAll);
        }
        adapter_attr.setNewData(attrBeanList);
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
    }

    /**
     * Collects the selection on every dismiss, not only on confirm, and reports it before the
     * window closes.
     */
    @Override
    public void dismiss() {
        selectId.clear();
        String str = "";
        if(attrBeanList!=null){
            for (ProductTypeAttr attrBean : attrBeanList) {
                List<String> idList = new ArrayList<>();
                List<ProductTypeAttr.Sattr> children = attrBean.getSlist();
                for (ProductTypeAttr.Sattr sattr : children) {
                    if(sattr.isChecked()){
                        idList.add(sattr.getId());
                        // Example: values 3 and 7 checked across any attributes give "3,7,".
                        str = str + sattr.getId() + ",";
                    }
                }
                if(!idList.isEmpty()){
                    selectId.add(idList);
                }
            }
        }

        onDefine(selectId,str,this.type_id);

        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.determine:
                dismiss();
                break;
            case R.id.reset:
                addTypeData(null,false);
                break;
            case R.id.tv_black:
                // The back control is visible only when pid > 0, which is when the path holds the
                // current category.
                addTypeData(type_select.get(type_select.size()-1),false);
                break;
        }
    }
}
