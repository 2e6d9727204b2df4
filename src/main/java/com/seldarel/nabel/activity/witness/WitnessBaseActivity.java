/*
 * Shared base for witness feed screens: it holds the paging and selection state, sends every
 * request through WitnessManager, and hands each result to a subclass through an abstract or
 * overridable refresh hook. A subclass sets select_witness_id and select_position before calling
 * an action, and the DialogCallback's onSuccess passes the server's answer to the matching hook.
 * getWitnessList stores non-empty results in shared preferences, and when offline it returns that
 * stored list instead of calling the server. The comment-entry dialog, the post menu (delete or
 * report) and the comment-delete dialog are also built here, and their buttons lead to the
 * matching request.
 */
package com.seldarel.nabel.activity.witness;

import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.seldarel.nabel.AppApplication;
import com.seldarel.nabel.R;
import com.seldarel.nabel.activity.base.DrawerActivity;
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
import com.seldarel.nabel.utils.ConvertGson;
import com.seldarel.nabel.utils.SystemUtil;
import com.seldarel.nabel.utils.ToastUtils;
import com.seldarel.nabel.widget.dialog.CommonDialogBuilder;
import com.seldarel.nabel.widget.pop.SharePop;

import java.util.List;

public abstract class WitnessBaseActivity extends DrawerActivity implements OnRefreshLoadMoreListener {
    /**
     * 1-based page number, sent as a string. Subclasses reset it to 1 to replace the list and
     * raise it to append.
     */
    protected int page = 1;
    /**
     * Number of items asked for per page, sent as a string.
     */
    protected String limit = "5";
    /**
     * Sent with every getWitnessList request; an empty string asks for the unfiltered feed.
     */
    protected String search_text = "";
    protected String select_witness_id;
    protected int select_position;
    protected CommonDialogBuilder sendDialog;
    protected SharePop sharePop;
    protected CommonDialogBuilder menuDialog;
    protected CommonDialogBuilder commentDialog;
    protected String select_comment_id;

    protected void initSmartRefreshLayout(SmartRefreshLayout smart_refresh_layout) {
        smart_refresh_layout.setOnRefreshLoadMoreListener(this);
        smart_refresh_layout.setDisableContentWhenRefresh(true);//是否在刷新的时候禁止列表的操作
        smart_refresh_layout.setEnableScrollContentWhenRefreshed(true);//是否在刷新完成之后滚动内容显露新的数据
        smart_refresh_layout.setEnablePureScrollMode(false);//是否开启纯滚动模式
        smart_refresh_layout.setEnableAutoLoadMore(false);//是否启用列表惯性滑动到底部时自动加载更多
        smart_refresh_layout.setEnableLoadMoreWhenContentNotFull(false);//是否在列表不满一页时候开启上拉加载功能
        smart_refresh_layout.setEnableScrollContentWhenLoaded(true);//是否在加载完成之后滚动内容显露新的数据
        smart_refresh_layout.setDisableContentWhenLoading(true);//是否在加载的时候禁止列表的操作
        // Both gestures are turned on, and they reach onRefresh and onLoadMore through the
        // listener registered above.
        smart_refresh_layout.setEnableLoadMore(true);
        smart_refresh_layout.setEnableRefresh(true);
        ClassicsHeader classicsHeader = new ClassicsHeader(this);
        classicsHeader.setBackgroundResource(R.color.color_DEDEDE);
        classicsHeader.setSpinnerStyle(SpinnerStyle.Translate);
        smart_refresh_layout.setRefreshHeader(classicsHeader);
        //加载更多
        ClassicsFooter classicsFooter = new ClassicsFooter(this);
        classicsFooter.setBackgroundResource(R.color.color_DEDEDE);
        classicsFooter.setSpinnerStyle(SpinnerStyle.Translate);
        smart_refresh_layout.setRefreshFooter(classicsFooter);
        // A finish duration of 0 removes the footer's delay after a page loads.
        classicsFooter.setFinishDuration(0);
    }

