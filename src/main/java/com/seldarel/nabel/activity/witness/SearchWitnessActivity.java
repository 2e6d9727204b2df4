/*
 * Lets the user choose a topic by typing, filtering on the device a list that is fetched once on
 * open. The fetch fills allList, and every edit rebuilds search_list from allList and shows it.
 * Tapping a row returns that topic's id and title to the caller. The filter runs only on text
 * changes, so text typed before the fetch finishes is filtered against an empty allList until the
 * next edit.
 */
package com.seldarel.nabel.activity.witness;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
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

import java.util.ArrayList;
import java.util.List;

public class SearchWitnessActivity extends BaseActivity {
    private TextView tv_cancel;
    private EditText et_search;
    private RecyclerView recyclerView;
    private BaseViewAdapter<TopicBean> adapter;
    /**
     * Holds every topic from the last fetch; only getWitnessTopicList changes it.
     */
    private List<TopicBean> allList = new ArrayList<>();
    /**
     * The rows currently shown after filtering; cleared and refilled in place on each edit.
     */
    private List<TopicBean> search_list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_witness);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        et_search = (EditText) findViewById(R.id.et_search);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        initAdapter();
        tv_cancel.setOnClickListener(new OnBackClickListener());

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable charSequence) {
                // Matching is a case-insensitive substring test. With the titles Rain, Brain and
                // Sun, typing "rAI" keeps Rain and Brain. Empty text keeps all topics.
                String s = charSequence.toString();

                search_list.clear();

                if (TextUtils.isEmpty(s)) {
                    search_list.addAll(allList);
                } else {
                    for (int i = 0; i < allList.size(); i++) {
                        if (allList.get(i).getTitle().toLowerCase().contains(s.toLowerCase())) {
                            search_list.add(allList.get(i));
                        }
                    }
                }
                // No match: offer the typed text itself as a topic without an id
                if (search_list.isEmpty()) {
                    // With empty text and no topics loaded, this adds one entry with an empty
                    // title.
                    TopicBean bean = new TopicBean();
                    bean.setId("");
                    bean.setTitle(s);
                    search_list.add(bean);
                }

                adapter.setNewData(search_list);

            }
        });
        getWitnessTopicList();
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
                // A row made from the typed text comes back with an empty topic_id, while fetched
                // topics carry the id the server sent.
                TopicBean topicBean = (TopicBean) adapter.getItem(position);
                Intent intent = new Intent();
                intent.putExtra("topic_id", topicBean.getId());
                intent.putExtra("search", topicBean.getTitle());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }


    private void getWitnessTopicList() {
        // Always requests with an empty search, so allList holds the unfiltered set that the text
        // watcher filters.
        WitnessManager.getInstance().getWitnessTopicList("", new DialogCallback<BaseRespone<ListBean<TopicBean>>>(this) {
            @Override
            public void onSuccess(Response<BaseRespone<ListBean<TopicBean>>> response) {
                List<TopicBean> witness_list = response.body().data.getList();

                // Replaced in place so a later text change filters the fresh data; with no topics
                // the server sends a null list.
                allList.clear();
                if (witness_list != null) {
                    allList.addAll(witness_list);
                }

                // Shows all topics even if the field already holds text; the filter applies again
                // only on the next edit.
                adapter.setNewData(allList);
            }
        });
    }
}
