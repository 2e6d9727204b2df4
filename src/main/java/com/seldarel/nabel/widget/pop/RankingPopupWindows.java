/*
 * A popup listing strings in a vertical RecyclerView, with the row at the selected index drawn in
 * red and the others in grey. Clicking a row passes the whole list and that row's position to the
 * listener. The caller supplies the content view, and that view must contain recycler_view or no
 * list is shown.
 */
package com.seldarel.nabel.widget.pop;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldarel.nabel.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行列表
 */
public class RankingPopupWindows extends BasePop {

    private List<String> objectList = new ArrayList<>();
    public OnCaseRankingPopupListener onCaseRankingPopupListener;
    private RankingPopupAdapter adapter;
    private RecyclerView recycler_view;
    /**
     * Highlighted position, fixed at construction; a value outside the list highlights no row.
     */
    private int index = 0;

    public RankingPopupWindows(Context context, View rootView, List<String> items, int selected, OnCaseRankingPopupListener onCaseRankingPopupListener) {
        super(context);
        // Keeps the caller's list reference, so later changes to that list show on the next
        // redraw; it must not be null, because getItemCount reads its size.
        this.objectList = items;
        this.index = selected;
        this.onCaseRankingPopupListener = onCaseRankingPopupListener;
        setContentView(rootView);
        adapter = new RankingPopupAdapter(objectList);
        recycler_view = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // A content view without recycler_view gives an empty popup instead of a crash.
        if (recycler_view != null) {
            recycler_view.setLayoutManager(new LinearLayoutManager(context));
            recycler_view.setAdapter(adapter);
        }
    }

    public class RankingPopupAdapter extends RecyclerView.Adapter<RankingPopupAdapter.ViewHolder> {
        private List<String> objectList = new ArrayList<>();

        public RankingPopupAdapter(List<String> objectList) {
            this.objectList = objectList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_popup_case_item, parent, false);
            return new ViewHolder(v);
        }

        /**
         * 数据绑定
         *
         * @param holder
         * @param position
         */
        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            //item颜色
            if (index == position) {
                holder.tv_title.setTextColor(mContext.getResources().getColor(R.color.color_CF000F));
            } else {
                holder.tv_title.setTextColor(mContext.getResources().getColor(R.color.color_999999));
            }
            // The listener is called without a null check, so a popup built with a null listener
            // crashes on the first row click.
            holder.llt_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCaseRankingPopupListener.onCaseRankingPopupListener(objectList, position);
                }
            });
            // Guards against the shared list shrinking between the count and the bind.
            if (objectList != null && objectList.size() > position)
                holder.tv_title.setText(objectList.get(position));
        }

        @Override
        public int getItemCount() {
            return objectList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView tv_title;
            public LinearLayout llt_container;

            public ViewHolder(View v) {
                super(v);
                llt_container = (LinearLayout) v.findViewById(R.id.llt_container);
                tv_title = (TextView) v.findViewById(R.id.tv_title);
            }
        }
    }

    /**
     * Receives the full list and the clicked position; the popup does not dismiss itself on a
     * click.
     */
    public interface OnCaseRankingPopupListener {
        void onCaseRankingPopupListener(List objectList, int position);
    }

}
