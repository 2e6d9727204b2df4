/*
 * Shows one page of the product guide. It receives a GuideShop question through its arguments and
 * shows the question text, a "NN / NN" position counter and a two-column grid of answer images.
 * The user can pick a single answer, which is kept in the answers' isChecked flags: onItemClick
 * rewrites those flags and getSelected reads them when the hosting activity gathers results. The
 * adapter is created in onCreateView and filled in onActivityCreated, so getSelected needs the
 * view to have been created first.
 */
package com.seldarel.nabel.activity.product;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.seldarel.nabel.R;
import com.seldarel.nabel.activity.base.BaseFragment;
import com.seldarel.nabel.adapter.GridDividerItemDecoration;
import com.seldarel.nabel.bean.GuideShop;
import com.seldarel.nabel.net.ApiManager;
import com.seldarel.nabel.utils.ConvertUtils;

/**
* @ClassName: ProductGuideFragment
*/

public class ProductGuideFragment extends BaseFragment implements BaseQuickAdapter.OnItemClickListener {
    private static final String ARG_PARAM1 = "param1";
    /**
     * Bundle key under which newInstance stores the question bean and onCreate reads it back.
     */
    private static final String ARG_PARAM2 = "param2";

    private GuideShop mParam2;
    private TextView mTvQuestion, mTvCount1, mTvCount2;
    private View mTvTip;
    private RecyclerView mRvGuide;
    private BaseQuickAdapter<GuideShop.AnswerListBean, BaseViewHolder> adapter;

    public static ProductGuideFragment newInstance(GuideShop bean) {
        ProductGuideFragment fragment = new ProductGuideFragment();
        Bundle args = new Bundle();
        // Putting the bean in the arguments lets the question be restored when the system
        // recreates the fragment.
        args.putSerializable(ARG_PARAM2, bean);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam2 = (GuideShop) getArguments().getSerializable(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_guide, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Binding here relies on mParam2 having been read in onCreate; a fragment made without
        // arguments would leave it null.
        adapter.setNewData(mParam2.getAnswer_list());
        int index = mParam2.getIndex();
        // Both numbers show in two digits, e.g. "03 / 05", and "10" stays "10".
        mTvCount2.setText(String.format("/ %02d", mParam2.getSize()));
        mTvCount1.setText(String.format("%02d", index));
        mTvQuestion.setText(mParam2.getQuestion());
        // The tip is hidden only on the last question, for example page 5 of 5, and shown on every
        // earlier page.
        if (index == mParam2.getSize()) {
            mTvTip.setVisibility(View.GONE);
        } else {
            mTvTip.setVisibility(View.VISIBLE);
        }
    }

    private void initView(View v) {
        adapter = new BaseQuickAdapter<GuideShop.AnswerListBean, BaseViewHolder>(R.layout.item_product_guide) {
            @Override
            protected void convert(BaseViewHolder helper, GuideShop.AnswerListBean item) {
                displayImg(ApiManager.createImgURL(item.getAnswer_img(), ApiManager.IMG_T),
                        helper.getView(R.id.iv_bg));
                // A checked answer shows the view_bg overlay, and every other answer hides it.
                helper.setVisible(R.id.view_bg, item.isChecked);
            }
        };

        mTvTip = v.findViewById(R.id.tv_tip);
        mTvCount1 = v.findViewById(R.id.tv_count1);
        mTvCount2 = v.findViewById(R.id.tv_count2);
        mTvQuestion = v.findViewById(R.id.tv_question);
        mRvGuide = v.findViewById(R.id.rv_guide);

        // Two-column grid with a 10dp gap, converted to pixels for the divider.
        mRvGuide.setLayoutManager(new GridLayoutManager(_mActivity, 2));
        mRvGuide.addItemDecoration(new GridDividerItemDecoration(ConvertUtils.dp2px(10f, mContext)));
        mRvGuide.setHasFixedSize(true);
        mRvGuide.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        GuideShop.AnswerListBean item = (GuideShop.AnswerListBean) adapter.getItem(position);
        if (item != null) {
            // Clears every flag first, so at most one answer per question is checked; tapping the
            // answer that is already checked leaves it checked.
            for (Object t : adapter.getData()) {
                if (t instanceof GuideShop.AnswerListBean) {
                    ((GuideShop.AnswerListBean) t).isChecked = false;
                }
            }
            item.isChecked = true;
            // Refreshes the whole grid, because both the old and the new selection change their
            // overlay.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the checked answer's attr_id with a trailing comma, such as "12,", or "" when
     * nothing is checked or the id is empty; the activity joins these strings and trims the last
     * comma.
     */
    public String getSelected() {
        for (Object t : adapter.getData()) {
            if (t instanceof GuideShop.AnswerListBean) {
                GuideShop.AnswerListBean temp = ((GuideShop.AnswerListBean) t);
                if (temp.isChecked) {
                    return TextUtils.isEmpty(temp.getAttr_id())
                            ? ""
                            : temp.getAttr_id() + ",";
                }
            }
        }
        return "";
    }
}
