/*
 * Profile screen. initView binds the toolbar, the menu button and the user card, fills the card
 * from the stored loginBean, builds the menu list and then requests fresh user info. Each menu
 * row's display name is also its key: getMenuItems labels the rows with the string constants, and
 * openItem switches on the same constants to open the matching screen, so renaming a constant
 * updates both places at once. The network answer only overwrites the name and reveals the points
 * line; the rest of the card keeps the stored values.
 */
package com.seldarel.nabel.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.model.Response;
import com.seldarel.nabel.R;
import com.seldarel.nabel.activity.base.DrawerActivity;
import com.seldarel.nabel.adapter.ItemAdapter;
import com.seldarel.nabel.bean.BaseRespone;
import com.seldarel.nabel.bean.ItemBean;
import com.seldarel.nabel.bean.UserBean;
import com.seldarel.nabel.callback.DialogCallback;
import com.seldarel.nabel.net.ApiManager;
import com.seldarel.nabel.net.MineManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人中心：用户卡片（头像、姓名、等级·职务、积分）和功能菜单。
 */
public class MineActivity extends DrawerActivity {
    /**
     * Menu rows: type 1 is an entry, type 2 a blank row between groups.
     */
    private static final String CUSTOMER = "客户中心";
    private static final String VISITING = "到店记录";
    private static final String MEMBER = "员工管理";
    private static final String INTEGRAL = "积分排行";
    private static final String CASE = "我的案例";
    private static final String MESSAGE = "消息中心";
    private static final String ABOUT = "关于软件";

    private ImageView iv_head;
    private TextView tv_name;
    private TextView tv_job;
    private TextView tv_integral;

    public static void newIntent(Activity activity) {
        Intent intent = new Intent(activity, MineActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public int initLayoutRes() {
        return R.layout.activity_mine;
    }

    @Override
    public void initView() {
        bindToolbar((Toolbar) findViewById(R.id.toolbar));
        findViewById(R.id.iv_menu).setOnClickListener(new MenuOnClickListener());
        iv_head = findViewById(R.id.iv_head);
        tv_name = findViewById(R.id.tv_name);
        tv_job = findViewById(R.id.tv_job);
        tv_integral = findViewById(R.id.tv_integral);

        // The stored login info shows at once; getUserInfo then adds the points.
        if (loginBean != null) {
            tv_name.setText(loginBean.getRealname());
            tv_job.setText(loginBean.getLevel_name() + "·" + loginBean.getJobtitle());
            // ApiManager turns the stored head-image path into a full URL, and the image is loaded
            // with the base class's round head options.
            Glide.with(this).load(ApiManager.createImgURL(loginBean.getHeadimg())).apply(getHeadImgRoundOptions()).into(iv_head);
        }

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        ItemAdapter adapter = new ItemAdapter(this, getMenuItems());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ItemBean item = (ItemBean) adapter.getItem(position);
                // The type check stops rows before they reach openItem. The blank separators have
                // empty names, which match no case in openItem.
                if (item != null && item.getItemType() == 1) {
                    openItem(item.getName());
                }
            }
        });

        // This runs last, after every view is bound, because its success callback writes to
        // tv_name and tv_integral.
        getUserInfo();
    }

    private List<ItemBean> getMenuItems() {
        List<ItemBean> items = new ArrayList<>();
        items.add(new ItemBean(1, android.R.drawable.ic_dialog_dialer, CUSTOMER));
        items.add(new ItemBean(1, android.R.drawable.ic_menu_recent_history, VISITING));
        // Separator row: no icon (0) and an empty name, so it shows as a gap between groups.
        items.add(new ItemBean(2, 0, ""));
        items.add(new ItemBean(1, android.R.drawable.ic_dialog_info, MEMBER));
        items.add(new ItemBean(1, android.R.drawable.star_big_on, INTEGRAL));
        items.add(new ItemBean(1, android.R.drawable.ic_menu_gallery, CASE));
        items.add(new ItemBean(2, 0, ""));
        items.add(new ItemBean(1, android.R.drawable.ic_dialog_email, MESSAGE));
        items.add(new ItemBean(1, android.R.drawable.ic_dialog_map, ABOUT));
        return items;
    }

    /**
     * Maps a menu name back to its screen. A name that matches no constant does nothing. A String
     * switch compares with equals, so a name must match its constant exactly, character for
     * character.
     */
    private void openItem(String name) {
        switch (name) {
            case CUSTOMER:
                startActivity(new Intent(this, CustomerCenterActivity.class));
                break;
            case VISITING:
                startActivity(new Intent(this, VisitingRecordActivity.class));
                break;
            case MEMBER:
                startActivity(new Intent(this, MemberActivity.class));
                break;
            case INTEGRAL:
                IntegralActivity.newIntent(this);
                break;
            case CASE:
                startActivity(new Intent(this, CaseManagerActivity.class));
                break;
            case MESSAGE:
                MessageCenterActivity.newIntent(this);
                break;
            case ABOUT:
                AboutSoftwareActivity.newIntent(this);
                break;
        }
    }

    private void getUserInfo() {
        MineManager.getInstance().getUserInfo(new DialogCallback<BaseRespone<UserBean>>(this) {
            @Override
            public void onSuccess(Response<BaseRespone<UserBean>> response) {
                // data is the payload inside the BaseRespone wrapper. If it is null, the card
                // stays as loginBean filled it.
                UserBean bean = response.body().data;
                if (bean == null) return;
                // An empty name from the server keeps the stored name instead of blanking it.
                if (!TextUtils.isEmpty(bean.getRealname())) {
                    tv_name.setText(bean.getRealname());
                }
                // The points line is made visible only here, once the server reports points. For
                // example, integral "120" with ranking "3" reads "积分 120 · 排名 3".
                if (!TextUtils.isEmpty(bean.getIntegral())) {
                    tv_integral.setText("积分 " + bean.getIntegral() + " · 排名 " + bean.getIntegral_ranking());
                    tv_integral.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
