/*
 * Shows one browsing record as two tabs, products and cases, built on FragmentActivity. The record
 * id arrives as an intent extra, and initFragments reads it and passes it to each tab's fragment
 * along with the fixed first argument 2; setBarTitle supplies the bar title.
 */
package com.seldarel.nabel.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.seldarel.nabel.activity.base.FragmentActivity;
import com.seldarel.nabel.bean.FragmentItem;
import com.seldarel.nabel.fragment.CaseRCFragment;
import com.seldarel.nabel.fragment.ProductRCFragment;

import java.util.ArrayList;
import java.util.List;

public class BrowseRecordActivity extends FragmentActivity {
    private String record_id;

    public static void newIntent(Context context, String record_id) {
        Intent intent = new Intent(context, BrowseRecordActivity.class);
        intent.putExtra("record_id", record_id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected List<FragmentItem> initFragments() {
        // A missing extra leaves record_id null, and that null is passed on unchanged to both
        // fragments.
        record_id = getIntent().getStringExtra("record_id");
        List<FragmentItem> list = new ArrayList<>();
        list.add(new FragmentItem("产品", ProductRCFragment.newInstance(2, record_id)));
        list.add(new FragmentItem("案例", CaseRCFragment.newInstance(2, record_id)));
        return list;
    }

    @Override
    protected String setBarTitle() {
        return "浏览记录";
    }

}
