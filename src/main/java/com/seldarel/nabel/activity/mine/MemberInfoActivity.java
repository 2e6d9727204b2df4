/*
 * Shows one staff member's head image, name, phone and type name. newIntent passes the id as the
 * "tag_user_id" extra. onCreate reads it, and getMemberInfo sends it to MineManager, whose
 * response data goes to initData.
 */
package com.seldarel.nabel.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lzy.okgo.model.Response;
import com.seldarel.nabel.R;
import com.seldarel.nabel.activity.base.BaseActivity;
import com.seldarel.nabel.bean.BaseRespone;
import com.seldarel.nabel.bean.UserBean;
import com.seldarel.nabel.callback.DialogCallback;
import com.seldarel.nabel.net.ApiManager;
import com.seldarel.nabel.net.MineManager;

public class MemberInfoActivity extends BaseActivity {

    private ImageView iv_head_img;
    private TextView tv_name;
    private TextView tv_tel;
    private TextView tv_job;
    private TextView iv_bar_title;
    private LinearLayout ll_black;
    private String tag_user_id;

    /**
     * MemberActivity calls this with the id of the tapped member row.
     */
    public static void newIntent(Context context, String tag_user_id) {
        context.startActivity(new Intent(context, MemberInfoActivity.class).putExtra("tag_user_id", tag_user_id));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        tag_user_id = getIntent().getStringExtra("tag_user_id");
        iv_head_img = (ImageView) findViewById(R.id.iv_head_img);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_tel = (TextView) findViewById(R.id.tv_tel);
        tv_job = (TextView) findViewById(R.id.tv_job);
        iv_bar_title = (TextView) findViewById(R.id.iv_bar_title);
        ll_black = (LinearLayout) findViewById(R.id.ll_black);

        iv_bar_title.setText("员工信息");
        ll_black.setOnClickListener(new OnBackClickListener());
        // Runs after the views are bound so that initData can fill them when the response arrives.
        getMemberInfo();
    }

    protected void getMemberInfo() {
        MineManager.getInstance().getMemberInfo(tag_user_id, new DialogCallback<BaseRespone<UserBean>>(this) {
            @Override
            public void onSuccess(Response<BaseRespone<UserBean>> response) {
                // Only success is handled, and data may be null, which initData ignores.
                UserBean bean = response.body().data;
                initData(bean);
            }
        });
    }

    private void initData(UserBean bean) {
        // With no data, the fields keep their layout defaults.
        if(bean==null) return;
        Glide.with(this).load(ApiManager.createImgURL(bean.getHeadimg(), ApiManager.IMG_T)).apply(getHeadImgRoundOptions()).into(iv_head_img);
        tv_name.setText(bean.getRealname());
        tv_tel.setText(bean.getTel());
        tv_job.setText(bean.getType_name());
    }
}
