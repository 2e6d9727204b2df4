/*
 * Shows every TemplateBean stored in Realm as a two-column grid of cover images and opens
 * TemplateLayerActivity for the tapped template. The Realm instance opened in initView is kept in
 * a field because the adapter's list is the query result from that instance. It is closed only in
 * onDestroy, after the screen no longer needs the data.
 */
package com.seldarel.nabel.activity.template;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.seldarel.nabel.AppApplication;
import com.seldarel.nabel.R;
import com.seldarel.nabel.activity.base.DrawerActivity;
import com.seldarel.nabel.adapter.BaseViewAdapter;
import com.seldarel.nabel.adapter.GridDividerItemDecoration;
import com.seldarel.nabel.bean.TemplateBean;
import com.seldarel.nabel.config.Constants;
import com.seldarel.nabel.utils.ConvertUtils;

import io.realm.Realm;

import java.util.List;

/**
 * Description:样板间的列表页面
 */
public class TemplateActivity extends DrawerActivity {
    private ImageView ivMenu;
    private RecyclerView recyclerView;
    /**
     * Each cell loads its cover from the local file at Constants.SDCARD_HIDE_PATH plus the item's
     * nav_preview path, using the options from getImgRoundOptionsSmall.
     */
    private BaseViewAdapter<TemplateBean> adapter = new BaseViewAdapter<TemplateBean>(R.layout.item_template) {
        @Override
        protected void convert(BaseViewHolder helper, TemplateBean item) {
            ImageView imageView = helper.getView(R.id.iv_cover);
            Glide.with(mActivity)
                    .load(Constants.SDCARD_HIDE_PATH + item.getNav_preview())
                    .apply(getImgRoundOptionsSmall())
                    .into(imageView);
        }
    };

    /**
     * Starts the screen with no extras, because the list always shows all stored templates.
     */
    public static void newIntent(Context context) {
        Intent intent = new Intent(context, TemplateActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int initLayoutRes() {
        return R.layout.activity_template;
    }

    private Realm realm;
    private List<TemplateBean> list;

    @Override
    public void initView() {
        bindToolbar((Toolbar) findViewById(R.id.toolbar));
        ivMenu = findViewById(R.id.iv_menu);
        ivMenu.setOnClickListener(new MenuOnClickListener());

        recyclerView = findViewById(R.id.recyclerView);
        // The second argument fixes the grid at two columns; items fill left to right, then wrap
        // to a new row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(gridLayoutManager);

        // The divider size is ConvertUtils.convertDIP2PX(this, 20), passed to
        // GridDividerItemDecoration.
        recyclerView.addItemDecoration(new GridDividerItemDecoration(ConvertUtils.convertDIP2PX(this, 20)));
        recyclerView.setAdapter(adapter);

        realm = AppApplication.getRealmInstance();
        // findAll applies no filter or sort, so the grid shows every TemplateBean in the order
        // Realm returns them.
        list = realm.where(TemplateBean.class).findAll();
        adapter.setNewData(list);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The item comes from the adapter's current data at the tapped position; only its
                // id is passed on, and the next screen reads the template from Realm again.
                TemplateBean bean = (TemplateBean) adapter.getItem(position);
                TemplateLayerActivity.newIntent(mActivity, bean.getId());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing here invalidates the list held by the adapter, so nothing may read it after this
        // point.
        realm.close();
    }

    @Override
    protected boolean showRecordLayout() {
        return true;
    }
}