    /**
     * When online, requests the current page, limit and search_text. When offline, it reads the
     * stored list, whatever page or search_text is set, and passes it or null to
     * refreshWitnessList.
     */
    protected void getWitnessList() {
        if (SystemUtil.isNetworkConnected(this)) {
            WitnessManager.getInstance().getWitnessList(String.valueOf(page), limit, search_text, new DialogCallback<BaseRespone<ListBean<WitnessBean>>>(this) {
                @Override
                public void onSuccess(Response<BaseRespone<ListBean<WitnessBean>>> response) {
                    List<WitnessBean> datas = response.body().data.getList();
                    // Only non-empty lists overwrite the store, so an empty page does not erase
                    // it. The store holds only the most recently fetched non-empty page.
                    if (datas != null && !datas.isEmpty()) {
                        AppApplication.getInstance().getSpUtils().putString(
                                "sp_witness_list", ConvertGson.toJson(datas));
                    }
                    refreshWitnessList(datas);
                }
            });
        } else {
            // 从缓存读取
            List<WitnessBean> datas = null;
            String data = AppApplication.getInstance().getSpUtils().getString("sp_witness_list", "");
            // When nothing is stored, datas stays null, and null is what refreshWitnessList
            // receives.
            if (!TextUtils.isEmpty(data)) {
                datas = ConvertGson.fromJson(data, new TypeToken<List<WitnessBean>>() {
                }.getType());
            }
            refreshWitnessList(datas);
        }
    }

    protected abstract void refreshWitnessList(List<WitnessBean> datas);

    protected void witnessGiveUp() {
        // Toggles the like on the selected post. The server's message is shown and its new like
        // state ("1" or other) goes to refreshGiveUp.
        WitnessManager.getInstance().witnessGiveUp(select_witness_id, new DialogCallback<WitnessGiveUp>(this) {
            @Override
            public void onSuccess(Response<WitnessGiveUp> response) {
                WitnessGiveUp giveUp = response.body();
                ToastUtils.showShortToast(giveUp.msg);
                refreshGiveUp(giveUp.getIs_giveup());
            }
        });
    }

    protected abstract void refreshGiveUp(String is_giveup);

    protected void witnessFav() {
        // Toggles the favourite on the selected post with no toast and passes the server's new
        // state to refreshWitnessFav.
        WitnessManager.getInstance().witnessFav(select_witness_id, new DialogCallback<WitnessFav>(this) {
            @Override
            public void onSuccess(Response<WitnessFav> response) {
                WitnessFav fav = response.body();
                refreshWitnessFav(fav.getIs_fav());
            }
        });
    }

    protected abstract void refreshWitnessFav(String is_fav);

    protected void shareWitness(WitnessBean bean) {
        // The request uses select_witness_id, while bean is kept to build the popup's media and
        // text once the share data arrives.
        WitnessManager.getInstance().shareWitness(select_witness_id, new DialogCallback<BaseRespone<ShareBean>>(this) {
            @Override
            public void onSuccess(Response<BaseRespone<ShareBean>> response) {
                ShareBean share = response.body().data;
                showSharePop(share, bean);
            }
        });
    }

    protected void showSharePop(ShareBean bean, WitnessBean witnessBean) {
        // One SharePop is created and reused for every share.
        if (sharePop == null) {
            sharePop = new SharePop(this);
        }
        String video_url = "";//视频链接，没有视频时为首张图片
        boolean is_video = false;//是否是视频
        // The shared media is the video URL if there is one; otherwise it is the first image with
        // ApiManager.IMG_T appended, or "" when there are no images.
        if (!TextUtils.isEmpty(witnessBean.getVideo_url())) {
            is_video = true;
            video_url = witnessBean.getVideo_url();
        } else {
            if (witnessBean.getImg_list() != null && !witnessBean.getImg_list().isEmpty()) {
                video_url = witnessBean.getImg_list().get(0) + ApiManager.IMG_T;
            }
        }
        // The post content fills both text arguments.
        sharePop.setData(bean, video_url, "", witnessBean.getContent(), witnessBean.getContent(), is_video);
        sharePop.showCenter(getWindow().getDecorView());
        // The share count from the server goes to the hook, so the row shows the server's value.
        refreshSharePop(bean.getShare_count());
    }

    protected abstract void refreshSharePop(int share_count);

