/*
 * Filter popup that loads attribute groups stored as JSON under "sp_case_attr" and shows them in
 * an ExpandableRecycleAdapter. Reset clears every checked flag, and confirm closes the window.
 * Every dismiss call reads the checked flags from the same ProductTypeAttr objects given to the
 * adapter. It collects the checked sub-attribute ids and passes them to the subclass's onDefine
 * before closing.
 */
package com.seldarel.nabel.widget.pop;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.seldarel.nabel.AppApplication;
import com.seldarel.nabel.R;
import com.seldarel.nabel.adapter.ExpandableRecycleAdapter;
import com.seldarel.nabel.bean.ProductTypeAttr;
import com.seldarel.nabel.utils.ConvertGson;

import java.util.ArrayList;
import java.util.List;

/**
 * 案例筛选
 */
public abstract class CaseFilterWindow extends BasePop implements View.OnClickListener {
    private ExpandableRecycleAdapter adapter_attr;
    private RecyclerView recyclerView;
    private List<ProductTypeAttr> attrAll = new ArrayList<>();
    /**
     * Rebuilt on each dismiss, with one inner list for each group that has at least one checked
     * entry.
     */
    private List<List<String>> selectId = new ArrayList<>();

    protected CaseFilterWindow(Context context) {
        super(context);
        View view = View.inflate(context, R.layout.window_cases_filter, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        view.findViewById(R.id.reset).setOnClickListener(this);
        view.findViewById(R.id.determine).setOnClickListener(this);
        adapter_attr = new ExpandableRecycleAdapter();
        recyclerView.setAdapter(adapter_attr);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        setContentView(view);
        // Runs after the adapter is attached, so stored groups appear at once. If nothing is
        // stored, the list stays empty.
        initData();
    }

    private void initData() {
        String data = AppApplication.getInstance().getSpUtils().getString("sp_case_attr", "");
        if (!TextUtils.isEmpty(data)) {
            // resetData and dismiss both check attrAll for null before looping over it.
            attrAll = ConvertGson.fromJson(data, new TypeToken<List<ProductTypeAttr>>() {
            }.getType());
            adapter_attr.setNewData(attrAll);
        }
    }

    private void resetData() {
        if (attrAll == null) return;
        for (ProductTypeAttr attr : attrAll) {
            // Clears the group flag and every child flag. The notifyDataSetChanged call in onClick
            // then redraws the rows.
            attr.setChecked(false);
            for (ProductTypeAttr.Sattr sattr : attr.getSlist()) {
                sattr.setChecked(false);
            }
        }
    }

    public abstract void onDefine(List<List<String>> selectId, String selectStr);

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reset:
                resetData();
                adapter_attr.notifyDataSetChanged();
                break;
            case R.id.determine:
                // Confirming only dismisses. The selection is gathered in the overridden dismiss
                // below.
                dismiss();
                break;
        }
    }

    @Override
    public void dismiss() {
        selectId.clear();
        String selectStr = "";
        if (attrAll != null) {
            for (ProductTypeAttr attr : attrAll) {
                List<String> ids = new ArrayList<>();
                for (ProductTypeAttr.Sattr sattr : attr.getSlist()) {
                    if (sattr.isChecked()) {
                        ids.add(sattr.getId());
                        // Builds one comma-terminated string across all groups. For example, if
                        // ids 3 and 7 are checked, the result is "3,7,". It is empty when nothing
                        // is checked.
                        selectStr += sattr.getId() + ",";
                    }
                }
                if (!ids.isEmpty()) selectId.add(ids);
            }
        }
        // onDefine runs before super.dismiss, so the subclass gets the selection while the window
        // is still showing.
        onDefine(selectId, selectStr);
        super.dismiss();
    }


}
