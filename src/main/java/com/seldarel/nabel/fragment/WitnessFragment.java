/*
 * Loads a list of witness items through WitnessManager into a RecyclerView and handles the buttons
 * on each card: profile, like, comment, share, favourite, and a menu that offers delete or report.
 * A child click first checks the network. It then stores the tapped item's id and position in
 * select_witness_id and select_position. Every later request and its callback reads those two
 * fields, so a callback always updates the item that was tapped most recently. Like, comment and
 * share counts are changed in place in the adapter's data, while favourite and delete reload the
 * whole list through initData.
 */
package com.seldarel.nabel.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.model.Response;
import com.seldarel.nabel.AppApplication;
import com.seldarel.nabel.R;
import com.seldarel.nabel.activity.witness.TagWitnessActivity;
import com.seldarel.nabel.adapter.LinearDividerItemDecoration;
import com.seldarel.nabel.adapter.WitnessAdapter;
import com.seldarel.nabel.bean.BaseRespone;
import com.seldarel.nabel.bean.ListBean;
import com.seldarel.nabel.bean.ShareBean;
import com.seldarel.nabel.bean.WitnessBean;
import com.seldarel.nabel.bean.WitnessFav;
import com.seldarel.nabel.bean.WitnessGiveUp;
import com.seldarel.nabel.callback.DialogCallback;
import com.seldarel.nabel.net.ApiManager;
import com.seldarel.nabel.net.LoginManager;
import com.seldarel.nabel.net.WitnessManager;
import com.seldarel.nabel.utils.ConvertUtils;
import com.seldarel.nabel.utils.SpUtils;
import com.seldarel.nabel.utils.SystemUtil;
import com.seldarel.nabel.utils.ToastUtils;
import com.seldarel.nabel.widget.dialog.CommonDialogBuilder;
import com.seldarel.nabel.widget.pop.SharePop;

import java.util.List;

/**
 * 为你见证 Fragment
 */
public class WitnessFragment extends ListFragment {

    protected WitnessAdapter adapter;

    protected CommonDialogBuilder sendDialog;
    protected CommonDialogBuilder menuDialog;
    protected SharePop sharePop;
    /**
     * Adapter position of the most recently tapped card. The asynchronous callbacks read this
     * field when they run, so the position is not captured per request.
     */
    protected int select_position;
    /**
     * Id of that same item, sent as the target of every witness request.
     */
    protected String select_witness_id;

    public static WitnessFragment newInstance() {
        WitnessFragment witnessFragment = new WitnessFragment();
        return witnessFragment;
    }

    @Override
    protected void initView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // The 10dp gap between cards is converted to pixels for the current screen density.
        recyclerView.addItemDecoration(new LinearDividerItemDecoration(ConvertUtils.convertDIP2PX(mContext, 10)));
        adapter = new WitnessAdapter(getContext());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The offline check comes before the item is read, so when there is no network the
                // selection fields keep their previous values.
                if (!SystemUtil.isNetworkConnected(mActivity)) {
                    ToastUtils.showShortToast("当前没有网络连接，请检查网络并重试");
                    return;
                }
                final WitnessBean witnessBean = (WitnessBean) adapter.getItem(position);
                select_witness_id = witnessBean.getId();
                select_position = position;

                switch (view.getId()) {
                    case R.id.iv_head_img://进入个人标签界面
                        TagWitnessActivity.newIntent(mActivity, witnessBean.getUser_id(), witnessBean.getRealname());
                        break;
                    case R.id.ll_thumb://点赞
                        witnessGiveUp();
                        break;
                    case R.id.ll_comments://评论
                        showSendDialog();
                        break;
                    case R.id.ll_share://分享
                        shareWitness(witnessBean);
                        break;
                    case R.id.ll_fav://收藏
                        witnessFav();
                        break;
                    case R.id.iv_menu://菜单
                        // An is_mine value of "1" marks the user's own item, which gets the delete
                        // action. Any other value, including null, gets the report action.
                        boolean isMine = "1".equals(witnessBean.getIs_mine());
                        showMenuDialog(isMine);
                        break;
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A one-shot flag in shared preferences. When it holds "WeiXin", a share has finished.
        SpUtils spUtils = new SpUtils(AppApplication.getInstance().getApplicationContext());
        String keyWeiXin = spUtils.getString("WeiXin", "");
        if (keyWeiXin.equals("WeiXin")) {
            // The flag is cleared before anything else, so the success toast appears only once.
            // The list is then redrawn so the share count, already raised in showSharePop, becomes
            // visible.
            spUtils.put("WeiXin", "");
            if (sharePop != null) {
                sharePop.dismiss();
            }
            ToastUtils.showShortToast("分享成功");
            adapter.notifyDataSetChanged();
        }
    }

