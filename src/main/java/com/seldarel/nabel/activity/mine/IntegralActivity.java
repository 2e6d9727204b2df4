/*
 * Shows the logged-in user's points and rank, and below them a ranking list fetched from the
 * server. initView builds the list and attaches mAdapter before userIntegralRanking starts the
 * request, so the response can go straight into the adapter. On success, initData fills the header
 * from the LoginManager login data and from the response, then hands the rows to mAdapter. Ranks 1
 * to 3 appear as medal images in both the header and the rows, and other ranks appear as plain
 * numbers.
 */
package com.seldarel.nabel.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.model.Response;
import com.seldarel.nabel.R;
import com.seldarel.nabel.activity.base.BaseActivity;
import com.seldarel.nabel.activity.home.WebViewActivity;
import com.seldarel.nabel.adapter.BaseViewAdapter;
import com.seldarel.nabel.bean.BaseRespone;
import com.seldarel.nabel.bean.IntegralBean;
import com.seldarel.nabel.bean.LoginBean;
import com.seldarel.nabel.callback.DialogCallback;
import com.seldarel.nabel.net.ApiManager;
import com.seldarel.nabel.net.LoginManager;
import com.seldarel.nabel.net.MineManager;
import com.seldarel.nabel.utils.StringUtils;

public class IntegralActivity extends BaseActivity {

    private TextView tv_integral;
    private TextView tv_rank;
    private TextView tv_name;
    private TextView tv_ranking;
    private ImageView iv_mine_img;
    private ImageView iv_head_img;
    private TextView tv_bot_name;
    private TextView tv_shop_name;
    private TextView tv_bot_integral;
    private ImageView iv_back;
    private RecyclerView recyclerView;


    /**
     * Needs no extras, because everything shown comes from the login data and the ranking request.
     */
    public static void newIntent(Context context) {
        context.startActivity(new Intent(context, IntegralActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral);
        changeStatusBarTextColor(false);
        initView();
        // Runs after initView so that the views and the adapter already exist when the response
        // arrives.
        userIntegralRanking();
    }

    private void initView() {
        tv_integral = (TextView) findViewById(R.id.tv_integral);//积分
        tv_rank = (TextView) findViewById(R.id.tv_rank);//排名
        tv_name = (TextView) findViewById(R.id.tv_name);//名字
        tv_ranking = (TextView) findViewById(R.id.tv_ranking);
        iv_mine_img = (ImageView) findViewById(R.id.iv_mine_img);
        iv_head_img = (ImageView) findViewById(R.id.iv_head_img);
        tv_bot_name = (TextView) findViewById(R.id.tv_bot_name);
        tv_shop_name = (TextView) findViewById(R.id.tv_shop_name);
        tv_bot_integral = (TextView) findViewById(R.id.tv_bot_integral);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.shape_divier_gray));
        recyclerView.addItemDecoration(itemDecoration);
        // mAdapter is a field initializer, so it already exists when the list is given it here.
        recyclerView.setAdapter(mAdapter);

        iv_back.setOnClickListener(new OnBackClickListener());
    }

    private void initData(IntegralBean bean) {
        // The response can arrive after the user has left, so nothing is bound once the activity
        // is finishing.
        if (isFinishing()) return;
        // Head image, name and job title come from the stored login data. Only the points, the
        // rank and the list come from bean.
        LoginBean loginBean = LoginManager.getInstance().getLoginBean();
        Glide.with(this).load(ApiManager.createImgURL(loginBean.getHeadimg(), ApiManager.IMG_T)).apply(getHeadImgRoundOptions()).into(iv_mine_img);
        Glide.with(this).load(ApiManager.createImgURL(loginBean.getHeadimg(), ApiManager.IMG_T)).apply(getHeadImgRoundOptions()).into(iv_head_img);
        tv_name.setText(loginBean.getRealname());
        tv_bot_name.setText(loginBean.getRealname());
        tv_shop_name.setText(loginBean.getJobtitle());
        tv_integral.setText(bean.getMy_integral());
        tv_bot_integral.setText(bean.getMy_integral());
        tv_rank.setText(bean.getMy_ranking() + "");
        int r = bean.getMy_ranking();
        // Ranks 1, 2 and 3 replace the number with a medal background. Any other value, including
        // 0, shows the number with no background.
        if (r == 1) {
            tv_ranking.setBackground(getResources().getDrawable(R.mipmap.ranking_1st));
            tv_ranking.setText("");
        } else if (r == 2) {
            tv_ranking.setBackground(getResources().getDrawable(R.mipmap.ranking_2nd));
            tv_ranking.setText("");
        } else if (r == 3) {
            tv_ranking.setBackground(getResources().getDrawable(R.mipmap.ranking_3rd));
            tv_ranking.setText("");
        } else {
            tv_ranking.setText(String.valueOf(r));
            tv_ranking.setBackground(null);
        }

        mAdapter.setNewData(bean.getList());

        // The explanation view becomes clickable only once data has loaded, because its listener
        // is set here. It opens the rules page in WebViewActivity.
        findViewById(R.id.tv_explain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 积分说明链接
                WebViewActivity.newIntent(mContext, "https://www.points.example/smi/Jifen_front?brand_id=7", "规则说明");
            }
        });
    }


    /**
     * 用户积分排行榜
     */
    private void userIntegralRanking() {
        // Only success is handled here, so on any other outcome initData is never called and the
        // header stays as laid out.
        MineManager.getInstance().getIntegralRanking(new DialogCallback<BaseRespone<IntegralBean>>(mActivity) {
            @Override
            public void onSuccess(Response<BaseRespone<IntegralBean>> response) {
                IntegralBean bean = response.body().data;
                initData(bean);
            }
        });
    }


    private BaseViewAdapter<IntegralBean.ListBean> mAdapter = new BaseViewAdapter<IntegralBean.ListBean>(R.layout.item_integral) {
        @Override
        protected void convert(BaseViewHolder helper, IntegralBean.ListBean item) {
            TextView tv_integral_num = helper.getView(R.id.tv_integral_num);
            // Row views are recycled, so every branch sets both the background and the text.
            // Otherwise a reused row could keep a medal or a stale number.
            if (item.getRanking() == 1) {
                tv_integral_num.setBackground(getResources().getDrawable(R.mipmap.ranking_1st));
                tv_integral_num.setText("");
            } else if (item.getRanking() == 2) {
                tv_integral_num.setBackground(getResources().getDrawable(R.mipmap.ranking_2nd));
                tv_integral_num.setText("");
            } else if (item.getRanking() == 3) {
                tv_integral_num.setBackground(getResources().getDrawable(R.mipmap.ranking_3rd));
                tv_integral_num.setText("");
            } else {
                tv_integral_num.setText(String.valueOf(item.getRanking()));
                tv_integral_num.setBackground(null);
            }

            ImageView im = helper.getView(R.id.head_img);
            // Visibility is set on each bind so every row shows its head image.
            im.setVisibility(View.VISIBLE);
            IntegralActivity.this.Glide(ApiManager.createImgURL(item.getHeadimg())).apply(getHeadImgRoundOptions()).into(im);
            // Name, shop and points each pass through StringUtils.null2Length0 before they reach
            // the row.
            helper.setText(R.id.tv_name, StringUtils.null2Length0(item.getRealname()));
            helper.setText(R.id.tv_shop, StringUtils.null2Length0(item.getShopAndTypeName()));
            helper.setText(R.id.tv_num, StringUtils.null2Length0(item.getIntegral()));
        }
    };
}
