/*
 * Shows a message list with swipe-to-delete, three category entries each with an unread dot, and a
 * detail panel, all in one activity. showType (0 for all, 1 to 3 for a category) and barTitle
 * record which list is showing. getMesg loads a list by type string, empty for all, into the
 * adapter and then refreshes the dots from it. Tapping a row swaps the list for the detail panel
 * in showInfo, and the swipe menu's delete calls delMyMsg, which reloads the current type.
 * onBackPressedSupport unwinds these states in order: detail to list, category to all, then
 * finishes the activity.
 */
package com.seldarel.nabel.activity.mine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.model.Response;
import com.seldarel.nabel.R;
import com.seldarel.nabel.activity.base.BaseActivity;
import com.seldarel.nabel.adapter.BaseViewAdapter;
import com.seldarel.nabel.adapter.LinearDividerItemDecoration;
import com.seldarel.nabel.bean.BaseRespone;
import com.seldarel.nabel.bean.MessageBean;
import com.seldarel.nabel.callback.DialogCallback;
import com.seldarel.nabel.net.MineManager;
import com.seldarel.nabel.utils.ConvertUtils;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.List;

public class MessageCenterActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_black;
    private TextView iv_bar_title;

    private RelativeLayout rl_inform_hq;
    private RelativeLayout rl_inform_in;
    private RelativeLayout rl_discuss_thumb;

    private ImageView iv_circle_1;
    private ImageView iv_circle_2;
    private ImageView iv_circle_3;

    private TextView tv_title;
    private TextView tv_datetime;
    private TextView tv_content;
    private LinearLayout ll_content;

    private LinearLayout ll_head;
    /**
     * 0 means the full list is showing and 1 to 3 the chosen category; it decides how back behaves
     * and what a delete reloads.
     */
    private int showType = 0;
    /**
     * Title of the current list, restored when leaving the detail panel because showInfo
     * overwrites the bar text.
     */
    private String barTitle = "消息中心";


    public static void newIntent(Context context) {
        Intent intent = new Intent(context, MessageCenterActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);
        ll_black = (LinearLayout) findViewById(R.id.ll_black);
        iv_bar_title = (TextView) findViewById(R.id.iv_bar_title);


        rl_inform_hq = (RelativeLayout) findViewById(R.id.rl_inform_hq);
        rl_inform_in = (RelativeLayout) findViewById(R.id.rl_inform_in);
        rl_discuss_thumb = (RelativeLayout) findViewById(R.id.rl_discuss_thumb);

        iv_circle_1 = (ImageView) findViewById(R.id.iv_circle_1);
        iv_circle_2 = (ImageView) findViewById(R.id.iv_circle_2);
        iv_circle_3 = (ImageView) findViewById(R.id.iv_circle_3);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_datetime = (TextView) findViewById(R.id.tv_datetime);
        tv_content = (TextView) findViewById(R.id.tv_content);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        ll_head= (LinearLayout) findViewById(R.id.ll_head);


        rl_inform_hq.setOnClickListener(this);
        ll_black.setOnClickListener(this);
        rl_inform_in.setOnClickListener(this);
        rl_discuss_thumb.setOnClickListener(this);
        iv_bar_title.setText(barTitle);
        swipeRecyclerView = (SwipeRecyclerView) findViewById(R.id.swipeRecyclerView);
        swipeRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        swipeRecyclerView.addItemDecoration(new LinearDividerItemDecoration(ConvertUtils.convertDIP2PX(this, 1), true, false, false));
        // Each row's icon follows msg_type "1", "2" or "3"; any other value sets no icon on the
        // row's view.
        adapter = new BaseViewAdapter<MessageBean.Message>(R.layout.item_message_center) {
            @Override
            protected void convert(BaseViewHolder helper, MessageBean.Message item) {
                helper.setText(R.id.tv_title, item.getTitle());
                helper.setText(R.id.tv_datetime, item.getTime());
                helper.setText(R.id.tv_content, item.getContent());
                ImageView iv_icon = helper.getView(R.id.iv_icon);
                switch (item.getMsg_type()) {
                    case "1":
                        iv_icon.setImageResource(R.mipmap.icon_message_1);
                        break;
                    case "2":
                        iv_icon.setImageResource(R.mipmap.icon_message_2);
                        break;
                    case "3":
                        iv_icon.setImageResource(R.mipmap.icon_message_3);
                        break;

                }
            }
        };
        swipeRecyclerView.setSwipeMenuCreator(mSwipeMenuCreator);
        swipeRecyclerView.setOnItemMenuClickListener(mItemMenuClickListener);


        swipeRecyclerView.setOnItemClickListener(new com.yanzhenjie.recyclerview.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // The tapped item opens the in-page detail panel instead of a new screen.
                showInfo(adapter.getItem(position));
            }
        });
        swipeRecyclerView.setAdapter(adapter);
        // The first load asks for every type, so the dots start from the full list.
        getMesg("");
    }
    /**
     * Fills the detail panel from the item and hides both the list and the category header;
     * barTitle is left as it is so back can put it back.
     */
    private void showInfo(MessageBean.Message item){
        iv_bar_title.setText("消息详情");
        tv_title.setText(item.getTitle());
        tv_datetime.setText(item.getTime());
        tv_content.setText(item.getContent());

        swipeRecyclerView.setVisibility(View.GONE);
        ll_content.setVisibility(View.VISIBLE);
        ll_head.setVisibility(View.GONE);
    }

    private SwipeRecyclerView swipeRecyclerView;
    private BaseViewAdapter<MessageBean.Message> adapter;


    public void getMesg(String type) {

        MineManager.getInstance().getMyMsg(type, new DialogCallback<BaseRespone<MessageBean>>(this) {
            @Override
            public void onSuccess(Response response) {
                // The untyped Response is cast to the expected body type here.
                BaseRespone<MessageBean> bean = (BaseRespone) response.body();
                MessageBean messageBean = bean.data;
                adapter.setNewData(messageBean.getList());
                // hot_list refers to the same list just given to the adapter, so the dots always
                // describe what was last loaded.
                hot_list = messageBean.getList();
                showHot();
            }
        });
    }

    private List<MessageBean.Message> hot_list = null;

    /**
     * Shows the dot for each category that has at least one message with isreaded "2", and hides
     * it with INVISIBLE so the layout keeps its space. With a null list the dots keep their
     * previous state; an empty one hides them all. On a filtered list, categories that are absent
     * lose their dot.
     */
    private void showHot() {
        if (hot_list == null) {
            return;
        }
        int hot_1 = 0;
        int hot_2 = 0;
        int hot_3 = 0;
        for (MessageBean.Message item : hot_list) {
            if ("2".equals(item.getIsreaded())) {
                switch (item.getMsg_type()) {
                    case "1":
                        hot_1 += 1;

                        break;
                    case "2":
                        hot_2 += 1;
                        break;
                    case "3":

                        hot_3 += 1;
                        break;
                }
            }
        }
        if (hot_1 > 0) {
            iv_circle_1.setVisibility(View.VISIBLE);
        } else {
            iv_circle_1.setVisibility(View.INVISIBLE);
        }
        if (hot_2 > 0) {
            iv_circle_2.setVisibility(View.VISIBLE);
        } else {
            iv_circle_2.setVisibility(View.INVISIBLE);
        }
        if (hot_3 > 0) {
            iv_circle_3.setVisibility(View.VISIBLE);
        } else {
            iv_circle_3.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * links is the message's link id; on success the list for the current showType is reloaded,
     * which also refreshes the dots.
     */
    public void delMyMsg(String links) {

        MineManager.getInstance().delMyMsg(links, new DialogCallback<BaseRespone>(this) {
            @Override
            public void onSuccess(Response response) {
                showToast("删除成功");
                getMesg( showType+"");
            }
        });
    }



    /**
     * Gives every row, whatever its view type, one red delete item on the right, 80 dp wide and as
     * tall as the row.
     */
    SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {

        @SuppressLint("ResourceAsColor")
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            int width = ConvertUtils.convertDIP2PX(mContext, 80);

            SwipeMenuItem deleteItem = new SwipeMenuItem(mContext)
                    .setBackgroundColor(Color.RED)
                    .setText("删除")
                    .setTextColor(Color.WHITE)
                    .setWidth(width)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            rightMenu.addMenuItem(deleteItem);
        }
    };


    OnItemMenuClickListener mItemMenuClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int position) {
            // The menu is closed before the delete request so the row is not left open.
            menuBridge.closeMenu();

            menuBridge.getDirection();
            // position indexes the adapter, so the item removed is the row that was swiped.
            delMyMsg(adapter.getItem(position).getLink_id());
        }
    };

    /**
     * Each category entry loads its own type, records it in showType, hides the header and sets
     * its title; the back bar simply runs back handling.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_black:
                onBackPressedSupport();
                break;
            case R.id.rl_inform_hq:
                getMesg("1");
                showType = 1;
                ll_head.setVisibility(View.GONE);
                barTitle = "总部通知";
                iv_bar_title.setText(barTitle);
                break;
            case R.id.rl_inform_in:
                getMesg("2");
                showType = 2;
                ll_head.setVisibility(View.GONE);
                barTitle = "站内通知";
                iv_bar_title.setText(barTitle);
                break;
            case R.id.rl_discuss_thumb:
                getMesg("3");
                showType = 3;
                ll_head.setVisibility(View.GONE);
                barTitle = "评论与赞";
                iv_bar_title.setText(barTitle);
                break;
        }


    }
    /**
     * Back unwinds one state per press: detail panel, then category list, then the activity.
     */
    @Override
    public void onBackPressedSupport() {
        if (ll_content.getVisibility() == View.VISIBLE) {
            swipeRecyclerView.setVisibility(View.VISIBLE);
            ll_content.setVisibility(View.GONE);
            iv_bar_title.setText(barTitle);
            // Inside a category the header stays hidden; it only shows for the full list.
            if (showType>0){
                ll_head.setVisibility(View.GONE);
            }else {
                ll_head.setVisibility(View.VISIBLE);
            }


        }else if (showType>0){
            // Returning to all reloads the unfiltered list, so the dots again cover every
            // category.
            getMesg("");
            showType = 0;
            barTitle = "消息中心";
            iv_bar_title.setText(barTitle);
            ll_head.setVisibility(View.VISIBLE);
        }else {
            finish();
        }
    }

}
