/*
 * Shows the first few comments of a post. setData copies the given list into an internal one and
 * caps the row count at 3; setSize can then change how many rows getItemCount reports. Each row
 * draws the commenter's name and the comment as HTML-coloured text. A tap sends the comment id to
 * the listener only when the comment's is_mine is "1".
 */
package com.seldarel.nabel.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seldarel.nabel.R;
import com.seldarel.nabel.bean.WitnessBean;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.ViewHolder> {

    private Context context;
    private List<WitnessBean.CommentListBean> list;
    private int size;
    public OnClickItemListener onClickItemListener;

    /**
     * 每次传入数据
     */
    public void setData(List<WitnessBean.CommentListBean> list) {
        // The internal list is cleared first, so a null or empty input leaves zero rows instead of
        // the previous post's comments.
        this.list.clear();
        if (list != null && !list.isEmpty())
            this.list.addAll(list);
        // For example, 5 comments give 3 rows and 2 comments give 2 rows.
        if (this.list.size() > 3) {
            size = 3;
        } else
            size = this.list.size();
        notifyDataSetChanged();
    }

    /**
     * 设置需要展示的数量
     */
    public void setSize(int size) {
        // onBindViewHolder indexes the list directly, so size must not exceed the number of stored
        // comments.
        this.size = size;
        notifyDataSetChanged();
    }

    public CommentAdapter(Context context) {
        this.context = context;
        list = new ArrayList<>();
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_comment;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_comment = (TextView) itemView.findViewById(R.id.tv_comment);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped comment is found by layout position; taps on other users'
                    // comments do nothing.
                    WitnessBean.CommentListBean bean = list.get(getLayoutPosition());
                    if (onClickItemListener != null && "1".equals(bean.getIs_mine()))
                        onClickItemListener.onClickItem(bean.getId());
                }
            });
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_comment, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        WitnessBean.CommentListBean bean = list.get(position);
        // The name is drawn in black followed by a full-width colon, and the comment text in dark
        // grey.
        holder.tv_comment.setText(Html.fromHtml(String.format("<font color='#000000'> %s：</font><font color='#4A4A4A'>%s</font>", bean.getRealname(), bean.getComment())));
    }

    @Override
    public int getItemCount() {
        return size;
    }


    public interface OnClickItemListener {
        void onClickItem(String comment_id);
    }

    public void setOnClickItemListener(OnClickItemListener onClickItemListener) {
        this.onClickItemListener = onClickItemListener;
    }
}
