/*
 * Lets the user pick a witness topic from a server-side search and hands it back to the calling
 * activity as a result. The list loads once on open with an empty search_text. Each tap on the
 * search button trims the field into search_text and queries again. When a non-empty search finds
 * nothing, a reusable confirmation dialog offers to create a topic with that text. After creation
 * succeeds, the same search runs again so the new topic can be listed and picked.
 */
package com.seldarel.nabel.activity.witness;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.model.Response;
import com.seldarel.nabel.R;
import com.seldarel.nabel.activity.base.BaseActivity;
import com.seldarel.nabel.adapter.BaseViewAdapter;
import com.seldarel.nabel.bean.BaseRespone;
import com.seldarel.nabel.bean.ListBean;
import com.seldarel.nabel.bean.TopicBean;
import com.seldarel.nabel.callback.DialogCallback;
import com.seldarel.nabel.net.WitnessManager;
import com.seldarel.nabel.utils.ToastUtils;
import com.seldarel.nabel.widget.dialog.CommonDialogBuilder;

import java.util.List;

public class SearchTopicActivity extends BaseActivity {
    private LinearLayout ll_bar_search;
    private EditText et_search;
    private TextView tv_search;
    private RecyclerView recyclerView;
    private BaseViewAdapter<TopicBean> adapter;


    /**
     * Shared by the query, the empty-result check and topic creation; it changes only when the
     * search button is tapped.
     */
    private String search_text = "";
    /**
     * Built on the first empty result and reused afterwards, so its button listeners are set only
     * once.
     */
    private CommonDialogBuilder builder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_topic);
        ll_bar_search = (LinearLayout) findViewById(R.id.ll_bar_search);
        et_search = (EditText) findViewById(R.id.et_search);
        tv_search = (TextView) findViewById(R.id.tv_search);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        initAdapter();
        // The search bar container acts as a back button.
        ll_bar_search.setOnClickListener(new OnBackClickListener());
        getWitnessTopicList();
        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search_text = et_search.getText().toString().trim();
                getWitnessTopicList();
            }
        });
    }

    private void initAdapter() {
        adapter = new BaseViewAdapter<TopicBean>(R.layout.item_search_topic) {
            @Override
            protected void convert(BaseViewHolder helper, TopicBean item) {
                helper.setText(R.id.tv_topic, item.getTitle());
            }
        };
        adapter.setEmptyView(getEmptyView());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The whole TopicBean goes back under the "topic" extra with RESULT_OK, and then
                // the screen closes.
                TopicBean topicBean = (TopicBean) adapter.getItem(position);
                Intent intent = new Intent();
                intent.putExtra("topic", topicBean);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * An empty or null result for a non-empty search_text prompts the user to create a topic named
     * by it.
     */
    private void getWitnessTopicList() {
        WitnessManager.getInstance().getWitnessTopicList(search_text, new DialogCallback<BaseRespone<ListBean<TopicBean>>>(this) {
            @Override
            public void onSuccess(Response<BaseRespone<ListBean<TopicBean>>> response) {
                // search_text is read when the reply arrives. If a new search is typed and tapped
                // in the meantime, that newer text decides whether the dialog appears.
                List<TopicBean> witness_list = response.body().data.getList();
                adapter.setNewData(witness_list);
                if ((witness_list == null || witness_list.isEmpty()) && !search_text.isEmpty()) {
                    showDialog();
                }
            }
        });
    }

    private void showDialog() {
        // The first call builds the dialog and wires its buttons; later calls only show the
        // existing dialog again.
        if (builder == null) {
            builder = new CommonDialogBuilder();
            builder.createDialog(this, R.layout.dialog_message
                    , 0, 0, Gravity.CENTER);
            builder.setText(R.id.tv_text, "没有找到匹配，是否创建新话题?");
            builder.setText(R.id.tv_ok, "创建");

            builder.setOnClick(R.id.tv_cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    builder.cancle();
                }
            });
            // The dialog closes first, and creation then uses search_text as it stands at the
            // moment of the tap.
            builder.setOnClick(R.id.tv_ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    builder.cancle();
                    addWitnessTopic();
                }
            });

        } else {
            builder.showDialog();
        }
    }

    /**
     * Creates a topic titled by search_text, then runs the search again; if the server still
     * returns nothing, the dialog is offered again.
     */
    private void addWitnessTopic() {
        WitnessManager.getInstance().addWitnessTopic(
                search_text, new DialogCallback<BaseRespone>(this) {
                    @Override
                    public void onSuccess(Response<BaseRespone> response) {
                        ToastUtils.showShortToast("创建成功");
                        getWitnessTopicList();

                    }
                });
    }
}