    public void initData() {
        super.initData();
        getWitnessFavList();
    }

    private void getWitnessFavList() {
        // Passes an empty string as the request argument and replaces the adapter's entire data
        // with the returned list.
        WitnessManager.getInstance().getWitnessFavList("", new DialogCallback<BaseRespone<ListBean<WitnessBean>>>(getActivity()) {

            @Override
            public void onSuccess(Response<BaseRespone<ListBean<WitnessBean>>> response) {
                List<WitnessBean> beans = response.body().data.getList();
                adapter.setNewData(beans);
            }
        });
    }

    /**
     * 点赞
     */
    protected void witnessGiveUp() {
        WitnessManager.getInstance().witnessGiveUp(select_witness_id, new DialogCallback<WitnessGiveUp>(getActivity()) {

            @Override
            public void onSuccess(Response<WitnessGiveUp> response) {
                final WitnessGiveUp witnessGiveUp = response.body();
                ToastUtils.showShortToast(witnessGiveUp.msg);
                // The server's is_giveup value replaces the local like state, and the count is
                // adjusted to match.
                adapter.getItem(select_position).setIs_giveup(witnessGiveUp.getIs_giveup());
                int giveup_count = adapter.getItem(select_position).getGiveup_count();
                // For example, with a count of 5, a response of "1" gives 6 and any other value
                // gives 4.
                if ("1".equals(witnessGiveUp.getIs_giveup())) {
                    giveup_count++;
                } else {
                    giveup_count--;
                }
                adapter.getItem(select_position).setGiveup_count(giveup_count);
                adapter.notifyItemChanged(select_position);
            }
        });
    }