    protected void showSendDialog() {
        // The dialog and its listeners are built on the first call only, and later calls show the
        // same dialog. The text field is cleared on every call.
        if (sendDialog == null) {
            sendDialog = new CommonDialogBuilder();
            sendDialog.createDialog(this, R.layout.dialog_send, 1f, 0f, Gravity.BOTTOM, R.style.MyDialogTheme2);
            sendDialog.setOnClick(R.id.tv_cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendDialog.cancle();
                }
            });
            sendDialog.setOnClick(R.id.tv_send, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendDialog.cancle();
                    EditText et_send = (EditText) sendDialog.getView(R.id.et_send);
                    // The dialog is closed either way, but only non-empty text is posted.
                    if (!TextUtils.isEmpty(et_send.getText().toString())) {
                        WitnessComment(et_send.getText().toString());
                    }
                }
            });
        } else {
            sendDialog.showDialog();
        }
        sendDialog.setText(R.id.et_send, "");
    }

    protected void WitnessComment(final String comment) {
        WitnessManager.getInstance().WitnessComment(select_witness_id, comment, new DialogCallback<BaseRespone>(this) {
            @Override
            public void onSuccess(Response<BaseRespone> response) {
                ToastUtils.showShortToast("评论发布成功");
                // On success, a local comment is built from the sent text and the logged-in user's
                // real name and then handed to refreshComment.
                WitnessBean.CommentListBean commentListBean = new WitnessBean.CommentListBean();
                commentListBean.setComment(comment);
                commentListBean.setRealname(LoginManager.getInstance().getLoginBean().getRealname());
                refreshComment(commentListBean);
            }
        });
    }

    protected abstract void refreshComment(WitnessBean.CommentListBean comment);

    protected void delWitness() {
        // Deletes the selected post; on success a tip is shown and refreshDelete lets the subclass
        // reload.
        WitnessManager.getInstance().delWitness(select_witness_id, new DialogCallback<BaseRespone>(this) {
            @Override
            public void onSuccess(Response<BaseRespone> response) {
                showTipWindow("删除成功");
                refreshDelete();
            }
        });
    }

    /**
     * Empty default hook for post and comment deletion; WitnessActivity overrides it to reload
     * page 1.
     */
    protected void refreshDelete() {
    }

    protected void reportWitness() {
        // Reports the selected post; success shows only a toast and the list is not changed.
        WitnessManager.getInstance().reportWitness(select_witness_id, new DialogCallback<BaseRespone>(this) {
            @Override
            public void onSuccess(Response<BaseRespone> response) {
                ToastUtils.showShortToast("举报成功，运营人员会进行审核");
            }
        });
    }

    protected void showMenuDialog(boolean isMine) {
        // A new dialog is built on every call. The single tv_report view becomes a red "删除" for
        // the user's own posts or a black "举报" otherwise, and the captured isMine picks the
        // request.
        menuDialog = new CommonDialogBuilder();
        menuDialog.createDialog(this, R.layout.dialog_delete, 0.9F, 0f, Gravity.BOTTOM);
        TextView tv_delete = (TextView) menuDialog.getView(R.id.tv_report);
        if (isMine) {
            tv_delete.setText("删除");
            tv_delete.setTextColor(getResources().getColor(R.color.color_CF000F));
        } else {
            tv_delete.setText("举报");
            tv_delete.setTextColor(getResources().getColor(R.color.black));
        }
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
            public void onClick(View v) {
                menuDialog.cancle();
            }
        });
    }

    protected void showCommentDialog(final String comment_id) {
        // Built on every call with a fixed red "删除" action for the given comment id.
        commentDialog = new CommonDialogBuilder();
        commentDialog.createDialog(this, R.layout.dialog_delete, 0.9F, 0f, Gravity.BOTTOM);
        TextView tv_delete = (TextView) commentDialog.getView(R.id.tv_report);
        tv_delete.setText("删除");
        tv_delete.setTextColor(getResources().getColor(R.color.color_CF000F));
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentDialog.cancle();
                delComment(comment_id);
            }
        });
        commentDialog.setOnClick(R.id.tv_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentDialog.cancle();
            }
        });
    }

    /**
     * Unlike getWitnessList, this has no connectivity check or stored fallback. Results go
     * straight to refreshWitnessList, which uses the same page rule: page 1 replaces and later
     * pages append.
     */
    protected void topicGetWitnessList(String topic_id) {
        WitnessManager.getInstance().topicGetWitnessList(String.valueOf(page), limit, topic_id, new DialogCallback<BaseRespone<ListBean<WitnessBean>>>(this) {
            @Override
            public void onSuccess(Response<BaseRespone<ListBean<WitnessBean>>> response) {
                List<WitnessBean> datas = response.body().data.getList();
                refreshWitnessList(datas);
            }
        });
    }

    protected void delComment(String id) {
        Log.e("111", id);
        // Uses the same refreshDelete hook as post deletion, so a deleted comment also leads to
        // the subclass's reload.
        WitnessManager.getInstance().delComment(id, new DialogCallback<BaseRespone>(this) {
            @Override
            public void onSuccess(Response<BaseRespone> response) {
                showToast("删除成功");
                refreshDelete();
            }
        });
    }
}