    /**
     * 弹出评论框
     */
    protected void showSendDialog() {
        // The dialog is built once with the dialog_send layout at the bottom of the screen, and
        // later calls reuse it.
        if (sendDialog == null) {
            sendDialog = new CommonDialogBuilder();
            sendDialog.createDialog(getActivity(), R.layout.dialog_send, 1, 0, Gravity.BOTTOM, R.style.MyDialogTheme2);
            sendDialog.setOnClick(R.id.tv_cancel, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendDialog.cancle();
                }
            });
            sendDialog.setOnClick(R.id.tv_send, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The text is trimmed, and blank input sends no request, although the dialog
                    // still closes.
                    sendDialog.cancle();
                    EditText editText = (EditText) sendDialog.getView(R.id.et_send);
                    if (!TextUtils.isEmpty(editText.getText().toString().trim())) {
                        WitnessComment(editText.getText().toString().trim());
                    }
                }
            });
        } else {
            sendDialog.showDialog();
        }
        // The input is cleared on every call, so each opening starts empty.
        sendDialog.setText(R.id.et_send, "");
    }

    /**
     * 发起评论
     */
    protected void WitnessComment(final String comment) {
        // On success the new comment is added to the local data using the logged-in user's real
        // name instead of reloading the list, and the count goes up by one, for example from 3 to
        // 4.
        WitnessManager.getInstance().WitnessComment(select_witness_id, comment, new DialogCallback<BaseRespone>(getActivity()) {

            @Override
            public void onSuccess(Response response) {
                ToastUtils.showShortToast("评论发布成功");

                WitnessBean.CommentListBean commentBean = new WitnessBean.CommentListBean();
                commentBean.setComment(comment);
                commentBean.setRealname(LoginManager.getInstance().getLoginBean().getRealname());
                adapter.getItem(select_position).getComment_list().add(commentBean);
                adapter.getItem(select_position).setComment_count(adapter.getItem(select_position).getComment_count() + 1);
                adapter.notifyItemChanged(select_position);
            }
        });
    }

    /**
     * 分享
     */
    protected void shareWitness(final WitnessBean witnessBean) {
        // Share data is fetched from the server first. The tapped bean is passed on only so its
        // media and text can fill the popup.
        WitnessManager.getInstance().shareWitness(select_witness_id, new DialogCallback<BaseRespone<ShareBean>>(getActivity()) {

            @Override
            public void onSuccess(Response response) {
                BaseRespone<ShareBean> bean = (BaseRespone<ShareBean>) response.body();
                final ShareBean share = bean.data;
                showSharePop(share, witnessBean);
            }
        });
    }

    protected void showSharePop(ShareBean share, WitnessBean witnessBean) {
        // The popup is created on first use and reused afterwards.
        if (sharePop == null)
            sharePop = new SharePop(getActivity());

        String url = "";
        boolean isVideo = false;
        // A non-empty video URL wins and marks the share as video. Otherwise the first image plus
        // ApiManager.IMG_T is used. With neither, the URL stays "".
        if (!TextUtils.isEmpty(witnessBean.getVideo_url())) {
            isVideo = true;
            url = witnessBean.getVideo_url();
        } else if (witnessBean.getImg_list() != null && !witnessBean.getImg_list().isEmpty()) {
            url = witnessBean.getImg_list().get(0) + ApiManager.IMG_T;
        }

        sharePop.setData(share, url, "", witnessBean.getContent(), witnessBean.getContent(), isVideo);
        sharePop.showCenter(getActivity().getWindow().getDecorView());

        // Only the data model is changed here, with no notifyItemChanged, so the new count shows
        // at the next redraw, such as the one in onResume.
        adapter.getItem(select_position).setShare_count(adapter.getItem(select_position).getShare_count() + 1);
    }

    /**
     * 收藏
     */
    protected void witnessFav() {
        WitnessManager.getInstance().witnessFav(select_witness_id, new DialogCallback<WitnessFav>(getActivity()) {

            @Override
            public void onSuccess(Response<WitnessFav> response) {
                // The response body is ignored, and the whole list is reloaded to show the new
                // favourite state.
                initData();
            }
        });
    }

    /**
     * 菜单
     */
    protected void showMenuDialog(final boolean isMine) {
        // A new dialog is built on every call, because its label and action depend on isMine.
        menuDialog = new CommonDialogBuilder();
        menuDialog.createDialog(getActivity(), R.layout.dialog_delete, 0.9f, 0, Gravity.BOTTOM);
        // The single tv_report view is used for both actions: red "删除" for the user's own item,
        // black "举报" otherwise.
        TextView textView = (TextView) menuDialog.getView(R.id.tv_report);
        if (isMine) {
            textView.setText("删除");
            textView.setTextColor(getResources().getColor(R.color.color_CF000F));
        } else {
            textView.setText("举报");
            textView.setTextColor(getResources().getColor(R.color.black));
        }
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//删除或举报
                menuDialog.cancle();
                if (isMine) {
                    delWitness();
                } else {
                    reportWitness();
                }
            }
        });
        menuDialog.setOnClick(R.id.tv_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {//取消
                menuDialog.cancle();
            }
        });
    }

    /**
     * 删除自己的见证
     */
    protected void delWitness() {
        WitnessManager.getInstance().delWitness(select_witness_id, new DialogCallback<BaseRespone>(getActivity()) {
            @Override
            public void onSuccess(Response response) {
                ToastUtils.showShortToast("删除成功");
                // Reloading replaces the data, so the deleted card disappears and the positions
                // are renumbered.
                initData();
            }
        });
    }

    /**
     * 举报他人见证
     */
    protected void reportWitness() {
        WitnessManager.getInstance().reportWitness(select_witness_id, new DialogCallback<BaseRespone>(getActivity()) {
            @Override
            public void onSuccess(Response response) {
                // Reporting leaves the list unchanged and only confirms with a toast.
                ToastUtils.showShortToast("举报成功，运营人员会进行审核");
            }
        });
    }
}
